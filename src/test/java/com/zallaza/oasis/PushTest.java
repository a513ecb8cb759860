/*
 * Feeds data messages to the messaging service and follows each path a push takes: stored and
 * counted in the push box, shown as a notification with its title and text, given a big picture or
 * custom layouts when it has an image, put on a channel chosen by its sound flag, and tapped to
 * open main, whose popup loads the landing URL. Also covers saving and registering a new token and
 * the push-event broadcast relaying its extras to main. setUp saves login info and creates the
 * service before each test.
 */
package com.zallaza.oasis;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.database.PushBoxManager;
import com.zallaza.oasis.dto.PushDto;
import com.zallaza.oasis.fcm.OasisFirebaseMessagingService;
import com.zallaza.oasis.fcm.PushEventReceiver;
import com.zallaza.oasis.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    private OasisFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        OasisPreferenceManager.getInstance().setSaveLoginInfo("LOGIN_TYPE_NATIVE", "shopper", "shop5678", false, true, 1002);
        service = Robolectric.setupService(OasisFirebaseMessagingService.class);
        notifications = app.getSystemService(NotificationManager.class);
    }

    // The notification a data message shows (alone on screen, as its id is random).
    private Notification receive(String path, String... more) {
        // The landing URL is absolute on the test server, and the title holds it so each
        // notification can be told apart.
        String landingUrl = server.baseUrl() + path;
        // Clearing first leaves the new notification as the only one, at index 0.
        notifications.cancelAll();
        RemoteMessage.Builder message = new RemoteMessage.Builder("oasis@fcm.googleapis.com")
                .addData("title", "Sale " + landingUrl).addData("message", "Today only").addData("landingUrl", landingUrl);
        // Extra data comes as key, value pairs, so an odd count runs past the array's end.
        for (int i = 0; i < more.length; i += 2) {
            message.addData(more[i], more[i + 1]);
        }
        service.onMessageReceived(message.build());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private Intent tap(Notification notification) throws Exception {
        // Fires the notification's PendingIntent, whose started activity the shadow app records.
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dataMessageIsStoredCountedShownAndOpensItsPushInMain() throws Exception {
        // Read first because the count may already include earlier pushes.
        int badge = PushBoxManager.getInstance().getBadgeNumber();
        Notification notification = receive("/event/1");
        String landingUrl = server.baseUrl() + "/event/1";

        PushDto stored = PushBoxManager.getInstance().getAllPushMessage().get(0);
        assertEquals(landingUrl, stored.getLandingUrl());
        assertEquals(1, stored.getIsread());
        assertEquals(badge + 1, PushBoxManager.getInstance().getBadgeNumber());
        assertEquals("Sale " + landingUrl, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent opened = tap(notification);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Starting main with the tapped intent shows a popup with the push's title and message,
        // and its positive button loads the landing URL.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        MaterialDialog popup = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sale " + landingUrl, popup.getTitleView().getText().toString());
        assertEquals("Today only", popup.getContentView().getText().toString());
        popup.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(landingUrl, shadowOf((WebView) main.findViewById(R.id.mainWebview)).getLastLoadedUrl());
    }

    @Test
    public void imagePushesShowBigPictureOrCustomViews() {
        String image = server.baseUrl() + "/images/splash.png";
        // An image URL alone gives a big-picture notification with no custom content view.
        Notification bigPicture = receive("/a", "imageUrl", image);
        assertNotNull(bigPicture.extras.get(Notification.EXTRA_PICTURE));
        assertNull(bigPicture.contentView);

        // Adding customType IMG switches to the small and large custom layouts.
        Notification custom = receive("/b", "imageUrl", image, "customType", "IMG");
        assertEquals(R.layout.notification_small, custom.contentView.getLayoutId());
        assertEquals(R.layout.notification_large, custom.bigContentView.getLayoutId());
    }

    @Test
    public void silentPushUsesTheLowImportanceChannel() {
        // A normal push goes to OASIS_03, while sound "0" selects OASIS_01, whose importance is
        // low.
        assertEquals("OASIS_03", receive("/loud").getChannelId());
        String quiet = receive("/quiet", "sound", "0").getChannelId();
        assertEquals("OASIS_01", quiet);
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel(quiet).getImportance());
    }

    // issue 7 point 7: every notification's tap opened the first push's landing URL
    @Test
    public void eachNotificationOpensItsOwnPush() throws Exception {
        Notification first = receive("/first");
        Notification second = receive("/second");
        // Tapped in reverse order, so both checks pass only if each PendingIntent carries its own
        // landing URL rather than one shared set of extras.
        assertEquals(server.baseUrl() + "/second", tap(second).getStringExtra(GlobalAppDefine.PUSH_LANDING_URL));
        assertEquals(server.baseUrl() + "/first", tap(first).getStringExtra(GlobalAppDefine.PUSH_LANDING_URL));
    }

    @Test
    public void newTokenIsSavedAndRegistered() {
        // The token is saved at once and registered with the server under the device UUID later,
        // hence the poll.
        service.onNewToken("fcm-token-77");
        assertEquals("fcm-token-77", OasisPreferenceManager.getInstance().getPushRegistID());
        idleUntil("push registration", () -> "fcm-token-77".equals(server.pushIds.get(Utils.getNewUUID())));
    }

    @Test
    public void pushEventOpensMainWithTheSameExtras() {
        // Sent to the app's own package so its receiver gets it, carrying title, message and
        // landing URL.
        Intent event = new Intent(PushEventReceiver.EVENT_PUSH_INTENT).setPackage(app.getPackageName())
                .putExtra(GlobalAppDefine.PUSH_TITLE, "Notice").putExtra(GlobalAppDefine.PUSH_MESSAGE, "Hello")
                .putExtra(GlobalAppDefine.PUSH_LANDING_URL, "/notice");
        app.sendBroadcast(event);
        // Peeks so the poll leaves the intent for the read below.
        idleUntil("main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The receiver marks the start as a push and passes the three extras unchanged.
        assertTrue(opened.getBooleanExtra(GlobalAppDefine.PUSH_IS_PUSH, false));
        assertEquals("Notice", opened.getStringExtra(GlobalAppDefine.PUSH_TITLE));
        assertEquals("Hello", opened.getStringExtra(GlobalAppDefine.PUSH_MESSAGE));
        assertEquals("/notice", opened.getStringExtra(GlobalAppDefine.PUSH_LANDING_URL));
    }
}
