/*
 * Launches the app and has the page play two URLs with remember timeouts of 1 s and 3600 s, so the
 * app stores a player state for each. It then stops the activity so the sync work is enqueued, and
 * adds new documents to the server's data and image databases. Finally it builds and runs the
 * enqueued worker directly, off the main thread. The checks are that the new documents reached
 * both local stores, the expired state is gone and the fresh one remains. cleanUp deletes the
 * server documents and tears down the activity and player service.
 */
package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import de.pelrivo.webapp.library.datasources.LocalDocumentStore;
import de.pelrivo.webapp.library.datasources.SyncDocumentStore;
import de.pelrivo.webapp.library.utils.Constants;
import de.pelrivo.webapp.library.utils.Utils;
import kotlin.coroutines.EmptyCoroutineContext;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * With the app in the background, the periodic DatabaseSyncWorker that MainActivity.onStop
 * schedules (manifest flag BACKGROUND_SYNC_ENABLED) pulls both stores from the local server and prunes
 * expired player states.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class BackgroundSyncTest {

    /**
     * One client serves the document setup, the reads and the deletes.
     */
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Holds the URL of every document put on the server; cleanUp deletes each one.
     */
    private final List<String> serverDocs = new ArrayList<>();
    private AppDriver app;
    /**
     * Set once the activity is paused and stopped. cleanUp then only destroys it instead of
     * calling app.close, which would pause and stop it again.
     */
    private boolean inBackground;

    @After
    public void cleanUp() throws Exception {
        for (String doc : serverDocs) {
            // The delete must name the document's current revision, so it is read from _rev first.
            JSONObject current = new JSONObject(call(new Request.Builder().url(doc).build()));
            call(new Request.Builder().url(doc + "?rev=" + current.getString("_rev")).delete().build());
        }
        if (inBackground) {
            app.controller.destroy();
            // Unlike app.close, this leaves AppDriver.playerService set after destroying it.
            AppDriver.playerService.destroy();
        } else {
            app.close();
        }
    }

    @Test
    public void backgroundWorkerPullsBothStoresAndPrunesExpiredPlayerStates() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));
        app.pageFinished();
        File storeDir = Utils.getCloudantStoreFile(context);
        LocalDocumentStore local = new LocalDocumentStore(Constants.LOCAL_DATA_STORE_NAME, storeDir);
        // the page plays two items whose position the app remembers, one for a second, one for an hour
        String expired = remember(local, "?a", 1);
        String fresh = remember(local, "?b", 3600);
        // After 2 s the 1 s timeout has passed while the 3600 s one has not.
        Thread.sleep(2_000);

        // the user leaves the app: MainActivity.onStop schedules the background sync
        app.controller.pause().stop();
        inBackground = true;
        // Runs what the stop posted to the main looper, so the work is enqueued before it is
        // queried.
        AppDriver.idle();
        List<WorkInfo> work = WorkManagerImpl.getInstance(context).getWorkInfosByTag("DatabaseSyncWorker").get();
        // Exactly one DatabaseSyncWorker must be scheduled.
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        // new content on the server after the app went to the background
        String id = "|t8c-bg-" + UUID.randomUUID();
        String dataDoc = put(de.pelrivo.webapp.library.Application.getResourceHelper().getDataSyncURL(), id);
        String imageDoc = put(de.pelrivo.webapp.library.Application.getResourceHelper().getImageSyncURL(), id);
        // The document is absent locally before the worker runs, so its later presence comes from
        // the background sync.
        assertNull(new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, storeDir).getDoc(id));

        assertEquals(ListenableWorker.Result.success(), runAsWorkManager(context, work.get(0).getId()));
        // The stored v marker contains the database URL, so data and image copies are told apart.
        assertEquals(dataDoc, new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, storeDir).getDoc(id).get("v"));
        assertEquals(imageDoc, new SyncDocumentStore(Constants.IMAGES_STORE_NAME, storeDir).getDoc(id).get("v"));
        assertNull(local.getDoc(expired));
        assertNotNull(local.getDoc(fresh));
    }

    /** Plays the seeded live stream (its URL made unique) as the page does, remembered for the timeout; the stored state's id. */
    private String remember(LocalDocumentStore local, String query, int timeout) throws Exception {
        // The query makes each URL, and so each stored id, distinct while playing the same stream.
        String url = "http://127.0.0.1:5984/images/%7Caudio%7Clive.wav/live.wav" + query;
        app.bridge("player.play", "{\"url\":\"" + url + "\",\"rememberLastPos\":true,\"rememberTimeout\":" + timeout + "}");
        String id = Utils.convertUrlToMD5(url);
        assertTrue(AppDriver.waitFor(() -> {
            // Each round advances the main looper's clock by 100 ms, so delayed posts such as the
            // state save also run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return local.getDoc(id) != null;
        }, 10_000));
        return id;
    }

    /** Creates a document on the shared server; returns its value (a marker the test looks for). */
    private String put(String database, String id) throws Exception {
        // The bar in an id is sent encoded as %7C in the URL path.
        String url = database + "/" + id.replace("|", "%7C");
        String value = database + " " + id;
        call(new Request.Builder().url(url).put(RequestBody.create(new JSONObject().put("v", value).toString(),
                MediaType.get("application/json"))).build());
        serverDocs.add(url);
        return value;
    }

    private String call(Request request) throws Exception {
        try (Response response = http.newCall(request).execute()) {
            // The assertion message carries method, URL and status code for a failed request.
            assertTrue(request.method() + " " + request.url() + " " + response.code(), response.isSuccessful());
            return response.body().string();
        }
    }

    /** Creates the scheduled work's worker through WorkManager's factory and runs it once its constraints are met. */
    private static ListenableWorker.Result runAsWorkManager(Application context, UUID workId) throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        // One background thread serves the spec lookup, the worker's executor and doWork.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Room refuses the main thread
        WorkSpec spec = executor.submit(() -> workManager.getWorkDatabase().workSpecDao().getWorkSpec(workId.toString())).get();
        // The stored input data is passed on; the other arguments are empty or null because only
        // doWork is called.
        WorkerParameters params = new WorkerParameters(workId, spec.input, new ArrayList<>(),
                new WorkerParameters.RuntimeExtras(), 0, 0, executor, EmptyCoroutineContext.INSTANCE,
                null, null, null, null);
        // The factory creates the worker class named in the spec, with the default fallback.
        ListenableWorker worker = workManager.getConfiguration().getWorkerFactory()
                .createWorkerWithDefaultFallback(context, spec.workerClassName, params);
        // The worker is cast to androidx.work.Worker, whose doWork runs synchronously on the
        // executor thread.
        Future<ListenableWorker.Result> result = executor.submit(() -> ((androidx.work.Worker) worker).doWork());
        // The main looper keeps running while the worker works, so whatever it posts there is
        // handled. The limit is 150 s.
        assertTrue(AppDriver.waitFor(result::isDone, 150_000));
        executor.shutdown();
        // get returns the worker's result or rethrows its failure.
        return result.get();
    }
}
