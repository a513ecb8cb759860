/*
 * Opens the settings screen through its local intent and checks the marketing push switch against
 * the test server's terms, the offline popup, the permission switches, cache deletion and the
 * version row. popup() requires the latest dialog to be a showing MaterialDialog, so a plain
 * progress dialog on top fails the assertion. The controller of the last opened screen is kept so
 * a test can pause and resume that same screen.
 */
package com.zallaza.oasis;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.activitySetting.SettingActivity;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.utils.DateFormatUtil;
import com.zallaza.oasis.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestBase {

    /**
     * Set by each open(); the permission test drives the lifecycle of the screen it holds through
     * it.
     */
    private ActivityController<SettingActivity> controller;

    private SettingActivity open() {
        controller = Robolectric.buildActivity(SettingActivity.class, SettingActivity.getLocalIntent(app)).setup();
        return controller.get();
    }

    // The message of the popup on top (the progress dialog is a plain Dialog).
    private MaterialDialog popup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when the latest dialog is a plain Dialog or an already dismissed popup.
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    private String popupText() {
        return popup().getContentView().getText().toString();
    }

    @Test
    public void marketingSwitchIsReadFromAndSavedToTheServerWithADatedPopup() {
        // Saved as true locally, yet the switch must end unselected: the screen is expected to
        // follow the server's terms over the saved preference.
        OasisPreferenceManager.getInstance().setMarketingPush(true);
        View push = open().findViewById(R.id.switch_push);
        idleUntil("terms read", () -> !push.isSelected());

        push.performClick();
        idleUntil("agreement saved", push::isSelected);
        // The popup text ends with a space and today's date in DateFormatUtil's original format;
        // both popups reuse this value, so the test assumes the date does not change between them.
        String date = " " + DateFormatUtil.getCurrentDateFormatOriginal();
        assertEquals(app.getString(R.string.string_push_ok_setting) + date, popupText());
        // The server stores terms per device UUID and then per term code, here MARKETING.
        assertEquals("Y", server.terms.get(Utils.getNewUUID()).get("MARKETING").get("agreeYn").getAsString());
        popup().getActionButton(DialogAction.POSITIVE).performClick();

        push.performClick();
        idleUntil("refusal saved", () -> !push.isSelected());
        assertEquals(app.getString(R.string.string_push_cancel_setting) + date, popupText());
        // A refusal is written to the local preference too, not only to the server.
        assertFalse(OasisPreferenceManager.getInstance().getIsMarketingPush());
        assertEquals("N", server.terms.get(Utils.getNewUUID()).get("MARKETING").get("agreeYn").getAsString());
    }

    // issue 7 point 1: offline, the terms read and the switch went to the network instead of the popup
    @Test
    public void offlineShowsTheNetworkPopup() {
        // Clearing the mobile network's info is how this test makes the app see no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        SettingActivity setting = open();
        String network = app.getString(R.string.error_message_network_disconnect);
        // The popup is already up after open, from the terms read, before any tap.
        assertEquals(network, popupText());
        popup().dismiss();

        // After dismissal, tapping the switch shows the same network popup rather than calling the
        // server.
        setting.findViewById(R.id.switch_push).performClick();
        assertEquals(network, popupText());
    }

    @Test
    public void permissionSwitchesFollowTheGrants() {
        SettingActivity setting = open();
        View phone = setting.findViewById(R.id.switch_choice_permission_telephony);
        assertFalse(phone.isSelected());
        phone.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(setting).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // Granted before the result is delivered, since the switch is expected to follow the grant
        // the app holds rather than the result array.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer permission requests by itself, so the result is delivered by
        // hand.
        setting.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(phone.isSelected());

        phone.performClick();
        // With the permission held, a tap asks through a popup whose positive button opens the
        // system details page for this package.
        popup().getActionButton(DialogAction.POSITIVE).performClick();
        Intent appSettings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:" + app.getPackageName(), appSettings.getDataString());

        // the storage row is for devices before Q; its switch still follows the grant on resume
        assertEquals(View.GONE, setting.findViewById(R.id.storagePermission).getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pausing and resuming the same screen makes it read the grants again on resume.
        controller.pause().resume();
        assertTrue(setting.findViewById(R.id.switch_choice_permission_storage).isSelected());
    }

    @Test
    public void cacheDeleteClearsTheCacheThroughTheMainScreen() throws Exception {
        // The main screen is built first because the cache delete is expected to go through it.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        File cached = new File(app.getCacheDir(), "page.bin");
        assertTrue(cached.createNewFile());

        open().findViewById(R.id.button_cache_delete).performClick();
        // Runs work posted to the main looper before the file and toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        assertEquals(app.getString(R.string.string_cache_delete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionRowOpensTheStoreOnlyForANewerVersion() {
        // Equal to the installed version, the row only toasts that the app is already the latest.
        OasisPreferenceManager.getInstance().setSaveVersion("1.5.9");
        open().findViewById(R.id.text_app_info_label).performClick();
        assertEquals(app.getString(R.string.string_app_version_check_latest_version), ShadowToast.getTextOfLatestToast());

        OasisPreferenceManager.getInstance().setSaveVersion("1.6.0");
        SettingActivity setting = open();
        assertEquals("1.6.0", ((TextView) setting.findViewById(R.id.text_app_new_version)).getText().toString());
        setting.findViewById(R.id.text_app_current_version).performClick();
        popup().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // compared number by number: 1.6 is newer than the installed 1.5.9
        OasisPreferenceManager.getInstance().setSaveVersion("1.6");
        setting = open();
        // The saved text is shown as is, without padding to three parts.
        assertEquals("1.6", ((TextView) setting.findViewById(R.id.text_app_new_version)).getText().toString());
        setting.findViewById(R.id.text_app_current_version).performClick();
        assertEquals(app.getString(R.string.string_app_version_check_updateable_version), popupText());
    }
}
