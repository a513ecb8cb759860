/*
 * Fills the push store by feeding data messages to the Firebase messaging service, then opens the
 * push box as the main page's pushbox link does and checks its list: newest first, ten at a time
 * plus a row for opening more, the badge cleared on open, and a tapped push with a landing URL
 * sent back to main, which loads it against the test server. The box's result is returned to main
 * by hand through the kept request. The empty case checks that the empty view replaces the list.
 */
package com.zallaza.oasis;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.activityPushBox.PushBoxActivity;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.database.PushBoxManager;
import com.zallaza.oasis.fcm.OasisFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushBoxTest extends AppTestBase {

    private MainActivity main;
    private ShadowActivity.IntentForResult request;

    // The push box as the main page's pushbox link opens it.
    private PushBoxActivity openFromMain() {
        // Kept in a field because the box's result is returned to this screen.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        WebView web = main.findViewById(R.id.mainWebview);
        // The "app" menu link starts the box for a result instead of loading a page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "oasiskr://app?menu=pushbox");
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BaseActivity.REQUEST_CODE_PUSHBOX, request.requestCode);
        return Robolectric.buildActivity(PushBoxActivity.class, request.intent).setup().get();
    }

    // Lays out every row and returns the one at the position.
    private View row(RecyclerView list, int position) {
        // An exact 30000-pixel height binds every row, since findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.text_push_title)).getText().toString();
    }

    @Test
    public void storedPushesNewestFirstTenAtATimeAndATappedOneLoadsInMain() {
        // Reset so only this test's cursor leaks are counted below.
        ShadowCloseGuard.reset();
        OasisPreferenceManager.getInstance().setSaveLoginInfo("LOGIN_TYPE_NATIVE", "tester", "test1234", false, true, 1001);
        OasisFirebaseMessagingService service = Robolectric.setupService(OasisFirebaseMessagingService.class);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // Push i is dated 12 - i minutes ago, so Push 12 is newest and Push 1 oldest; only Push 12
        // has an empty landing URL.
        for (int i = 1; i <= 12; i++) {
            service.onMessageReceived(new RemoteMessage.Builder("oasis@fcm.googleapis.com").addData("title", "Push " + i)
                    .addData("sendDate", format.format(new Date(System.currentTimeMillis() - (12 - i) * 60000L)))
                    .addData("landingUrl", i == 12 ? "" : "/event/" + i).build());
        }
        // At least 12, since the count may already include earlier pushes.
        assertTrue(PushBoxManager.getInstance().getBadgeNumber() >= 12);

        PushBoxActivity box = openFromMain();
        // Opening the box clears the badge.
        assertEquals(0, PushBoxManager.getInstance().getBadgeNumber());
        RecyclerView list = box.findViewById(R.id.pushbox_recyclerview);
        // Ten pushes, Push 12 down to Push 3, plus the row holding the open-more button at
        // position 10.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Push 12", title(list, 0));
        assertEquals("Push 3", title(list, 9));

        // storing, counting and listing leave no cursor open
        assertEquals("[]", ShadowCloseGuard.getErrors().stream().map(Throwable::getMessage).filter(m -> m.contains("Cursor")).collect(Collectors.toList()).toString());

        // Loads the remaining two, so positions 10 and 11 become Push 2 and Push 1, and the
        // trailing row at 12 hides its button because nothing is left.
        row(list, 10).findViewById(R.id.button_pushbox_detail_open).performClick();
        assertEquals("Push 1", title(list, 11));
        assertEquals(View.GONE, row(list, 12).findViewById(R.id.layout_button_push_detail_open).getVisibility());

        // Push 12 has no landing URL, so tapping it keeps the box open; Push 11 has one, so the
        // box finishes.
        row(list, 0).performClick();
        assertFalse(box.isFinishing());
        row(list, 1).performClick();
        assertTrue(box.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        // Main resolves the relative /event/11 against the server's base URL.
        assertEquals(server.baseUrl() + "/event/11", shadowOf((WebView) main.findViewById(R.id.mainWebview)).getLastLoadedUrl());
    }

    @Test
    public void emptyBoxShowsTheEmptyView() {
        // Blank login info, and no pushes are received in this test.
        OasisPreferenceManager.getInstance().setSaveLoginInfo("LOGIN_TYPE_NATIVE", "", "", false, false, -1);
        PushBoxActivity box = openFromMain();
        assertEquals(View.VISIBLE, box.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.pushbox_recyclerview).getVisibility());
    }
}
