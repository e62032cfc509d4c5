/*
 * Builds Android view animations on demand for sliding, fading and rotating views; each call
 * constructs a new Animation, so callers never share an instance. Slides move along x only, by one
 * full parent width, over 400 ms with a decelerate curve. Fades run 800 ms with the same curve.
 * The rotation is the only one read from an XML resource and needs a Context.
 */
package a;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.pelrotor.apptowtruck.R;

public class Anim {

  /**
   * Starts one parent width to the right (x offset 1.0 of the parent) and ends at the view's own
   * place; y stays 0 throughout.
   */
  public static Animation getInFromRight() {
    TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, +1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
    translate.setDuration(400);
    translate.setInterpolator(new DecelerateInterpolator());
    return translate;
  }

  /**
   * Mirror of getInFromRight: moves from the resting place to one parent width left, so the view
   * ends fully outside on the left.
   */
  public static Animation getOutToLeft() {
    TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
    translate.setDuration(400);
    translate.setInterpolator(new DecelerateInterpolator());
    return translate;
  }

  public static Animation getInFromLeft() {
    TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
    translate.setDuration(400);
    translate.setInterpolator(new DecelerateInterpolator());
    return translate;
  }

  /**
   * Same values as getDeleteToRight; changing one does not change the other.
   */
  public static Animation getOutToRight() {
    TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, +1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
    translate.setDuration(400);
    translate.setInterpolator(new DecelerateInterpolator());
    return translate;
  }

  public static Animation getDeleteToRight() {
    TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, +1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
    translate.setDuration(400);
    translate.setInterpolator(new DecelerateInterpolator());
    return translate;
  }

  public static Animation getRotate(Context ctx) {
    Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.image_rotate);
    // A repeat count of 1 means one repeat, so the resource animation plays twice in all.
    anim.setRepeatCount(1);
    return anim;
  }

  public static Animation getFadeIn() {
    Animation a = new AlphaAnimation(0.0f, 1.0f);
    a.setDuration(800);
    a.setInterpolator(new DecelerateInterpolator());
    return a;
  }

  public static Animation getFadeOut() {
    Animation a = new AlphaAnimation(1.0f, 0.0f);
    a.setDuration(800);
    a.setInterpolator(new DecelerateInterpolator());
    return a;
  }

  /**
   * Same alpha range, duration and curve as getFadeIn; getFlipOut likewise matches getFadeOut.
   */
  public static Animation getFlipIn() {
    Animation a = new AlphaAnimation(0.0f, 1.0f);
    a.setDuration(800);
    a.setInterpolator(new DecelerateInterpolator());
    return a;
  }

  public static Animation getFlipOut() {
    Animation a = new AlphaAnimation(1.0f, 0.0f);
    a.setDuration(800);
    a.setInterpolator(new DecelerateInterpolator());
    return a;
  }
}
