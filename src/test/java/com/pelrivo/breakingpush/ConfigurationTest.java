/*
 * Checks configuration changes on a library that believes it is registered. Each change goes to
 * the console as an /api/update form and to the listener registered in setUp, which collects every
 * map into changes. Two ok answers are queued up front, one for each update the first test causes.
 * The default time zone is saved and restored in tearDown, so a changed zone does not leak into
 * later tests.
 */
package com.pelrivo.breakingpush;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import de.pelrivo.radiob.AppDriver;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push configuration (set and get through the bridge are AppPushJobsTest's): the configuration listeners get each
 * change, a removed value reaches the console empty, and a time zone change is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private Application app;
    private MockWebServer console;
    private final List<Map<String, String>> changes = new ArrayList<>();
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        console = PushTestSupport.startConsole();
        console.enqueue(PushTestSupport.answer("{\"error\":0}"));
        console.enqueue(PushTestSupport.answer("{\"error\":0}"));
        AppDriver.startProviders();
        PushTestSupport.setRegistered(app);
        BreakingPush.getInstance().registerConfigurationChangeListener(changes::add);
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(timeZone);
        console.shutdown();
        PushTestSupport.resetSingletons();
    }

    /**
     * Waits up to 5 s for the next request; a null result would fail on getPath.
     */
    private Map<String, String> update() throws InterruptedException {
        RecordedRequest request = console.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/update", request.getPath());
        return PushTestSupport.form(request);
    }

    @Test
    public void removedValueReachesTheConsoleEmptyAndTheListenersWithout() throws Exception {
        BreakingPush.getInstance().addConfiguration("region", "berlin");
        update();
        // The first update() consumed the region=berlin request, so the next one read is the
        // request for the removal.
        BreakingPush.getInstance().removeConfiguration("region");

        assertNull(BreakingPush.getInstance().getConfiguration("region"));
        // The console receives region as an empty field, while the getter and the listener's
        // second map lack the key entirely.
        assertEquals("", update().get("region"));
        assertEquals("berlin", changes.get(0).get("region"));
        // Listener maps carry the whole configuration, pk included, not only the key that changed.
        assertEquals("token-0", changes.get(0).get("pk"));
        assertNull(changes.get(1).get("region"));
    }

    @Test
    public void timeZoneChangeIsSentToTheConsole() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // The broadcast is handled on the main looper, so idle() must run before the update can be
        // read.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Europe/Berlin", update().get("tz"));
        assertEquals("Europe/Berlin", changes.get(0).get("tz"));
    }
}
