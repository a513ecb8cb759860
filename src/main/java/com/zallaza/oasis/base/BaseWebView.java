/*
 * Configures a WebView for the app's hybrid pages and routes every navigation those pages attempt.
 * init must run first: it stores the host BaseActivity, adds default HTTP headers, picks a layer
 * type, turns on JavaScript, storage, cookies, zoom and multiple windows, and installs
 * OasisWebClient plus an OasisWebChromeClient. OasisWebClient.shouldOverrideUrlLoading tries an
 * optional listener first, then phone, mail, PDF and intent links, then maps the menu query
 * parameter of web URLs to native screens, and finally loads web URLs in place or passes the rest
 * to handleIntentUrl. onPageFinished stores the last ordinary page in activity.loginNextUrl, and
 * the login branch reuses it as the return target.
 */
package com.zallaza.oasis.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zallaza.oasis.activityCardInfoScan.CardInfoScanActivity;
import com.zallaza.oasis.activityLogin.LoginActivity;
import com.zallaza.oasis.activityMain.JoinActivity;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.activityPushBox.PushBoxActivity;
import com.zallaza.oasis.activityQrCode.QrCodeScannerActivity;
import com.zallaza.oasis.activitySetting.SettingActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.dto.eJoinType;
import com.zallaza.oasis.utils.ApplicationVersionCheck;
import com.zallaza.oasis.utils.CustomLog;
import com.zallaza.oasis.utils.UrlUtil;
import com.zallaza.oasis.webview.OasisWebChromeClient;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import im.delight.android.webview.AdvancedWebView;

import java.net.URISyntaxException;
import java.util.List;

public class BaseWebView extends AdvancedWebView {

    /**
     * Prefix that handleIntentUrl checks before it tries the fallback URL carried in an intent
     * link's extras.
     */
    public static final String INTENT_PROTOCOL_START = "intent:";
    /**
     * Market-scheme prefix; the package name from an intent link is appended to open that app's
     * store page when the app is not installed.
     */
    public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
    /**
     * Created in init, so it stays null until init runs, and setListener can only forward the
     * listener to it after that.
     */
    public OasisWebChromeClient chromeClient;
    public OnReceivedTokenListener tokenListener;
    public OnContactsListener contactsListener;

    /**
     * Adds window, title, progress and fullscreen-view events to the base listener; setListener
     * passes the same object to both the view and the chrome client.
     */
    public static interface ListenerEx extends Listener {
        public void onCloseWindow(WebView window);

        public void onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

        public void onTitleReceive(WebView view, String title);

        public void onProgressChanged(int progress);

        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        public void onHideCustomView();
    }

    /**
     * Receives the refresh token that the apple-login and join-result menu actions pass back from
     * the page.
     */
    public static interface OnReceivedTokenListener {
        void receivedToken(String token);
    }

    /**
     * Called for the get-contacts menu action; if no listener is set, that action is consumed and
     * nothing happens.
     */
    public static interface OnContactsListener {
        void showContactsIntent();
    }

    /**
     * Set once the hardware layer throws, so canUseHardwareLayer returns false from then on and
     * later init calls choose the software layer.
     */
    public boolean hardwareLayerFailed = false;
    /**
     * Host screen for every intent, dialog and native callback in OasisWebClient; set by init and
     * used without null checks in most branches, so init must come before any navigation.
     */
    public BaseActivity activity;

