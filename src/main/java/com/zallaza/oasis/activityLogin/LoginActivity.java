/*
 * Login screen that takes an ID and password or one of four SNS providers and reports the outcome
 * to its caller through the activity result. Credentials are trimmed and checked for emptiness on
 * the login button and on the password field's Done action. They are sent only when the network is
 * connected, through request methods and success/failure callbacks inherited from BaseActivity. On
 * success it broadcasts LOGIN_SUCCESS, with nextUrl when one was given, and returns RESULT_OK. The
 * find-ID and find-password links instead return a web URL under a custom result code.
 */
package com.zallaza.oasis.activityLogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zallaza.oasis.R;
import com.zallaza.oasis.activityMain.JoinActivity;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.dto.eJoinType;
import com.zallaza.oasis.network.NetworkUtil;
import com.zallaza.oasis.snsLogin.SNSAuthType;
import com.zallaza.oasis.snsLogin.SNSLoginManager;
import com.zallaza.oasis.utils.KeyboardControlUtils;

/*
* 로그인 액티비티
* 로그인 후 Next Url 처리
* */
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Extra key the find-ID and find-password results use for the web URL they hand back.
     */
    public static final String EXECUTE_INTENT_NEXT_URL = "EXECUTE_INTENT_NEXT_URL";
    public EditText idEditText;
    public EditText pwEditText;
    public CheckBox autoLoginCheckBox;
    public String userId;
    public String userPw;
    public boolean autoLoginChecked;
    public String nextUrl; // 로그인 성공후 이동할곳

    /**
     * nextUrl travels under the extra GET_NEW_INTENT_URL, the same key loadLaunchParam reads it
     * back from.
     */
    public static  Intent getLocalIntent(Context context, String nextUrl){
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("GET_NEW_INTENT_URL", nextUrl);
        return intent;
    }

    @Override
    public void loadLaunchParam(Intent intent) {
        if(intent != null){
            nextUrl = intent.getStringExtra("GET_NEW_INTENT_URL");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides in from the bottom, mirroring the slide_bottom_out used by closeWithResult.
        overridePendingTransition(R.anim.slide_bottom_in, 0);
        setContentView(R.layout.activity_login);
        setTopPadding(findViewById(android.R.id.content));
        bindViews();
        // Auto-login starts checked on every creation; the user can only turn it off here.
        autoLoginCheckBox.setChecked(true);
        startLogin();
    }

    private void bindViews() {
        idEditText = findViewById(R.id.edittext_id);
        pwEditText = findViewById(R.id.edittext_pw);
        // Done on the password field repeats the login button's validation. Returning false leaves
        // the event unconsumed, so the default IME handling still runs.
        pwEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE: {
                    userId = idEditText.getText().toString().trim();
                    userPw = pwEditText.getText().toString().trim();
                    // autoLoginCheckBox is assigned later in bindViews; this still works because
                    // the listener only runs after binding has finished.
                    autoLoginChecked = autoLoginCheckBox.isChecked();

                    if (TextUtils.isEmpty(userId)) {
                        showCommonPopup(getString(R.string.string_id_empty), null);
                    } else if (TextUtils.isEmpty(userPw)) {
                        showCommonPopup(getString(R.string.string_pw_empty), null);
                    } else {
                        attemptIdPwLogin();
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        });
        autoLoginCheckBox = findViewById(R.id.checkbox_autoLogin);
        autoLoginCheckBox.setOnCheckedChangeListener(this);
        findViewById(R.id.button_login).setOnClickListener(this);
        findViewById(R.id.member_join).setOnClickListener(this);
        findViewById(R.id.id_find).setOnClickListener(this);
        findViewById(R.id.password_find).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.id_clear).setOnClickListener(this);
        findViewById(R.id.pw_clear).setOnClickListener(this);
        findViewById(R.id.relative_login_kakao).setOnClickListener(this);
        findViewById(R.id.relative_login_naver).setOnClickListener(this);
        findViewById(R.id.relative_login_google).setOnClickListener(this);
        findViewById(R.id.relative_login_apple).setOnClickListener(this);
    }

    @Override
    public void onNativeLoginSuccess() {
        super.onNativeLoginSuccess();
        Intent loginSuccessIntent = new Intent(GlobalAppDefine.LOGIN_SUCCESS);
        if (!TextUtils.isEmpty(nextUrl)) {
            loginSuccessIntent.putExtra(GlobalAppDefine.WEB_KEY_NEXT_URL, nextUrl);
        }
        // Only receivers holding INTENT_PERMISSION receive the login broadcast.
        sendBroadcast(loginSuccessIntent, GlobalAppDefine.INTENT_PERMISSION);
        setResult(RESULT_OK);
        closeWithResult();
    }

    @Override
    public void onNativeLoginFail() {
        // A failed login clears both fields, so the user must retype the ID as well as the
        // password.
        super.onNativeLoginFail();
        idEditText.setText("");
        pwEditText.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_close) {
            onBackPressed();

        } else if (id == R.id.button_login) {
            // Hides the keyboard before validation so an error popup is not covered.
            KeyboardControlUtils.keyboardHidden(this, idEditText);
            userId = idEditText.getText().toString().trim();
            userPw = pwEditText.getText().toString().trim();
            autoLoginChecked = autoLoginCheckBox.isChecked();

            if (TextUtils.isEmpty(userId)) {
                showCommonPopup(getString(R.string.string_id_empty), null);
                return;
            } else if (TextUtils.isEmpty(userPw)) {
                showCommonPopup(getString(R.string.string_pw_empty), null);
                return;
            }

            attemptIdPwLogin();

        } else if (id == R.id.relative_login_kakao) {
            attemptSnsLogin(SNSAuthType.SNS_KAKAO);

        } else if (id == R.id.relative_login_naver) {
            attemptSnsLogin(SNSAuthType.SNS_NAVER);

        } else if (id == R.id.relative_login_google) {
            attemptSnsLogin(SNSAuthType.SNS_GOOGLE);

        } else if (id == R.id.relative_login_apple) {
            attemptSnsLogin(SNSAuthType.SNS_APPLE);

        } else if (id == R.id.id_find) {
            Intent intent = new Intent();
            intent.putExtra(EXECUTE_INTENT_NEXT_URL, GlobalAppDefine.URL_WEB_FIND_ID);
            // Find-id and find-password return custom result code RESULT_CODE_EXECUTE_NEXT_URL with the web URL under
            // EXECUTE_INTENT_NEXT_URL. Callers must check for that code, not RESULT_OK.
            setResult(RESULT_CODE_EXECUTE_NEXT_URL, intent);
            closeWithResult();

        } else if (id == R.id.password_find) {
            Intent intent = new Intent();
            intent.putExtra(EXECUTE_INTENT_NEXT_URL, GlobalAppDefine.URL_WEB_FIND_PW);
            setResult(RESULT_CODE_EXECUTE_NEXT_URL, intent);
            closeWithResult();

        } else if (id == R.id.member_join) {
            // Sign-up opens on top without finishing this screen, so back returns here.
            startActivity(JoinActivity.getLocalIntent(this, eJoinType.SIGN_UP));

        } else if (id == R.id.id_clear) {
            idEditText.setText("");

        }  else if (id == R.id.pw_clear) {
            pwEditText.setText("");

        }
    }

    @Override
    public void onBackPressed() {
        // Back and the close button both end with RESULT_CANCELED and the same slide-out.
        setResult(RESULT_CANCELED);
        closeWithResult();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The SNS manager gets the result first; the base class sees it only when the manager
        // reports it did not handle this request code.
        if (SNSLoginManager.getsInstance().onSNSLoginActivityResult(requestCode, resultCode, intent)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { }

    public final void attemptIdPwLogin() {
        if (NetworkUtil.isNetworkConnected(this)) {
            // Uses the fields captured at submit time, not the current contents of the edit texts.
            requestNativeIDPWLogin(userId, userPw, autoLoginChecked, true);
        } else {
            showNetworkErrorPopup();
        }
    }

    public final void attemptSnsLogin(final SNSAuthType snsAuthType) {
        if (NetworkUtil.isNetworkConnected(this)) {
            requestSNSLogin(snsAuthType);
        } else {
            showNetworkErrorPopup();
        }
    }


    /**
     * Callers set the result before this. overridePendingTransition follows finish so the
     * slide-out animation applies to this exit.
     */
    public final void closeWithResult() {
        finish();
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }
}
