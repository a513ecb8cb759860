package com.zallaza.oasis;

import android.content.Intent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallaza.oasis.activityLogin.LoginActivity;
import com.zallaza.oasis.activityMain.JoinActivity;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.dto.eJoinType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JoinTest extends AppTestBase {

    private JoinActivity join;
    private WebView web;

    /**
     * Each call builds a new activity and replaces both fields, so a test may open several times
     * and the helpers always act on the latest one.
     */
    private void open(eJoinType type) {
        join = Robolectric.buildActivity(JoinActivity.class, JoinActivity.getLocalIntent(app, type)).setup().get();
        web = join.findViewById(R.id.mainWebview);
    }

    private String page() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private void link(String url) {
        // The return value is ignored; tests judge the link by the activity it starts.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void joinPageTokenOpensMainLoggedInWithIt() {
        open(eJoinType.MEMBER_CONVERSION);
        assertEquals(GlobalAppDefine.URL_WEB_MEMBER_CONVERSION, page());
        open(eJoinType.SIGN_UP);
        // Only sign-up adds the sourceIsApp query; member conversion loads its URL as it is.
        assertEquals(GlobalAppDefine.URL_WEB_SIGN_UP + "?sourceIsApp=Y", page());

        link("oasiskr://app?menu=joinResult&refresh_token=join-token-1");
        Intent intent = shadowOf(join).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        // Building MainActivity from the intent is what stores the join token, which then has to
        // appear in preferences, in MyApplication._token and in the login URL.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("join-token-1", OasisPreferenceManager.getInstance().getUserToken());
        assertEquals("join-token-1", MyApplication._token);
        assertEquals(GlobalAppDefine.URL_WEB_LOGIN + "?token=join-token-1",
                shadowOf((WebView) main.findViewById(R.id.mainWebview)).getLastLoadedUrl());
    }

    @Test
    public void loginLinkOpensLoginWithNextUrlAndClosesJoin() {
        open(eJoinType.SIGN_UP);
        link("oasiskr://app?menu=login&nextUrl=/myPage");

        // Login is started for a result while the join screen finishes itself.
        Intent intent = shadowOf(join).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).create().get();
        assertEquals("/myPage", login.nextUrl);
        assertTrue(join.isFinishing());
    }

    @Test
    public void homeButtonOpensMainHomeAndBackButtonGoesBackThenLeaves() {
        open(eJoinType.SIGN_UP);
        join.findViewById(R.id.imagebutton_home).performClick();
        Intent intent = shadowOf(join).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(GlobalAppDefine.URL_WEB_MAIN, shadowOf((WebView) main.findViewById(R.id.mainWebview)).getLastLoadedUrl());

        // the page went on to a second page
        String signUp = page();
        // These two history entries simulate a move from the sign-up page to a terms page. The
        // first back press steps back in the history, and the second, with no history left,
        // finishes the activity.
        shadowOf(web).pushEntryToHistory(signUp);
        shadowOf(web).pushEntryToHistory(GlobalAppDefine.WEB_ADDRESS + "/join/terms");
        join.findViewById(R.id.imagebutton_back).performClick();
        assertFalse(join.isFinishing());
        assertEquals(signUp, web.getUrl());
        join.findViewById(R.id.imagebutton_back).performClick();
        assertTrue(join.isFinishing());
    }

    @Test
    public void pageErrorShowsRetryDialogThatReloadsFailingPage() {
        open(eJoinType.SIGN_UP);
        String failing = page();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The page is blanked, and the retry button must
        // reload the URL that failed, not about:blank.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", failing);
        assertEquals("about:blank", page());

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_message_network_disconnect), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(failing, page());
    }
}
