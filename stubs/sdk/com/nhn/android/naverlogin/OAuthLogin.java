/*
 * Stand-in for the Naver login SDK's OAuthLogin, which no registry here serves. Written from this
 * app's calls (OAuthNaverManager): after init a login hands the handler success with a fresh
 * token of its own making; without init it reports failure with an error code and description.
 * No Naver server is asked.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class OAuthLogin {

    public enum ErrorCode {
        NONE("", ""),
        NOT_INITIALIZED("not_initialized", "OAuthLogin.init() was not called");

        private final String code;
        private final String description;

        ErrorCode(String code, String description) {
            this.code = code;
            this.description = description;
        }

        public String getCode() {
            return code;
        }
    }

    private static OAuthLogin instance;

    private boolean developersLog;
    private boolean initialized;
    private String accessToken;
    private ErrorCode lastErrorCode = ErrorCode.NONE;

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    public void showDevelopersLog(boolean show) {
        developersLog = show;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        initialized = true;
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        if (initialized) {
            accessToken = UUID.randomUUID().toString();
            lastErrorCode = ErrorCode.NONE;
        } else {
            lastErrorCode = ErrorCode.NOT_INITIALIZED;
        }
        if (developersLog) {
            Log.d("OAuthLogin", "login " + (initialized ? "succeeded" : "failed: " + lastErrorCode.code));
        }
        handler.run(initialized);
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public ErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorCode.description;
    }
}
