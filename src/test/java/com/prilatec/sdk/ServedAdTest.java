/*
 * Shared base for the library's Robolectric tests. Before each test, serve makes sure a
 * ServingServer is running and hands its URL to JsonRequester. Tests then start ad loads, poll
 * with waitFor and compare the logged network callbacks from networkEvents.
 */
package com.prilatec.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

/**
 * Base of the library's tests: points JsonRequester at the serving stand-in and waits for the
 * background fetches and posted callbacks.
 */
public abstract class ServedAdTest {
    /**
     * Static, so one server serves every test in a class. serve creates it lazily, and stopServer
     * nulls it so the next class starts a fresh one.
     */
    protected static ServingServer server;

    @Before
    public void serve() throws Exception {
        if (server == null) server = new ServingServer();
        // Set again before every test, because a test may point JsonRequester elsewhere, as the
        // unreachable-URL case does.
        JsonRequester.setServingUrl(server.url());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** Runs the main looper until done holds (at most about 10 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idle plus a 10 ms sleep. On timeout it returns quietly, so the
        // caller's assertion reports the failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs whatever was posted by the work that made done true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The networks' callback lines the library logged, without the list and impression lines. */
    public static List<String> networkEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADOP Compass 2.0.0")) {
            // Runs of whitespace collapse to one space, so multi-line messages compare as
            // single-line strings.
            if (!item.msg.startsWith("none : ") && !item.msg.contains("Imp call")) events.add(item.msg.replaceAll("\\s+", " "));
        }
        return events;
    }
}
