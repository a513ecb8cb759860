package com.zallaza.oasis.activityMain;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallaza.oasis.MyApplication;
import com.zallaza.oasis.R;
import com.zallaza.oasis.activityLogin.LoginActivity;
import com.zallaza.oasis.activityPushBox.PushBoxActivity;
import com.zallaza.oasis.base.BaseWebActivity;
import com.zallaza.oasis.base.BaseWebView;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.dto.AutoCounterDto;
import com.zallaza.oasis.dto.ContactInfo;
import com.zallaza.oasis.dto.DeepLinkInfo;
import com.zallaza.oasis.dto.RecognizedCardInfo;
import com.zallaza.oasis.utils.ContactUtil;
import com.zallaza.oasis.utils.CustomSwipeRefreshLayout;
import com.zallaza.oasis.utils.DeepLinkManager;
import com.zallaza.oasis.utils.UrlUtil;
import com.zallaza.oasis.webview.TTSBridge;
import com.zallaza.oasis.webview.WebViewBridge;

/**
 * Main web screen. It opens on the login page (auto login on) or the logout page, and runs what
 * the launch intent asks for: a URL, home, a token from the join page, a deep link or a push.
 */
public class MainActivity extends BaseWebActivity implements BaseWebView.ListenerEx, BaseWebView.OnShouldOverrideUrlListener {

    public String launchUrl = null;
    public boolean goHome = false;
    public String joinToken = null;
    public boolean isDeepLink = false;
    public boolean isPush = false;
    public String pushTitle = null;
    public String pushMessage = null;
    public String pushLandingUrl = null;

    public CustomSwipeRefreshLayout swipeRefresh;
    public TTSBridge ttsBridge;

