/*
 * Routes social login requests to a per-provider manager and sends activity results back to the
 * provider that was last started. trySNSLogin records the listener and provider type, creates a
 * fresh manager for that type, gives it the activity and listener, and starts its login.
 * onSNSLoginActivityResult later uses the recorded type to choose which manager inspects the
 * result. One lazily created instance holds this state, so each new login replaces the previous
 * provider choice.
 */
package com.zallaza.oasis.snsLogin;

import android.app.Activity;
import android.content.Intent;

import com.zallaza.oasis.snsLogin.apple.AppleLoginManager;
import com.zallaza.oasis.snsLogin.google.OAuthGoogleManager;
import com.zallaza.oasis.snsLogin.kakao.OAuthKakaoManager;
import com.zallaza.oasis.snsLogin.naver.OAuthNaverManager;
import com.zallaza.oasis.utils.CustomLog;

public class SNSLoginManager {

    public static SNSLoginManager instance;
    public static OAuthBaseInterface loginListener;

    public AppleLoginManager appleManager;
    public OAuthGoogleManager googleManager;
    public OAuthKakaoManager kakaoManager;
    public OAuthNaverManager naverManager;

    public SNSAuthType currentAuthType;

    /**
     * Creates the instance on the first call; the second null check inside the lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static SNSLoginManager getsInstance() {
        if (instance == null) {
            synchronized (SNSLoginManager.class) {
                if (instance == null) {
                    instance = new SNSLoginManager();
                }
            }
        }

        return instance;
    }

    public Boolean onSNSLoginActivityResult(int requestCode, int resultCode, Intent intent) {

        // No login has been started yet, so no manager can claim the result.
        if (currentAuthType == null) {
            return false;
        }

        boolean isSNSLoginAction = false;

        switch (currentAuthType) {
            case SNS_KAKAO:
                if (kakaoManager != null) {
                    isSNSLoginAction = kakaoManager.doCheckActivityResult(requestCode, resultCode, intent);
                }
                break;
            case SNS_GOOGLE:
                if (googleManager != null) {
                    isSNSLoginAction = googleManager.doCheckActivityResult(requestCode, resultCode, intent);
                }
                break;
            case SNS_APPLE:
                if (appleManager != null) {
                    isSNSLoginAction = appleManager.doCheckActivityResult(requestCode, resultCode, intent);
                }
                break;
            // Naver results are not passed to any manager, so this case returns false.
            case SNS_NAVER:
                break;
            default:
                CustomLog.d("onSNSLoginActivityResult Sns Name Not Match!!");
                break;
        }

        // True only when the chosen provider's doCheckActivityResult claimed the result.
        return isSNSLoginAction;
    }

    public void trySNSLogin(OAuthBaseInterface listener, SNSAuthType authType, Activity activity) {
        // Recorded before the login starts so that a later onSNSLoginActivityResult routes to this
        // provider; loginListener is static, so every caller shares it.
        loginListener = listener;
        currentAuthType = authType;

        switch (authType) {
            case SNS_KAKAO:
                try {
                    kakaoManager = new OAuthKakaoManager();
                    kakaoManager.setOAuthCovenantInterface(activity, loginListener);
                    kakaoManager.doLogin();
                } catch (IllegalStateException ex) {

                    CustomLog.d("SNS Login Kakao SDK Init FAIL");
                    if (loginListener != null) {
                        loginListener.responseOAuthLoginFail(authType, "SNS Login Kakao SDK Init FAIL");
                    }
                }
                break;
            case SNS_GOOGLE:
                googleManager = new OAuthGoogleManager();
                googleManager.setOAuthCovenantInterface(activity, loginListener);
                googleManager.doLogin();
                break;
            case SNS_APPLE:
                appleManager = new AppleLoginManager();
                appleManager.setOAuthCovenantInterface(activity, loginListener);
                appleManager.doLogin();
                break;
            case SNS_NAVER:
                naverManager = new OAuthNaverManager();
                naverManager.setOAuthCovenantInterface(activity, loginListener);
                naverManager.doLogin();
                break;
            default:
                CustomLog.d("SNSLogin Sns Name Not Match!!");
                break;
        }
    }
}
