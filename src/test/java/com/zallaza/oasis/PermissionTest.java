/*
 * Runs the first-launch permission flow: intro starts PermissionActivity for a result, its
 * using-app page asks for notifications through TedPermission, the answer sets the app-permission
 * flag and moves the pager to the push page, and that page's buttons set the marketing-push flag
 * and finish with a result that intro acts on. openFirstRun leaves intro, request and permission
 * ready for each test. Helpers must run in flow order, since askNotifications clears the start
 * queue and answer replies to the last request the ask screen made.
 */
package com.zallaza.oasis;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.activityPermission.PermissionActivity;
import com.zallaza.oasis.activityPermission.PermissionPushFragment;
import com.zallaza.oasis.activityPermission.PermissionUsingAppFragment;
import com.zallaza.oasis.config.OasisPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionTest extends AppTestBase {

    private static final String[] NOTIFICATIONS = {Manifest.permission.POST_NOTIFICATIONS};

    private OasisPreferenceManager prefs;
    private IntroActivity intro;
    private ShadowActivity.IntentForResult request;
    private PermissionActivity permission;

    @Before
    public void openFirstRun() {
        prefs = OasisPreferenceManager.getInstance();
        intro = IntroTest.launch(app);
        // Intro starts the permission screen after a delay, so this polls; the assignment keeps
        // the request so it can be built and later answered.
        idleUntil("the permission screen", () -> (request = shadowOf(intro).getNextStartedActivityForResult()) != null);
        // Cleared so later reads see only starts made by the permission screen.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(PermissionActivity.class.getName(), request.intent.getComponent().getClassName());
        // Built from the exact intent intro sent, so its result can be routed back through
        // request.
        permission = Robolectric.buildActivity(PermissionActivity.class, request.intent).setup().get();
    }

    /**
     * Finds the first pager fragment of the given class; requireView throws if that page's view is
     * not yet created.
     */
    private View pageButton(Class<? extends Fragment> page, int id) {
        for (Fragment fragment : permission.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.requireView().findViewById(id);
            }
        }
        throw new AssertionError(page + " not built");
    }

    private TedPermissionActivity askNotifications() {
        pageButton(PermissionUsingAppFragment.class, R.id.button_ok).performClick();
        // The OK click starts TedPermissionActivity, and building it from that intent makes it
        // request the permission.
        TedPermissionActivity ask = Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertArrayEquals(NOTIFICATIONS, shadowOf(ask).getLastRequestedPermission().requestedPermissions);
        // The flag stays false until an answer arrives.
        assertFalse(prefs.getIsAppPermission());
        shadowOf(app).clearNextStartedActivities();
        return ask;
    }

    private void answer(TedPermissionActivity ask, int grant) {
        // Replies with the same request code the ask screen used, as the system would; grant is a
        // PackageManager result constant.
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, NOTIFICATIONS, new int[] {grant});
    }

    private void returnResultToIntro(int expected) {
        assertTrue(permission.isFinishing());
        assertEquals(expected, shadowOf(permission).getResultCode());
        // Hands the permission screen's result to intro's onActivityResult with the intent it was
        // started with.
        shadowOf(intro).receiveResult(request.intent, expected, shadowOf(permission).getResultIntent());
    }

    @Test
    public void okAsksNotificationsSavesFlagThenMarketingChoiceReturnsOk() {
        TedPermissionActivity ask = askNotifications();
        // Granted in the shadow app as well, so a later permission check agrees with the answer.
        shadowOf(app).grantPermissions(NOTIFICATIONS);
        answer(ask, PackageManager.PERMISSION_GRANTED);
        assertTrue(prefs.getIsAppPermission());
        // After the answer the pager moves to the push page and the right indicator switches to
        // the green drawable.
        assertEquals(PermissionActivity.ViewPagerPageNumber_Push_Fragment, permission.pager.getCurrentItem());
        assertEquals(R.drawable.pop_info_green, shadowOf(permission.indicatorRight.getDrawable()).getCreatedFromResId());

        pageButton(PermissionPushFragment.class, R.id.button_ok).performClick();
        assertTrue(prefs.getIsMarketingPush());
        returnResultToIntro(Activity.RESULT_OK);
        Intent[] next = new Intent[1];
        // Intro starts the main screen only after a delay, so this polls.
        idleUntil("the main screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void deniedNotificationsAndDeclinedMarketingStillReturnOk() {
        // Set beforehand so the cancel below is shown to clear it.
        prefs.setMarketingPush(true);
        answer(askNotifications(), PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The flag ends true even after a denial, so it marks that the step was passed rather than
        // that notifications were granted.
        idleUntil("the permission flag", () -> prefs.getIsAppPermission());
        assertEquals(PermissionActivity.ViewPagerPageNumber_Push_Fragment, permission.pager.getCurrentItem());

        pageButton(PermissionPushFragment.class, R.id.button_cancle).performClick();
        assertFalse(prefs.getIsMarketingPush());
        // Declining marketing still finishes with OK.
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());
    }

    @Test
    public void backClosesApp() {
        // Back cancels the flow, which makes intro finish without starting anything.
        permission.onBackPressed();
        returnResultToIntro(Activity.RESULT_CANCELED);
        assertTrue(intro.isFinishing());
        assertFalse(prefs.getIsAppPermission());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
