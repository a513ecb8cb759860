/*
 * Swipe-to-refresh container for an embedded WebView. Once setWebView has been called, the
 * pull-to-refresh gesture can start only while that WebView is attached and scrolled to its top;
 * otherwise the default child check applies. Touch interception is given up for a gesture whose
 * horizontal drift passes the system touch slop, so sideways swipes reach the child.
 */
package com.zallaza.oasis.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    public int touchSlop;
    public float lastTouchX;
    public WebView webView;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean canChildScrollUp() {
        if (webView != null && webView.isAttachedToWindow()) {
            // WebView가 상단이 아니면 새로고침이 시작되지 않도록 함
            return webView.getScrollY() > 0;
        } else {
            return super.canChildScrollUp();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each move of the gesture is measured against this starting x.
                lastTouchX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 좌우 스크롤 감지
                float xDiff = Math.abs(ev.getX() - lastTouchX);
                // For example, with a slop of 24 px, a move from x=100 to x=130 drifts 30 px, so
                // the event is left to the child.
                if (xDiff > touchSlop) {
                    // 좌우 스크롤이 감지되면 이벤트를 가로채지 않음
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
