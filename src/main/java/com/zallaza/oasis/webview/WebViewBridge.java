/*
 * Lets page JavaScript turn swipe-to-refresh off while its menu is open and on again once closed.
 */
package com.zallaza.oasis.webview;

import android.webkit.JavascriptInterface;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class WebViewBridge {

    public final SwipeRefreshLayout refreshLayout;

    public WebViewBridge(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @JavascriptInterface
    public void onMenuOpened() {
        if (refreshLayout != null) {
            // JavascriptInterface calls arrive off the UI thread, so the change is posted to the
            // layout's thread.
            refreshLayout.post(() -> refreshLayout.setEnabled(false));
        }
    }

    @JavascriptInterface
    public void onMenuClosed() {
        if (refreshLayout != null) {
            refreshLayout.post(() -> refreshLayout.setEnabled(true));
        }
    }
}
