/*
 * Checks the push state path. sendPushState queues a KonsolePushStateWorker job when the device is
 * registered. runWorker then runs that job synchronously with a chosen run attempt, so its console
 * request and its success, retry or failure result can be checked. The console is a MockWebServer
 * at the configured address, and the singletons are cleared after each test.
 */
package com.pelrivo.breakingpush;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.console.PushState;
import com.pelrivo.breakingpush.workers.KonsolePushStateWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import de.pelrivo.radiob.AppDriver;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A push state report is queued and the push state worker sends its form fields.
 */
@RunWith(RobolectricTestRunner.class)
public class PushStateWorkerTest {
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

    private Data queuedState() throws Exception {
        // Exactly one queued job is required, so callers must call setRegistered first or the size
        // check fails.
        ConsoleManager.getInstance().sendPushState("p9", PushState.RECV.name(), null);
        List<Data> queued = PushTestSupport.queuedInputs(app, "KonsolePushStateWorker");
        assertEquals(1, queued.size());
        return queued.get(0);
    }

    @Test
    public void workerSendsThePushState() throws Exception {
        PushTestSupport.setRegistered(app);
        console.enqueue(PushTestSupport.answer("{\"error\":0}"));

        // A run attempt of 0 is a first run, and the ok answer queued above makes it succeed.
        assertEquals(ListenableWorker.Result.success(),
                PushTestSupport.runWorker(app, KonsolePushStateWorker.class, queuedState(), 0));
        RecordedRequest request = console.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/pushState", request.getPath());
        Map<String, String> fields = PushTestSupport.form(request);
        assertEquals("p9", fields.get("pid"));
        assertEquals("RECV", fields.get("state"));
        assertEquals(PushTestSupport.APP_SECRET, fields.get("as"));
        assertEquals(PushTestSupport.deviceKey(), fields.get("dk"));
        // ts is in seconds and must be within a minute of the current time.
        assertTrue(Math.abs(Long.parseLong(fields.get("ts")) - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void failedReportIsRetriedUpToItsLimit() throws Exception {
        PushTestSupport.setRegistered(app);
        Data input = queuedState();
        // There are two failure answers, one for each run below; both runs use the same input with
        // different attempt numbers.
        console.enqueue(PushTestSupport.answer("{\"error\":-1}"));
        console.enqueue(PushTestSupport.answer("{\"error\":-1}"));

        // With the console failing, attempt 12 still asks for a retry and attempt 13 gives up with
        // failure, so the limit lies between them.
        assertEquals(ListenableWorker.Result.retry(), PushTestSupport.runWorker(app, KonsolePushStateWorker.class, input, 12));
        assertEquals(ListenableWorker.Result.failure(), PushTestSupport.runWorker(app, KonsolePushStateWorker.class, input, 13));
    }

    @Test
    public void nothingIsQueuedBeforeRegistration() throws Exception {
        ConsoleManager.getInstance().sendPushState("p9", PushState.RECV.name(), null);

        assertTrue(PushTestSupport.queuedInputs(app, "KonsolePushStateWorker").isEmpty());
    }
}
