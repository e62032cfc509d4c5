/*
 * Runs a background thread that waits 500 ms, posts the full color as the view's background and
 * waits 500 ms more. It then posts the same color with alpha falling 250, 225 … 0, one step every
 * 200 ms: eleven steps over about 2.2 s. A null view starts nothing.
 */
package a;

import android.graphics.Color;
import android.view.View;

public class FadeOutBackground {

  private int alpha = 0;

  public FadeOutBackground(final View v, final int color) {
    if (v != null) {
      final int red = Color.red(color);
      final int green = Color.green(color);
      final int blue = Color.blue(color);
      Thread t = new Thread() {
        public void run() {
          try {
            sleep(500);
          } catch (Exception ex) {
          }
          try {
            v.post(new Runnable() {
              public void run() {
                v.setBackgroundColor(color);
              }
            });
            try {
              sleep(500);
            } catch (Exception ex) {
            }
            alpha = 250;
            while (alpha >= 0) {
              // alpha changes before the posted runnable runs, so each step's value is copied into
              // a final local.
              final int a = alpha;
              v.post(new Runnable() {
                public void run() {
                  v.setBackgroundColor(Color.argb(a, red, green, blue));
                }
              });
              try {
                sleep(200);
              } catch (Exception ex) {
              }
              alpha -= 25;
            }
          } catch (Exception ex1) {
          }
        }
      };
      t.start();
    }
  }

}
