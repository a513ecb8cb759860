/*
 * Starts Apple sign-in by opening a dialog activity, then turns that activity's result into a call
 * on the shared OAuth listener. A non-empty refresh-token extra means success, a missing intent or
 * an empty token means failure with an empty message, and a cancel result means cancel. doLogin
 * must run first, and the host activity then has to pass its onActivityResult arguments to
 * doCheckActivityResult, which reports whether the request code was Apple's.
 */
package com.zallaza.oasis.snsLogin.apple;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zallaza.oasis.SnsAppleLoginDialogActivity;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.snsLogin.OAuthBaseClass;
import com.zallaza.oasis.snsLogin.SNSAuthType;
import com.zallaza.oasis.utils.CustomLog;

/**
 * 애플 인가 로그인 관련 class
 */
public class AppleLoginManager extends OAuthBaseClass
{
    /**
     * Opens the Apple sign-in dialog activity. Its result returns through doCheckActivityResult
     * under request code REQUEST_CODE_SNS_APPLE_LOGIN, which must differ from the Google code.
     */
    @Override
    public void doLogin() {
        Intent _intent = new Intent(mContext, SnsAppleLoginDialogActivity.class);
        mContext.startActivityForResult(_intent, BaseActivity.REQUEST_CODE_SNS_APPLE_LOGIN);
    }

    @Override
    public boolean doCheckActivityResult(int requestCode, int resultCode, Intent intent) {
        CustomLog.d("doCheckActivityResult requestCode : " + requestCode);
        if(requestCode == BaseActivity.REQUEST_CODE_SNS_APPLE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                if(intent != null) {
                    // The token comes from the extra keyed WEB_KEY_REFRESH_TOKEN, and a null value
                    // counts as empty here, so it fails just like "".
                    String token = intent.getStringExtra(GlobalAppDefine.WEB_KEY_REFRESH_TOKEN);
                    if(!TextUtils.isEmpty(token)) {
                        mOAuthBaseInterface.responseOAuthLoginSuccess(SNSAuthType.SNS_APPLE, token);
                    } else {
                        mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_APPLE, "");
                    }
                } else {
                    mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_APPLE, "");
                }
            } else if(resultCode == Activity.RESULT_CANCELED) {
                // 동의 거부 했을 경우 들어오는..?
                mOAuthBaseInterface.responseOAuthLoginCanceled(SNSAuthType.SNS_APPLE);
            }
            // Any other result code under Apple's request code is still claimed with true, but no
            // listener method is called.
            return true;
        }
        return false;
    }
}
