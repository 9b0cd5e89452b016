/*
 * Checks that push registration reaches a local MockWebServer standing in for the console, with
 * the FCM token answered by ShadowFirebaseMessaging. setUp starts the server before the app's
 * providers. tearDown shuts the server down and resets PushTestSupport's singletons, so
 * BreakingPush and ConsoleManager state does not carry into the next test. One test registers on
 * activity start. The other fails the first registration and then checks which token the retry
 * sends.
 */
package com.pelrivo.breakingpush;

import android.os.Looper;

import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.service.KonsoleFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import de.pelrivo.radiob.AppDriver;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push token is stored under pk, the device registers with the console, the user code
 * it returns is stored, and a failed registration is retried.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
public class RegistrationTest {
    /**
     * Each test gets a new server from setUp, and tearDown shuts it down.
     */
    private MockWebServer console;

    @Before
    public void setUp() throws Exception {
        console = PushTestSupport.startConsole();
        AppDriver.startProviders();
    }

    @After
    public void tearDown() throws Exception {
        console.shutdown();
        PushTestSupport.resetSingletons();
    }

    @Test
    public void activityStartRegistersTheTokenAndStoresTheUserCode() throws Exception {
        // MockWebServer hands out enqueued answers in order, so this answer goes to the first
        // request. Error 0 with usercode u7 is the reply whose user code must end up under "uc".
        console.enqueue(PushTestSupport.answer("{\"error\":0,\"usercode\":\"u7\"}"));
        BreakingPush.getInstance().onMainActivityStart();
        // Runs the work that onMainActivityStart posted to the main looper. takeRequest then waits
        // up to 5 s and returns null if nothing arrived, so a missing request fails at getPath.
        shadowOf(Looper.getMainLooper()).idle();

        RecordedRequest register = console.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/register", register.getPath());
        Map<String, String> fields = PushTestSupport.form(register);
        assertEquals(ShadowFirebaseMessaging.TOKEN, fields.get("pk"));
        assertEquals(PushTestSupport.APP_SECRET, fields.get("as"));
        assertEquals(PushTestSupport.deviceKey(), fields.get("dk"));
        // "pk" is checked at once, but "uc" is awaited, because it is set only after the console's
        // answer has been handled.
        assertEquals(ShadowFirebaseMessaging.TOKEN, BreakingPush.getInstance().getConfiguration("pk"));
        PushTestSupport.await(() -> "u7".equals(BreakingPush.getInstance().getConfiguration("uc")));
        assertTrue(ConsoleManager.getInstance().isRegistered());
    }

    @Test
    public void failedRegistrationIsRetriedWithAFreshToken() throws Exception {
        // Order matters: the -1 answer makes the first registration fail, and only the second
        // request gets the success answer.
        console.enqueue(PushTestSupport.answer("{\"error\":-1,\"errDescr\":\"busy\"}"));
        console.enqueue(PushTestSupport.answer("{\"error\":0,\"usercode\":\"u8\"}"));
        // The first request must carry the token passed to onNewToken, not the shadow's TOKEN.
        Robolectric.setupService(KonsoleFirebaseMessagingService.class).onNewToken("refreshed-token");

        assertEquals("refreshed-token", PushTestSupport.form(console.takeRequest(5, TimeUnit.SECONDS)).get("pk"));
        // the first retry waits 3 s, then asks FCM for the token again
        PushTestSupport.await(() -> {
            // Each round moves the main looper's fake clock 3 s ahead, which runs the delayed
            // retry; the rounds repeat until the server has counted the second request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return console.getRequestCount() == 2;
        });
        // The retry sends the shadow's TOKEN rather than "refreshed-token", which shows it fetched
        // the token again instead of reusing the one it failed with.
        assertEquals(ShadowFirebaseMessaging.TOKEN, PushTestSupport.form(console.takeRequest(5, TimeUnit.SECONDS)).get("pk"));
        PushTestSupport.await(() -> "u8".equals(BreakingPush.getInstance().getConfiguration("uc")));
    }
}
