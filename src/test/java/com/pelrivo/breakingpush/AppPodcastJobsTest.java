/*
 * Drives the launched app's web bridge with podcast.subscribe and podcast.unsubscribe, then acts
 * as WorkManager: each command must queue exactly one worker under that worker's tag, and running
 * it must post a form to the console's matching path. The console is a MockWebServer that
 * launchRegistered has preloaded with ok answers. tearDown closes the app, stops the server and
 * clears the singletons so the next test starts as a new process would.
 */
package com.pelrivo.breakingpush;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import de.pelrivo.radiob.AppDriver;
import de.pelrivo.webapp.library.workers.podcast.SubscribingPodcastWorker;
import de.pelrivo.webapp.library.workers.podcast.UnsubscribingPodcastWorker;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** podcast.subscribe / unsubscribe queue a worker that posts to the console. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class AppPodcastJobsTest {

    private AppDriver app;
    private MockWebServer console;

    @After
    public void tearDown() throws Exception {
        // The launch can throw before app is assigned, so the app is closed only if it was
        // started.
        if (app != null) {
            app.close();
        }
        console.shutdown();
        PushTestSupport.resetSingletons();
    }

    @Test
    public void subscribeAndUnsubscribeReachTheConsole() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        console = PushTestSupport.startConsole();
        app = PushTestSupport.launchRegistered(console);

        assertEquals("{}", app.bridge("podcast.subscribe", "{\"podcast\":\"pod-42\"}"));
        Map<String, String> sent = run(context, SubscribingPodcastWorker.class, SubscribingPodcastWorker.TAG, "/api/subscribePodcast");
        assertEquals("pod-42", sent.get("podcastId"));
        // dk must equal the device key held in the push configuration, and pk the token that
        // setRegistered stored.
        assertEquals(BreakingPush.getInstance().getConfiguration("dk"), sent.get("dk"));
        assertEquals("token-0", sent.get("pk"));

        assertEquals("{}", app.bridge("podcast.unsubscribe", "{\"podcast\":\"pod-42\"}"));
        assertEquals("pod-42", run(context, UnsubscribingPodcastWorker.class, UnsubscribingPodcastWorker.TAG,
                "/api/unsubscribePodcast").get("podcastId"));
    }

    /** Runs the work queued under the tag as WorkManager would; returns the form the console got on the path. */
    private Map<String, String> run(Application context, Class<? extends ListenableWorker> worker, String tag, String path)
            throws Exception {
        // Exactly one queued entry is required, so a second job left under the same tag would fail
        // the test here.
        List<Data> queued = PushTestSupport.queuedInputs(context, tag);
        assertEquals(1, queued.size());
        assertEquals(ListenableWorker.Result.success(), PushTestSupport.runWorker(context, worker, queued.get(0), 0));
        // Requests are read in arrival order until one matches the path; others the app sent on
        // the way are consumed and skipped. If no new request arrives within 5 s, the loop ends
        // and the AssertionError below is thrown.
        for (RecordedRequest request; (request = console.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().equals(path)) {
                return PushTestSupport.form(request);
            }
        }
        throw new AssertionError("nothing reached " + path);
    }
}
