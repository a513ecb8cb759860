/*
 * Base activity for the app's screens, tying launch parameters, deep links, login and push
 * registration together. onCreate hands the launch intent to the subclass through loadLaunchParam,
 * and every onResume runs startDeepLinkFlow. That flow stores an incoming URI in the
 * DeepLinkManager singleton, forwards it to MainActivity, and there dispatches it by type, asking
 * for login first when the link needs it. The login requests (ID/password, SNS, token) share
 * handleLoginResponse, which keeps the token in MyApplication._token and preferences, and logout
 * clears the same state. Login and logout are announced by broadcasts that actionReceiver turns
 * into the doWebLogin/doWebLogout hooks, but only while a subclass has called registBroadCast.
 */
package com.zallaza.oasis.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zallaza.oasis.MyApplication;
import com.zallaza.oasis.R;
import com.zallaza.oasis.activityLogin.LoginActivity;
import com.zallaza.oasis.activityMain.JoinActivity;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.activityPushBox.PushBoxActivity;
import com.zallaza.oasis.activityQrCode.QrCodeScannerActivity;
import com.zallaza.oasis.activitySetting.SettingActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.dto.DeepLinkInfo;
import com.zallaza.oasis.dto.LoginDto;
import com.zallaza.oasis.dto.eJoinType;
import com.zallaza.oasis.network.NetworkRequest;
import com.zallaza.oasis.network.NetworkUtil;
import com.zallaza.oasis.receiver.SmsNumberReceiver;
import com.zallaza.oasis.snsLogin.OAuthBaseInterface;
import com.zallaza.oasis.snsLogin.SNSAuthType;
import com.zallaza.oasis.snsLogin.SNSLoginManager;
import com.zallaza.oasis.utils.CustomLog;
import com.zallaza.oasis.utils.DeepLinkManager;
import com.zallaza.oasis.utils.MaterialDialogUtil;
import com.zallaza.oasis.utils.UrlUtil;
import com.zallaza.oasis.utils.Utils;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.net.URLDecoder;

