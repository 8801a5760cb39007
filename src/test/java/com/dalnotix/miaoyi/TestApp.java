package com.dalnotix.miaoyi;

import android.os.Looper;

import java.net.URI;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the server stand-in, started once for the test JVM on the address that the app's
 * server settings name (pom.xml, stub.server), and a wait that runs the main looper while the app's requests are
 * answered on other threads.
 */
public final class TestApp {
    private static ApiServer server;

    private TestApp() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = new ApiServer();
                server.start(URI.create(System.getProperty("miaoyi.server")).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
