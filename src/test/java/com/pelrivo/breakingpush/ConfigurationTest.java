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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: configuration set / get / remove reaches the console and the configuration listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationTest {
    private Application app;
    private MockWebServer console;
    private final List<Map<String, String>> changes = new ArrayList<>();
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        console = PushTestSupport.startConsole();
        PushTestSupport.startApp(app, null);
        PushTestSupport.setRegistered(app);
        BreakingPush.getInstance().registerConfigurationChangeListener(changes::add);
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(timeZone);
        console.shutdown();
    }

    private Map<String, String> update() throws InterruptedException {
        RecordedRequest request = console.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/update", request.getPath());
        Map<String, String> fields = PushTestSupport.form(request);
        assertEquals(PushTestSupport.APP_SECRET, fields.get("as"));
        assertEquals(PushTestSupport.DEVICE_KEY, fields.get("dk"));
        return fields;
    }

    @Test
    public void setGetAndRemoveReachTheConsoleAndTheListeners() throws Exception {
        console.enqueue(PushTestSupport.answer("{\"error\":0}"));
        console.enqueue(PushTestSupport.answer("{\"error\":0}"));

        BreakingPush.getInstance().addConfiguration("region", "berlin");
        assertEquals("berlin", BreakingPush.getInstance().getConfiguration("region"));
        assertEquals("berlin", update().get("region"));
        assertEquals("berlin", changes.get(0).get("region"));
        assertEquals("token-0", changes.get(0).get("pk"));

        BreakingPush.getInstance().removeConfiguration("region");
        assertNull(BreakingPush.getInstance().getConfiguration("region"));
        assertEquals("", update().get("region"));
        assertNull(changes.get(1).get("region"));
    }

    @Test
    public void timeZoneChangeIsSentToTheConsole() throws Exception {
        console.enqueue(PushTestSupport.answer("{\"error\":0}"));
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Europe/Berlin", update().get("tz"));
        assertEquals("Europe/Berlin", changes.get(0).get("tz"));
    }
}
