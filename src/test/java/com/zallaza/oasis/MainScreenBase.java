/*
 * Starts the main screen under Robolectric and drives its WebView from outside, as a loaded page
 * would, by following links through the WebView client, opening popup windows through the chrome
 * client and reading the last loaded URL. startMain must run before any other helper, because they
 * read the main and web fields it sets. The remaining helpers read what the screen started next
 * and the latest Material dialog, so tests can check them in the order the screen produced them.
 */
package com.zallaza.oasis;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.base.BaseWebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen started from its intent, logged out unless a test saves otherwise. */
public abstract class MainScreenBase extends AppTestBase {

    /**
     * Both fields stay null until startMain runs, and each call replaces them.
     */
    protected ActivityController<MainActivity> main;
    protected BaseWebView web;

    protected MainActivity startMain(Intent intent) {
        // setup() runs create, start and resume, so the WebView and its clients exist before the
        // lookup below.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        web = main.get().findViewById(R.id.mainWebview);
        return main.get();
    }

    protected MainActivity startMain() {
        // The default intent carries no extras.
        return startMain(new Intent(app, MainActivity.class));
    }

    /** A page's link handed to the WebView client, as the page would follow it. */
    protected boolean link(String url) {
        // Returns the client's answer, where true means the screen handled the link itself and the
        // WebView loads nothing for it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** A window.open from the page, answered by the screen with its popup WebView. */
    protected WebView openWindow() {
        // The screen's chrome client is expected to place its popup WebView in this transport, so
        // the return is null if it never does.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // isDialog false and isUserGesture true, as for a script's window.open after a tap.
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message);
        return transport.getWebView();
    }

    protected String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    protected ShadowActivity.IntentForResult started(Activity from) {
        // Takes the entry off the shadow's queue, so each call yields the next start, or null when
        // none is left.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** The next start from the screen as "requestCode screen-or-action data type extras", checked to hold each part. */
    protected void assertNextStart(Activity from, String... parts) {
        ShadowActivity.IntentForResult started = started(from);
        Intent intent = started.intent;
        // Short class names lose everything up to their last dot, so an explicit start with
        // request code 5 reads "5 PushBoxActivity Bundle[...]", while an implicit one reads its
        // action, data string, any type and then "null" when it has no extras.
        String seen = started.requestCode + " " + (intent.getComponent() != null
                ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "")
                : intent.getAction() + " " + intent.getDataString() + (intent.getType() == null ? "" : " " + intent.getType()))
                + " " + intent.getExtras();
        // Each part only needs to appear somewhere in the text, in any order, and the failure
        // message shows the whole text.
        for (String part : parts) {
            assertTrue(seen, seen.contains(part));
        }
    }

    protected static void assertStarted(ShadowActivity.IntentForResult started, Class<?> screen, int requestCode) {
        // Compares the full class name, unlike the substring match above.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    protected static MaterialDialog dialog() {
        // Null when no dialog was shown; a cast failure if the latest dialog is of another kind.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void click(MaterialDialog dialog, DialogAction which) {
        // Performs a real click, so the dialog's button callbacks run as on a user tap.
        dialog.getActionButton(which).performClick();
    }
}
