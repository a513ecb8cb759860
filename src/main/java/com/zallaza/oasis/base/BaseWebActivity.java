/*
 * Hosts a main WebView and at most one popup WebView, which slides in inside popupLayout when a
 * page opens a new window and slides out when closed. The windowOpen flag decides which of the two
 * gets page titles and SMS codes. Login, logout and deep links load into the main view, and any
 * open popup is closed. Activity results, cache clearing and destruction go to both views.
 * Fullscreen custom views, such as video, are laid over the decor view and the screen orientation
 * is restored afterwards. initWindowPopup must run before the popup methods do anything, since
 * they return early while the layouts are null.
 */
package com.zallaza.oasis.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallaza.oasis.R;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.receiver.SmsNumberReceiver;
import com.zallaza.oasis.ui.VideoFullLayout;
import com.zallaza.oasis.utils.ActionChecker;
import com.zallaza.oasis.utils.CustomLog;
import com.zallaza.oasis.utils.CustomSwipeRefreshLayout;
import com.zallaza.oasis.utils.KeyboardControlUtils;
import com.zallaza.oasis.utils.UrlUtil;
import com.zallaza.oasis.utils.ViewUtils;
import com.zallaza.oasis.webview.WebViewBridge;

public abstract class BaseWebActivity extends BaseActivity implements BaseWebView.ListenerEx, View.OnClickListener {

    /**
     * Shared by both the fullscreen container and the custom view placed inside it.
     */
    public static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    public RelativeLayout popupLayout;
    public TextView titleText;
    public ImageButton closeButton;

    public FrameLayout fullscreenLayout;
    /**
     * Set true at the end of onCreateWindow and false at the start of closeWindow, before the
     * slide-out animation finishes.
     */
    public boolean windowOpen;
    public RelativeLayout browserLayout;

    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Saved in onShowCustomView and restored in onHideCustomView.
     */
    public int originalOrientation;

    protected BaseWebView mWebview = null;
    /**
     * The popup WebView; null while no popup exists, and destroyed and cleared once the close
     * animation ends.
     */
    protected BaseWebView mWindow = null;

    /**
     * Set when the close animation starts and cleared when it ends; closeWindow ignores calls
     * while it is set.
     */
    public boolean animating = false;

    @Override
    public void clearCache() {
        super.clearCache();

        if (mWebview != null) {
            mWebview.clearCache(true);
        }

        if (mWindow != null) {
            mWindow.clearCache(true);
        }
    }

    public void closeWindow() {
        // Returns without effect when there is no popup, no popup layout, or a close already
        // animating.
        if (animating || popupLayout == null || mWindow == null) {
            return;
        }

        // Cleared before the animation, so titles and SMS codes go to the main view while the
        // popup is still sliding out.
        setMultiWindowOpen(false);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_out);

        popupLayout.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (titleText != null) {
                    titleText.setText("");
                }

                if (popupLayout != null) {
                    popupLayout.setVisibility(View.INVISIBLE);
                    KeyboardControlUtils.keyboardHidden(BaseWebActivity.this, popupLayout);
                }

                // The popup is destroyed only after the animation, so it stays visible while it
                // slides out.
                if (mWindow != null) {
                    mWindow.onDestroy();
                    mWindow = null;
                }

                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public boolean doDeeplinkUrlLoad(String url, String deeplink) {
        WebBackForwardList webBackForwardList = mWebview.copyBackForwardList();

        // An empty history means the main view has shown nothing yet, so url is not loaded; the
        // login or logout page is loaded instead and false is returned.
        if (webBackForwardList == null || webBackForwardList.getSize() == 0) {
            CustomLog.d("URL list size: " + webBackForwardList.getSize());
            if (OasisPreferenceManager.getInstance().getAutoLogin()) {
                // An empty nextUrl is passed, so only the deep link data follows the login page.
                doWebLogin("", deeplink);
            } else {
                doWebLogout();
            }
            return false;
        } else {
            loadUrl(url);
            loadDeepLinkData(deeplink);
            return true;
        }
    }

