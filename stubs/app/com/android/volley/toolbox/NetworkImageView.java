// Stand-in for Volley's NetworkImageView: the app calls setMaxImageSize(int, int), which no Volley
// release has, so this one class replaces Volley's own (the build leaves Volley's out).
package com.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * Loads its url through the given ImageLoader at the set maximum size as soon as the url is set.
 * Until the picture arrives the view keeps the image it has; on error it shows the error image.
 */
public class NetworkImageView extends ImageView {

    private int maxWidth;
    private int maxHeight;
    private int errorImageResId;
    private boolean failed;
    private String url;
    private ImageLoader.ImageContainer container;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Takes effect for the next url set; 0 means no limit. */
    public void setMaxImageSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /** Also shows it at once if the current load has already failed. */
    public void setErrorImageResId(int resId) {
        errorImageResId = resId;
        if (failed && resId != 0) {
            setImageResource(resId);
        }
    }

    /** A null or empty url cancels any load and leaves the image as it is. */
    public void setImageUrl(final String url, ImageLoader loader) {
        if (url != null && url.equals(this.url) && container != null && !failed) {
            return;
        }
        if (container != null) {
            container.cancelRequest();
            container = null;
        }
        this.url = url;
        failed = false;
        if (url == null || url.isEmpty()) {
            return;
        }
        container = loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                failed = true;
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
            }
        }, maxWidth, maxHeight);
    }
}
