/*
 * Runs the sign-up flow in a WebView. The join type from the launch intent picks the start URL,
 * and loadJoinUrl adds the query that type needs before loading it. Page callbacks drive a
 * progress dialog, pull-to-refresh and an error dialog with retry. Link clicks pass through
 * onShouldOverrideUrlLoading, which hands a login menu link to LoginActivity and closes this
 * screen, while a token received from the page or the home button leads to MainActivity. Back
 * presses go first to an open popup window, then to the WebView, then to the default handling.
 */
package com.zallaza.oasis.activityMain;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zallaza.oasis.R;
import com.zallaza.oasis.activityLogin.LoginActivity;
import com.zallaza.oasis.base.BaseWebActivity;
import com.zallaza.oasis.base.BaseWebView;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.dto.eJoinType;
import com.zallaza.oasis.utils.ActionChecker;
import com.zallaza.oasis.utils.CustomLog;
import com.zallaza.oasis.utils.CustomSwipeRefreshLayout;
import com.zallaza.oasis.utils.MaterialDialogUtil;
import com.zallaza.oasis.utils.UrlUtil;
import com.zallaza.oasis.utils.Utils;

public class JoinActivity extends BaseWebActivity implements BaseWebView.ListenerEx, View.OnClickListener, BaseWebView.OnShouldOverrideUrlListener {

    /**
     * Starts as joinType.getUrl() and gets a query suffix in loadJoinUrl, so after loading it
     * holds the full URL that was requested.
     */
    public String joinUrl = null;
    public String joinRefreshToken = null;
    public eJoinType joinType = null;

    public boolean pageLoading = false;

    /**
     * Created in initResource before the WebView is set up, because the page callbacks use it
     * without a null check.
     */
    public Dialog progressDialog = null;

    // Swipe 처리
    public CustomSwipeRefreshLayout swipeRefresh;

