package com.pelrivo.breakingpush;

import android.app.Application;
import android.os.Looper;

import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.service.KonsoleFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the push token is stored under pk, the device registers with the console, the user code
 * it returns is stored, and a failed registration is retried.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationTest {
    private Application app;
    private MockWebServer console;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        console = PushTestSupport.startConsole();
        PushTestSupport.startApp(app, FakeFcmTokenHelper.class);
        FakeFcmTokenHelper.calls = 0;
    }

    @After
    public void tearDown() throws Exception {
        console.shutdown();
    }

    @Test
    public void activityStartRegistersTheTokenAndStoresTheUserCode() throws Exception {
        console.enqueue(PushTestSupport.answer("{\"error\":0,\"usercode\":\"u7\"}"));
        BreakingPush.getInstance().onMainActivityStart();

        RecordedRequest register = console.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/register", register.getPath());
        Map<String, String> fields = PushTestSupport.form(register);
        assertEquals("fcm-token-1", fields.get("pk"));
        assertEquals(PushTestSupport.APP_SECRET, fields.get("as"));
        assertEquals(PushTestSupport.DEVICE_KEY, fields.get("dk"));
        assertEquals("fcm-token-1", BreakingPush.getInstance().getConfiguration("pk"));
        PushTestSupport.await(() -> "u7".equals(BreakingPush.getInstance().getConfiguration("uc")));
        assertEquals(true, ConsoleManager.getInstance().isRegistered());
    }

    @Test
    public void failedRegistrationIsRetriedWithAFreshToken() throws Exception {
        console.enqueue(PushTestSupport.answer("{\"error\":-1,\"errDescr\":\"busy\"}"));
        console.enqueue(PushTestSupport.answer("{\"error\":0,\"usercode\":\"u8\"}"));
        Robolectric.setupService(KonsoleFirebaseMessagingService.class).onNewToken("refreshed-token");

        assertEquals("refreshed-token", PushTestSupport.form(console.takeRequest(5, TimeUnit.SECONDS)).get("pk"));
        // the first retry waits 3 s, then asks the token helper again
        PushTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return FakeFcmTokenHelper.calls == 1;
        });
        assertEquals("fcm-token-1", PushTestSupport.form(console.takeRequest(5, TimeUnit.SECONDS)).get("pk"));
        PushTestSupport.await(() -> "u8".equals(BreakingPush.getInstance().getConfiguration("uc")));
    }
}
