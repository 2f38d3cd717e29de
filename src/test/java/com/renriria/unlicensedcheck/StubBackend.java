package com.renriria.unlicensedcheck;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/**
 * Runs the backend stand-in for one test and points Constant.getServiceUrl() at it; waits for the
 * app's answers, which come on other threads and are handed to the main looper.
 */
public class StubBackend extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws IOException {
        server = StubServer.start(0);
        System.setProperty("unlicensedcheck.serviceUrl", "http://127.0.0.1:" + server.port() + "/");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("unlicensedcheck.serviceUrl");
    }

    // Idles the main looper until the answer is there (not null).
    public static <T> T await(Supplier<T> answer) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = answer.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no answer in time");
    }

    public static void awaitTrue(BooleanSupplier done) {
        await(() -> done.getAsBoolean() ? Boolean.TRUE : null);
    }
}