    private void initResource(){
        initWindowPopup();
        findViewById(R.id.imagebutton_back).setOnClickListener(this);
        findViewById(R.id.imagebutton_home).setOnClickListener(this);

        // joinType must already be set; a null joinType throws here.
        joinUrl = joinType.getUrl();
        CustomLog.d("initResource() joinUrl : " + joinUrl);

        progressDialog = Utils.getCustomProgressDialog(JoinActivity.this);

        mWebview = findViewById(R.id.mainWebview);
        mWebview.init(this);
        mWebview.setListener(this);
        // Forwards the token the page delivers to MainActivity through its intent.
        mWebview.setReceivedTokenListener(new BaseWebView.OnReceivedTokenListener() {
            @Override
            public void receivedToken(String token) {
                CustomLog.d("receivedToken() called. appleRefreshToken : " + token);

                Intent intent = MainActivity.getLocalIntent(JoinActivity.this, true, token);
                startActivity(intent);
            }
        });
        mWebview.setOnShouldOverrideUrlListener(this);

        swipeRefresh = findViewById(R.id.swipeToRefresh);
        // Pull-to-refresh reloads the current page; onPageFinished ends the spinner through
        // stopRefreshing.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(mWebview != null)
                    mWebview.reload();
            }
        });

        smsRegisterReceiver(smsListener);
    }

    @Override
    public void setSwipeLayout(boolean enabled) {
    }

    private void stopRefreshing() {
        if ((swipeRefresh != null) && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a JoinActivity already in the task and removes the
     * activities above it, instead of stacking a second copy.
     */
    public static Intent getLocalIntent(Context context, eJoinType joinType){
        Intent intent = new Intent(context, JoinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("JOIN_TYPE", joinType);
        return intent;
    }

    /**
     * 애플 간편가입
     */
    public static Intent getLocalIntent(Context context, eJoinType joinType, String joinRefreshToken){
        Intent intent = new Intent(context, JoinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("JOIN_TYPE", joinType);
        // Read back in loadLaunchParam and appended by loadJoinUrl for APPLE_SING_UP.
        intent.putExtra("JOIN_REFRESH_TOKEN", joinRefreshToken);
        return intent;
    }


    @Override
    public void loadLaunchParam(Intent intent) {
        if(intent != null) {
            Intent i = getIntent();
            // The join type comes from the Serializable extra under "JOIN_TYPE"; a missing extra
            // leaves it null.
            joinType = (eJoinType)i.getSerializableExtra("JOIN_TYPE");
            joinRefreshToken = intent.getStringExtra("JOIN_REFRESH_TOKEN");
        }
    }

    /**
     * Returns true when the press was consumed. With a popup window open it always consumes,
     * closing the window when mWindow is null or its onBackPressed returns true. Otherwise, off
     * the sign-up complete page, it consumes only when mWebview.onBackPressed() returns false; on
     * the complete page the press always falls through to the default handling.
     */
    private boolean handleBackPressed(){
        if(isWindowOpen()){
            boolean windowBack = (mWindow != null && !mWindow.onBackPressed());
            if(windowBack != true){
                closeWindow();
            }

            return true;
        }

        boolean isJoin = isJoinCompleteUrl();
        if(!isJoin) {
            boolean webViewBack = (mWebview != null && !mWebview.onBackPressed());
            if(webViewBack){
                return true;
            }
        }

        return false;
    }

    /**
     * 현재 URL이 회원가입완료 페이지인지 여부
     */
    public final boolean isJoinCompleteUrl(){
        // Only the main WebView's URL is checked; with a popup window open the answer is false.
        if(!isWindowOpen()){
            if(mWebview == null) return false;
            return UrlUtil.isJoinCompleteUrlLoading(mWebview.getUrl());
        }

        return false;
    }

    public final void loadJoinUrl(){

        // Must run once, after initResource, since each call adds another suffix. Example:
        // APPLE_SING_UP with token "abc" turns joinUrl into joinUrl + "?refreshToken=abc", SIGN_UP
        // adds "?sourceIsApp=Y", and other types leave it unchanged.
        if(eJoinType.APPLE_SING_UP == joinType){
            // 애플간편 로그인

            joinUrl += "?refreshToken=" + joinRefreshToken;
        } else if(eJoinType.SIGN_UP == joinType) {
            joinUrl += "?sourceIsApp=Y";
        }

        // An empty or null URL falls back to the web sign-up page with the app marker.
        if(!TextUtils.isEmpty(joinUrl)) {
            loadUrl(joinUrl);
        } else {
            loadUrl(GlobalAppDefine.URL_WEB_SIGN_UP + "?sourceIsApp=Y");
        }
    }

    //---------------------------------------------------------------------
    // override

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Skips showing while the activity is finishing, so the dialog is not attached to a
        // closing window.
        if(!isFinishing()){
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }
    }

    @Override
    public void onPageFinished(String url) {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        stopRefreshing();
    }

    @Override
    public void onPageError(int errorCode, String description, final String failingUrl) {
        // Blanks whichever surface is in front so the WebView's own error page does not stay on
        // screen.
        if(!isWindowOpen()) {
            loadUrl("about:blank");
        } else {
            windowLoadUrl("about:blank");
        }

        if(!isFinishing()){
            MaterialDialogUtil.alert(this, "알림",
                    getString(R.string.error_message_network_disconnect),
                    getString(R.string.cancel),
                    getString(R.string.retry), true, new MaterialDialogUtil.OnNegativeListener() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                        }
                    }, new MaterialDialogUtil.OnPositiveListener() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // isWindowOpen is checked again at tap time, so the retry goes to
                            // whichever surface is open then, not the one open when the error
                            // happened.
                            if(!isWindowOpen()) {
                                JoinActivity.this.loadUrl(failingUrl);
                            } else {
                                JoinActivity.this.windowLoadUrl(failingUrl);
                            }
                        }
            }).show();
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        setTopPadding(findViewById(android.R.id.content));

        // initResource sets joinUrl and the WebView, so it has to come before loadJoinUrl.
        initResource();
        loadJoinUrl();
    }

    @Override
    public void onBackPressed() {
        if(handleBackPressed()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.imagebutton_back){
            onBackPressed();
        } else if(id == R.id.imagebutton_home){
            Intent intent = MainActivity.getLocalIntent(JoinActivity.this, true);
            startActivity(intent);

        } else if(id == R.id.mainCloseButton){
            // The close button acts only when ActionChecker allows an action for this view and a
            // popup window is open.
            if(ActionChecker.getInstance().isPossibleAction(v)){
                if(isWindowOpen()){
                    closeWindow();
                }
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public boolean onShouldOverrideUrlLoading(String url) {
        Uri uri = Uri.parse(url);

        boolean isWeb =  UrlUtil.isValidWebScheme(uri);
        boolean isHierarchical = true;
        String menu = null;
        // Uri.getQueryParameter throws UnsupportedOperationException on opaque URIs such as
        // mailto:, so menu is read only from hierarchical ones and stays null otherwise.
        if(uri.isHierarchical()){
            menu = uri.getQueryParameter("menu");
        }else{
            isHierarchical = false;
            CustomLog.d("shouldOverrideUrlLoading() isHierarchical : " + isHierarchical);
        }

        // A web link whose menu parameter equals GlobalAppDefine.LOGIN, ignoring case, opens
        // LoginActivity with the link's next-URL parameter, finishes this screen and returns true
        // so the WebView does not load it; any other link returns false.
        if(isWeb && GlobalAppDefine.LOGIN.equalsIgnoreCase(menu)){


            String nextUrl = uri.getQueryParameter(GlobalAppDefine.WEB_KEY_NEXT_URL);
            Intent intent = LoginActivity.getLocalIntent(JoinActivity.this, nextUrl);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
            JoinActivity.this.finish();
            return true;
        }

        return false;
    }
}
