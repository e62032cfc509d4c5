/*
 * Loads four font weights from the app assets in init and hands them out through getters, which
 * return null until init has run. Loading goes in order, so if one file throws, it and those after
 * it are not loaded while earlier ones keep their typeface.
 */
package a;

import android.graphics.Typeface;

import com.pelrotor.apptowtruck.MainActivity;

public class Fonts {

  private static Typeface montSemibold;
  private static Typeface montRegular;
  private static Typeface montLight;
  private static Typeface montBold;

  private static MainActivity act;

  public static void init(MainActivity activity) {
    act = activity;
    try {
      montSemibold = Typeface.createFromAsset(act.getAssets(), "fonts/Montserrat-SemiBold.otf");
      montRegular = Typeface.createFromAsset(act.getAssets(), "fonts/Montserrat-Regular.otf");
      montLight = Typeface.createFromAsset(act.getAssets(), "fonts/Montserrat-Light.otf");
      montBold = Typeface.createFromAsset(act.getAssets(), "fonts/Montserrat-Bold.otf");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static Typeface getMontSemibold() {
    return montSemibold;
  }

  public static Typeface getMontRegular() {
    return montRegular;
  }

  public static Typeface getMontLight() {
    return montLight;
  }

  public static Typeface getMontBold() {
    return montBold;
  }

}
