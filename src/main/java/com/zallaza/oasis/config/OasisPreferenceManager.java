/*
 * Persists login state, credentials, push settings and splash and navigation data in one private
 * SharedPreferences file. getInstance(Context), or the public constructor, assigns the static
 * sharedPreferences field, and that field serves every accessor, static and instance alike. So one
 * of them must run before any getter or setter, or the call fails with a NullPointerException.
 * IDs, passwords, SNS name and token and the user token pass through AES256 on write and read, and
 * the readers return "" when decryption throws. Writes use commit(), which writes to disk
 * synchronously on the calling thread.
 */
package com.zallaza.oasis.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zallaza.oasis.dto.Code;
import com.zallaza.oasis.dto.CodeDto;
import com.zallaza.oasis.utils.AES256;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class OasisPreferenceManager {
    /**
     * Renaming this file name, or any key below, makes values saved under the old name
     * unreachable, because reads would look in a different place.
     */
    public static final String PREFERENCE_NAME = "SettingPref";
    public static final String KEY_ID = "LOGIN_ID";
    public static final String KEY_PASSWD = "LOGIN_PASSWD";
    public static final String KEY_AUTO_LOGIN = "AUTO_LOGIN";
    public static final String KEY_IS_LOGIN = "IS_LOGIN";
    public static final String KEY_UUID = "LOGIN_UUID";
    public static final String KEY_IS_PUSH_SET = "IS_PUSH_SET";
    public static final String KEY_PUSH_REGISTID = "PUSH_REGIST_ID";
    public static final String KEY_USER_TOKEN = "USER_TOKEN";

    /**
     * Only KEY_LOGIN_TYPE is a storage key; the three KEY_LOGIN_TYPE_* constants are values
     * written under it.
     */
    public static final String KEY_LOGIN_TYPE = "LOGIN_TYPE";
    public static final String KEY_LOGIN_TYPE_NATIVE = "LOGIN_TYPE_NATIVE";
    public static final String KEY_LOGIN_TYPE_SNS = "LOGIN_TYPE_SNS";
    public static final String KEY_LOGIN_TYPE_TOKEN = "LOGIN_TYPE_TOKEN";
    public static final String KEY_SNS_NAME = "LOGIN_SNS_NAME";
    public static final String KEY_SNS_TOKEN = "LOGIN_SNS_TOKEN";
    public static final String KEY_USER_NO = "KEY_USER_NO";

    public static final String KEY_NEW_VERSION = "NEW_VERSION";

    public static final String APP_INIT = "APP_INIT";      //오아시스 첫 진입

    public static final String KEY_IS_APP_PERMISSION_V2 = "KEY_IS_APP_PERMISSION_V2";          // 앱권한 설정 완료 여부
    public static final String KEY_SPLASH_IMG_PATH = "KEY_SPLASH_IMG_PATH";            // 스플래시 이미지
    public static final String KEY_SPLASH_URL = "KEY_SPLASH_URL";                      // 스플래시 이미지 클릭시 URL
    public static final String KEY_PREV_URL = "KEY_PREV_URL";                          // 이전 URL

    public static final String KEY_IS_MARKETING_PUSH = "KEY_IS_MARKETING_PUSH";

    /**
     * Holds the context given to the first constructor call, since getInstance(Context) builds
     * only one instance.
     */
    public Context context;

    /**
     * Static, and null until a constructor call assigns it; each constructor call replaces it with
     * the same named file.
     */
    public static SharedPreferences sharedPreferences;
    public static OasisPreferenceManager instance;

    /**
     * Returns null if getInstance(Context) has never been called.
     */
    public static OasisPreferenceManager getInstance() {
        return instance;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static OasisPreferenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OasisPreferenceManager.class) {
                if (instance == null) {
                    instance = new OasisPreferenceManager(context);
                }
            }
        }
        return instance;
    }

    public OasisPreferenceManager(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void setSplashImagePath(Context context, String path) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_SPLASH_IMG_PATH, path);
        editor.commit();
    }

    public static String getSplashImagePath() {
        return sharedPreferences.getString(KEY_SPLASH_IMG_PATH, "");
    }

    public static void setSplashUrl(Context context, String url) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_SPLASH_URL, url);
        editor.commit();
    }

    public static String getSplashUrl() {
        return sharedPreferences.getString(KEY_SPLASH_URL, "");
    }

    /**
     * Returns the stored APP_INIT flag as it is, or false if it was never written.
     */
    public static boolean isFirstAppUsing() {
        return sharedPreferences.getBoolean(APP_INIT, false);
    }

    /**
     * The result reports only whether an exception was thrown; the boolean that commit() returns
     * is not checked.
     */
    public static boolean setIsFirstAppUsing(boolean isInit) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(APP_INIT, isInit);
            editor.commit();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * A null or empty list leaves any previously stored value untouched rather than clearing it;
     * the list is wrapped in CodeDto so that getPrevUrl can parse it back as that type.
     */
    public static void setPrevUrl(ArrayList<Code> prevUrl) {
        if(prevUrl != null && prevUrl.size() != 0) {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(new CodeDto(prevUrl));
            if (!TextUtils.isEmpty(json)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(KEY_PREV_URL, json);
                editor.commit();
            }
        }
    }

    /**
     * Returns null when nothing is stored or the stored string is empty; malformed JSON makes Gson
     * throw JsonSyntaxException to the caller.
     */
    public static CodeDto getPrevUrl() {
        String json = sharedPreferences.getString(KEY_PREV_URL, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json, CodeDto.class);
    }

    public boolean setEventInfo(JSONObject eventInfo) {
        sharedPreferences.edit();

        return true;
    }
    /**
     * A null autoLogin fails on unboxing inside putBoolean; that exception is caught, so the
     * method prints it and returns false with nothing written.
     */
    public boolean setAutoLogin(Boolean autoLogin) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(KEY_AUTO_LOGIN, autoLogin);
            editor.commit();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  false;
    }

    public boolean setIsLogin(Boolean isLogin) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(KEY_IS_LOGIN, isLogin);
            editor.commit();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * Returns true in every case; a null pushId is stored as given.
     */
    public boolean setPushRegistID(String pushId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PUSH_REGISTID, pushId);
        editor.commit();

        return true;
    }

    /**
     * Reconciles the stored ID with the current Firebase token: stored "A" and token "B" stores
     * "B" and returns "B". If the token call throws or returns empty, the stored value, possibly
     * null, is returned unchanged.
     */
    public String getPushRegistID() {
        String pushId = sharedPreferences.getString(KEY_PUSH_REGISTID, null);
        String instanceId = null;

        try {
            instanceId = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!TextUtils.isEmpty(instanceId)) {
            if(!instanceId.equals(pushId)) {
                setPushRegistID(instanceId);
                pushId = instanceId;
            }
        }
        return pushId;
    }

    public boolean getAutoLogin() {
        return sharedPreferences.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public boolean getIsLogin() {
        return sharedPreferences.getBoolean(KEY_IS_LOGIN, false);
    }

    public boolean setUUID(String uuid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_UUID, uuid);
        editor.commit();

        return true;
    }

    public String getUUID() {
        return sharedPreferences.getString(KEY_UUID, null);
    }

    /**
     * No try block here, so a null isPushSet throws its unboxing NullPointerException to the
     * caller.
     */
    public boolean setIsPushSetting(Boolean isPushSet) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_PUSH_SET, isPushSet);
        editor.commit();

        return true;
    }


    public boolean getIsPushSetting() {
        return  sharedPreferences.getBoolean(KEY_IS_PUSH_SET, false);
    }

    /*
     * @param token
     * @return boolean
     * */
    public boolean setUserToken(String token) {
        // Encryption runs before the editor opens, so if it throws, nothing is written and false
        // is returned.
        try {
            String encStr = AES256.encrypt(token);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_USER_TOKEN, encStr);
            editor.commit();
            return true;
        } catch (Exception e) {
            return  false;
        }
    }

    /**
     * get User Token
     * @return userToken
     */
    public String getUserToken() {
        // Any exception from the read or from decryption is printed, and "" is returned in its
        // place.
        try {
            String userToken = sharedPreferences.getString(KEY_USER_TOKEN, "");
            String decStr = AES256.decrypt(userToken);
            return decStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 로그인 정보 저장 - id/pw
     * @param userNo
     */
    public boolean setSaveIDPWLoginInfo(String id, String passwd, boolean isAutoLogin, boolean isLogin, Integer userNo) {
        // Both values are encrypted before any put, and a null userNo fails at putInt before
        // commit, so any failure writes none of these fields. The SNS name and token stored
        // earlier are left as they were.
        try {
            String encId = AES256.encrypt(id);
            String encPasswd = AES256.encrypt(passwd);

            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(KEY_LOGIN_TYPE, KEY_LOGIN_TYPE_NATIVE);
            editor.putString(KEY_ID, encId);
            editor.putString(KEY_PASSWD, encPasswd);
            editor.putBoolean(KEY_AUTO_LOGIN, isAutoLogin);
            editor.putBoolean(KEY_IS_LOGIN, isLogin);
            editor.putInt(KEY_USER_NO, userNo);

            editor.commit();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 로그인 정보 저장 - sns
     * @param snsName
     * @param snsToken
     * @param isAutoLogin
     * @param isLogin
     */
    public boolean setSaveSNSLoginInfo(String snsName, String snsToken, boolean isAutoLogin, boolean isLogin, Integer userNo) {
        // Mirrors setSaveIDPWLoginInfo, but switches the type to SNS and leaves any stored ID and
        // password untouched.
        try {
            String encSnsName = AES256.encrypt(snsName);
            String encSnsToken = AES256.encrypt(snsToken);

            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(KEY_LOGIN_TYPE, KEY_LOGIN_TYPE_SNS);
            editor.putString(KEY_SNS_NAME, encSnsName);
            editor.putString(KEY_SNS_TOKEN, encSnsToken);
            editor.putBoolean(KEY_AUTO_LOGIN, isAutoLogin);
            editor.putBoolean(KEY_IS_LOGIN, isLogin);
            editor.putInt(KEY_USER_NO, userNo);

            editor.commit();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 로그인 정보 저장 - token
     * @param isAutoLogin
     * @param isLogin
     * @param userNo
     */
    public boolean setSaveTokenLoginInfo(boolean isAutoLogin, boolean isLogin, Integer userNo) {
        // Writes no credentials at all; unlike the other two savers it has no try block, so a null
        // userNo throws to the caller.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_LOGIN_TYPE, KEY_LOGIN_TYPE_TOKEN);
        editor.putBoolean(KEY_AUTO_LOGIN, isAutoLogin);
        editor.putBoolean(KEY_IS_LOGIN, isLogin);
        editor.putInt(KEY_USER_NO, userNo);

        editor.commit();

        return true;
    }

    /**
     * @param loginType
     * @param id
     * @param passwd
     * @param isAutoLogin
     * @param isLogin
     */
    public boolean setSaveLoginInfo(String loginType, String id, String passwd, boolean isAutoLogin, boolean isLogin, Integer userNo) {
        // The type match ignores case, and any other type writes nothing. The called methods
        // encrypt their arguments, so callers pass plain values; for SNS they are the name and token.
        if(KEY_LOGIN_TYPE_NATIVE.equalsIgnoreCase(loginType)) {
            return setSaveIDPWLoginInfo(id, passwd, isAutoLogin, isLogin, userNo);
        } else if(KEY_LOGIN_TYPE_SNS.equalsIgnoreCase(loginType)) {
            return setSaveSNSLoginInfo(id, passwd, isAutoLogin, isLogin, userNo);
        } else if(KEY_LOGIN_TYPE_TOKEN.equalsIgnoreCase(loginType)) {
            return setSaveTokenLoginInfo(isAutoLogin, isLogin, userNo);
        }

        // A null loginType also ends here, because equalsIgnoreCase returns false for a null
        // argument rather than throwing.
        return false;
    }

    /**
     * get user no
     */
    public Integer getUserNo() {

        // Returns -1 when no login has been saved.
        return sharedPreferences.getInt(KEY_USER_NO, -1);
    }


    /**
     * get login type
     */
    public String getLoginType() {
        // Falls back to the native type when nothing is stored, so a fresh install reports
        // KEY_LOGIN_TYPE_NATIVE.
        return sharedPreferences.getString(KEY_LOGIN_TYPE, KEY_LOGIN_TYPE_NATIVE);
    }

    /**
     * sns 로그인 시 name 값
     * @return String
     */
    public String getLoginSNSName() {
        // Any decryption exception is printed and "" is returned, as in the other credential
        // getters.
        try {
            String encStr = sharedPreferences.getString(KEY_SNS_NAME, "");

            String decStr = AES256.decrypt(encStr);

            return decStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * sns 로그인 시 token 값
     * @return String
     */
    public String getLoginSNSToken() {
        try {
            String encStr = sharedPreferences.getString(KEY_SNS_TOKEN, "");

            String decStr = AES256.decrypt(encStr);

            return decStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 로그인 ID
     */
    public String getLoginID() {
        try {
            String encStr = sharedPreferences.getString(KEY_ID, "");

            String decStr = AES256.decrypt(encStr);

            return decStr;  // 아이디
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     *  로그인 password
     */
    public String getLoginPasswd() {
        try {
            String encStr = sharedPreferences.getString(KEY_PASSWD, "");

            String decStr = AES256.decrypt(encStr);

            return decStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * get app permission
     */
    public boolean getIsAppPermission() {
        return sharedPreferences.getBoolean(KEY_IS_APP_PERMISSION_V2, false);
    }

    /**
     *  앱권한 저장
     * @param isAppPerm
     */
    public void setAppPermission(boolean isAppPerm) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_APP_PERMISSION_V2, isAppPerm);
        editor.commit();
    }

    /**
     * Exceptions are swallowed without logging, and false is returned.
     */
    public boolean setSaveVersion(String version) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_NEW_VERSION, version);
            editor.commit();

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    public String getNewVersion() {
        return sharedPreferences.getString(KEY_NEW_VERSION, "");
    }

    /**
     * No try block, so a null isPush throws its unboxing NullPointerException; otherwise the
     * method always returns true.
     */
    public boolean setMarketingPush(Boolean isPush) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_MARKETING_PUSH, isPush);
        editor.commit();

        return true;
    }

    /**
     * Defaults to false until setMarketingPush has stored a value.
     */
    public boolean getIsMarketingPush() {
        return sharedPreferences.getBoolean(KEY_IS_MARKETING_PUSH, false);
    }
}
