package com.zallaza.oasis.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Black full-screen holder for a page's HTML5 video (BaseWebActivity.onShowCustomView).
 */
public class VideoFullLayout extends FrameLayout {

    public VideoFullLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
