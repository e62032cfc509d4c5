/*
 * Computes layout sizes from the display size once, in init, and publishes them as public static
 * fields that views read when building tiles, logo and menu. Until init runs, most fields are 0
 * and the helpers return 0; the tile margins keep their preset 6 and 12. An exception in init is
 * printed and leaves the fields after it unchanged. The get methods scale a percentage of screen
 * height, tile height or big-tile height, or a thousandth of screen height, rounded to the nearest
 * int.
 */
package a;

import android.graphics.Point;
import android.view.Display;

import com.pelrotor.apptowtruck.MainActivity;

public class Dim {

  public static int screenWidth = 0;
  public static int screenHeight = 0;
  public static float fontUnit = 0;

  public static int logoTMargin = 0;
  public static int logoWidth = 0;
  public static int topMenuTMargin = 0;

  public static int tileWidth = 0;
  public static int tileHeight = 0;
  public static float tilePer = 0;
  public static float bigTilePer = 0;
  private static final float tileOriginalWidth = 200;
  private static final float tileOriginalHeight = 215.502f;
  private static final float bigTileOriginalWidth = 711;
  private static final float bigTileOriginalHeight = 767;
  public static float scrPer = 0;
  public static int tileTMargin = 0;
  public static int tileRMargin = 6;
  public static int tileBMargin = 0;
  public static int tileLMargin = 6;
  public static int halfTileWidth = 0;
  public static int halfTileHeight = 0;
  public static int row3TilesLRMargin = 12;

  public static int rowHeight = 0;

  public static int bigTileWidth = 0;
  public static int bigTileHeight = 0;
  public static int bigTileRMargin = 0;
  public static int bigTileLMargin = 0;
  public static int bigTileTMargin = 0;
  public static int bigTileBMargin = 0;

  private static MainActivity act;

  public static void init(MainActivity activity) {
    act = activity;
    try {
      Display display = act.getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      screenWidth = size.x;
      screenHeight = size.y;
      L.t("screenWidth = " + screenWidth);
      L.t("screenHeight = " + screenHeight);
      scrPer = 0.01f * screenHeight;
      fontUnit = 0.001f * screenHeight;

      tileRMargin = (int) (0.007f * screenWidth);
      tileLMargin = tileRMargin;
      row3TilesLRMargin = 2 * tileRMargin;
      // Example at 1080 wide: the margin is (int)7.56 = 7 and the row margin 14. tileWidth is
      // (1080-28-42)/3 = 336, tileHeight 336x1.07751 = 362, and halfTileWidth (1080-672-42)/2 =
      // 183.
      tileWidth = (screenWidth - 2 * row3TilesLRMargin - 6 * tileLMargin) / 3;
      tileHeight = (int) (tileWidth * (tileOriginalHeight / tileOriginalWidth));
      tilePer = 0.01f * tileHeight;
      rowHeight = tileHeight;

      halfTileWidth = (screenWidth - 2 * tileWidth - 6 * tileLMargin) / 2;
      halfTileHeight = tileHeight;

      // Negative, so rows overlap: with tileHeight 362 and margin 7 it is -72+14 = -58, making
      // topMenuTMargin 46.
      tileTMargin = -1 * (int) (0.2f * tileHeight) + 2 * tileLMargin;
      topMenuTMargin = -1 * (int) (0.8f * tileTMargin);
      logoWidth = (int) (0.47f * screenWidth);
      logoTMargin = (int) (0.025f * screenHeight);

      bigTileLMargin = bigTileRMargin = 4 * tileRMargin;
      bigTileWidth = screenWidth - 2 * bigTileLMargin;
      // At 1080x1920: side margins 28, width 1024, height 1024x767/711 = 1104, top margin
      // (1920-230-1104)/2 = 293.
      bigTileHeight = (int) (bigTileWidth * (bigTileOriginalHeight / bigTileOriginalWidth));
      bigTilePer = 0.01f * bigTileHeight;
      bigTileTMargin = (screenHeight - (int) (0.12f * screenHeight) - bigTileHeight) / 2;
      bigTileBMargin = 2 * bigTileLMargin;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static int getScrPer(int value) {
    float per = scrPer * value;
    return Math.round(per);
  }

  public static int getTPer(int value) {
    float per = tilePer * value;
    return Math.round(per);
  }

  public static int getBigTPer(int value) {
    float per = bigTilePer * value;
    return Math.round(per);
  }

  /**
   * Example at 1920 high: fontUnit is 1.92, so 30 gives 57.6, rounded to 58.
   */
  public static int getFontSize(int value) {
    float size = fontUnit * value;
    return Math.round(size);
  }

}
