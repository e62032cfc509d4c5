/*
 * Posts colorFrom as the view's background and, ms milliseconds later, colorTo, so the caller
 * picks the final color; a null view is ignored.
 */
package a;

import android.view.View;

public class ChangeTempBackground2 {

  public ChangeTempBackground2(final View v, int ms, final int colorFrom, final int colorTo) {
    if (v != null) {
      v.post(new Runnable() {
        public void run() {
          v.setBackgroundColor(colorFrom);
        }
      });
      v.postDelayed(new Runnable() {
        public void run() {
          v.setBackgroundColor(colorTo);
        }
      }, ms);
    }
  }
}
