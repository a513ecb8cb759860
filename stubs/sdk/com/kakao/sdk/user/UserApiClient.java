/*
 * Stand-in for the Kakao SDK's UserApiClient, which no registry here serves. Written from this
 * app's calls (OAuthKakaoManager, SNSLoginManager): a login hands the callback a fresh token of
 * its own making; logout forgets it. No Kakao server is asked.
 */
package com.kakao.sdk.user;

import android.content.Context;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class UserApiClient {

    private static UserApiClient instance;

    private OAuthToken token;

    /**
     * Throws IllegalStateException while KakaoSdk.init was never called; SNSLoginManager reports
     * that as a failed login.
     */
    public static synchronized UserApiClient getInstance() {
        if (KakaoSdk.getAppKey() == null) {
            throw new IllegalStateException("KakaoSdk.init() was not called");
        }
        if (instance == null) {
            instance = new UserApiClient();
        }
        return instance;
    }

    /**
     * Whether the KakaoTalk app is installed.
     */
    public boolean isKakaoTalkLoginAvailable(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage("com.kakao.talk") != null;
    }

    public void loginWithKakaoTalk(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        login(callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        login(callback);
    }

    public void logout(Function1<Throwable, Unit> callback) {
        token = null;
        callback.invoke(null);
    }

    private void login(Function2<OAuthToken, Throwable, Unit> callback) {
        token = new OAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        callback.invoke(token, null);
    }
}
