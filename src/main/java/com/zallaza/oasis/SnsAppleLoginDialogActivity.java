/*
 * Shows an Apple sign-in web page in a full-screen, dimmed dialog-style activity and hands the
 * token that page delivers back to the caller. onCreate sets up the web view, its page listener
 * and a token callback, then loads the fixed login URL. The token callback ends the activity with
 * RESULT_OK and the token. Back navigation ends it with RESULT_CANCELED, and a progress dialog
 * covers each page load.
 */
package com.zallaza.oasis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zallaza.oasis.base.BaseWebActivity;
import com.zallaza.oasis.base.BaseWebView;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.utils.CustomLog;
import com.zallaza.oasis.utils.Utils;

import im.delight.android.webview.AdvancedWebView;

public class SnsAppleLoginDialogActivity extends BaseWebActivity implements AdvancedWebView.Listener {
    public BaseWebView webView;
    /**
     * Created in onCreate; the page callbacks call it without a null check, so it must exist
     * before any page event arrives.
     */
    public Dialog progressDialog = null;

    @Override
    public void onBackPressed() {
        // With no web history left, back cancels the whole login.
        if (webView.canGoBack()) {
            // On the Apple login page itself, back closes the dialog instead of stepping through
            // web history.
            if (webView.getUrl().contains(GlobalAppDefine.URL_APPLE_PAGE_LOGIN_URL)) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                webView.goBack();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sns_apple_login_dialog);
        webView = findViewById(R.id.sns_apple_login_webView);
        webView.init(this, false);
        webView.setListener(this, this);
        progressDialog = Utils.getCustomProgressDialog(this);
        // A fresh LayoutParams replaces the window attributes, so FLAG_DIM_BEHIND is the only
        // flag, and a dimAmount of 0.7 darkens what lies behind the window to 70 percent.
        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mWindowParams.dimAmount = 0.7f;
        mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(mWindowParams);
        webView.loadUrl(GlobalAppDefine.URL_WEB_APPLE_LOGIN);
        // This callback is the only path that returns RESULT_OK, with the token under
        // WEB_KEY_REFRESH_TOKEN.
        webView.setReceivedTokenListener(new BaseWebView.OnReceivedTokenListener() {
            @Override
            public void receivedToken(String token) {
                CustomLog.d("receivedToken() called.");
                Intent intent = new Intent();
                intent.putExtra(GlobalAppDefine.WEB_KEY_REFRESH_TOKEN, token);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override // im.delight.android.webview.AdvancedWebView.Listener
    public void onPageStarted(String url, Bitmap favicon) {
        // A dialog is not shown for an activity that is finishing, because its window is going
        // away.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override // im.delight.android.webview.AdvancedWebView.Listener
    public void onPageFinished(String url) {
        // Checking isShowing lets repeated finished events dismiss the dialog only once.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override // im.delight.android.webview.AdvancedWebView.Listener
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override // im.delight.android.webview.AdvancedWebView.Listener
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override // im.delight.android.webview.AdvancedWebView.Listener
    public void onExternalPageRequest(String url) {
    }

    // Touches outside the dialog window (ACTION_OUTSIDE) are not consumed
    @Override // android.app.Activity
    public boolean onTouchEvent(MotionEvent event) {
        // Every other action returns true and counts as handled.
        return event.getAction() != MotionEvent.ACTION_OUTSIDE;
    }

    /**
     * The launch intent is ignored; the login URL is always the fixed constant.
     */
    @Override // com.zallaza.oasis.base.BaseWebActivity
    public void loadLaunchParam(Intent intent) {
    }
}
