/*
 * Loads images into ImageView widgets through Glide. It keeps one lazily created instance and one
 * RequestManager, which is built from the application context of whichever caller comes first.
 * Resource loads go straight into the view with a cross-fade. URL loads add an error drawable and
 * go through HideOnFailImageTarget, which hides the view when loading fails. The URL overloads
 * differ in placeholder policy: the boolean-only form shows placeholder_02 only up to Lollipop,
 * while the form taking a resource id uses that id for both placeholder and error image.
 */
package com.zallaza.oasis.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zallaza.oasis.R;

public class ImageLoadManager {

    public static ImageLoadManager instance;
    /**
     * Read once when the instance is built and compared against LOLLIPOP to decide whether a
     * placeholder is used.
     */
    public int sdkVersion = Build.VERSION.SDK_INT;

    public RequestManager requestManager;

    public static ImageLoadManager getInstance() {
        if (instance == null) {
            instance = new ImageLoadManager();
        }

        return instance;
    }

    public void loadFromResource(Context context, ImageView imageView, int resourceId) {

        // Created on first use from the application context, so later calls reuse it even when
        // they pass a different Activity.
        if (requestManager == null) {
            requestManager = Glide.with(context.getApplicationContext());
        }

        DrawableRequestBuilder glide = requestManager.load(resourceId).crossFade();

        glide.into(imageView);
    }

    public void loadFromUrl(Context context, ImageView imageView, String url) {
        loadFromUrl(context, imageView, url, true);
    }

    public void loadFromUrl(Context context, ImageView imageView, String url, int resourceId) {
        // Always asks for the placeholder, whatever the SDK level, because this path goes to the
        // resource-id overload.
        loadFromUrl(context, imageView, url, true,resourceId);
    }

    public void loadFromUrl(Context context, ImageView imageView, String url, boolean isNeedShowPlaceHolder) {
        if (requestManager == null) {
            requestManager = Glide.with(context.getApplicationContext());
        }

        DrawableRequestBuilder glide = requestManager.load(url);

        // Example: on API 21 with isNeedShowPlaceHolder true the placeholder is set, but on API
        // 22, or with false, no placeholder appears, though the error drawable still does.
        if (sdkVersion <= Build.VERSION_CODES.LOLLIPOP && isNeedShowPlaceHolder) {
            glide = glide.placeholder(R.drawable.placeholder_02);
        }

        glide.error(R.drawable.placeholder_02)
                .crossFade()
                .into(new HideOnFailImageTarget(imageView));
    }

    public void loadFromUrl(Context context, ImageView imageView, String url, boolean isNeedShowPlaceHolder, int resourceId) {
        if (requestManager == null) {
            requestManager = Glide.with(context.getApplicationContext());
        }

        DrawableRequestBuilder glide = requestManager.load(url);

        if (isNeedShowPlaceHolder) {
            glide = glide.placeholder(resourceId);
        }

        glide.error(resourceId)
                .crossFade()
                .into(new HideOnFailImageTarget(imageView));
    }

    /**
     * Glide target that switches the view to FIT_XY as each load starts and sets it to GONE when a
     * load fails, before the superclass applies the error drawable.
     */
    public static class HideOnFailImageTarget extends GlideDrawableImageViewTarget {
        public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

        public HideOnFailImageTarget(ImageView view) {
            super(view);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            getView().setVisibility(View.GONE);
            super.onLoadFailed(e, errorDrawable);
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            getView().setScaleType(scaleType);
            super.onLoadStarted(placeholder);
        }
    }
}