    /**
     * Opens the main screen on the given URL (a path is taken under WEB_ADDRESS).
     */
    public static Intent getLocalIntent(Context context, String url) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("MAIN_URL", url);
        return intent;
    }

    /**
     * With goHome true the main screen loads the home page (URL_WEB_MAIN).
     */
    public static Intent getLocalIntent(Context context, boolean goHome) {
        return getLocalIntent(context, goHome, null);
    }

    /**
     * A token from the join page is saved as the user token and the page is logged in with it.
     */
    public static Intent getLocalIntent(Context context, boolean goHome, String token) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("MAIN_HOME", goHome);
        intent.putExtra("MAIN_TOKEN", token);
        return intent;
    }

    @Override
    public void loadLaunchParam(Intent intent) {
        if (intent != null) {
            launchUrl = intent.getStringExtra("MAIN_URL");
            goHome = intent.getBooleanExtra("MAIN_HOME", false);
            joinToken = intent.getStringExtra("MAIN_TOKEN");
            isDeepLink = intent.getBooleanExtra("EXTRA_DEEP_LINK", false);
            isPush = intent.getBooleanExtra(GlobalAppDefine.PUSH_IS_PUSH, false);
            pushTitle = intent.getStringExtra(GlobalAppDefine.PUSH_TITLE);
            pushMessage = intent.getStringExtra(GlobalAppDefine.PUSH_MESSAGE);
            pushLandingUrl = intent.getStringExtra(GlobalAppDefine.PUSH_LANDING_URL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_a);
        setTopPadding(findViewById(android.R.id.content));

        initWindowPopup();

        mWebview = findViewById(R.id.mainWebview);
        mWebview.init(this);
        mWebview.setListener(this);
        mWebview.setOnShouldOverrideUrlListener(this);
        mWebview.setOnContactsListener(() -> ContactUtil.startActivityContactPhone(this, REQUEST_CODE_CONTACT));

        swipeRefresh = findViewById(R.id.swipeToRefresh);
        swipeRefresh.setWebView(mWebview);
        swipeRefresh.setOnRefreshListener(() -> mWebview.reload());

        // Page scripts reach these under window.OasisAndroidBridge and window.TTSBridge.
        ttsBridge = new TTSBridge(this);
        mWebview.addJavascriptInterface(new WebViewBridge(swipeRefresh), "OasisAndroidBridge");
        mWebview.addJavascriptInterface(ttsBridge, "TTSBridge");

        registBroadCast();
        smsRegisterReceiver(smsListener);

        // The first page, as doDeeplinkUrlLoad does for an empty history: login with the pending
        // deep link data when auto login is on, logout otherwise.
        if (OasisPreferenceManager.getInstance().getAutoLogin()) {
            DeepLinkInfo deepLinkInfo = DeepLinkManager.getInstance().getDeepLinkInfo();
            doWebLogin("", deepLinkInfo == null ? null : deepLinkInfo.data);
        } else {
            doWebLogout();
        }

        runLaunchParam();
    }

    /**
     * The new intent is not kept with setIntent: onResume reads getIntent's data as a new deep
     * link, which would bring back a deep link already run here. A deep link intent's link is
     * already in DeepLinkManager when it arrives.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadLaunchParam(intent);
        runLaunchParam();
    }

    // Runs what the launch intent asked for, after the first page when just created.
    private void runLaunchParam() {
        if (!TextUtils.isEmpty(joinToken)) {
            MyApplication._token = joinToken;
            OasisPreferenceManager.getInstance().setUserToken(joinToken);
            doWebLogin("", null);
        } else if (goHome) {
            loadUrl(GlobalAppDefine.URL_WEB_MAIN);
        }

        loadUrl(UrlUtil.getBaseNextUrl(launchUrl));

        if (isDeepLink) {
            checkDeepLink();
        }

        if (isPush) {
            // Kept apart from the field, which the next push intent overwrites.
            final String landingUrl = pushLandingUrl;
            showPushPopup(pushTitle, pushMessage, dialog -> dialog.dismiss(), dialog -> loadUrl(landingUrl));
        }
    }

    /**
     * Hands the unread push count to the page as setNotiInfo('count').
     */
    public void setNotiInfo(int pushCount) {
        sendToPage("setNotiInfo", String.valueOf(pushCount));
    }

    // Calls function('value', ...) on the popup page when it is open and on the main page
    // otherwise, the way smsListener hands over setOTPNumber.
    private void sendToPage(String function, String... values) {
        StringBuilder script = new StringBuilder("javascript:" + function + "(");
        for (int i = 0; i < values.length; i++) {
            script.append(i == 0 ? "'" : ",'").append(escapeForJs(values[i])).append("'");
        }
        script.append(")");

        if (isWindowOpen()) {
            windowLoadUrl(script.toString());
        } else {
            loadUrl(script.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == RESULT_CODE_EXECUTE_NEXT_URL && intent != null) {
                    loadUrl(intent.getStringExtra(LoginActivity.EXECUTE_INTENT_NEXT_URL));
                }
                break;
            case REQUEST_CODE_PUSHBOX:
                if (resultCode == RESULT_CODE_EXECUTE_PUSH_BOX_URL && intent != null) {
                    loadUrl(intent.getStringExtra(PushBoxActivity.EXECUTE_INTENT_PUSHBOX_URL));
                }
                break;
            case OFFLINE_ORDER:
                if (resultCode == RESULT_OK && intent != null) {
                    AutoCounterDto counter = (AutoCounterDto) intent.getSerializableExtra(GlobalAppDefine.WEB_KEY_AUTOCOUNTERDTO);
                    if (counter != null) {
                        loadUrl(String.format(GlobalAppDefine.URL_WEB_OFFLINE_ORDER_PARAM, counter.getStoreId(), counter.getCounterNo()));
                    }
                }
                break;
            case CARD_INFO:
                if (resultCode == RESULT_OK && intent != null) {
                    RecognizedCardInfo card = (RecognizedCardInfo) intent.getSerializableExtra(GlobalAppDefine.WEB_KEY_CARD_INFO);
                    if (card != null) {
                        sendToPage("setCardInfo", card.getCardNumber(), card.getExpireDate());
                    }
                }
                break;
            case REQUEST_CODE_CONTACT:
                if (resultCode == RESULT_OK && intent != null) {
                    ContactInfo contact = ContactUtil.getPhonContactInfo(this, intent);
                    if (contact != null) {
                        sendToPage("setContacts", contact.getName(), contact.getNumber());
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * An open popup goes back in its history or closes. The main page goes back in its history,
     * except on the home page and the pages the code list marks (UrlUtil.isBackUrlLoading), where
     * back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (isWindowOpen()) {
            if (mWindow == null || mWindow.onBackPressed()) {
                closeWindow();
            }
            return;
        }

        String url = mWebview != null ? mWebview.getUrl() : null;
        if (mWebview != null && !UrlUtil.isHomeUrlLoading(url) && !UrlUtil.isBackUrlLoading(url)
                && !mWebview.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        unRegisterBroadcast();
        if (ttsBridge != null) {
            ttsBridge.tts.shutdown();
        }
        super.onDestroy();
    }

    //---------------------------------------------------------------------
    // listeners

    @Override
    public void setSwipeLayout(boolean isActive) {
        swipeRefresh.setEnabled(isActive);
    }

    @Override
    public boolean onShouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }
}
