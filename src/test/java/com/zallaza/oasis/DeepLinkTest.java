/*
 * Tests how the main screen runs deep links: a link taken in by the launcher screen, a link that
 * needs login, each menu kind, and a page link set before the first page. A link is stored in
 * DeepLinkManager and sent as a new intent to the running screen. Each test then checks the screen
 * started or the URL loaded, and that the pending link was used up.
 */
package com.zallaza.oasis;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallaza.oasis.activityLogin.LoginActivity;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.activitySetting.SettingActivity;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.dto.DeepLinkInfo;
import com.zallaza.oasis.utils.DeepLinkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeepLinkTest extends MainScreenBase {

    /**
     * Tests append the menu and its parameters, as in LINK + "setting".
     */
    private static final String LINK = "oasiskr://deeplink?menu=";

    /**
     * Pops started activities off the application's queue until one for screen is found. Skipped
     * starts are lost, so each call sees only later starts.
     */
    private Intent nextStarted(Class<?> screen) {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // the link's own start of the main screen carries it as data
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())
                    && (screen != MainActivity.class || next.getData() != null)) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /**
     * DeepLinkManager is set first because onNewIntent reads the link from there. EXTRA_DEEP_LINK
     * makes runLaunchParam call checkDeepLink.
     */
    private void arrive(String link) {
        DeepLinkManager.getInstance().setDeepLinkInfo(DeepLinkInfo.makeDeepLinkInfo(link, true));
        main.newIntent(new Intent(app, MainActivity.class).putExtra("EXTRA_DEEP_LINK", true).setData(Uri.parse(link)));
    }

    @Test
    public void linkTakenInByLauncherScreenIsRunByMainScreen() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "setting"));
        // The VIEW intent is addressed to the activity the manifest registers for the link, then
        // handed to the intro screen.
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(IntroActivity.class, view).setup();

        OasisPreferenceManager.getInstance().setIsLogin(true);
        startMain();
        // The main screen's own start carrying the link is delivered to it; the link opens
        // settings and the pending link is cleared.
        main.newIntent(nextStarted(MainActivity.class));
        nextStarted(SettingActivity.class);
        assertNull(DeepLinkManager.getInstance().getDeepLinkInfo());
    }

    @Test
    public void loginRequiredLinkAsksWhileLoggedOutAndOpensOnceLoggedInWithoutAutoLogin() {
        DeepLinkManager.getInstance().setDeepLinkInfo(DeepLinkInfo.makeDeepLinkInfo(LINK + "pushbox&loginyn=Y", true));
        MainActivity activity = startMain();
        // Logged out, a link with loginyn=Y asks first, and declining drops the link.
        MaterialDialog ask = dialog();
        assertTrue(ask.isShowing());
        click(ask, DialogAction.NEGATIVE);
        assertFalse(ask.isShowing());
        assertNull(DeepLinkManager.getInstance().getDeepLinkInfo());

        arrive(LINK + "pushbox&loginyn=Y");
        // The same dialog is shown again; accepting opens the login screen for a result.
        assertTrue(ask.isShowing());
        click(ask, DialogAction.POSITIVE);
        ShadowActivity.IntentForResult toLogin = started(activity);
        assertStarted(toLogin, LoginActivity.class, BaseActivity.REQUEST_CODE_LOGIN);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        // With auto login off, this checks that the link still opens after a plain login.
        login.autoLoginCheckBox.setChecked(false);
        login.idEditText.setText("tester");
        login.pwEditText.setText("test1234");
        login.findViewById(R.id.button_login).performClick();
        // Login calls the local server on Volley's threads, so the looper runs until the login
        // screen finishes.
        idleUntil("login", login::isFinishing);

        arrive(LINK + "pushbox&loginyn=Y");
        // Logged in, the link opens the push box without asking.
        assertFalse(ask.isShowing());
        assertNextStart(activity, "32770 PushBoxActivity");
    }

    @Test
    public void eachMenuRunsItsScreenOrPage() {
        MainActivity activity = startMain();
        // Each row holds a menu with its parameters, followed by the strings assertNextStart
        // expects for the start.
        String[][] rows = {
                {"setting", "-1 SettingActivity"},
                {"pushbox", "32770 PushBoxActivity"},
                {"qrCode&data=S101C2", "36867 QrCodeScannerActivity", "data=S101C2"},
                {"signup&signupcode=AB12", "-1 android.intent.action.VIEW " + GlobalAppDefine.URL_WEB_SIGN_UP + "?sourceIsApp=Y&signupcode=AB12"},
        };
        for (String[] row : rows) {
            arrive(LINK + row[0]);
            assertNextStart(activity, Arrays.copyOfRange(row, 1, row.length));
            assertNull(DeepLinkManager.getInstance().getDeepLinkInfo());
        }

        // A page in the history keeps the link off the empty-history path that goes through login;
        // nextUrl is then loaded under WEB_ADDRESS.
        shadowOf(web).pushEntryToHistory(GlobalAppDefine.URL_WEB_MAIN);
        arrive(LINK + "page&nextUrl=/event/7");
        assertEquals(GlobalAppDefine.WEB_ADDRESS + "/event/7", loaded());
    }

    @Test
    public void pageLinkBeforeFirstPageWaitsForLoginThenOpensWithItsData() {
        OasisPreferenceManager.getInstance().setAutoLogin(true);
        OasisPreferenceManager.getInstance().setUserToken("tk");
        DeepLinkManager.getInstance().setDeepLinkInfo(DeepLinkInfo.makeDeepLinkInfo(LINK + "page&nextUrl=/event/7&data=coupon1", true));
        startMain();
        // With auto login on and a saved token, the first page is the login URL with that token,
        // and the link stays pending.
        assertEquals(GlobalAppDefine.URL_WEB_LOGIN + "?token=tk", loaded());
        assertTrue(DeepLinkManager.getInstance().hasDeepLinkInfo());

        // The LOGIN_SUCCESS broadcast releases the pending link, and idling the looper delivers
        // it.
        app.sendBroadcast(new Intent(GlobalAppDefine.LOGIN_SUCCESS), GlobalAppDefine.INTENT_PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
        // Login is reloaded with nextPage set to the link's page; this check does not fix the rest
        // of the query.
        assertTrue(loaded(), loaded().startsWith(GlobalAppDefine.URL_WEB_LOGIN + "?token=tk&nextPage=" + GlobalAppDefine.WEB_ADDRESS + "/event/7&"));
        assertNull(DeepLinkManager.getInstance().getDeepLinkInfo());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time, the link's data reaches the page through sendAppData.
        assertEquals("javascript:sendAppData('coupon1')", loaded());
    }
}
