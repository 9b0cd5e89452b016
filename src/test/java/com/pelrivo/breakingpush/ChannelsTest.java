/*
 * Checks how channel changes reach the console without the launched app. startProviders brings up
 * the push library, setRegistered fakes an earlier registration, and the main looper is advanced
 * by hand to fire the delayed channel update. Each test queues the console's answers in the order
 * its requests are expected, then reads the recorded requests back. ShadowFirebaseMessaging stands
 * in for FCM, and tearDown clears the singletons so the next test starts as a new process would.
 */
package com.pelrivo.breakingpush;

import android.app.Application;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import com.pelrivo.breakingpush.utils.PreferencesHelper;
import com.pelrivo.breakingpush.workers.KonsoleChannelUpdateWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import de.pelrivo.radiob.AppDriver;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Channels (the bridge's subscribe / unsubscribe are AppPushJobsTest's): changes close together go to
 * the console as one channel update, a failed one goes to the channel update worker, and the channels
 * chosen before registration are sent once registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
public class ChannelsTest {
    private Application app;
    private MockWebServer console;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        console = PushTestSupport.startConsole();
        AppDriver.startProviders();
    }

    @After
    public void tearDown() throws Exception {
        console.shutdown();
        PushTestSupport.resetSingletons();
    }

    /**
     * Besides the channel list in chn, every channel update must carry the app secret and the
     * device key.
     */
    private static void assertChannelUpdate(RecordedRequest request, String channels) {
        assertEquals("/api/update", request.getPath());
        Map<String, String> fields = PushTestSupport.form(request);
        assertEquals(channels, fields.get("chn"));
        assertEquals(PushTestSupport.APP_SECRET, fields.get("as"));
        assertEquals(PushTestSupport.deviceKey(), fields.get("dk"));
    }

    @Test
    public void changesWithinTheDelayAreSentAsOneChannelUpdate() throws Exception {
        PushTestSupport.setRegistered(app);
        // Only one answer is queued, because the two calls below must collapse into a single
        // request.
        console.enqueue(PushTestSupport.answer("{\"error\":0}"));
        // Subscribing A and B and then unsubscribing A within the delay leaves DEF,B. DEF is
        // present from the library's first start.
        BreakingPush.getInstance().subscribeToPushChannels(new String[]{"A", "B"});
        BreakingPush.getInstance().unSubscribe("A");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertChannelUpdate(console.takeRequest(5, TimeUnit.SECONDS), "DEF,B");
        // getRequestCount counts every request received, so 1 proves that no second update
        // followed.
        assertEquals(1, console.getRequestCount());
    }

    @Test
    public void failedChannelUpdateIsHandedToTheWorker() throws Exception {
        PushTestSupport.setRegistered(app);
        // error -1 makes the update fail. The library then queues it as work and stores an id
        // under work_id, which await polls while idling the main looper.
        console.enqueue(PushTestSupport.answer("{\"error\":-1,\"errDescr\":\"busy\"}"));
        BreakingPush.getInstance().subscribe("A");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        console.takeRequest(5, TimeUnit.SECONDS);
        PushTestSupport.await(() -> PreferencesHelper.with(app).getString("work_id") != null);

        List<Data> queued = PushTestSupport.queuedInputs(app, "KonsoleChannelUpdateWorker");
        assertEquals(1, queued.size());
        console.enqueue(PushTestSupport.answer("{\"error\":0}"));
        // The worker's run gets the ok answer queued just before it and resends the channel list,
        // now DEF,A.
        assertEquals(ListenableWorker.Result.success(),
                PushTestSupport.runWorker(app, KonsoleChannelUpdateWorker.class, queued.get(0), 0));
        assertChannelUpdate(console.takeRequest(5, TimeUnit.SECONDS), "DEF,A");
    }

    @Test
    public void channelsChosenBeforeRegistrationAreSentOnceRegistered() throws Exception {
        // the app subscribed DEF at its first start, before any registration
        console.enqueue(PushTestSupport.answer("{\"error\":0,\"usercode\":\"u1\"}"));
        // These two answers are used in order: the first answers the registration with a usercode,
        // the second the channel update that follows it.
        console.enqueue(PushTestSupport.answer("{\"error\":0}"));
        // setRegistered is not called here, so onMainActivityStart registers with the console
        // first.
        BreakingPush.getInstance().onMainActivityStart();

        // Each poll advances the looper 3 s, so the channel update's delay can pass once the
        // registration has been answered.
        PushTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return console.getRequestCount() == 2;
        });
        assertEquals("/api/register", console.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertChannelUpdate(console.takeRequest(5, TimeUnit.SECONDS), "DEF");
    }
}
