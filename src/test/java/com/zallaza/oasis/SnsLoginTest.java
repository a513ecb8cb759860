/*
 * Starts from a logged-out login screen and drives Apple, Google, Kakao and Naver sign-in through
 * it, checking the saved login preferences and what the test server recorded. loggedOut clears all
 * shared preferences and rebuilds LoginActivity; the Kakao and Naver loop calls it again so each
 * button starts fresh. appleLogin plays the Apple sign-in screen opened for a result, ended by a
 * back press or a page link, and feeds its result back; googleSignIn taps the Google button and
 * returns the sign-in intent so a test can answer it.
 */
package com.zallaza.oasis;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zallaza.oasis.activityLogin.LoginActivity;
import com.zallaza.oasis.activityMain.JoinActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.dto.eJoinType;
import com.zallaza.oasis.snsLogin.SNSLoginManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SnsLoginTest extends AppTestBase {

    private OasisPreferenceManager prefs;
    private LoginActivity login;

    @Before
    public void loggedOut() {
        prefs = OasisPreferenceManager.getInstance();
        // commit() rather than apply() clears the file synchronously, before the login screen
        // below reads it.
        OasisPreferenceManager.sharedPreferences.edit().clear().commit();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String popupText() {
        // Returns null when the latest dialog is not a MaterialDialog or has been dismissed, so a
        // test can assert that no popup appeared.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                ? ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString() : null;
    }

    // Apple's button opens the sign-in page; the page's link ends it and its result goes back to the login screen.
    private void appleLogin(String pageLink) {
        login.findViewById(R.id.relative_login_apple).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(32772, request.requestCode);
        // The start is also queued as a plain start; taking it here leaves the plain queue empty,
        // so a later peek sees only new starts such as the sign-up page.
        shadowOf(login).getNextStartedActivity();
        SnsAppleLoginDialogActivity apple = Robolectric.buildActivity(SnsAppleLoginDialogActivity.class, request.intent).setup().get();
        assertEquals(GlobalAppDefine.URL_WEB_APPLE_LOGIN, shadowOf(apple.webView).getLastLoadedUrl());
        if (pageLink == null) {
            // A back press ends the sign-in screen without any link, the user's cancel.
            apple.onBackPressed();
        } else {
            // The link carries the refresh token as a query parameter; one without it is the
            // empty-token case.
            shadowOf(apple.webView).getWebViewClient().shouldOverrideUrlLoading(apple.webView, pageLink);
        }
        assertTrue(apple.isFinishing());
        shadowOf(login).receiveResult(request.intent, shadowOf(apple).getResultCode(), shadowOf(apple).getResultIntent());
    }

    private Intent googleSignIn() {
        login.findViewById(R.id.relative_login_google).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // The request code marks the Google sign-in start; the intent returned is matched when a
        // test delivers a result.
        assertEquals(32771, request.requestCode);
        return request.intent;
    }

    @Test
    public void appleTokenFromPageLogsInThroughSocialLogin() {
        // The test server is expected to map this token to user number 2004, checked at the end.
        appleLogin("oasiskr://app?menu=applelogin&refresh_token=apple-token-2004");
        idleUntil("SNS login", login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The user token saved is the first key in the server's tokens, so only one token is
        // expected to have been issued.
        assertEquals(server.tokens.keySet().iterator().next(), prefs.getUserToken());
        assertEquals("LOGIN_TYPE_SNS", prefs.getLoginType());
        assertEquals("APPLE", prefs.getLoginSNSName());
        assertEquals("apple-token-2004", prefs.getLoginSNSToken());
        assertEquals(2004, (int) prefs.getUserNo());
    }

    @Test
    public void unknownAppleAccountOpensAppleSignUpPageWithRefreshToken() {
        appleLogin("oasiskr://app?menu=applelogin&refresh_token=apple-new-user");
        // Waits until the login screen starts another activity, the Apple sign-up page.
        idleUntil("sign-up page", () -> shadowOf(login).peekNextStartedActivity() != null);

        Intent join = shadowOf(login).getNextStartedActivity();
        String refreshToken = server.appleSignUps.keySet().iterator().next();
        assertEquals(eJoinType.APPLE_SING_UP, join.getSerializableExtra("JOIN_TYPE"));
        JoinActivity page = Robolectric.buildActivity(JoinActivity.class, join).setup().get();
        WebView web = page.findViewById(R.id.mainWebview);
        // The sign-up page URL carries the refresh token the server recorded for the unknown
        // account.
        assertEquals(GlobalAppDefine.URL_WEB_SIGN_UP_APPLE + "?refreshToken=" + refreshToken, shadowOf(web).getLastLoadedUrl());
        // An unknown account leaves no app token and the preferences not logged in.
        assertNull(MyApplication._token);
        assertFalse(prefs.getIsLogin());
    }

    @Test
    public void kakaoAndNaverStandInTokensLogInThroughSocialLogin() {
        int[] buttons = {R.id.relative_login_kakao, R.id.relative_login_naver};
        String[] names = {"KAKAO", "NAVER"};
        for (int i = 0; i < buttons.length; i++) {
            // Rebuilt for each button, so the second sees cleared preferences and a fresh screen.
            loggedOut();
            login.findViewById(buttons[i]).performClick();
            idleUntil(names[i] + " login", login::isFinishing);

            // the stand-in's token is new to the server, which joins it as a new social member
            JsonArray members = server.data().getAsJsonArray("socialMembers");
            // The last entry is the member the server just joined for this button.
            JsonObject joined = members.get(members.size() - 1).getAsJsonObject();
            assertEquals(names[i], joined.get("socialName").getAsString());
            assertEquals(names[i], prefs.getLoginSNSName());
            assertEquals(joined.get("socialToken").getAsString(), prefs.getLoginSNSToken());
            assertEquals(joined.get("userNo").getAsInt(), (int) prefs.getUserNo());
        }
    }

    @Test
    public void appleCancelDoesNothingAndEmptyTokenShowsFailure() {
        appleLogin(null);
        // A cancel shows no popup and leaves the login screen open.
        assertNull(popupText());
        assertFalse(login.isFinishing());

        // A link without refresh_token is expected to be reported with the network error popup.
        appleLogin("oasiskr://app?menu=applelogin");
        assertEquals(app.getString(R.string.error_message_network_disconnect), popupText());
    }

    @Test
    public void googleCancelDoesNothingAndFailureShowsPopup() {
        Intent request = googleSignIn();
        // A cancel carrying status 12501 shows no popup, while a cancel with no data at all
        // (below) shows the network error popup.
        shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertNull(popupText());

        request = googleSignIn();
        shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.error_message_network_disconnect), popupText());
        assertFalse(login.isFinishing());
    }

    @Test
    public void googleTokenLogsInThroughSocialLogin() {
        googleSignIn();
        // Play services' token service answers the sign-in here
        SNSLoginManager.getsInstance().googleManager.new TokenTask().onPostExecute("google-token-2003");
        idleUntil("SNS login", login::isFinishing);

        assertEquals("GOOGLE", prefs.getLoginSNSName());
        // As with Apple, the server's member for this token is number 2003.
        assertEquals(2003, (int) prefs.getUserNo());
    }
}
