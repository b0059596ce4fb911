package com.peltalix.duoraorder_version1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

import server.ShopServer;

/**
 * Base of the tests that run screens against the stand-in server: starts it on a free port, points
 * every request at it through api.host, and waits for answers by idling the main looper.
 */
public abstract class WithServer {
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("api.host", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        System.clearProperty("api.host");
        server.stop();
    }

    /** Idles the main looper until the condition holds (Volley answers on its own threads). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