/**
 * @설명 : BaseFragmentActivity
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Request code : 로그인 요청 */
    public final static int REQUEST_CODE_LOGIN = 0x8001;
    /** Request code : 푸시박스 정의 */
    public final static int REQUEST_CODE_PUSHBOX = 0x8002;
    /** Request code : google 로그인 요청 코드 */
    public final static int REQUEST_CODE_SNS_LOGIN_GOOGLE = 0x8003;
    /** Request code : apple 로그인 요청 코드 */
    public final static int REQUEST_CODE_SNS_APPLE_LOGIN = 0x8004;
    /**
     * Request code reserved for a contact-picking request; no code in this class starts an
     * activity with it.
     */
    public final static int REQUEST_CODE_CONTACT = 0x8005;
    /** Result code : 페이지 정의 */
    public final static int RESULT_CODE_EXECUTE_NEXT_URL = 0x9001;
    /** Result code : 푸시박스 정의  */
    public final static int RESULT_CODE_EXECUTE_PUSH_BOX_URL = 0x9002;
    /** Request code : 오프라인 주문 (QR 코드) */
    public final static int OFFLINE_ORDER = 0x9003;
    /** Request code : 카드 정보 */
    public final static int CARD_INFO = 0x9004;
    /** Request Code : 파일 저장 */
    public final static int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 0x7001;

    /** 공용 로그인 팝업 */
    public MaterialDialog loginDialog = null;

    /** 본인 인증 receiver  */
    public SmsNumberReceiver smsReceiver = null;
    public String loginNextUrl = null;

    /**
     * Called only from onCreate in this class, with the activity's launch intent, so subclasses
     * read their extras there.
     */
    public abstract void loadLaunchParam(Intent intent);

    /**
     * @설명: 네이티브 로그인 성공시 호출된다.
     */
    public void onNativeLoginSuccess() {}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a subclass can already use the activity context while
        // parsing the intent.
        loadLaunchParam(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is nulled after unregistering, so a second pass through here cannot unregister
        // the same receiver twice.
        if(smsReceiver != null){
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * @설명: 브로드 캐스트 등록
     */
    public void registBroadCast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalAppDefine.LOGIN_SUCCESS);
        intentFilter.addAction(GlobalAppDefine.LOGOUT_SUCCESS);
        intentFilter.addAction(GlobalAppDefine.CLEAR_CACHE);
        // Only senders holding GlobalAppDefine.INTENT_PERMISSION can deliver these actions, and
        // this class's own sendBroadcast calls pass that same permission.
        registerReceiver(actionReceiver, intentFilter, GlobalAppDefine.INTENT_PERMISSION, null, RECEIVER_EXPORTED);
    }

    /**
     * @설명 : 브로드 캐스트 해제
     */
    public void unRegisterBroadcast() {
        if (actionReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so the catch lets this run without a prior registBroadCast or be
                // called twice.
                unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                CustomLog.e("[unRegisterBroadcast] Exception: " + e);
            }
        }
    }

    /**
     * @설명: 액션 리스너 브로드 캐스트 수신
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared ignoring case and matched in order, and an action outside the
            // three registered ones does nothing.
            CustomLog.d("[onReceive] intent: " + intent.getAction());

            if (intent.getAction().equalsIgnoreCase(GlobalAppDefine.LOGIN_SUCCESS)) {
                String nextUrl = intent.getStringExtra(GlobalAppDefine.WEB_KEY_NEXT_URL);
                DeepLinkInfo deepLinkInfo = DeepLinkManager.getInstance().getDeepLinkInfo();
                // A pending PAGE deep link takes priority over the broadcast's next URL and is
                // consumed here, so checkDeepLink will not open it a second time.
                if (deepLinkInfo != null && deepLinkInfo.originUri != null
                        && DeepLinkManager.eDeepLinkType.PAGE.menu.equals(deepLinkInfo.menu)) {
                    String deepLinkUrl = UrlUtil.getUrlDeepLinkParser(deepLinkInfo.originUri);
                    nextUrl = UrlUtil.getBaseNextUrl(deepLinkUrl);
                    DeepLinkManager.getInstance().clearDeepLinkInfo();
                }
                // The deep link's data is passed as post data whenever any deep link is pending,
                // even a non-PAGE one that stays stored.
                doWebLogin(nextUrl, deepLinkInfo == null ? null : deepLinkInfo.data);
            }else if (intent.getAction().equalsIgnoreCase(GlobalAppDefine.LOGOUT_SUCCESS)) {
                doWebLogout();
            }else if (intent.getAction().equalsIgnoreCase(GlobalAppDefine.CLEAR_CACHE)) {
                clearCache();
            }
        }

    };

    public void clearCache() {
        // The toast only reports the boolean from Utils.deleteCache: one string for true, another
        // for false.
        boolean isDel = Utils.deleteCache(this);
        Toast.makeText(this, isDel ? getString(R.string.string_cache_delete) : getString(R.string.string_cache_delete_fasle), Toast.LENGTH_SHORT).show();
    }


    /**
     * @설명: SNS 로그인에 대한 리스너
     */
    public OAuthBaseInterface snsLoginListener = new OAuthBaseInterface() {

        @Override
        public void responseOAuthLoginCanceled(SNSAuthType inSNSType) {
            CustomLog.d("\nis responseSNSLoginCanceled : "+SNSAuthType.valueOf(inSNSType));
        }

        @Override
        public void responseOAuthLoginSuccess(SNSAuthType inSNSType, String inAccessToken) {
            CustomLog.d("responseSNSLoginSuccess : "+SNSAuthType.valueOf(inSNSType));

            // An empty or null token ends the flow with only a log line; no popup is shown and no
            // server login is attempted.
            if(TextUtils.isEmpty(inAccessToken)){
                CustomLog.d("is responseOAuthLoginSuccess But Access Token Null!!!");
                return;
            }
            // sns 로그인 성공시 네이티브 SNS 로그인 요청.
            requestNativeSNSLogin(SNSAuthType.valueOf(inSNSType), inAccessToken, true , true);
        }

        @Override
        public void responseOAuthLoginFail(SNSAuthType inSNSType, String inError) {
            String errorData = TextUtils.isEmpty(inError) ? "ERROR DATA NULL" : inError;

            CustomLog.d("\nis responseSNSLoginFail : " + SNSAuthType.valueOf(inSNSType) + "\nError : " + errorData);
            // Every SNS failure shows the generic network-disconnect message; the provider's error
            // text only goes to the log.
            String msg = getString(R.string.error_message_network_disconnect);
            showCommonPopup(msg, null);
        }
    };

    /**
     * @설명 : 메시지 레시버 - 본인 인증 sms 수신 리시버 등록
     *
     * @param listener
     */
    public void smsRegisterReceiver(SmsNumberReceiver.SmsNumberListener listener) {
        // The SMS Retriever is started before the receiver is registered. The receiver is kept in
        // smsReceiver so that onDestroy can unregister it.
        readyToRetrieveSmsApi();
        smsReceiver = new SmsNumberReceiver();
        smsReceiver.setSmsNumberListener(listener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Only the SMS_RETRIEVED_ACTION broadcast is handled, and parsing it is left to
        // SmsNumberReceiver and the listener given here.
        registerReceiver(smsReceiver, intentFilter, RECEIVER_EXPORTED);
    }

    /**
     * @설명 : 메시지 레시버 - 본인 인증을 위해 sms 수신 동의 등록
     *
     */
    public void readyToRetrieveSmsApi() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        // Success and failure are only logged; the caller is not told, and smsRegisterReceiver
        // registers its receiver either way.
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
                CustomLog.d("readyToRetrieveSmsApi() called. onSuccess()");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failed to start retriever
                CustomLog.d("readyToRetrieveSmsApi() called. onFailure()");
            }
        });
    }

    /**
     * @설명: Top 패딩을 설정한다.
     *
     * @param topView
     */
    public void setTopPadding(View topView) {
        ViewCompat.setOnApplyWindowInsetsListener(topView,(v, insets) -> {
            // Left and right padding are kept, top becomes the status-bar height and bottom the
            // navigation-bar height. Example: insets of 24px and 48px give top padding 24 and
            // bottom padding 48.
            v.setPadding(v.getPaddingLeft(), insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.getPaddingRight(),
                    insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
    }

    /**
     * @설명: 커스텀 팝업 (확인버튼 한개)
     *
     * @param msg
     * @param listener
     */
    public void showCommonPopup(String msg, MaterialDialogUtil.OnPositiveListener listener) {
        // Nothing is shown once the activity is finishing, since a dialog cannot attach to a
        // window that is going away.
        if (!isFinishing()) {
            MaterialDialogUtil.confirmAlert(this, getString(R.string.string_popup_title), msg, getString(R.string.ok), listener).show();
        }
    }

    /**
     * @설명: 커스텀 팝업 (확인버튼, 취소버튼)
     *
     * @param msg
     * @param negativeListener
     * @param listener
     */
    public void showCommonPopup(String msg, MaterialDialogUtil.OnNegativeListener negativeListener, MaterialDialogUtil.OnPositiveListener listener) {
        if (!isFinishing()) {
            MaterialDialogUtil.alert(this, getString(R.string.string_popup_title), msg, getString(R.string.cancel), getString(R.string.ok), true, negativeListener, listener).show();
        }
    }

    /**
     * @설명 : 로그아웃하시겠습니까? 팝업
     */
    public void showLogoutPopup() {
        if (!isFinishing()) {
            MaterialDialogUtil.alert(this, getString(R.string.string_popup_title), getString(R.string.string_logout_msg), getString(R.string.cancel), getString(R.string.ok), true, new MaterialDialogUtil.OnNegativeListener() {
                @Override
                public void onNegative(MaterialDialog dialog) {

                }
            }, new MaterialDialogUtil.OnPositiveListener() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Only the OK button triggers logout; cancel leaves the session untouched.
                    requestNativeLogout();
                }
            }).show();
        }
    }

    /**
     * @설명 : 네트워크 에러 팝업
     */
    public void showNetworkErrorPopup() {
        if (!isFinishing()) {
            // Same confirm dialog as showCommonPopup with the fixed network-disconnect text and a
            // no-op OK handler.
            MaterialDialogUtil.confirmAlert(this, getString(R.string.string_popup_title), getString(R.string.error_message_network_disconnect), getString(R.string.ok), new MaterialDialogUtil.OnPositiveListener() {
                @Override
                public void onPositive(MaterialDialog dialog) {

                }
            }).show();
        }
    }

    public void showPushPopup(String title,String msg, MaterialDialogUtil.OnNegativeListener negativeListener, MaterialDialogUtil.OnPositiveListener listener) {
        if (!isFinishing()) {
            // Unlike the common popups, the title comes from the caller, and the buttons are close
            // and detail.
            MaterialDialogUtil.alert(this, title, msg, getString(R.string.close), getString(R.string.detail), true, negativeListener, listener).show();
        }
    }

    /**
     * @설명 : 딥링크 중 웹 딥링크 url 이 있을경우 웹페이지 로드
     *
     * @param url
     * @param postData
     * @return
     */
    public boolean doDeeplinkUrlLoad(String url, String postData) {
        // Returning false means the PAGE link was not handled. checkDeepLink then keeps the deep
        // link stored, so only an overriding activity ever opens PAGE links.
        return false;
    }

    /**
     * @설명 : 딥링크 flow 실행
     */
    public void checkDeepLink() {
        // The pending link lives in the DeepLinkManager singleton, so any activity that resumes
        // can pick it up and clearing it affects all of them.
        DeepLinkInfo deepLinkInfo = DeepLinkManager.getInstance().getDeepLinkInfo();
        CustomLog.d("checkDeepLink() deepLinkInfo : " + (deepLinkInfo != null));

        if (deepLinkInfo != null && !isFinishing()) {
            DeepLinkManager.eDeepLinkType deepLinkType = deepLinkInfo.deepLinkType;
            boolean isLoginNeeded = deepLinkInfo.needLogin;
            boolean isNoMainActivity = !(this instanceof MainActivity);

            // A non-main activity never dispatches. It restarts MainActivity with the original
            // URI, using SINGLE_TOP|CLEAR_TOP so the existing instance is reused and the screens
            // above it close. It returns without clearing the link.
            if (isNoMainActivity) {
                //딥링크 수행할때 지금의 Acitivity 가 메인이 아니면, 메인을 수행 시켜 준다.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXTRA_DEEP_LINK", true);
                intent.setData(deepLinkInfo.originUri);
                startActivity(intent);

                return;
            }

            // onResume can fire again while the login prompt is open, so this keeps a second
            // prompt from being stacked.
            if (loginDialog != null && loginDialog.isShowing()) {
                return;
            }

            //딥링크 flow 여기 부터 시작
            //로그인 필요한 서비스 인데 현재 로그아웃 상태일 경우 로그인 팝업 띄어줌.
            boolean isLogin = OasisPreferenceManager.getInstance().getIsLogin();
            if(isLoginNeeded && !isLogin){
                // The dialog is built once and reused on later calls. Cancel drops the deep link.
                // OK opens LoginActivity and keeps the link stored for the LOGIN_SUCCESS handling
                // or a later resume.
                if(loginDialog == null) {
                    loginDialog = MaterialDialogUtil.alert(this, getString(R.string.string_popup_title), "로그인이 필요한 서비스 입니다. 로그인 하시겠습니까?", getString(R.string.cancel), getString(R.string.ok), true, new MaterialDialogUtil.OnNegativeListener() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                            DeepLinkManager.getInstance().clearDeepLinkInfo();
                        }
                    }, new MaterialDialogUtil.OnPositiveListener() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            startActivityForResult(LoginActivity.getLocalIntent(BaseActivity.this, null), REQUEST_CODE_LOGIN);
                        }
                    });
                }
                loginDialog.show();
                return;
            }

            CustomLog.i("makeDeepLinkInfo() START called. uri : " + deepLinkType);

            // Defaults to clearing. Only an unhandled PAGE link or a failed sign-up browser launch
            // keeps the link for another attempt.
            boolean deepLinkInfoClear = true;

            // Types without a case here leave deepLinkInfoClear true, so they are discarded
            // without action.
            switch (deepLinkType) {
                case QRCODE:  //3. Qrcode
                    CustomLog.i("makeDeepLinkInfo() START called. data : " + deepLinkInfo.data);
                    // The link's data is passed to the scanner, and the result returns under
                    // OFFLINE_ORDER.
                    startActivityForResult(QrCodeScannerActivity.getLocalIntent(BaseActivity.this, deepLinkInfo.data), OFFLINE_ORDER);
                break;
                case SETTING: //5. Setting
                    startActivity(SettingActivity.getLocalIntent(BaseActivity.this));
                break;
                case PUSHBOX:
                    startActivityForResult(PushBoxActivity.getLocalIntent(this), REQUEST_CODE_PUSHBOX);
                break;
                case PAGE:    //1.  Page ( 메뉴 이동 )
                    // The URL is pulled from the original URI and URL-decoded before being reduced
                    // to a next URL for doDeeplinkUrlLoad.
                    String pageUrl = URLDecoder.decode(UrlUtil.getUrlDeepLinkParser(deepLinkInfo.originUri));
                    CustomLog.d("checkDeepLink() acme = "+pageUrl);
                    //doDeeplinkUrlLoad() 여기서 자체적으로 url 에 따라 페이지 이동 구현.
                    if (!doDeeplinkUrlLoad(UrlUtil.getBaseNextUrl(pageUrl), deepLinkInfo.data)) {
                        deepLinkInfoClear = false;
                        CustomLog.d("checkDeepLink() Do Not DeepLink Info Clear.");
                        break;
                    }
                    // PAGE 는 break 없이 SIGNUP 처리로 이어진다.
                case SIGNUP:
                    String signUpCode = deepLinkInfo.originUri.getQueryParameter(DeepLinkInfo.SIGNUP_CODE);

                    boolean isSignUpCode = !TextUtils.isEmpty(signUpCode);
                    if (isSignUpCode) {
                        // Example: code "abc" gives URL_WEB_SIGN_UP +
                        // "?sourceIsApp=Y&signupcode=abc".
                        String signUpUrl = GlobalAppDefine.URL_WEB_SIGN_UP + "?sourceIsApp=Y&signupcode=" +signUpCode;
                        try {
                            // Opens the URL outside the app through a browsable VIEW intent. If
                            // startActivity throws, for instance when no app can handle it, the
                            // link is kept.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(signUpUrl));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(intent);
                        } catch (Exception e){
                            deepLinkInfoClear = false;
                            CustomLog.d("checkDeepLink() Do Not DeepLink Info Clear.");
                        }
                    }else{
                        // An empty code still clears the link, because deepLinkInfoClear is left
                        // true.
                        CustomLog.d("checkDeepLink() Do Not SignUp Code Empty.");
                    }
                break;
            }

            //딥링크 수행을 다 했었기 때문에 링크 정보를 삭제시킨다.
            if (deepLinkInfoClear) {
                CustomLog.d("checkDeepLink() Success");
                DeepLinkManager.getInstance().clearDeepLinkInfo();
            }
        }
    }

    public MyApplication getApplcation() {
        // Cast to the app's own Application subclass; it only holds while MyApplication is the
        // application class.
        return (MyApplication) getApplication();
    }

    /**
     * @설명: 로그인 응답을 파싱하여 성공시 토큰을 저장하고, 실패시 에러 팝업을 띄운다.
     *
     * @param inResponse
     * @return 성공시 LoginDto, 실패시 null
     */
    public final LoginDto handleLoginResponse(String inResponse) {
        // A response that cannot be parsed returns null without a popup, and callers then call
        // onNativeLoginFail.
        LoginDto loginDto = NetworkUtil.parse(inResponse, LoginDto.class);
        if (loginDto == null) {
            return null;
        }

        if (loginDto.getResCode() == 200) {
            // The token is stored in two places: the static MyApplication._token for this process
            // and the preferences for later launches. An empty token leaves both unchanged.
            if (!TextUtils.isEmpty(loginDto.getToken())) {
                MyApplication._token = loginDto.getToken();

                OasisPreferenceManager.getInstance().setUserToken(loginDto.getToken());
            }

            requestPushRegistration();

            // onNativeLoginSuccess runs before isOk is set and before the caller saves login info,
            // so an override cannot yet see the newly saved preferences.
            onNativeLoginSuccess();
            loginDto.setOk(true);
            return loginDto;
        } else if (loginDto.getResCode() == 407) {
            MyApplication._token = null;

            String refreshToken = loginDto.getRefresh_token();
            if (!TextUtils.isEmpty(refreshToken)) {
                startActivity(JoinActivity.getLocalIntent(BaseActivity.this, eJoinType.APPLE_SING_UP, refreshToken));
            }else {
                String msg = getString(R.string.error_message_network_disconnect);
                showCommonPopup(msg, null);
            }
        } else {
            MyApplication._token = null;

            String errorMsg = loginDto.getResMsg();
            // Any other code shows the server's message, or the network-disconnect text when the
            // message is empty.
            String msg = TextUtils.isEmpty(errorMsg) ? getString(R.string.error_message_network_disconnect) : errorMsg;
            showCommonPopup(msg, null);
        }

        // Both failure branches reach this null, which is what makes the calling request methods
        // run onNativeLoginFail.
        return null;
    }

    /**
     * @설명: 메인 액티비티일 경우 딥링크 uri 로 Main 을 다시 수행 시킨다.
     *
     * @param originUri
     */

    public void noMainDeepLink(Uri originUri) {
        CustomLog.d("startDeeplink originUri:" + originUri);
        boolean isNoMainActivity = !(this instanceof MainActivity);

        // Despite its name, this acts only when the current activity is MainActivity and a URI is
        // given. Otherwise it returns without doing anything.
        if(isNoMainActivity || originUri == null){
            return;
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // setFlags replaces any existing flags. With SINGLE_TOP|CLEAR_TOP a running MainActivity
        // gets the URI as a new intent instead of a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_DEEP_LINK", true);
        intent.setData(originUri);
        startActivity(intent);
    }

    /**
     * @설명: 딥링크 수신한 url 을 가져와 처리 한다.
     */
    public final void startDeepLinkFlow(){
        // Skipped in LoginActivity, so a stored deep link survives the login screen and is handled
        // after it closes.
        if (this instanceof LoginActivity) {
            return;
        }

        Intent intent = getIntent();
        CustomLog.d("startDeeplink Base:"+getIntent());
        if(intent == null){
            return;
        }

        Uri data = getIntent().getData();
        CustomLog.d("startDeeplink getData:"+getIntent().getData());
        //1.외부에서 딥링크로 진입
        if (data != null) {
            DeepLinkInfo info = DeepLinkInfo.makeDeepLinkInfo(data, true);
            DeepLinkManager.getInstance().setDeepLinkInfo(info);
            return;
        }

        boolean isMain = this instanceof MainActivity;
        //2. 푸시수신으로 진입
        if(isMain && OasisPreferenceManager.getInstance().getIsLogin()) {
            DeepLinkInfo info = DeepLinkManager.getInstance().getDeepLinkInfo();
            CustomLog.d("startDeeplink deepLinkInfo:"+info);
            if (info != null && info.originUri != null) {
                noMainDeepLink(info.originUri);
            }
            return;
        }

        //3. 메인진입 체크할것들이 있을경우
        checkDeepLink();
    }

    @Override
    public void onResume() {
        super.onResume();
        //액티비티 resume 시점에 딥링크 관련 처리를 수행 처리함.
        startDeepLinkFlow();
    }

    /**
     * @설명 : 로그인을 시작한다.
     */
    public void startLogin() {
        CustomLog.d("Login "+OasisPreferenceManager.getInstance().getAutoLogin());

        // Nothing happens unless auto-login is on. The stored login type picks the request, and a
        // type matching none of the three does nothing.
        if (OasisPreferenceManager.getInstance().getAutoLogin()) {
            String loginType = OasisPreferenceManager.getInstance().getLoginType();
            if(OasisPreferenceManager.KEY_LOGIN_TYPE_NATIVE.equalsIgnoreCase(loginType)) {
                requestNativeIDPWLogin(OasisPreferenceManager.getInstance().getLoginID(), OasisPreferenceManager.getInstance().getLoginPasswd(), true, true);

            }else if(OasisPreferenceManager.KEY_LOGIN_TYPE_SNS.equalsIgnoreCase(loginType)){
                requestNativeSNSLogin(OasisPreferenceManager.getInstance().getLoginSNSName(), OasisPreferenceManager.getInstance().getLoginSNSToken(), true, true);

            }else if(OasisPreferenceManager.KEY_LOGIN_TYPE_TOKEN.equalsIgnoreCase(loginType)){
                // A token login is attempted only when a user token is stored; an empty one skips
                // login silently.
                if(!TextUtils.isEmpty(OasisPreferenceManager.getInstance().getUserToken())) {
                    requestWebTokenLogin(true);
                }
            }
        }
    }

    /**
     * @설명: SNS 로그인에 대한 architecture
     *
     * @param type
     */
    public void requestSNSLogin(SNSAuthType type) {
        // The result arrives asynchronously in snsLoginListener, which on success chains into
        // requestNativeSNSLogin.
        SNSLoginManager.getsInstance().trySNSLogin(snsLoginListener, type, this);
    }

    /**
     * @설명: NATIVE 로그인에 대한 architecture
     *
     * @param inID
     * @param inPWD
     * @param inIsRememberID
     * @param showProgress
     */
    public void requestNativeIDPWLogin(final String inID, final String inPWD, final boolean inIsRememberID, final boolean showProgress) {

        // The progress dialog is always created but shown only when requested and the activity is
        // not finishing. The callbacks dismiss it only when it is showing.
        final Dialog progressDialog = Utils.getCustomProgressDialog(this);
        if (!isFinishing() && showProgress) {
            progressDialog.show();
        }

        NetworkRequest nr = new NetworkRequest(this);
        nr.addParam("id", inID);
        nr.addParam("passwd", inPWD);
        nr.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_LOGIN, new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String inResponse) {
                // A response that arrives after the activity began finishing is ignored entirely:
                // no state is saved and no hook is called.
                if (isFinishing()) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // handleLoginResponse has already shown any error popup, so this branch only
                // notifies the subclass.
                LoginDto result = handleLoginResponse(inResponse);
                if (result == null || !result.isOk()) {
                    onNativeLoginFail();
                    return;
                }

                // The login is saved with the native type, so a later startLogin with auto-login
                // on replays the same ID and password.
                OasisPreferenceManager.getInstance().setSaveLoginInfo(OasisPreferenceManager.KEY_LOGIN_TYPE_NATIVE, inID, inPWD, inIsRememberID, true, result.getUserNo());
                requestPushRegistration();
            }

            @Override
            public void onFailure(VolleyError error) {
                if (isFinishing()) {
                    return;
                }

                // On network failure the hook runs before the popup and before the progress dialog
                // is dismissed.
                onNativeLoginFail();
                showCommonPopup(getString(R.string.error_message_network_disconnect), null);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        });
    }

    /**
     * @설명 : SNS 계정으로 커머스 로그인
     *
     * @param socialName : 인증 요청한 SNS 종류
     * @param socialToken : 인증이 성공한 액세스 토큰
     * @param isAutoChecked : 자동 로그인 사용 여부
     * @param showProgress : 로그인 진행 중 로딩 화면 사용여부
     */
    public void requestNativeSNSLogin(final String socialName, final String socialToken, final boolean isAutoChecked, final boolean showProgress){
        // Same flow as the ID/password login, but posts the SNS name and access token to the SNS
        // login URL.
        final Dialog progressDialog = Utils.getCustomProgressDialog(this);
        if (!isFinishing() && showProgress) {
            progressDialog.show();
        }

        NetworkRequest nr = new NetworkRequest(this);
        nr.addParam("socialName", socialName);
        nr.addParam("socialToken", socialToken);
        nr.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_LOGIN_SNS, new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String inResponse) {
                if (isFinishing()) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                LoginDto result = handleLoginResponse(inResponse);
                if (result == null || !result.isOk()) {
                    onNativeLoginFail();
                    return;
                }

                // Saved with the SNS type and the auto-login flag from the caller, so startLogin
                // can take its SNS branch on a later launch.
                OasisPreferenceManager.getInstance().setSaveLoginInfo(OasisPreferenceManager.KEY_LOGIN_TYPE_SNS, socialName, socialToken, isAutoChecked, true, result.getUserNo());
                requestPushRegistration();
            }

            @Override
            public void onFailure(VolleyError error) {
                if (isFinishing()) {
                    return;
                }

                onNativeLoginFail();
                showCommonPopup(getString(R.string.error_message_network_disconnect), null);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        });
    }

    /**
     * @설명: 네이티브 Login 시도
     */
    public void requestWebTokenLogin(final boolean showProgress) {
        final Dialog progressDialog = Utils.getCustomProgressDialog(this);
        if (!isFinishing() && showProgress) {
            progressDialog.show();
        }

        NetworkRequest nr = new NetworkRequest(this);
        // Posts to the same login URL as the ID/password login, but no parameters are added here.
        nr.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_LOGIN, new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String inResponse) {
                if (isFinishing()) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                LoginDto result = handleLoginResponse(inResponse);
                if (result == null || !result.isOk()) {
                    onNativeLoginFail();
                    return;
                }

                // Saved as a token login with no ID or password and auto-login on, so startLogin
                // retries by token as long as a token is stored.
                OasisPreferenceManager.getInstance().setSaveLoginInfo(OasisPreferenceManager.KEY_LOGIN_TYPE_TOKEN, null, null, true, true, result.getUserNo());
                requestPushRegistration();
            }

            @Override
            public void onFailure(VolleyError error) {
                if (isFinishing()) {
                    return;
                }

                onNativeLoginFail();
                showCommonPopup(getString(R.string.error_message_network_disconnect), null);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        });
    }

    public void requestNativeLogout(){
        final NetworkRequest nr = new NetworkRequest(this);
        // The logout request has no listener. Local state is cleared at once, without waiting for
        // or checking the server's answer.
        nr.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_LOGOUT, null);

        MyApplication._token = null;

        String loginType = OasisPreferenceManager.getInstance().getLoginType();
        // The login type is kept, but the credentials are blanked, both flags set false and the
        // user number set to -1.
        OasisPreferenceManager.getInstance().setSaveLoginInfo(loginType, "", "", false, false, -1);
        OasisPreferenceManager.getInstance().setUserToken("");
        // Activities that called registBroadCast receive this broadcast and run doWebLogout.
        sendBroadcast(new Intent(GlobalAppDefine.LOGOUT_SUCCESS), GlobalAppDefine.INTENT_PERMISSION);


        // Push unregistration is sent after the local token was cleared.
        unRequestPushRegistration();
    }

    /**
     * Hook called by every login request when parsing, the server answer or the network fails.
     */
    public void onNativeLoginFail(){}

    /**
     * Hook that actionReceiver calls with the next URL and deep-link post data after a
     * LOGIN_SUCCESS broadcast.
     */
    public void doWebLogin(String url, String postData){}
    public void doWebLogout(){}

    public void webPageLogin(String inUrl){
        // A URL that UrlUtil cannot turn into login data returns null, in which case nothing is
        // registered or broadcast.
        LoginDto loginDto = UrlUtil.getWebLoginParse(inUrl);
        if (loginDto != null) {
            requestPushRegistration();

            Intent loginIntent = new Intent(GlobalAppDefine.LOGIN_SUCCESS);
            // The next URL is attached only when present, after normalizing it with
            // getBaseNextUrl, so receivers get null otherwise.
            if(!TextUtils.isEmpty(loginDto.getNextUrl())) {
                loginIntent.putExtra(GlobalAppDefine.WEB_KEY_NEXT_URL, UrlUtil.getBaseNextUrl(loginDto.getNextUrl()));
            }
            sendBroadcast(loginIntent, GlobalAppDefine.INTENT_PERMISSION);
        }
    }

    public void requestPushRegistration(){
        // The request is sent without a response listener. It carries the stored push registration
        // id and the platform "ANDROID".
        String pushRegistId = OasisPreferenceManager.getInstance().getPushRegistID();
        NetworkRequest nr = new NetworkRequest(this);
        nr.addParam("registId", pushRegistId);
        nr.addParam("deviceType", "ANDROID");
        // The device id is whatever Utils.getNewUUID returns at the time of each call.
        nr.addParam("deviceId", Utils.getNewUUID());
        nr.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_REGIST_PUSH, null);
    }

    public void unRequestPushRegistration(){
        // Mirrors requestPushRegistration with the same parameters, but posts to the unregister
        // URL.
        String pushRegistId = OasisPreferenceManager.getInstance().getPushRegistID();
        NetworkRequest nr = new NetworkRequest(this);
        nr.addParam("registId", pushRegistId);
        nr.addParam("deviceType", "ANDROID");
        nr.addParam("deviceId", Utils.getNewUUID());
        nr.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_UNREGIST_PUSH, null);
    }

    public void requestMarketingPush(boolean inAgreeYn, NetworkRequest.OnNetworkResponseListener listener){
        NetworkRequest nr = new NetworkRequest(this);
        nr.addParam("deviceId", Utils.getNewUUID());
        nr.addParam("termsAlias", GlobalAppDefine.PUSH_TERMS_ALIAS_MARKETING);
        // The agreement is sent as "Y" or "N" together with the marketing terms alias. The
        // caller's listener receives the response.
        nr.addParam("agreeYn", inAgreeYn ? "Y" : "N");
        nr.addParam("deviceType", "ANDROID");
        nr.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_MARKETING_PUSH, listener);
    }

    public void requestMarketingPushReceiveYn(NetworkRequest.OnNetworkResponseListener listener){
        NetworkRequest nr = new NetworkRequest(this);
        // Sends only the device id. The caller's listener receives the response.
        nr.addParam("deviceId", Utils.getNewUUID());
        nr.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_IS_MARKETING_PUSH, listener);
    }
}
