/*
 * Holds the app's server addresses, request paths, web page URLs, command names, broadcast strings
 * and key names as public static, non-final strings. The derived URLs are built once, when the
 * class initializes, by joining WEB_ADDRESS or ROUTE_API_SERVER with a path. Reassigning a base
 * address later does not change any URL already derived from it. Templates that contain %s are
 * meant to be filled with String.format, one argument per placeholder, in order.
 */
package com.zallaza.oasis.config;

public class GlobalAppDefine {
    /**
     * Base addresses of the separate servers; each one carries its own port.
     */
    public static String API_ADDRESS = "https://www.shop.example:48080";
    public static String NEW_API_ADDRESS = "https://www.shop.example:9888";
    public static String NEW_TOKEN = "YOUR_API_TOKEN";
    public static String ROUTE_API_SERVER = "https://route.shop.example:9777";

    /**
     * These URL_REQUEST_* paths carry no scheme or host, unlike the WEB_ADDRESS-based URLs further
     * down, so a base address has to be put in front of them.
     */
    public static String URL_REQUEST_VERSION = "/gw/etc/version.do";  // 버전체크
    public static String URL_REQUEST_IS_MARKETING_PUSH = "/gw/setting/terms.do";  // 마케팅 수신동의여부
    public static String URL_REQUEST_MARKETING_PUSH = "/gw/setting/registTerms.do";  // 마케팅 수신동의여부 저장
    public static String URL_REQUEST_LOGIN = "/gw/auth/login.do";  // 일반로그인
    public static String URL_REQUEST_LOGIN_SNS = "/gw/auth/socialLogin.do";  // SNS로그인
    public static String URL_REQUEST_LOGOUT = "/gw/auth/logout.do";  // 로그아웃
    public static String URL_REQUEST_REGIST_PUSH = "/gw/setting/registPush.do";  // 푸시등록
    public static String URL_REQUEST_UNREGIST_PUSH = "/gw/setting/unregistPush.do";  // 푸시해제
    /**
     * This path has no /gw prefix and no .do suffix, unlike the paths above it.
     */
    public static String URL_REQUEST_AUTOCOUNTER_OPEN = "/counter/open";  // 계산대 오픈

    /**
     * Must stay declared above the fields that concatenate it, because Java runs static
     * initializers in textual order and rejects a simple-name forward reference in an initializer.
     */
    public static String WEB_ADDRESS = "https://m.shop.example";
    /**
     * The single %s fills the v query value, for example String.format(URL_REQUEST_SYSTEM_STATUS,
     * "7") yields WEB_ADDRESS + "/app/system_status.json?v=7".
     */
    public static String URL_REQUEST_SYSTEM_STATUS = WEB_ADDRESS + "/app/system_status.json?v=%s";
    /**
     * Built on ROUTE_API_SERVER rather than WEB_ADDRESS, so it points at a different host from the
     * web pages below.
     */
    public static String URL_REQUEST_RECOGNIZE_CARD = ROUTE_API_SERVER + "/recognize/card";
    public static String URL_WEB_MAIN = WEB_ADDRESS + "/main";
    /**
     * Identical to URL_WEB_MAIN except for the trailing "#".
     */
    public static String URL_WEB_MAIN_DUMMY_1 = WEB_ADDRESS + "/main#";
    public static String URL_WEB_BASE = WEB_ADDRESS;
    /**
     * Differs from URL_WEB_LOGIN: this one is "/login" without the /gw segment.
     */
    public static String URL_WEB_LOGIN_COMPARE = WEB_ADDRESS + "/login";
    public static String URL_WEB_LOGIN = WEB_ADDRESS + "/gw/login";
    public static String URL_WEB_LOGOUT = WEB_ADDRESS + "/gw/logout";
    public static String URL_WEB_FIND_ID = WEB_ADDRESS + "/join/findUserIdForm";
    public static String URL_WEB_FIND_PW = WEB_ADDRESS + "/join/findPasswordForm";
    public static String URL_WEB_SIGN_UP = WEB_ADDRESS + "/join/list";
    public static String URL_WEB_APPLE_LOGIN = WEB_ADDRESS + "/apple/login/and";
    public static String URL_WEB_SIGN_UP_APPLE = WEB_ADDRESS + "/social/apple/signUp/direct";
    public static String URL_WEB_SIGN_UP_COMPLETE = WEB_ADDRESS + "/join/complete";
    public static String URL_WEB_MEMBER_CONVERSION = WEB_ADDRESS + "/myPage/generalMemberConversion";
    /**
     * Ends in "?" so that query parameters can be appended directly, as
     * URL_WEB_OFFLINE_ORDER_PARAM does.
     */
    public static String URL_WEB_OFFLINE_ORDER = WEB_ADDRESS + "/offline/order?";
    /**
     * Two placeholders, storeId first and then counterNo; format(..., "12", "3") gives
     * ".../offline/order?storeId=12&counterNo=3".
     */
    public static String URL_WEB_OFFLINE_ORDER_PARAM = URL_WEB_OFFLINE_ORDER + "storeId=%s&counterNo=%s";
    public static String URL_WEB_OFFLINE_ORDER_REGIST_PAYMENT = WEB_ADDRESS + "/offline/order/registPayment";
    /**
     * String.format inserts the encInfo argument as is, so this template applies no URL-encoding.
     */
    public static String URL_WEB_KBANK_JOIN = WEB_ADDRESS + "/kbank/join?encInfo=%s";

