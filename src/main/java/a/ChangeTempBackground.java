/*
 * Posts color as the view's background, then after ms milliseconds resets it to 0 (transparent); a
 * null view is ignored.
 */
package a;

import android.view.View;

public class ChangeTempBackground {

  public ChangeTempBackground(final View v, int ms, final int color) {
    if (v != null) {
      v.post(new Runnable() {
        public void run() {
          v.setBackgroundColor(color);
        }
      });
      v.postDelayed(new Runnable() {
        public void run() {
          v.setBackgroundColor(0);
        }
      }, ms);
    }
  }
}
