package com.zallaza.oasis.server;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zallaza.oasis.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way its host does, against the shop's server replacement (ShopServer):
 * Robolectric (through AppTestRunner) creates MyApplication from the manifest, the launcher activity is started, started
 * activities are followed until the first screen has settled, and that screen is printed and
 * written to target/screenshot.png. Not named *Test, so normal test runs skip it; start it with
 * mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static final long QUIET_MS = 2000;
    private static final long LIMIT_MS = 60000;

    @Test
    public void run() throws Exception {
        ShopServer server = ShopServer.start();
        try {
            server.pointAppAt();
            Application app = RuntimeEnvironment.getApplication();

            // requests queued but not finished yet (finish is delivered on the main looper)
            final AtomicInteger inFlight = new AtomicInteger();
            MyApplication.get_sharedReqQueue().addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
            });

            Activity screen = launch(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            long start = System.currentTimeMillis();
            long quietSince = start;
            while (System.currentTimeMillis() - quietSince < QUIET_MS && System.currentTimeMillis() - start < LIMIT_MS) {
                Thread.sleep(50);
                // the app's clock runs with real time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    Activity started = launch(app, next);
                    screen = started == null ? screen : started;
                } else if (ShadowDialog.getLatestDialog() != dialog) {
                    dialog = ShadowDialog.getLatestDialog();
                } else if (inFlight.get() <= 0) {
                    continue;
                }
                quietSince = System.currentTimeMillis();
            }

            System.out.println("Screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
            View root = screen.getWindow().getDecorView();
            print(root, "  ");
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + dialog.getClass().getName());
                print(dialog.getWindow().getDecorView(), "  ");
            }
            screenshot(root, dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null);
        } finally {
            server.stop();
        }
    }

    // Builds an activity of this app from a started intent, as the system would; null for others.
    private static Activity launch(Application app, Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            System.out.println("Started outside the app: " + intent);
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // off-screen views (e.g. a ViewPager's neighbouring page) are not seen
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            System.out.println(indent + "WebView URL: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    // Draws the window, and a shown dialog's window centred over it with the usual dim.
    private static void screenshot(View root, View dialog) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File file = new File("target/screenshot.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }
}
