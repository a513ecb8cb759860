/*
 * Runs Naver sign-in through the OAuthLogin SDK and turns its boolean completion into listener
 * calls. doLogin sets up the SDK instance once with the client id, secret and name from string
 * resources, logs out, then launches the login activity with loginHandler. On success the handler
 * reads the access token from the SDK. On failure it reads the last error code and description and
 * chooses between cancel and failure.
 */
package com.zallaza.oasis.snsLogin.naver;

import com.zallaza.oasis.R;
import com.zallaza.oasis.snsLogin.OAuthBaseClass;
import com.zallaza.oasis.snsLogin.SNSAuthType;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

/**
 * 네이버 인가 로그인 관련 class
 */
public class OAuthNaverManager extends OAuthBaseClass
{
    public OAuthLogin naverLogin;

    public OAuthLoginHandler loginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                String accessToken = naverLogin.getAccessToken(mContext);
                if(mOAuthBaseInterface != null) {
                    mOAuthBaseInterface.responseOAuthLoginSuccess(SNSAuthType.SNS_NAVER, accessToken);
                }
            } else {
                String errorCode = naverLogin.getLastErrorCode(mContext).getCode();
                String errorDesc = naverLogin.getLastErrorDesc(mContext);
                // Both "user_cancel" and "access_denied" count as a cancel. Any other code fails
                // with the code and the description joined by a newline.
                if(errorCode.equals("user_cancel")){
                    if(mOAuthBaseInterface != null) {
                        mOAuthBaseInterface.responseOAuthLoginCanceled(SNSAuthType.SNS_NAVER);
                    }
                }else if(errorCode.equals("access_denied")){
                    if(mOAuthBaseInterface != null) {
                        mOAuthBaseInterface.responseOAuthLoginCanceled(SNSAuthType.SNS_NAVER);
                    }
                }else{
                    if(mOAuthBaseInterface != null) {
                        mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_NAVER, errorCode + "\n" + errorDesc);
                    }
                }

            }
        }
    };

    @Override
    public void doLogin() {
        // The null check limits init to the first doLogin, and later calls reuse the stored
        // instance.
        if(naverLogin == null) {
            naverLogin = OAuthLogin.getInstance();
            naverLogin.showDevelopersLog(false);
            naverLogin.init(mContext,
                    mContext.getString(R.string.sns_naver_client_id),
                    mContext.getString(R.string.sns_naver_client_secret),
                    mContext.getString(R.string.sns_naver_client_name));
        }
        // Logging out before every start means each doLogin begins without a session left from an
        // earlier login.
        naverLogin.logout(mContext);
        naverLogin.startOauthLoginActivity(mContext, loginHandler);
    }
}
