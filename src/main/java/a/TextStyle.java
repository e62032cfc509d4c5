/*
 * Mutable holder of text appearance values that O.setTextStyle applies to views.
 */
package a;

import android.graphics.Typeface;

public class TextStyle{

  public Typeface typeface;
  public int textSize;
  public int textColor;
  public boolean allCaps = false;
  public float letterSpacing;
  public boolean underline = false;

}