    @Override
    public void doWebLogin(String nextUrl, String deeplink) {
        CustomLog.d("WebLogin Start : " + nextUrl);
        super.doWebLogin(nextUrl, deeplink);

        // The deep link data is delivered about two seconds after this load starts, through
        // loadDeepLinkData.
        loadUrl(UrlUtil.getLoginUrl(nextUrl));
        loadDeepLinkData(deeplink);

        // Any open popup is closed so the login result shows in the main view.
        if (isWindowOpen()) {
            closeWindow();
        }
    }

    @Override
    public void doWebLogout() {
        super.doWebLogout();
        loadUrl(UrlUtil.getLogoutUrl());

        if (isWindowOpen()) {
            closeWindow();
        }
    }

    public void initWindowPopup() {
        popupLayout = findViewById(R.id.mainAdChildLayout);
        browserLayout = findViewById(R.id.mainBrowserLayout);
        titleText = findViewById(R.id.mainTitleText);
        closeButton = findViewById(R.id.mainCloseButton);

        // The content view holding these ids must already be set, since closeButton is used right
        // away.
        closeButton.setOnClickListener(this);
    }

    public boolean isWindowOpen() {
        return windowOpen;
    }

    public void loadUrl(String url) {
        CustomLog.d("load URL : " + url);

        // A null or empty url is ignored.
        if (mWebview != null && !TextUtils.isEmpty(url)) {
            mWebview.loadUrl(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (mWebview != null) {
            mWebview.onActivityResult(requestCode, resultCode, intent);
        }

        // Both views get each result, because either one may have started the activity.
        if (mWindow != null) {
            mWindow.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainCloseButton:
                // Closes only when ActionChecker allows the action for this view and a popup is
                // open.
                if (ActionChecker.getInstance().isPossibleAction(v) && isWindowOpen()) {
                    closeWindow();
                }
                break;
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        // The one popup is closed whichever WebView is passed in.
        if (isWindowOpen())
            closeWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Without the popup layouts the request is dropped and resultMsg is never sent, so the
        // page gets no new window.
        if (popupLayout == null || browserLayout == null) {
            return;
        }

        // Only one popup WebView is shown at a time, because earlier children of the container are
        // removed first, and a popup still open is destroyed as closeWindow would.
        if (mWindow != null) {
            mWindow.onDestroy();
        }
        browserLayout.removeAllViews();

        popupLayout.setVisibility(View.VISIBLE);

        mWindow = new BaseWebView(this);
        mWindow.init(this);
        mWindow.setListener(this);
        mWindow.setBackgroundColor(Color.TRANSPARENT);
        mWindow.setBackgroundResource(R.drawable.webview_background);
        mWindow.setVerticalScrollBarEnabled(false);
        mWindow.setHorizontalScrollBarEnabled(false);
        mWindow.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWindow.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        browserLayout.addView(mWindow);

        // Swipe-to-refresh is bound to the new popup; a refresh reloads it and hides the spinner
        // right away.
        CustomSwipeRefreshLayout swipeLayout = findViewById(R.id.swipeSubToRefresh);
        swipeLayout.setWebView(mWindow);
        swipeLayout.setOnRefreshListener(() -> {
            if (mWindow != null) {
                mWindow.reload();
            }

            swipeLayout.setRefreshing(false);
        });

        // Transport
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(mWindow);
        resultMsg.sendToTarget();

        // Animation
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_in);
        popupLayout.startAnimation(anim);

        // Set only after setup, so titles and SMS codes switch to the popup from here on.
        setMultiWindowOpen(true);
        mWindow.addJavascriptInterface(new WebViewBridge(swipeLayout), "OasisAndroidBridge");
    }

    @Override
    public void onDestroy() {
        // Both views are destroyed before the activity's own teardown.
        if (mWebview != null) {
            mWebview.onDestroy();
        }

        if (mWindow != null) {
            mWindow.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onHideCustomView() {
        // Does nothing unless a custom view is showing.
        if (customView == null) {
            return;
        }

        // Leave fullscreen mode for the custom view.
        ViewUtils.setFullscreen(this, customView, false);

        ((FrameLayout) getWindow().getDecorView()).removeView(fullscreenLayout);
        fullscreenLayout = null;

        customView = null;
        // The fields are cleared before the WebView is told, so a later onShowCustomView is
        // accepted.
        customViewCallback.onCustomViewHidden();

        // Restore the original orientation.
        setRequestedOrientation(originalOrientation);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        // A second custom view is declined at once while one is already shown.
        if (customView != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }

        // Save the original orientation.
        originalOrientation = getRequestedOrientation();

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // The container goes on the decor view, so it covers the whole window, including the
        // activity's layout.
        fullscreenLayout = new VideoFullLayout(this);
        fullscreenLayout.addView(view, FULL_SCREEN_PARAMS);
        decor.addView(fullscreenLayout, FULL_SCREEN_PARAMS);
        customView = view;

        // Enter fullscreen mode for the custom view.
        ViewUtils.setFullscreen(this, view, true);

        // Kept so onHideCustomView can tell the WebView the view was dismissed.
        this.customViewCallback = customViewCallback;
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onTitleReceive(WebView webView, String title) {
        // Titles are used only while a popup is open.
        if (isWindowOpen()) {
            if (titleText != null) {
                titleText.setText(title);
            }

            // The bar's visibility follows the main view's URL, not the popup's: hidden when it
            // starts with WEB_ADDRESS, shown otherwise.
            if (mWebview != null && mWebview.getUrl().startsWith(GlobalAppDefine.WEB_ADDRESS)) {
                findViewById(R.id.mainLinearLayout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.mainLinearLayout).setVisibility(View.VISIBLE);
            }
        }
    }

    public void setMultiWindowOpen(boolean open) {
        // Only records the state; closeWindow and onCreateWindow run the animations.
        this.windowOpen = open;
    }

    public final void loadDeepLinkData(String deepLink) {
        CustomLog.d("DeepLink data : " + deepLink);
        if (!TextUtils.isEmpty(deepLink)) {
            // Runs about 2000 ms later on this thread's looper as a sendAppData call in the main
            // view; for deepLink a'b the URL is javascript:sendAppData('a\'b').
            new Handler().postDelayed(() -> loadUrl("javascript:sendAppData" + "('" + escapeForJs(deepLink) + "')"), 2000);
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    protected static String escapeForJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; if quotes went first, a'b would become a\'b and then
        // a\\'b, which ends the literal early. In this order c:\x gives c:\\x and a'b gives a\'b.
        // A null value is returned as null.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    public void windowLoadUrl(String url) {
        CustomLog.d("windowLoadUrl URL : " + url);

        // Popup counterpart of loadUrl; a null or empty url, or no popup, is ignored.
        if (mWindow != null && !TextUtils.isEmpty(url)) {
            mWindow.loadUrl(url);
        }
    }

    /**
     * Delivers a received number as a setOTPNumber call, to the popup while one is open and to the
     * main view otherwise.
     */
    protected SmsNumberReceiver.SmsNumberListener smsListener = new SmsNumberReceiver.SmsNumberListener() {
        @Override
        public void onSmsNumber(String smsNumber) {
            CustomLog.d("onSmsNumber() called. smsNumber : " + smsNumber);
            if (isWindowOpen()) {
                windowLoadUrl("javascript:setOTPNumber('" + escapeForJs(smsNumber) + "')");
            } else {
                loadUrl("javascript:setOTPNumber('" + escapeForJs(smsNumber) + "')");
            }
        }
    };
}
