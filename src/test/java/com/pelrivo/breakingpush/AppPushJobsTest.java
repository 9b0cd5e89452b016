/*
 * Exercises push commands end to end through the launched app. The bridge's subscribe,
 * hassubscribed, unsubscribe, setconfig and getconfig calls must each lead to the expected console
 * update. A push handed to the messaging service must reach the page as an unopened notification,
 * and a tap on it, or any other VIEW intent, must reach the page through the running activity. The
 * page's side is read from AppDriver.JS_CALLS, the console's from the MockWebServer's recorded
 * requests, and WorkManager's from the queued work inputs.
 */
package com.pelrivo.breakingpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pelrivo.breakingpush.service.KonsoleFirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import de.pelrivo.radiob.AppDriver;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** push.* through the launched app to the console; pushes and their deep links reach the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class AppPushJobsTest {

    private AppDriver app;
    private MockWebServer console;

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.close();
        }
        console.shutdown();
        PushTestSupport.resetSingletons();
    }

    @Test
    public void pushCommandsReachTheConsoleAndPushesReachThePage() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        console = PushTestSupport.startConsole();
        app = PushTestSupport.launchRegistered(console);

        assertEquals("{}", app.bridge("push.subscribe", "{\"channel\":\"news\"}"));
        // hassubscribed answers before the main looper is advanced, so the subscription is visible
        // locally before any update is sent.
        assertEquals("{\"result\":1}", app.bridge("push.hassubscribed", "{\"channel\":\"news\"}"));
        // Channel updates go out after a delay on the main looper. Idling 3 s of fake time sends
        // this one, which carries DEF, subscribed at first start, plus news.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("DEF,news", update().get("chn"));
        assertEquals("{}", app.bridge("push.unsubscribe", "{\"channel\":\"news\"}"));
        assertEquals("{\"result\":0}", app.bridge("push.hassubscribed", "{\"channel\":\"news\"}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("DEF", update().get("chn"));
        assertEquals("{}", app.bridge("push.setconfig", "{\"k\":\"zip\",\"v\":\"14057\"}"));
        // No looper idling is needed for setconfig: its update reaches the console while update()
        // waits up to 5 s.
        assertEquals("14057", update().get("zip"));
        assertEquals("{\"zip\":\"14057\"}", app.bridge("push.getconfig", "{\"k\":\"zip\"}"));

        // a push arrives while the app runs
        AppDriver.JS_CALLS.clear();
        // JS_CALLS was cleared just before, so only calls caused by this push are matched. The
        // service is a fresh instance set up by Robolectric, not taken from the running app.
        KonsoleFirebaseMessagingService service = Robolectric.setupService(KonsoleFirebaseMessagingService.class);
        PushTestSupport.receivePush(service, Map.of("typ", "text", "ref", "r1", "id", "p1", "title", "Eilmeldung",
                "message", "Text", "deep", "radiob://news/1", "payload", "{\"article\":\"a1\"}"));
        // opened:false marks a push that arrived but was not tapped; the tap below must produce
        // opened:true.
        assertTrue(AppDriver.JS_CALLS.toString(), AppDriver.JS_CALLS.stream().anyMatch(c ->
                c.startsWith("javascript:AppEventBridge.pushNotification(") && c.contains("\"opened\":false")));

        // the user taps it: Android hands the notification's intent to the running activity
        AppDriver.JS_CALLS.clear();
        Notification shown = null;
        // Group summaries are skipped, so shown ends as the one push received above.
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) shown = n;
        }
        // getSavedIntent reads the intent inside the content PendingIntent without sending it, so
        // the test can deliver it to the running activity itself.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("radiob://news/1"), tap.getData());
        // The activity is paused around newIntent, as Android does when it hands a new intent to a
        // running activity; AppDriver.idle then lets the resulting page calls run.
        app.controller.pause();
        app.controller.newIntent(tap);
        app.controller.resume();
        AppDriver.idle();
        assertTrue(AppDriver.JS_CALLS.toString(), AppDriver.JS_CALLS.stream().anyMatch(c ->
                c.startsWith("javascript:AppEventBridge.pushNotification(") && c.contains("\"opened\":true")));
        // The tap also queues an OPEN state for push p1; here it is only checked as queued, not
        // run.
        assertTrue(PushTestSupport.queuedInputs(context, "KonsolePushStateWorker").stream().anyMatch(d ->
                "p1".equals(d.getString("pid")) && "OPEN".equals(d.getString("state"))));

        // any other deep link that opens the app goes to the page as it is
        AppDriver.JS_CALLS.clear();
        app.controller.pause();
        // setClass points the VIEW intent at the app's own activity, so it is delivered there
        // whatever its data is.
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/sendung/7"))
                .setClass(context, app.activity.getClass()));
        app.controller.resume();
        AppDriver.idle();
        // The deep link appears with escaped slashes because it is passed inside a JSON argument.
        assertTrue(AppDriver.JS_CALLS.toString(), AppDriver.JS_CALLS.contains(
                "javascript:AppEventBridge.deeplinkReceived({\"deeplink\":\"https:\\/\\/example.org\\/sendung\\/7\"})"));
    }

    /** The next update the console got (push states the app reports on the way are skipped). */
    private Map<String, String> update() throws Exception {
        // Requests to other paths are consumed and lost, so a later call cannot see them. A 5 s
        // wait with nothing new ends the loop with the AssertionError below.
        for (RecordedRequest request; (request = console.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().endsWith("/api/update")) {
                return PushTestSupport.form(request);
            }
        }
        throw new AssertionError("no update reached the console");
    }
}
