/*
 * Plays links in the main screen's web view and checks what it does with each: app-scheme menu
 * links and outside URLs start screens or other apps, shop links load in place with a Referer, the
 * login link logs in with saved credentials, and a phone link asks for permission before dialing.
 * Each table row is played in turn against the same main screen and its next start is checked.
 */
package com.zallaza.oasis;

import android.Manifest;
import android.content.Intent;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebActionsTest extends MainScreenBase {

    /**
     * Prefix of the page's app-scheme actions; the menu name and its parameters follow it.
     */
    private static final String PAGE = "oasiskr://web?menu=";

    @Test
    public void pageActionsOpenTheirScreensAndOtherApps() {
        MainActivity activity = startMain();
        // Each row holds a link, the expected start as request code then target, then expected
        // extras as NAME=value; e.g. the login row expects LoginActivity with 32769 and
        // GET_NEW_INTENT_URL=/cart taken from nextUrl, and an intent: link with no scheme starts a
        // VIEW with no data.
        String[][] rows = {
                {PAGE + "login&nextUrl=/cart", "32769 LoginActivity", "GET_NEW_INTENT_URL=/cart"},
                {PAGE + "setting", "-1 SettingActivity"},
                {PAGE + "qrCode", "36867 QrCodeScannerActivity"},
                {PAGE + "cardScan", "36868 CardInfoScanActivity"},
                {PAGE + "memberConversion", "-1 JoinActivity", "JOIN_TYPE=MEMBER_CONVERSION"},
                {PAGE + "memberConversionComplete&nextUrl=/myPage", "-1 MainActivity", "MAIN_URL=/myPage"},
                {GlobalAppDefine.URL_WEB_SIGN_UP + "?step=1", "-1 JoinActivity", "JOIN_TYPE=SIGN_UP"},
                {"sms:01012345678", "-1 android.intent.action.SENDTO sms:01012345678"},
                {"mailto:help@shop.example", "-1 android.intent.action.SENDTO mailto:help@shop.example"},
                {"https://docs.example/terms.pdf", "-1 android.intent.action.VIEW https://docs.example/terms.pdf application/pdf"},
                {"intent://pay#Intent;scheme=bankapp;package=com.bank.app;end", "-1 android.intent.action.VIEW bankapp://pay"},
                {"intent:#Intent;package=com.bank.app;end", "-1 android.intent.action.VIEW null"},
                {"https://partner.example/event?target=blank", "-1 android.intent.action.VIEW https://partner.example/event?target=blank"},
        };
        for (String[] row : rows) {
            // The link is named in the message when the client does not report it as handled.
            assertTrue(row[0], link(row[0]));
            // Only the expected parts after the link are passed on.
            assertNextStart(activity, Arrays.copyOfRange(row, 1, row.length));
        }

        // Logout starts nothing; it asks first with a confirmation popup.
        link(PAGE + "logout");
        assertEquals(activity.getString(R.string.string_logout_msg), dialog().getContentView().getText().toString());
    }

    @Test
    public void shopLinksStayInPageWithRefererButStoreLinksLeave() {
        MainActivity activity = startMain();
        // The page loaded at start, which becomes the Referer of the next in-site link.
        String first = loaded();
        link(GlobalAppDefine.WEB_ADDRESS + "/goods/1");
        assertEquals(GlobalAppDefine.WEB_ADDRESS + "/goods/1", loaded());
        assertEquals(first, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        // A store link is not loaded in the web view but handed to another app.
        link("https://play.google.com/store/apps/details?id=com.bank.app");
        assertEquals("https://play.google.com/store/apps/details?id=com.bank.app", started(activity).intent.getDataString());
    }

    @Test
    public void loginLinkWithAutoLoginLogsInWithSavedIdAndPassword() {
        OasisPreferenceManager.getInstance().setSaveLoginInfo("LOGIN_TYPE_NATIVE", "tester", "test1234", true, true, 1001);
        startMain();
        link(PAGE + "login");
        // The server ending up with a token for user 1001 shows the login used the saved id and
        // password.
        idleUntil("login request", () -> server.tokens.containsValue(1001));
    }

    @Test
    public void telLinkAsksPhonePermissionThenDials() {
        MainActivity activity = startMain();
        link("tel:0212345678");
        Intent asked = started(activity).intent;
        // The permission is asked through TedPermissionActivity, whose extra lists only
        // CALL_PHONE.
        assertEquals("[" + Manifest.permission.CALL_PHONE + "]", Arrays.toString(asked.getStringArrayExtra("permissions")));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Built with the permission already granted, the permission screen reports success and the
        // dial follows.
        Robolectric.buildActivity(TedPermissionActivity.class, asked).setup();
        Intent dial = started(activity).intent;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
    }
}
