/*
 * Drives IntroActivity through its startup paths against the AppTestBase server: the status check,
 * the version check, the splash download, the update dialogs and auto-login. Each test first
 * changes server data or saved preferences, launches the activity from the package's launcher
 * intent, then uses idleUntil to wait for the next started activity or a showing MaterialDialog.
 * The helpers share the preferences singleton and the application's record of started activities,
 * and every started activity is consumed in order. Asserting null at the end of a test proves that
 * nothing else was started.
 */
package com.zallaza.oasis;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.activityPermission.PermissionActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.customDialog.AppSystemStatusDialog;
import com.zallaza.oasis.ui.ScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroTest extends AppTestBase {

    /**
     * Preferences singleton that the tests write before launching, because IntroActivity reads the
     * saved values during startup.
     */
    private OasisPreferenceManager prefs;

    @Before
    public void setUp() {
        prefs = OasisPreferenceManager.getInstance();
    }

    /**
     * Static so other tests can reuse it. It first asserts that the launcher intent resolves to
     * IntroActivity, so a manifest change fails here rather than in a later assertion.
     */
    static IntroActivity launch(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
    }

    private IntroActivity launch() {
        return launch(app);
    }

    // Launch with the permission flag saved, as after the first run.
    private IntroActivity launchAgain() {
        // The first test shows that launch() without this flag opens the permission screen, so
        // every version and login path needs the flag set beforehand.
        prefs.setAppPermission(true);
        return launch();
    }

    private Intent started(String what) {
        // A one-slot array lets the lambda keep the intent it polled. getNextStartedActivity
        // consumes what it returns, so each call yields the next activity started since the
        // previous call.
        Intent[] next = new Intent[1];
        idleUntil(what, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void assertOpensMain() {
        assertEquals(MainActivity.class.getName(), started("the main screen").getComponent().getClassName());
    }

    private MaterialDialog popup(String what) {
        // Both the type and the showing state are required, because the latest dialog may be an
        // older one or may not be shown yet.
        idleUntil(what, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void assertPopupCloses(IntroActivity intro, String message) {
        MaterialDialog dialog = popup("the popup");
        assertEquals(message, dialog.getContentView().getText().toString());
        // The activity must stay alive while the popup shows; only the positive button closes it.
        assertFalse(intro.isFinishing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(intro.isFinishing());
        // Null here proves that closing did not also open another screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void saveLogin(String type, String id, String password, boolean auto, int userNo) {
        // Asserting the save result makes a failed save stop the test during setup instead of
        // causing an unrelated assertion to fail later.
        assertTrue(prefs.setSaveLoginInfo(type, id, password, auto, true, userNo));
    }

    @Test
    public void launchShowsSplashThenStatusOnGoesToPermissionScreen() {
        assertTrue(app instanceof MyApplication);
        ScaleImageView splash = launch().findViewById(R.id.introImg);
        assertEquals(PermissionActivity.class.getName(), started("the permission screen").getComponent().getClassName());
        // The splash image loads asynchronously and after the navigation, so it is polled rather
        // than read right after launch.
        idleUntil("the bundled splash", () -> splash.getDrawable() != null);
    }

    @Test
    public void statusOffShowsStatusDialogWhoseButtonClosesApp() {
        // Both status values must take the off path, and each one launches a fresh activity
        // against the same expectations.
        for (String off : new String[] {"OFF", "OF"}) {
            server.set("systemStatus.status", off);
            IntroActivity intro = launch();
            idleUntil("the status dialog", () -> ShadowDialog.getLatestDialog() instanceof AppSystemStatusDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The back key must not dismiss the status dialog, so the app can only be closed
            // through positive_btn.
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            assertFalse(intro.isFinishing());
            dialog.findViewById(R.id.positive_btn).performClick();
            assertTrue(intro.isFinishing());
            assertFalse(dialog.isShowing());
        }
        // Checked once after the loop: neither off status may have started any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // issue 7.2: the popup was built on the status thread and never showed
    @Test
    public void unreadableStatusShowsNetworkPopupThatClosesApp() throws Exception {
        File status = File.createTempFile("status", ".json");
        status.deleteOnExit();
        Files.write(status.toPath(), "null".getBytes()); // a body NetworkUtil.parse reads as no status at all
        String url = GlobalAppDefine.URL_REQUEST_SYSTEM_STATUS;
        // Points the static status URL at the temporary file. The finally block restores it
        // because the field is static and the change would otherwise carry into later tests.
        GlobalAppDefine.URL_REQUEST_SYSTEM_STATUS = status.toURI() + "?v=%s";
        try {
            assertPopupCloses(launch(), app.getString(R.string.error_message_network_disconnect));
        } finally {
            GlobalAppDefine.URL_REQUEST_SYSTEM_STATUS = url;
        }
    }

    @Test
    public void versionNoneSavesSplashAndCodesThenOpensMain() {
        launchAgain();
        assertOpensMain();
        assertEquals("1.5.9", prefs.getNewVersion());
        // These values come from the test server's default version reply; index 1 is the second
        // code entry.
        assertEquals("/order/complete", OasisPreferenceManager.getPrevUrl().getCodes().get(1).getCodeNm());
        String splashUrl = server.baseUrl() + "/images/splash.png";
        // The splash URL is polled because the download runs in the background after the main
        // screen opens.
        idleUntil("the splash download", () -> splashUrl.equals(OasisPreferenceManager.getSplashUrl()));
        assertTrue(new File(OasisPreferenceManager.getSplashImagePath()).isFile());
    }

    @Test
    public void versionWithoutSplashClearsSavedSplash() {
        // Values saved beforehand that must be wiped once the server sends an empty splash image.
        OasisPreferenceManager.setSplashUrl(app, "http://127.0.0.1:1/images/old.png");
        OasisPreferenceManager.setSplashImagePath(app, "/data/old.png");
        server.set("app.splashImage", "");
        launchAgain();
        assertOpensMain();
        assertEquals("", OasisPreferenceManager.getSplashUrl());
        assertEquals("", OasisPreferenceManager.getSplashImagePath());
    }

    @Test
    public void updateCancelGoesOnForMinorAndClosesForMajor() {
        // Raising only the latest version produces an optional update, so cancel continues to the
        // main screen.
        server.set("app.android.latestVersion", "1.6.0");
        IntroActivity intro = launchAgain();
        MaterialDialog dialog = popup("the update dialog");
        assertEquals(app.getString(R.string.string_update_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertOpensMain();

        // Raising the lowest version as well makes the update mandatory, so cancel closes the
        // intro and starts nothing.
        server.set("app.android.lowestVersion", "1.6.0");
        intro = launch();
        popup("the major update dialog").getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // a reply without priority: cancel only closes the dialog
        intro = launch();
        intro.showUpdateDialog(null);
        MaterialDialog none = (MaterialDialog) ShadowDialog.getLatestDialog();
        none.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(none.isShowing());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void updateOkOpensStore() {
        server.set("app.android.latestVersion", "1.6.0");
        IntroActivity intro = launchAgain();
        popup("the update dialog").getActionButton(DialogAction.POSITIVE).performClick();
        // The store intent carries a market: URI for the app's own package, and the intro finishes
        // after starting it.
        assertEquals(Uri.parse("market://details?id=com.zallaza.oasis"), started("the store").getData());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void versionRefusedShowsServerMessageAndCloses() {
        // Without the android block the server refuses the version check, and the popup shows the
        // server's message text exactly as sent.
        server.data().getAsJsonObject("app").remove("android");
        assertPopupCloses(launchAgain(), "앱 정보가 올바르지 않습니다.");
    }

    @Test
    public void unreadableVersionShowsVersionErrorAndCloses() {
        String url = GlobalAppDefine.URL_REQUEST_VERSION;
        // Static like the status URL, so it is also restored in a finally block.
        GlobalAppDefine.URL_REQUEST_VERSION = "/images/splash.png"; // a reply that is no JSON
        try {
            assertPopupCloses(launchAgain(), app.getString(R.string.version_error_msg));
        } finally {
            GlobalAppDefine.URL_REQUEST_VERSION = url;
        }
    }

    @Test
    public void versionNetworkFailureShowsNetworkPopupAndCloses() {
        // Stopping the server makes the version request fail at the network level rather than
        // return an error reply.
        server.stop();
        assertPopupCloses(launchAgain(), app.getString(R.string.error_message_network_disconnect));
    }

    @Test
    public void autoLoginByIdPasswordThenMain() {
        saveLogin("LOGIN_TYPE_NATIVE", "tester", "test1234", true, 1001);
        launchAgain();
        assertOpensMain();
        // server.tokens maps each issued token to its user number, so this proves the saved token
        // is the one issued for user 1001's login.
        assertEquals(Integer.valueOf(1001), server.tokens.get(prefs.getUserToken()));
        assertEquals(prefs.getUserToken(), MyApplication._token);
    }

    @Test
    public void autoLoginBySnsAndBySavedToken() {
        saveLogin("LOGIN_TYPE_SNS", "KAKAO", "kakao-token-2001", true, 2001);
        launchAgain();
        assertOpensMain();
        assertEquals(Integer.valueOf(2001), server.tokens.get(prefs.getUserToken()));

        server.tokens.put("saved-token", 1002);
        prefs.setUserToken("saved-token");
        // A token login: the server already knows the saved token, and afterwards the saved token
        // differs, which shows the login replaced it with a newly issued one.
        saveLogin("LOGIN_TYPE_TOKEN", null, null, true, 1002);
        MyApplication._token = null;
        ((MyApplication) app).restoreLoginToken();
        launch();
        assertOpensMain();
        assertEquals(Integer.valueOf(1002), server.tokens.get(prefs.getUserToken()));
        assertFalse("saved-token".equals(prefs.getUserToken()));
    }

    @Test
    public void failedAutoLoginClearsLoginAndStillOpensMain() {
        // The wrong password makes auto-login fail. The saved login must be cleared, and the main
        // screen must still open.
        saveLogin("LOGIN_TYPE_NATIVE", "tester", "wrong", true, 1001);
        prefs.setUserToken("old-token");
        launchAgain();
        assertOpensMain();
        assertFalse(prefs.getAutoLogin());
        assertEquals("", prefs.getLoginID());
        assertEquals("", prefs.getUserToken());

        // a token login with no token saved fails the same way
        saveLogin("LOGIN_TYPE_TOKEN", null, null, true, 1002);
        launch();
        assertOpensMain();
        assertFalse(prefs.getAutoLogin());
    }

    @Test
    public void autoLoginOffClearsLoginAndOpensMain() {
        // With auto-login off no login request may reach the server, so its token map stays empty,
        // and the saved ID, password and token are all cleared.
        saveLogin("LOGIN_TYPE_NATIVE", "tester", "test1234", false, 1001);
        prefs.setUserToken("old-token");
        launchAgain();
        assertOpensMain();
        assertEquals("", prefs.getLoginID());
        assertEquals("", prefs.getLoginPasswd());
        assertEquals("", prefs.getUserToken());
        assertTrue(server.tokens.isEmpty());
    }
}
