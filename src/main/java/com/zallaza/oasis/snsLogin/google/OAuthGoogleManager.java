package com.zallaza.oasis.snsLogin.google;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallaza.oasis.R;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.snsLogin.OAuthBaseClass;
import com.zallaza.oasis.snsLogin.SNSAuthType;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

/**
 * 구글 인가 로그인 관련 class
 */
public class OAuthGoogleManager extends OAuthBaseClass
{
    /**
     * Both fields outlive doLogin. TokenTask reads signInAccount on a background thread, and
     * signInClient is signed out after a token is delivered.
     */
    public GoogleSignInClient signInClient;
    public GoogleSignInAccount signInAccount;

    @Override
    public void doLogin() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(mContext.getString(R.string.sns_google_server_client_id))
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(mContext, gso);
        // The request code must match the check in doCheckActivityResult.
        mContext.startActivityForResult(signInClient.getSignInIntent(), BaseActivity.REQUEST_CODE_SNS_LOGIN_GOOGLE);
    }

    @Override
    public boolean doCheckActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == BaseActivity.REQUEST_CODE_SNS_LOGIN_GOOGLE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(task);
            return true;
        }
        return false;
    }


    /**
     * SIGN_IN_CANCELLED is reported as a cancel. Any other status code is passed on as the failure
     * message text.
     */
    public final void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            signInAccount = completedTask
                    .getResult(ApiException.class);
            // The account's ID token is not passed on. An OAuth access token is fetched in the
            // background instead.
            new TokenTask().execute();
        } catch (ApiException e) {
            if(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED){
                if(mOAuthBaseInterface != null) {
                    mOAuthBaseInterface.responseOAuthLoginCanceled(SNSAuthType.SNS_GOOGLE);
                }
            }else{
                if(mOAuthBaseInterface != null) {
                    mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_GOOGLE, String.valueOf(e.getStatusCode()));
                }
            }
        }
    }


    public class TokenTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... voids) {
            try {
                // GoogleAuthUtil.getToken blocks on the network, so it runs off the main thread.
                // It needs the account that handleSignInResult stored. Without it the null result
                // is reported once, by onPostExecute on the main thread.
                if (mContext != null && signInAccount.getAccount() != null) {
                    return GoogleAuthUtil.getToken(mContext, signInAccount.getAccount(), "oauth2:email profile", new Bundle());
                }
            } catch (IOException e) {
                // Exceptions here only print and yield null, which onPostExecute reports as a
                // failure with a null message.
                e.printStackTrace();
            } catch (GoogleAuthException e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Runs on the main thread. A null or empty token counts as a failure.
         */
        @Override
        public void onPostExecute(String token) {
            //token값 받아오기성공시 로그인 완료.
            if (TextUtils.isEmpty(token)) {
                if(mOAuthBaseInterface != null) {
                    mOAuthBaseInterface.responseOAuthLoginFail(SNSAuthType.SNS_GOOGLE, null);
                }
                return;
            }else {
                if(mOAuthBaseInterface != null) {
                    mOAuthBaseInterface.responseOAuthLoginSuccess(SNSAuthType.SNS_GOOGLE, token);
                }
            }

            // Reached only on success, so the Google session is cleared only after a token has
            // been handed over.
            signInClient.signOut();
        }
    }
}