    public int scroll = 0;

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * If the hardware layer throws, the flag is set and init runs again; on that second pass
     * canUseHardwareLayer is false, so the software branch runs and the retry cannot loop.
     */
    private void setLayerType(Activity activity) {
        if (canUseHardwareLayer()) {
            try {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } catch (Exception w) {
                // fall back and re-initialize without the hardware layer
                hardwareLayerFailed = true;
                init(activity);
            }
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Headers registered here are kept by the base view for later loads; app-version is added only
     * once activity is known, which init guarantees by setting activity before calling this.
     */
    public final void addDefaultHeaders() {
        addHttpHeader("oasis-channel", "app");
        addHttpHeader("ostype", "1");
        if (activity != null) addHttpHeader("app-version", ApplicationVersionCheck.getVersionName(activity));
    }

    /**
     * Always false, so canUseHardwareLayer depends only on hardwareLayerFailed.
     */
    public final boolean isHardwareDisabled() {
        return false;
    }

    public final boolean canUseHardwareLayer() {
        return !isHardwareDisabled() && !hardwareLayerFailed;
    }

    /**
     * Has two roles: shouldOverrideUrlLoading asks it first and stops when it returns true, and
     * onPageFinished tells it whether swiping should be active for the loaded URL.
     */
    public OnShouldOverrideUrlListener mOnShouldOverrideUrlListener;

    public interface OnShouldOverrideUrlListener {
        void setSwipeLayout(boolean isActive);
        boolean onShouldOverrideUrlLoading(String url);
    }

    public void setOnShouldOverrideUrlListener(OnShouldOverrideUrlListener onShouldOverrideUrlListener) {
        mOnShouldOverrideUrlListener = onShouldOverrideUrlListener;
    }

    public void setOnContactsListener(OnContactsListener contactsListener) {
        this.contactsListener = contactsListener;
    }

    /**
     * Same as init(activity, true), so pages may open new windows.
     */
    public void init(BaseActivity activity) {
        init(activity, true);
    }

    /**
     * Uses the activity field, so calling this before init passes a null activity and skips the
     * chrome client, which does not exist yet.
     */
    public void setListener(ListenerEx listener) {
        super.setListener(activity, listener);
        if (chromeClient != null) chromeClient.setListener(listener);
    }

    public void setReceivedTokenListener(OnReceivedTokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    /**
     * Call order matters: activity is assigned first because addDefaultHeaders, the user agent and
     * the debuggable check all read it.
     */
    public void init(BaseActivity activity, boolean newWin) {
        this.activity = activity;
        addDefaultHeaders();
        setLayerType(activity);
        setCookiesEnabled(true);
        WebSettings webSettings = getSettings();
        // File URLs, mixed content, third-party cookies and content access are all enabled, so
        // pages served over HTTPS can still load HTTP resources and local files.
        setAllowAccessFromFileUrls(webSettings, true);
        setMixedContentAllowed(webSettings, true);
        setThirdPartyCookiesEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        // Pins text scaling at 100 percent, so the system font size does not change the page
        // layout.
        webSettings.setTextZoom(100);

        // Adds app marker tokens and the version name to the default agent string so pages can
        // tell they are running inside this app and which version.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " OASISAPP OASISAND" + "/" + ApplicationVersionCheck.getVersionName(this.activity));
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Remote web debugging is enabled only when the application is built as debuggable.
        if (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            setWebContentsDebuggingEnabled(true);
        }

        // Controls whether window.open and target links go through the chrome client's
        // create-window callback instead of replacing the current page.
        webSettings.setSupportMultipleWindows(newWin);

        setWebViewClient(new OasisWebClient());

        chromeClient = new OasisWebChromeClient(this.activity);
        setWebChromeClient(chromeClient);
    }

    /**
     * Inner class, so it reads the outer view's activity, listeners and headers directly.
     */
    public class OasisWebClient extends WebViewClient {

        public OasisWebClient() {
            super();
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            CustomLog.d("onFormResubmission");
            // Resends the form data when the page is reloaded after a POST, instead of asking the
            // user.
            resend.sendToTarget();
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {
            super.onLoadResource(view, url);
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returning null means every resource request is loaded by the WebView itself.
            return null;
        }

        /**
         * Every path through this method returns true, so the WebView never follows a link by
         * itself; web URLs are loaded again explicitly with loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CustomLog.d("shouldOverrideUrlLoading ===== " + url);

            // A registered listener can claim any URL before the built-in rules run.
            if (mOnShouldOverrideUrlListener != null) {
                if (mOnShouldOverrideUrlListener.onShouldOverrideUrlLoading(url)) {
                    return true;
                }
            }

            String action = null;
            Uri uri = Uri.parse(url);
            // The menu parameter is read only from hierarchical URIs; for opaque ones such as
            // mailto, action stays null and none of the menu branches below can match.
            boolean isAction = UrlUtil.isValidWebScheme(uri);
            if (uri.isHierarchical()) {
                action = uri.getQueryParameter("menu");
            } else {
                CustomLog.d("shouldOverrideUrlLoading() isHierarchical : false");
            }


            // The scheme checks come before the menu actions, so a sms, tel or mailto link is
            // never treated as a native action.
            if (url.startsWith("sms:")) {
                loadAction(Intent.ACTION_SENDTO, Uri.parse(url));
                return true;
            }

            if (url.startsWith("tel:")) {
                // 전화 버튼 클릭시 동적 퍼미션 요청
                final String telUrl = url;
                // The permission result arrives later, so true is returned at once; the dialer
                // opens only if CALL_PHONE is granted, otherwise a toast explains why it cannot
                // open.
                TedPermission.create()
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                loadAction(Intent.ACTION_DIAL, Uri.parse(telUrl));
                            }

                            @Override
                            public void onPermissionDenied(List<String> arrayList) {
                                Toast.makeText(activity, "전화 권한이 승인되지 않아 전화 기능을 사용 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setDeniedMessage("전화기능을 사용하기 위해 권한을 승인해주세요.")
                        .setPermissions(Manifest.permission.CALL_PHONE)
                        .check();
                return true;
            }
            if (url.startsWith("mailto:")) {
                loadAction(Intent.ACTION_SENDTO, Uri.parse(url));
                return true;
            }
            // Any URL ending in .pdf is given to an external viewer with the PDF MIME type; if no
            // app handles that type, it is retried as a plain view intent so a browser can take
            // it.
            if (url.endsWith(".pdf")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri PDFUri = Uri.parse(url);
                    intent.setDataAndType(PDFUri, "application/pdf");
                    if (activity != null)
                        activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (activity != null)
                        activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // For intent links with this app key, component and selector are cleared and BROWSABLE
            // is added, so only the package and data from the link decide the target.
            if (url.startsWith("intent://") && url.contains("appkey=YOUR_APP_KEY")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);

                    // A launch intent exists only if the package is installed; otherwise the
                    // market scheme is tried, then the web store page if something can open it.
                    Intent existPackage = activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                    if (existPackage != null) {
                        activity.startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse(GOOGLE_PLAY_STORE_PREFIX + intent.getPackage()));
                        try {
                            activity.startActivity(marketIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent GooglePlay = new Intent(Intent.ACTION_VIEW);
                            GooglePlay.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + intent.getPackage()));

                            if (GooglePlay.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivity(GooglePlay);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // The menu actions below need both a valid web scheme and a matching menu value,
            // compared without regard to case.
            if (isAction && GlobalAppDefine.LOGIN.equalsIgnoreCase(action)) {

                // If the view is already showing a login page, that page is popped first so the
                // native login does not stack on it.
                if (UrlUtil.isLoginUrlLoading(BaseWebView.this.getUrl())) {
                    CustomLog.d("onBackPressed ===== " + url);
                    onBackPressed();
                }

                String loginNextUrl = null;
                // Takes everything after the first nextUrl= in the raw query; with the query
                // menu=login&nextUrl=/cart&x=1, loginNextUrl becomes /cart&x=1, so later
                // parameters stay part of the target.
                if (!TextUtils.isEmpty(uri.getQueryParameter(GlobalAppDefine.WEB_KEY_NEXT_URL))) {
                    String tempUrl = uri.getQuery();
                    if (!TextUtils.isEmpty(tempUrl)) {
                        String[] array = tempUrl.split("nextUrl=");
                        if (array.length > 1) {
                            loginNextUrl = array[1];
                        }
                    }
                }
                if (!TextUtils.isEmpty(loginNextUrl)) {
                    url = loginNextUrl;
                }

                // A login that would land on the main page returns to the last page saved by
                // onPageFinished instead, if there is one.
                if (GlobalAppDefine.URL_WEB_MAIN.equals(url) || "http://m.shop.example/".equals(url)) {
                    if (!TextUtils.isEmpty(activity.loginNextUrl)) {
                        url = activity.loginNextUrl;
                    }
                }
                CustomLog.d("loginNextUrl ===== " + url);
                // With auto login on, the activity logs in without showing a screen; otherwise
                // LoginActivity opens with the target URL and the result comes back under
                // REQUEST_CODE_LOGIN.
                if (OasisPreferenceManager.getInstance().getAutoLogin()) {
                    activity.startLogin();
                    return true;
                } else {
                    Intent intent = LoginActivity.getLocalIntent(activity, url);
                    activity.startActivityForResult(intent, BaseActivity.REQUEST_CODE_LOGIN);
                    return true;
                }
            } else if (isAction && GlobalAppDefine.LOGOUT.equalsIgnoreCase(action)) {
                activity.showLogoutPopup();
                return true;
            } else if (isAction && GlobalAppDefine.WEB_LOGIN.equalsIgnoreCase(action)) {
                activity.webPageLogin(url);
                return true;
            } else if (isAction && GlobalAppDefine.SETTING.equalsIgnoreCase(action)) {
                activity.startActivity(SettingActivity.getLocalIntent(activity));
                return true;
            } else if (isAction && GlobalAppDefine.QRCODE.equalsIgnoreCase(action)) {
                // The scanner and card-scan screens return their results through the activity's
                // onActivityResult under their own request codes.
                Intent intent = QrCodeScannerActivity.getLocalIntent(activity, null);
                activity.startActivityForResult(intent, BaseActivity.OFFLINE_ORDER);
                return true;
            } else if (isAction && GlobalAppDefine.CARD_SCAN.equalsIgnoreCase(action)) {
                Intent intent = CardInfoScanActivity.getLocalIntent(activity);
                activity.startActivityForResult(intent, BaseActivity.CARD_INFO);
                return true;
            } else if (isAction && GlobalAppDefine.PUSHBOX.equalsIgnoreCase(action)) {
                Intent intent = PushBoxActivity.getLocalIntent(activity);
                activity.startActivityForResult(intent, BaseActivity.REQUEST_CODE_PUSHBOX);
                return true;
            } else if (isAction && GlobalAppDefine.GET_NOTI_INFO.equalsIgnoreCase(action)) {
                // Only MainActivity displays the notification count; on other screens the action
                // is consumed and nothing happens.
                if (activity instanceof MainActivity) {
                    int pushCount = activity.getApplcation().getPushCount();
                    ((MainActivity) activity).setNotiInfo(pushCount);
                }

                return true;
            } else if (isAction && GlobalAppDefine.GET_CONTACTS.equalsIgnoreCase(action)) {
                if (contactsListener != null) {
                    contactsListener.showContactsIntent();
                }

                return true;
            } else if (isAction && (GlobalAppDefine.LOGIN_APPLE.equalsIgnoreCase(action))) {
                // getQueryParameter returns null when the token parameter is missing, so the
                // listener can receive null as well as a token.
                String refreshToken = "";
                Uri appleLoginUri = Uri.parse(url);
                if (appleLoginUri != null) {
                    refreshToken = appleLoginUri.getQueryParameter(GlobalAppDefine.WEB_KEY_REFRESH_TOKEN);
                    CustomLog.d("BaseWebView appleLoginUri : " + appleLoginUri.getPath());
                }

                if (tokenListener != null) {
                    tokenListener.receivedToken(refreshToken);
                }
                return true;
            } else if (isAction && GlobalAppDefine.JOIN_RESULT.equalsIgnoreCase(action)) {
                String refreshToken = "";
                Uri joinLoginUri = Uri.parse(url);
                if (joinLoginUri != null) {
                    refreshToken = joinLoginUri.getQueryParameter(GlobalAppDefine.WEB_KEY_REFRESH_TOKEN);
                    CustomLog.d("BaseWebView appleLoginUri : " + joinLoginUri.getPath());
                }

                if (tokenListener != null) {
                    tokenListener.receivedToken(refreshToken);
                }
                return true;
            } else if (isAction && GlobalAppDefine.OTP_SEND.equalsIgnoreCase(action)) {
                if (activity != null) {
                    // Gets the activity ready to read the one-time code from the SMS the page has
                    // just asked to send.
                    activity.readyToRetrieveSmsApi();
                }
                return true;
            } else if (isAction && GlobalAppDefine.MEMBER_CONVERSION.equalsIgnoreCase(action)) {
                Intent joinIntent = JoinActivity.getLocalIntent(activity, eJoinType.MEMBER_CONVERSION);
                activity.startActivity(joinIntent);
                return true;
            } else if (isAction && GlobalAppDefine.MEMBER_CONVERSION_COMPLETE.equalsIgnoreCase(action)) {
                Uri joinUri = Uri.parse(url);
                if (joinUri != null) {
                    // The next-URL parameter may be absent, in which case MainActivity is started
                    // with a null URL.
                    String myPageUrl = joinUri.getQueryParameter(GlobalAppDefine.WEB_KEY_NEXT_URL);
                    CustomLog.d("BaseWebView myPageUrl : " + myPageUrl);
                    Intent mainIntent = MainActivity.getLocalIntent(activity, myPageUrl);
                    activity.startActivity(mainIntent);
                }
                return true;
            } else if (url.contains(GlobalAppDefine.URL_WEB_SIGN_UP)) {
                Intent joinIntent = JoinActivity.getLocalIntent(activity, eJoinType.SIGN_UP);
                activity.startActivity(joinIntent);
                return true;
            } else if (url.contains("target=blank")) {
                loadAction(Intent.ACTION_VIEW, Uri.parse(url));
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                // Store links are not loaded here; they fall through to handleIntentUrl, which
                // views them as external data. Before other web URLs load, the current page is set
                // as the Referer header.
                if (!url.contains("play.google.com")) {
                    BaseWebView.this.addHttpHeader("Referer", view.getUrl());
                    view.loadUrl(url);
                    return true;
                }
            }

            // Reached by custom schemes, intent links without the app key, store links and any URL
            // no rule above matched.
            handleIntentUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CustomLog.d("onPageFinished url - " + url);

            // The empty branch skips login, gateway, main-page and off-site URLs; any other page
            // on the site's mobile host is saved as the return target for the next login.
            if (GlobalAppDefine.URL_WEB_LOGIN_COMPARE.equals(url) ||
                    url.contains("/login") ||
                    url.contains("/gw") ||
                    GlobalAppDefine.URL_WEB_MAIN.equals(url) || !url.contains("m.shop.example") || "http://m.shop.example/".equals(url)) {
            } else {
                CustomLog.d("loginNextUrl : " + url);
                activity.loginNextUrl = url;
            }

            if (mOnShouldOverrideUrlListener != null) {
                // Swipe gestures are turned on only for URLs under the app's own web address.
                mOnShouldOverrideUrlListener.setSwipeLayout(url.startsWith(GlobalAppDefine.WEB_ADDRESS));
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            CustomLog.d("onPageStarted url - " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only logs the failure; no custom error page or retry is set up here.
            CustomLog.d("onReceivedError failingUrl - " + failingUrl);
        }

        /**
         * Any exception, including a missing handler, is swallowed, so an unhandled sms, mailto or
         * external link does nothing at all.
         */
        public void loadAction(String action, Uri uri) {
            try {
                Intent intent = new Intent(action, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        }

        /**
         * Intent.parseUri turns a string without the intent: prefix into a plain view intent for
         * that URI, so custom schemes go through the data branch; a string that cannot be parsed
         * is dropped silently.
         */
        public final void handleIntentUrl(final String url) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    final android.net.Uri data = intent.getData();
                    if (data != null) {
                        // 외부 application 실행 시도
                        final Intent viewIntent = new android.content.Intent(Intent.ACTION_VIEW, data);
                        try {
                            viewIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(viewIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            // uri 에서 package 가 지정된 경우 해당 package 에 대한 application 이 설치 안되어 있으면 market 처리
                            if (intent.getPackage() != null) {
                                // When nothing handles the data but the link names a package, that
                                // app is launched if installed, otherwise its store page opens.
                                final Intent packageExistIntent = activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                                if (packageExistIntent != null) {
                                    packageExistIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(packageExistIntent);
                                } else {
                                    final Intent marketIntent = new android.content.Intent(Intent.ACTION_VIEW
                                            , android.net.Uri.parse(GOOGLE_PLAY_STORE_PREFIX + intent.getPackage()));
                                    marketIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(marketIntent);
                                }
                            }
                        }
                    } else {
                        // A link with only a package has no data, so the view is tried without any.
                        final android.net.Uri appSchemeUri = intent.getData();
                        // 외부 application 실행 시도
                        final Intent viewIntent = new android.content.Intent(Intent.ACTION_VIEW, appSchemeUri);
                        try {
                            viewIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(viewIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            // uri 에서 package 가 지정된 경우 해당 package 에 대한 application 이 설치 안되어 있으면 market 처리

                            if (intent.getPackage() != null) {
                                final Intent packageExistIntent = activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                                if (packageExistIntent != null) {
                                    packageExistIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(packageExistIntent);
                                } else {
                                    final Intent marketIntent = new android.content.Intent(Intent.ACTION_VIEW
                                            , android.net.Uri.parse(GOOGLE_PLAY_STORE_PREFIX + intent.getPackage()));
                                    marketIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // If the store attempt fails, the web store page is opened
                                    // with NEW_TASK-free defaults through the same activity.
                                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                        activity.startActivity(marketIntent);
                                    } else {
                                        final Intent GooglePlay = new android.content.Intent(Intent.ACTION_VIEW,
                                                android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + intent.getPackage()));
                                        activity.startActivity(GooglePlay);
                                    }
                                }
                            }

                        }
                    }

                }
            } catch (android.content.ActivityNotFoundException e) {
                // Reached when a launch in either branch finds no handler; for intent: links, the
                // URL in the link's next-URL extra is loaded in this view, and if it is empty
                // nothing happens.
                if (url.startsWith(INTENT_PROTOCOL_START)) {
                    final String fallbackUrl = (intent != null) ? intent.getStringExtra(GlobalAppDefine.WEB_KEY_NEXT_URL) : "";
                    if (!TextUtils.isEmpty(fallbackUrl)) {
                        loadUrl(fallbackUrl);
                        return;
                    }
                }
            } catch (URISyntaxException uriSynEx) {
            }
        }

    }
}
