/*
 * Static helpers that change Android views looked up by resource id inside a container view or an
 * activity. They cover visibility, text, colours, backgrounds, fonts, images, sizes and margins,
 * plus fade-in and fade-out animations. Most id-based helpers quietly do nothing when the
 * container is null, the id is 0 (or not positive), or no view has that id, so callers can pass
 * optional ids. The text-style helpers copy a TextStyle's fields onto a text view. The size and
 * margin helpers edit the view's existing layout params in place rather than assigning new ones.
 */
package a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class O{

  /**
   * Shared by visi, invi and gone; the id lookup runs on every call, searching cont's subtree each
   * time.
   */
  private static void set(View cont, int resId, int vi){
    if(cont != null && resId != 0){
      View v = cont.findViewById(resId);
      if(v != null){
        v.setVisibility(vi);
      }
    }
  }

  private static void set(Activity act, int resId, int vi){
    if(act != null && resId != 0){
      View v = act.findViewById(resId);
      if(v != null){
        v.setVisibility(vi);
      }
    }
  }

  public static void visi(View cont, int resId){
    set(cont, resId, View.VISIBLE);
  }

  public static void invi(View cont, int resId){
    set(cont, resId, View.INVISIBLE);
  }

  public static void gone(View cont, int resId){
    set(cont, resId, View.GONE);
  }


  public static void visi(Activity act, int resId){
    set(act, resId, View.VISIBLE);
  }

  public static void invi(Activity act, int resId){
    set(act, resId, View.INVISIBLE);
  }

  public static void gone(Activity act, int resId){
    set(act, resId, View.GONE);
  }

  /**
   * Setting alpha to 0.1 and VISIBLE before the animator starts makes the view appear at once and
   * brighten to full opacity over 600 ms. The accelerate interpolator puts most of the change near
   * the end.
   */
  public static void animVisi(final View v){
    v.setAlpha(0.1f);
    v.setVisibility(View.VISIBLE);
    ObjectAnimator anim = ObjectAnimator.ofFloat(v, View.ALPHA, 0.1f,1f);
    anim.setDuration(600);
    anim.setInterpolator(new AccelerateInterpolator());
    anim.start();
  }

  /**
   * The view is forced VISIBLE at full alpha first so the 300 ms fade is seen even if it was
   * hidden. It is switched to GONE only in onAnimationEnd, which Animator also calls after a
   * cancel, so a cancelled fade still hides the view.
   */
  public static void animGone(final View v){
    v.setAlpha(1f);
    v.setVisibility(View.VISIBLE);
    ObjectAnimator anim = ObjectAnimator.ofFloat(v, View.ALPHA, 1f,0.1f);
    anim.setDuration(300);
    anim.setInterpolator(new AccelerateInterpolator());
    anim.addListener(new Animator.AnimatorListener(){
      @Override
      public void onAnimationStart(Animator animation){

      }

      @Override
      public void onAnimationEnd(Animator animation){
        v.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationCancel(Animator animation){

      }

      @Override
      public void onAnimationRepeat(Animator animation){

      }
    });
    anim.start();
  }

  /**
   * Unlike the other setters, this one also skips a null value. It casts the found view to
   * TextView, so passing the id of a non-text view throws ClassCastException.
   */
  public static void set(View cont, int resId, String val){
    if(cont != null && resId != 0 && val != null){
      TextView v = (TextView) cont.findViewById(resId);
      if(v != null){
        v.setText(val);
      }
    }
  }

  public static void setTextColor(View cont, int resId, int color){
    if(cont != null && resId > 0){
      TextView v = (TextView) cont.findViewById(resId);
      if(v != null){
        v.setTextColor(color);
      }
    }
  }

  public static void setBgColor(View cont, int resId, int color){
    if(cont != null && resId > 0){
      View v = cont.findViewById(resId);
      if(v != null){
        v.setBackgroundColor(color);
      }
    }
  }

  public static void setBgRes(View cont, int resId, int res){
    if(cont != null && resId > 0){
      View v = cont.findViewById(resId);
      if(v != null){
        v.setBackgroundResource(res);
      }
    }
  }

  public static void setFont(View cont, int resId, Typeface font){
    if(cont != null && resId > 0){
      View v = cont.findViewById(resId);
      if(v != null){
        if(v instanceof TextView){
          ((TextView) v).setTypeface(font);
        }else if(v instanceof EditText){
          ((EditText) v).setTypeface(font);
        }
      }
    }
  }

  /**
   * textSize is applied in raw pixels, not sp, and letter spacing is only set on API 21 and later,
   * where setLetterSpacing exists. The underline flag is only OR-ed into the paint flags, so a
   * style with underline false leaves an existing underline in place.
   */
  public static void setTextStyle(TextView tv, TextStyle s){
    if(tv != null){
      tv.setTypeface(s.typeface);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, s.textSize);
      tv.setTextColor(s.textColor);
      tv.setAllCaps(s.allCaps);
      if(Build.VERSION.SDK_INT >= 21){
        tv.setLetterSpacing(s.letterSpacing);
      }
      if(s.underline){
        tv.setPaintFlags(tv.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
      }
    }
  }

  /**
   * Same as the TextView version, except that underline is not applied.
   */
  public static void setTextStyle(AppCompatRadioButton tv, TextStyle s){
    if(tv != null){
      tv.setTypeface(s.typeface);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, s.textSize);
      tv.setTextColor(s.textColor);
      tv.setAllCaps(s.allCaps);
      if(Build.VERSION.SDK_INT >= 21){
        tv.setLetterSpacing(s.letterSpacing);
      }
    }
  }

  /**
   * Unlike the id-based setters above, cont and sty must not be null. The found view is cast to
   * TextView before the null check.
   */
  public static void setTextStyle(View cont, int resId, TextStyle sty){
    TextView tv = (TextView) cont.findViewById(resId);
    if(tv != null){
      setTextStyle(tv, sty);
    }
  }

  public static void setTextStyle(Activity act, int resId, TextStyle sty){
    TextView tv = (TextView) act.findViewById(resId);
    if(tv != null){
      setTextStyle(tv, sty);
    }
  }


  public static void setMargins(TextView tv, int left, int top, int right, int bottom){
    if(tv != null){
      // The cast needs the parent to supply MarginLayoutParams, as LinearLayout or RelativeLayout
      // params do; otherwise it throws ClassCastException. The params are changed in place and
      // take effect on the view's next layout pass.
      ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
      m.setMargins(left, top, right, bottom);
    }
  }

  public static void setSizeAndMargins(ImageView iv, int width, int height, int left, int top, int right, int bottom){
    if(iv != null){
      ViewGroup.LayoutParams l = iv.getLayoutParams();
      l.width = width;
      l.height = height;

      // l and m are the same params object, so width, height and margins all land on one instance.
      // As in setMargins, the cast requires MarginLayoutParams.
      ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
      m.setMargins(left, top, right, bottom);
    }
  }

  public static void setSizeAndMargins(TextView tv, int width, int height, int left, int top, int right, int bottom){
    if(tv != null){
      ViewGroup.LayoutParams l = tv.getLayoutParams();
      l.width = width;
      l.height = height;

      ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
      m.setMargins(left, top, right, bottom);
    }
  }

  public static void setSizeAndMargins(RelativeLayout lay, int width, int height, int left, int top, int right, int bottom){
    if(lay != null){
      ViewGroup.LayoutParams l = lay.getLayoutParams();
      l.width = width;
      l.height = height;
      ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lay.getLayoutParams();
      m.setMargins(left, top, right, bottom);
    }
  }

  /**
   * Only a view that is a ViewGroup gets the new height; a plain view with that id is ignored.
   */
  public static void setHeight(View cont, int resId, int height){
    View v = cont.findViewById(resId);
    if(v != null && v instanceof ViewGroup){
      ViewGroup.LayoutParams l = v.getLayoutParams();
      l.height = height;
    }

  }

  /**
   * Decodes the drawable resource to a bitmap and wraps it with a 12-pixel corner radius. Any
   * failure, such as a missing ImageView or a resource that cannot be decoded, is printed and
   * swallowed.
   */
  public static void setImageViewRoundCorner(View cont, int imageViewId, int resId){
    try{
      Resources res = cont.getResources();
      ImageView iv = (ImageView) cont.findViewById(imageViewId);
      Bitmap bmp = BitmapFactory.decodeResource(res, resId);
      RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, bmp);
      dr.setCornerRadius(12f);
      iv.setImageDrawable(dr);
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  public static void setImgSrc(View cont, int resId, int srcId){
    if(cont != null && resId > 0){
      ImageView v = (ImageView) cont.findViewById(resId);
      if(v != null){
        v.setImageResource(srcId);
     }
    }
  }

}
