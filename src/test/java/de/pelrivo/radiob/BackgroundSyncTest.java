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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import de.pelrivo.webapp.library.datasources.LocalDocumentStore;
import de.pelrivo.webapp.library.datasources.SyncDocumentStore;
import de.pelrivo.webapp.library.utils.Constants;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;
import kotlin.coroutines.EmptyCoroutineContext;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Issue 8, job 14: with the app in the background, the periodic DatabaseSyncWorker that MainActivity.onStop
 * schedules (manifest flag BACKGROUND_SYNC_ENABLED) pulls both stores from the local server and prunes
 * expired player states.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class BackgroundSyncTest {

    private final OkHttpClient http = new OkHttpClient();
    private final List<String> serverDocs = new ArrayList<>();
    private AppDriver app;
    private boolean inBackground;

    @After
    public void cleanUp() throws Exception {
        for (String doc : serverDocs) {
            JSONObject current = new JSONObject(call(new Request.Builder().url(doc).build()));
            call(new Request.Builder().url(doc + "?rev=" + current.getString("_rev")).delete().build());
        }
        if (inBackground) {
            app.controller.destroy();
        } else {
            app.close();
        }
    }

    @Test
    public void backgroundWorkerPullsBothStoresAndPrunesExpiredPlayerStates() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));
        File storeDir = Utils.getCloudantStoreFile(context);
        LocalDocumentStore local = new LocalDocumentStore(Constants.LOCAL_DATA_STORE_NAME, storeDir);
        local.insertData(playState(Utils.getUnixTimestamp() - 7200, 3600), "t8c-expired");
        local.insertData(playState(Utils.getUnixTimestamp(), 3600), "t8c-fresh");

        // the user leaves the app: MainActivity.onStop schedules the background sync
        app.controller.pause().stop();
        inBackground = true;
        AppDriver.idle();
        List<WorkInfo> work = WorkManagerImpl.getInstance(context).getWorkInfosByTag("DatabaseSyncWorker").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        // new content on the server after the app went to the background
        String id = "|t8c-bg-" + UUID.randomUUID();
        String dataDoc = put(de.pelrivo.webapp.library.Application.getResourceHelper().getDataSyncURL(), id);
        String imageDoc = put(de.pelrivo.webapp.library.Application.getResourceHelper().getImageSyncURL(), id);
        assertNull(new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, storeDir).getDoc(id));

        assertEquals(ListenableWorker.Result.success(), runAsWorkManager(context, work.get(0).getId()));
        assertEquals(dataDoc, new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, storeDir).getDoc(id).get("v"));
        assertEquals(imageDoc, new SyncDocumentStore(Constants.IMAGES_STORE_NAME, storeDir).getDoc(id).get("v"));
        assertNull(local.getDoc("t8c-expired"));
        assertNotNull(local.getDoc("t8c-fresh"));
    }

    /** A play state as Player stores it (Utils.bundleToMap of the play bundle, ts and timeout in seconds). */
    private static String playState(int ts, int timeout) {
        Map<String, Object> state = new HashMap<>();
        state.put("typ", "player.state.progress.info");
        state.put("url", "http://127.0.0.1/episode.mp3");
        state.put("ts", ts);
        state.put("timeout", timeout);
        state.put("pos", 12.5);
        return JSONUtils.mapToJSON(state);
    }

    /** Creates a document on the shared server; returns its value (a marker the test looks for). */
    private String put(String database, String id) throws Exception {
        String url = database + "/" + id.replace("|", "%7C");
        String value = database + " " + id;
        call(new Request.Builder().url(url).put(RequestBody.create(new JSONObject().put("v", value).toString(),
                MediaType.get("application/json"))).build());
        serverDocs.add(url);
        return value;
    }

    private String call(Request request) throws Exception {
        try (Response response = http.newCall(request).execute()) {
            assertTrue(request.method() + " " + request.url() + " " + response.code(), response.isSuccessful());
            return response.body().string();
        }
    }

    /** Creates the scheduled work's worker through WorkManager's factory and runs it once its constraints are met. */
    private static ListenableWorker.Result runAsWorkManager(Application context, UUID workId) throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Room refuses the main thread
        WorkSpec spec = executor.submit(() -> workManager.getWorkDatabase().workSpecDao().getWorkSpec(workId.toString())).get();
        WorkerParameters params = new WorkerParameters(workId, spec.input, new ArrayList<>(),
                new WorkerParameters.RuntimeExtras(), 0, 0, executor, EmptyCoroutineContext.INSTANCE,
                null, null, null, null);
        ListenableWorker worker = workManager.getConfiguration().getWorkerFactory()
                .createWorkerWithDefaultFallback(context, spec.workerClassName, params);
        Future<ListenableWorker.Result> result = executor.submit(() -> ((androidx.work.Worker) worker).doWork());
        assertTrue(AppDriver.waitFor(result::isDone, 150_000));
        executor.shutdown();
        return result.get();
    }
}
