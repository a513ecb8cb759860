/*
 * Runs Kakao sign-in through the Kakao SDK, using the KakaoTalk app when the SDK says it is
 * available and the Kakao account login otherwise. Both paths report through the same callback,
 * which passes an error message on as a failure or the access token on as a success to the shared
 * listener. Nothing comes back through activity results, so doCheckActivityResult claims every
 * request code.
 */
package com.zallaza.oasis.snsLogin.kakao;

import android.content.Intent;

import com.zallaza.oasis.snsLogin.OAuthBaseClass;
import com.zallaza.oasis.snsLogin.SNSAuthType;
import com.zallaza.oasis.utils.CustomLog;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * 카카오 인가 로그인 관련 class
 */
public class OAuthKakaoManager extends OAuthBaseClass
{
    public Function2<OAuthToken, Throwable, Unit> loginCallback;

    public final void startKakaoLogin(){
        // The callback is rebuilt on each call and kept in the field, and when both error and
        // token are null it reports nothing.
        loginCallback = (kakaoToken, error) -> {
            if (error != null) {
                CustomLog.d("kakao login error"+error.getLocalizedMessage());
                if (mOAuthBaseInterface != null) {
                    mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_KAKAO, error.getMessage());
                }
            } else if (kakaoToken != null) {
                CustomLog.d("kakao login Callback");
                String accessToken = kakaoToken.getAccessToken();
                if (mOAuthBaseInterface != null) {
                    mOAuthBaseInterface.responseOAuthLoginSuccess(SNSAuthType.SNS_KAKAO, accessToken);
                }
            }
            // A Java lambda standing in for a Kotlin Function2 must return a Unit value, and null
            // is returned here.
            return null;
        };

        //카카오와 카카오톡이 각각 다른 함수를 사용하기 때문에 판단해서 실행시켜줘야 함
        CustomLog.d("createKakaoLoginSession"+ this.mContext);
        if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(this.mContext)) {
            UserApiClient.getInstance().loginWithKakaoTalk(this.mContext, loginCallback);
        } else {
            UserApiClient.getInstance().loginWithKakaoAccount(this.mContext, loginCallback);
        }
    }

    @Override
    public void doLogin() {
        startKakaoLogin();
        Function1<Throwable, Unit> logoutCallback = (error) -> {
            if (error != null) {
                CustomLog.d("kakao logout error"+error);
            } else {
                CustomLog.d("kakao logout Callback"+error);
            }
            return null;
        };
        // Logout is requested right after the login is started, and its outcome is only logged,
        // never passed to the listener.
        UserApiClient.getInstance().logout(logoutCallback);
    }

    @Override
    public boolean doCheckActivityResult(int requestCode, int resultCode, Intent intent) {
        //kakao는 함수 콜백이기 때문에 항상 true 값 리턴함
        return true;
    }
}
