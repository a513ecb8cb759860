/*
 * Tests MainActivity's WebView screen through the MainScreenBase helpers: startMain builds the
 * activity, link feeds a URL to the WebViewClient, and loaded reads the last loaded URL, while
 * main and web refer to the current activity and its WebView. The tests cover the first page
 * chosen by auto-login, pull-to-refresh, app links for login and the push box, push intents, popup
 * windows opened by the page, back navigation and full-screen video.
 */
package com.zallaza.oasis;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallaza.oasis.activityLogin.LoginActivity;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.activityPushBox.PushBoxActivity;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.ui.VideoFullLayout;
import com.zallaza.oasis.utils.ActionChecker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends MainScreenBase {

    @Test
    public void firstPageIsLogoutUrlOrLoginUrlByAutoLogin() {
        startMain();
        // Nothing has been saved yet, so the first page is the logout URL.
        assertEquals(GlobalAppDefine.URL_WEB_LOGOUT, loaded());

        // With auto-login on and a saved token, the first page becomes the login URL carrying that
        // token.
        OasisPreferenceManager.getInstance().setAutoLogin(true);
        OasisPreferenceManager.getInstance().setUserToken("tok1");
        startMain();
        assertEquals(GlobalAppDefine.URL_WEB_LOGIN + "?token=tok1", loaded());
    }

    @Test
    public void webViewSetupKeepsAppFlags() {
        int flags = app.getApplicationInfo().flags;
        startMain();
        // Setting up the WebView must leave the application's flags unchanged.
        assertEquals(flags, app.getApplicationInfo().flags);
    }

    @Test
    public void shopPagesAllowPullToRefreshWhichReloads() throws Exception {
        MainActivity activity = startMain();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        // An outside page such as a payment page turns pull-to-refresh off, and the main page
        // turns it back on.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://pay.example/card");
        assertFalse(swipe.isEnabled());
        shadowOf(web).getWebViewClient().onPageFinished(web, GlobalAppDefine.URL_WEB_MAIN);
        assertTrue(swipe.isEnabled());

        // SwipeRefreshLayout exposes no getter for its listener, so reflection reads the private
        // mListener field; renaming that field in the library breaks this test.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void webLoginBroadcastsLoginSuccessAndLoadsLoginUrlWithNextUrl() {
        startMain();
        // The link helper returning true means the link was handled. The looper is idled because
        // the login success is broadcast and handled on the main thread.
        assertTrue(link("oasiskr://web?menu=webLogin&token=T77&userNo=1001&nextUrl=/myPage"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("T77", OasisPreferenceManager.getInstance().getUserToken());
        assertTrue(loaded(), loaded().startsWith(GlobalAppDefine.URL_WEB_LOGIN + "?token=T77&nextPage="
                + GlobalAppDefine.WEB_ADDRESS + "/myPage&"));
    }

    @Test
    public void eachPushPopupDetailLoadsItsOwnLandingUrl() {
        startMain();
        main.newIntent(push("Sale", "Half price", GlobalAppDefine.WEB_ADDRESS + "/event/1"));
        MaterialDialog first = dialog();
        // A second push arrives while the first popup is still open, and the first popup must
        // still land on its own URL, not on the later one.
        main.newIntent(push("Coupon", "New coupon", GlobalAppDefine.WEB_ADDRESS + "/coupon"));

        assertEquals("Sale", first.getTitleView().getText().toString());
        assertEquals("Half price", first.getContentView().getText().toString());
        click(first, DialogAction.POSITIVE);
        assertEquals(GlobalAppDefine.WEB_ADDRESS + "/event/1", loaded());
    }

    private Intent push(String title, String message, String landingUrl) {
        // Builds the intent a push notification would deliver, with title, message and landing URL
        // as extras.
        return new Intent(app, MainActivity.class)
                .putExtra(GlobalAppDefine.PUSH_IS_PUSH, true)
                .putExtra(GlobalAppDefine.PUSH_TITLE, title)
                .putExtra(GlobalAppDefine.PUSH_MESSAGE, message)
                .putExtra(GlobalAppDefine.PUSH_LANDING_URL, landingUrl);
    }

    @Test
    public void loginAndPushBoxResultsLoadTheirUrls() {
        MainActivity activity = startMain();
        link("oasiskr://web?menu=login");
        ShadowActivity.IntentForResult login = started(activity);
        assertStarted(login, LoginActivity.class, BaseActivity.REQUEST_CODE_LOGIN);
        // The request code is checked first so the hand-delivered result reaches the right branch
        // of the result handling.
        shadowOf(activity).receiveResult(login.intent, BaseActivity.RESULT_CODE_EXECUTE_NEXT_URL,
                new Intent().putExtra(LoginActivity.EXECUTE_INTENT_NEXT_URL, GlobalAppDefine.URL_WEB_FIND_ID));
        assertEquals(GlobalAppDefine.URL_WEB_FIND_ID, loaded());

        link("oasiskr://web?menu=pushbox");
        ShadowActivity.IntentForResult pushBox = started(activity);
        assertStarted(pushBox, PushBoxActivity.class, BaseActivity.REQUEST_CODE_PUSHBOX);
        shadowOf(activity).receiveResult(pushBox.intent, BaseActivity.RESULT_CODE_EXECUTE_PUSH_BOX_URL,
                new Intent().putExtra(PushBoxActivity.EXECUTE_INTENT_PUSHBOX_URL, GlobalAppDefine.WEB_ADDRESS + "/event/2"));
        assertEquals(GlobalAppDefine.WEB_ADDRESS + "/event/2", loaded());
    }

    @Test
    public void windowOpenShowsPopupWithTitleThatCloseButtonCloses() {
        MainActivity activity = startMain();
        // The window opened by the page must become the first child of mainBrowserLayout, with its
        // containing layout made visible.
        WebView popup = openWindow();
        View layout = activity.findViewById(R.id.mainAdChildLayout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.mainBrowserLayout)).getChildAt(0) == popup);

        shadowOf(popup).getWebChromeClient().onReceivedTitle(popup, "Event");
        assertEquals("Event", ((TextView) activity.findViewById(R.id.mainTitleText)).getText().toString());

        ActionChecker.getInstance().removeAction();
        activity.findViewById(R.id.mainCloseButton).performClick();
        assertFalse(activity.isWindowOpen());
        // The window counts as closed at once, but the layout is only hidden after the main looper
        // has run for two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, layout.getVisibility());

        popup = openWindow();
        // A close requested by the page through onCloseWindow must close the window as well.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertFalse(activity.isWindowOpen());
    }

    @Test
    public void backClosesPopupThenGoesBackThenLeavesHome() {
        MainActivity activity = startMain();
        openWindow();
        // The first back press closes the popup window before any step back in history.
        activity.onBackPressed();
        assertFalse(activity.isWindowOpen());

        shadowOf(web).pushEntryToHistory(GlobalAppDefine.URL_WEB_MAIN);
        shadowOf(web).pushEntryToHistory(GlobalAppDefine.WEB_ADDRESS + "/goods/5");
        // On a page other than the main page, back calls goBack exactly once and the activity
        // stays open.
        web.loadUrl(GlobalAppDefine.WEB_ADDRESS + "/goods/5");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // On the main URL, back finishes the activity.
        web.loadUrl(GlobalAppDefine.URL_WEB_MAIN);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void html5VideoGoesFullScreenAndBack() {
        MainActivity activity = startMain();
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        View video = new View(activity);
        boolean[] hidden = {false};
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The flag records whether hiding the video invoked the callback the WebView supplied.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // The full-screen layout is expected as the last child added to the decor view, holding
        // the video view.
        View full = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(full instanceof VideoFullLayout);
        assertTrue(video.getParent() == full);

        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        // After hiding, the full-screen layout must be detached from the decor view.
        assertNull(full.getParent());
    }

    @Test
    public void homeAndUrlIntentsFromOtherScreensLoadTheirPages() {
        startMain();
        // The boolean form of getLocalIntent loads the main page, and the string form loads that
        // path under WEB_ADDRESS.
        main.newIntent(MainActivity.getLocalIntent(app, true));
        assertEquals(GlobalAppDefine.URL_WEB_MAIN, loaded());
        main.newIntent(MainActivity.getLocalIntent(app, "/myPage"));
        assertEquals(GlobalAppDefine.WEB_ADDRESS + "/myPage", loaded());
    }
}
