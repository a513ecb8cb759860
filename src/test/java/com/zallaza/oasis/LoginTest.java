/*
 * Tests LoginActivity as the main screen opens it. A login link is passed to MainActivity's
 * WebViewClient, and the for-result intent it starts is used to build LoginActivity. Results are
 * handed back through receiveResult, so the next URL in the main WebView can be checked. Login
 * calls go to the AppTestBase server, whose tokens and pushIds maps show which logins and push
 * registrations it holds. Shared state is the preferences singleton and MyApplication._token, read
 * only after idleUntil has waited for the asynchronous work.
 */
package com.zallaza.oasis;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallaza.oasis.activityLogin.LoginActivity;
import com.zallaza.oasis.activityMain.JoinActivity;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.dto.eJoinType;
import com.zallaza.oasis.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    private OasisPreferenceManager prefs;
    private MainActivity main;
    private Intent loginIntent;
    private LoginActivity login;

    /**
     * Only fetches the preferences singleton; a test that needs a logged-in state saves it itself.
     */
    @Before
    public void loggedOut() {
        prefs = OasisPreferenceManager.getInstance();
    }

    // The main screen's page hands over a login link; LoginActivity opens for the main screen's result.
    private void openLoginFromMain(String nextUrl) {
        // Replaces main, loginIntent and login on every call, so a test that loops over buttons
        // gets a fresh pair of screens each time.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        link(main, "oasiskr://app?menu=login&nextUrl=" + nextUrl);
        loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
    }

    private static void link(MainActivity screen, String url) {
        WebView web = screen.findViewById(R.id.mainWebview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static String lastUrl(MainActivity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.mainWebview)).getLastLoadedUrl();
    }

    private void submit(String id, String pw) {
        login.idEditText.setText(id);
        login.pwEditText.setText(pw);
        login.findViewById(R.id.button_login).performClick();
    }

    private static MaterialDialog popup() {
        // Returns null unless the latest dialog is a MaterialDialog that is still showing, so a
        // dismissed popup reads as no popup and popupText can be polled.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static String popupText() {
        return popup() == null ? null : popup().getContentView().getText().toString();
    }

    @Test
    public void loginSavesTokenAndLoginInfoAndMainLoadsLoggedInPageWithNextUrl() {
        String next = GlobalAppDefine.WEB_ADDRESS + "/myPage";
        openLoginFromMain(next);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        submit("tester", "test1234");
        // Login completes asynchronously; preferences are only read once the activity has
        // finished.
        idleUntil("login", login::isFinishing);

        // Takes the first key as the issued token, which relies on the server holding only this
        // login's token.
        String token = server.tokens.keySet().iterator().next();
        assertEquals(token, prefs.getUserToken());
        assertEquals(token, MyApplication._token);
        assertEquals("LOGIN_TYPE_NATIVE", prefs.getLoginType());
        assertEquals("tester", prefs.getLoginID());
        assertEquals(1001, (int) prefs.getUserNo());
        assertTrue(prefs.getAutoLogin());
        assertEquals(LoginActivity.RESULT_OK, shadowOf(login).getResultCode());
        // The login URL must carry the token, then nextPage with the given URL, then more query
        // parameters after '&'; startsWith leaves those extra parameters unchecked.
        assertTrue(lastUrl(main).startsWith(GlobalAppDefine.URL_WEB_LOGIN + "?token=" + token + "&nextPage=" + next + "&"));
    }

    @Test
    public void emptyIdOrPasswordShowsItsPopupWithoutLoggingIn() {
        openLoginFromMain("");
        // Empty-field checks run synchronously, so no waiting is needed before reading the popup.
        submit("", "test1234");
        assertEquals(app.getString(R.string.string_id_empty), popupText());
        submit("tester", "");
        assertEquals(app.getString(R.string.string_pw_empty), popupText());

        // the keyboard's Done key runs the same checks
        login.idEditText.setText("");
        // Done on the password field with an empty ID shows the ID message, so the ID is checked
        // before the password.
        login.pwEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.string_id_empty), popupText());
        assertFalse(login.isFinishing());
    }

    @Test
    public void offlineShowsNetworkPopupForIdAndSnsLogin() {
        // With no mobile network info the app sees no connection. Both the ID login and the Kakao
        // button must show the network popup and obtain no token.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        openLoginFromMain("");
        submit("tester", "test1234");
        assertEquals(app.getString(R.string.error_message_network_disconnect), popupText());

        // Dismissed first, so the next popupText reads the new popup rather than the old one.
        popup().dismiss();
        login.findViewById(R.id.relative_login_kakao).performClick();
        assertEquals(app.getString(R.string.error_message_network_disconnect), popupText());
        assertFalse(login.isFinishing());
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void refusedLoginShowsServerMessageAndClearsFields() {
        openLoginFromMain("");
        submit("tester", "wrong");
        // The refusal comes back from the server asynchronously, so the popup is polled.
        idleUntil("refusal", () -> popupText() != null);

        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", popupText());
        assertEquals("", login.idEditText.getText().toString());
        assertEquals("", login.pwEditText.getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(prefs.getIsLogin());
    }

    @Test
    public void findIdAndPasswordLoadTheirPagesInMainAndJoinOpensSignUp() {
        openLoginFromMain("");
        login.findViewById(R.id.member_join).performClick();
        Intent join = shadowOf(login).getNextStartedActivity();
        assertEquals(JoinActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(eJoinType.SIGN_UP, join.getSerializableExtra("JOIN_TYPE"));
        assertFalse(login.isFinishing());

        int[] buttons = {R.id.id_find, R.id.password_find};
        String[] pages = {GlobalAppDefine.URL_WEB_FIND_ID, GlobalAppDefine.URL_WEB_FIND_PW};
        for (int i = 0; i < buttons.length; i++) {
            openLoginFromMain("");
            login.findViewById(buttons[i]).performClick();
            assertTrue(login.isFinishing());
            // Robolectric does not deliver activity results by itself, so the login result is
            // passed to the main screen by hand.
            shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            assertEquals(pages[i], lastUrl(main));
        }
    }

    @Test
    public void logoutFromPageClearsSavedLoginUnregistersPushAndMainLoadsLogoutUrl() {
        // logged in as the app leaves it after an ID/password login
        prefs.setSaveLoginInfo("LOGIN_TYPE_NATIVE", "tester", "test1234", true, true, 1001);
        prefs.setUserToken("token-1");
        prefs.setPushRegistID("push-1");
        MyApplication._token = "token-1";
        server.tokens.put("token-1", 1001);
        // The push ID is registered under the value of Utils.getNewUUID(), and the test expects
        // logout to remove that entry from pushIds.
        server.pushIds.put(Utils.getNewUUID(), "push-1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        link(main, "oasiskr://app?menu=logout");
        // Logout asks for confirmation first; nothing is cleared until the positive button is
        // pressed.
        assertEquals(app.getString(R.string.string_logout_msg), popupText());
        popup().getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil("logout and push unregistration", () -> server.tokens.isEmpty() && server.pushIds.isEmpty());

        assertEquals(GlobalAppDefine.URL_WEB_LOGOUT, lastUrl(main));
        assertFalse(prefs.getAutoLogin());
        assertFalse(prefs.getIsLogin());
        assertEquals("", prefs.getUserToken());
        assertNull(MyApplication._token);
    }
}
