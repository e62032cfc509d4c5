/*
 * Holds app-wide color ints for error text and for the backgrounds of menu and section tiles. The
 * fields are public, static and not final, so any code can reassign them for every later reader.
 */
package a;

import android.graphics.Color;

public class Colors {
  public static int errorText = Color.parseColor("#f1778b");

  public static int topMenuTileBg = Color.rgb(255, 255, 255);
  public static int subMenuTileBg = Color.rgb(21, 45, 57);
  public static int receiptsProcessingTileBg = Color.rgb(83, 107, 169);
  public static int receiptsValidTileBg = Color.rgb(7, 117, 132);
  public static int receiptsInvalidTileBg = Color.rgb(182, 36, 79);
  public static int messagesUnreadTileBg = Color.rgb(38, 117, 133);
  public static int messagesReadTileBg = Color.rgb(87, 107, 171);

  public static int brandsTileBg = Color.rgb(54, 152, 41);
  public static int shopsTileBg = Color.rgb(243, 145, 38);
  public static int superstarsTileBg = Color.rgb(83, 107, 169);
  public static int superstarsDisabledTileBg = Color.rgb(39, 50, 80);
  /**
   * Copies the value once at class load; reassigning receiptsValidTileBg later does not change it.
   */
  public static int profileTileBg = receiptsValidTileBg;
  public static int settingsRateUsTileBg = Color.rgb(226, 132, 0);
  public static int settingsDeleteAccountTileBg = Color.rgb(174, 34, 78);
}
