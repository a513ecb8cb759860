package com.zallaza.oasis;

import android.app.Application;
import android.os.Looper;

import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.database.PushBoxDB;
import com.zallaza.oasis.database.PushBoxManager;
import com.zallaza.oasis.server.AppTestRunner;
import com.zallaza.oasis.server.ShopServer;
import com.zallaza.oasis.utils.DeepLinkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started from its manifest, with its settings pointed at the shop-server replacement
 * on this machine.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    protected ShopServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start();
        server.pointAppAt();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Tests share the class loader: the next test's application starts without this one's singletons, as a new process would. */
    @After
    public void forgetSingletons() {
        OasisPreferenceManager.instance = null;
        PushBoxManager.instance = null;
        PushBoxDB.instance = null;
        PushBoxDB.database = null;
        DeepLinkManager.deepLinkManager = null;
        MyApplication._token = null;
    }

    /** Runs the main looper while Volley's threads and the server answer, until the condition holds. */
    protected void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