    public static String URL_APPLE_PAGE_LOGIN_URL = "https://appleid.apple.com/auth/authorize";

    /**
     * The scheme and the command names below are bare strings with no separators such as "://" or
     * "/".
     */
    public static String SCHEME_OASISKR = "oasiskr";
    public static String LOGIN = "login";
    public static String LOGOUT = "logout";
    public static String SETTING = "setting";
    public static String PUSHBOX = "pushbox";
    public static String GET_NOTI_INFO = "getNotiInfo";  // 새로운 알림번호 가져오기
    public static String LOGIN_APPLE = "applelogin";
    public static String JOIN_RESULT = "joinResult";
    public static String GET_CONTACTS = "getContacts";    // 휴대폰 연락처 가져오기
    public static String QRCODE = "qrCode";    // qrCode 스캔하기
    public static String CARD_SCAN = "cardScan";    // 카드 스캔하기
    public static String WEB_LOGIN = "webLogin";    // web link 열기
    public static String OTP_SEND = "otpSend";    // otp 전송
    public static String MEMBER_CONVERSION = "memberConversion";  //  일반회원 전환 또는 오프라인 전환
    public static String MEMBER_CONVERSION_COMPLETE = "memberConversionComplete";  //  일반회원 전환 또는 오프라인 전환 완료
    /**
     * Key names for a response code and a response message.
     */
    public static String PARAM_RESPONSE_CODE = "resCode";
    public static String PARAM_RESPONSE_MESSAGE = "resMsg";

    public static String PUSH_TERMS_ALIAS_MARKETING = "MARKETING";

    public static String LOGIN_SUCCESS = "com.zallaza.oasis.LOGIN_SUCCESS";
    public static String LOGOUT_SUCCESS = "com.zallaza.oasis.LOGOUT_SUCCESS";

    public static String CLEAR_CACHE = "com.zallaza.oasis.CLEAR_CACHE";

    // 앱권한설정 인텐트
    public static String INTENT_PERMISSION = "com.zallaza.oasis.INTENT_PERMISSION";

    /**
     * Key names for the push title, message, landing URL and push flag, plus a token key.
     */
    public static String PUSH_IS_PUSH = "isPush";
    public static String PUSH_TITLE = "title";
    public static String PUSH_MESSAGE = "message";
    public static String PUSH_LANDING_URL = "landingUrl";
    public static String INTENT_TOKEN = "token";

    /**
     * Key names for values passed to or read from the web side, including the refresh token, next
     * URL, user number, counter DTO and card info.
     */
    public static String WEB_KEY_REFRESH_TOKEN = "refresh_token";
    public static String WEB_KEY_NEXT_URL = "nextUrl";
    public static String WEB_KEY_USER_NO = "userNo";
    public static String WEB_KEY_AUTOCOUNTERDTO = "autoCounterDto";
    public static String WEB_KEY_CARD_INFO = "cardInfo";
}
