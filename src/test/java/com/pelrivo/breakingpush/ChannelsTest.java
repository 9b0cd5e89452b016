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

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: channel subscribe / unsubscribe / list, sent to the console as one channel update, with
 * the channel update worker as fallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelsTest {
    private Application app;
    private MockWebServer console;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        console = PushTestSupport.startConsole();
        PushTestSupport.startApp(app, FakeFcmTokenHelper.class);
    }

    @After
    public void tearDown() throws Exception {
        console.shutdown();
    }

    private static void assertChannelUpdate(RecordedRequest request, String channels) {
        assertEquals("/api/update", request.getPath());
        Map<String, String> fields = PushTestSupport.form(request);
        assertEquals(channels, fields.get("chn"));
        assertEquals(PushTestSupport.APP_SECRET, fields.get("as"));
        assertEquals(PushTestSupport.DEVICE_KEY, fields.get("dk"));
    }

    @Test
    public void subscribeAndUnsubscribeAreSentAsOneChannelUpdate() throws Exception {
        PushTestSupport.setRegistered(app);
        console.enqueue(PushTestSupport.answer("{\"error\":0}"));
        BreakingPush.getInstance().subscribe("DEF");
        BreakingPush.getInstance().subscribeToPushChannels(new String[]{"A", "B"});
        BreakingPush.getInstance().unSubscribe("A");

        assertEquals(List.of("DEF", "B"), BreakingPush.getInstance().getSubscribedChannels());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertChannelUpdate(console.takeRequest(5, TimeUnit.SECONDS), "DEF,B");
        assertEquals(1, console.getRequestCount());
    }

    @Test
    public void failedChannelUpdateIsHandedToTheWorker() throws Exception {
        PushTestSupport.setRegistered(app);
        console.enqueue(PushTestSupport.answer("{\"error\":-1,\"errDescr\":\"busy\"}"));
        BreakingPush.getInstance().subscribe("DEF");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        console.takeRequest(5, TimeUnit.SECONDS);
        PushTestSupport.await(() -> PreferencesHelper.with(app).getString("work_id") != null);

        List<Data> queued = PushTestSupport.queuedInputs(app, "KonsoleChannelUpdateWorker");
        assertEquals(1, queued.size());
        console.enqueue(PushTestSupport.answer("{\"error\":0}"));
        assertEquals(ListenableWorker.Result.success(),
                PushTestSupport.runWorker(app, KonsoleChannelUpdateWorker.class, queued.get(0), 0));
        assertChannelUpdate(console.takeRequest(5, TimeUnit.SECONDS), "DEF");
    }

    @Test
    public void channelsChosenBeforeRegistrationAreSentOnceRegistered() throws Exception {
        BreakingPush.getInstance().subscribe("DEF");
        console.enqueue(PushTestSupport.answer("{\"error\":0,\"usercode\":\"u1\"}"));
        console.enqueue(PushTestSupport.answer("{\"error\":0}"));
        BreakingPush.getInstance().onMainActivityStart();

        assertEquals("/api/register", console.takeRequest(5, TimeUnit.SECONDS).getPath());
        PushTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return console.getRequestCount() == 2;
        });
        assertChannelUpdate(console.takeRequest(5, TimeUnit.SECONDS), "DEF");
    }
}
