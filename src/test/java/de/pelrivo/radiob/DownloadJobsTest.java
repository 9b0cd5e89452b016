/*
 * Tests download.* commands against a MockWebServer, with the test playing the part of Android's
 * download service. AndroidDownloads shadows DownloadManager: a queued request starts pending with
 * unknown size, and its id is kept in lastId. complete then fetches the request's URL and writes
 * the body to the request's destination. It records the Content-Type, marks the download
 * successful and broadcasts ACTION_DOWNLOAD_COMPLETE. The test follows one episode from PROGRESS
 * to READY, cancels a second one, deletes the first and opens a PDF. TYPES and lastId are static
 * and shared by the shadow and the test, so lastId must be read right after each download command,
 * before the next enqueue overwrites it.
 */
package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** download.* through Android's DownloadManager, completed here as Android completes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppDriver.RecordingWebView.class, DownloadJobsTest.AndroidDownloads.class})
public class DownloadJobsTest {

    /** Robolectric's DownloadManager with what Android's sets on its own: a queued download is pending, size unknown; the media type of a finished one. */
    @Implements(DownloadManager.class)
    public static class AndroidDownloads extends ShadowDownloadManager {
        /**
         * Maps a download id to the Content-Type that complete recorded for it; the shadow's
         * mime-type lookup reads it.
         */
        static final Map<Long, String> TYPES = new HashMap<>();
        /**
         * Id of the most recent enqueue, which the test reads to know which download to complete.
         */
        static long lastId;

        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // The superclass registers the request and gives the id; the status and size set here
            // then make the download look queued and not yet started.
            lastId = super.enqueue(request);
            ShadowRequest shadow = Shadow.extract(request);
            shadow.setStatus(DownloadManager.STATUS_PENDING);
            shadow.setTotalSize(-1);
            return lastId;
        }

        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            // Gives null for an id that complete has not finished, since only complete fills
            // TYPES.
            return TYPES.get(id);
        }
    }

    private final MockWebServer server = new MockWebServer();
    private AppDriver app;

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.close();
        }
        // The app is closed before the server stops.
        server.shutdown();
    }

    private JSONObject call(String command, String json) throws Exception {
        return new JSONObject(app.bridge(command, json));
    }

    /** What Android's download service does for a queued download: fetch, write where the request says, mark it successful, broadcast. */
    private File complete(long id) throws Exception {
        // Finds the request the app enqueued by looking it up, by id, in the shadow of the system
        // DownloadManager.
        DownloadManager.Request request = ((ShadowDownloadManager) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class))).getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        // The app chose this destination; writing there is what lets listdownloads and deletefile
        // find the file.
        File file = new File(shadow.getDestination().getPath());
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(shadow.getUri().toString()).build()).execute()) {
            byte[] body = response.body().bytes();
            // The destination directory may not exist yet, and Files.write does not create parent
            // directories.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            AndroidDownloads.TYPES.put(id, response.header("Content-Type"));
            // Total size and bytes so far both equal the body length, so the download reads as
            // fully fetched.
            shadow.setTotalSize(body.length);
            shadow.setBytesSoFar(body.length);
        }
        // The status is set before the broadcast, so the app's receiver sees a successful download
        // when it queries.
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the main looper so the receiver, and any page callbacks it makes, have run before
        // the test goes on.
        AppDriver.idle();
        return file;
    }

    private boolean pageGot(String text) throws InterruptedException {
        // Matches a substring of any recorded call, so a callback with extra fields after the
        // given text still counts; it gives up after 15 seconds.
        return AppDriver.waitFor(() -> AppDriver.JS_CALLS.stream().anyMatch(c -> c.contains(text)), 15_000);
    }

    @Test
    public void downloadsStatusListCancelDeleteAndOpen() throws Exception {
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                // Paths ending in .pdf get a PDF body and type; every other path gets an
                // audio/mpeg episode.
                return request.getPath().endsWith(".pdf")
                        ? new MockResponse().setHeader("Content-Type", "application/pdf").setBody("%PDF-1.4 t")
                        : new MockResponse().setHeader("Content-Type", "audio/mpeg").setBody("ID3 episode one");
            }
        });
        server.start();
        // free storage above the app's 128 MB download threshold (4 KB blocks)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));
        app.pageFinished();

        // downloadfile answers an empty object at once; progress reaches the page later through
        // the onDl callback.
        assertEquals("{}", app.bridge("download.downloadfile", "{\"url\":\"" + server.url("/ep1.mp3")
                + "\",\"downloadID\":\"ep1\",\"name\":\"Episode One.mp3\",\"callback\":\"onDl\"}"));
        long ep1 = AndroidDownloads.lastId;
        // Only the start of the PROGRESS callback is matched, because more fields follow the
        // state.
        assertTrue(pageGot("onDl({\"downloadID\":\"ep1\",\"state\":\"PROGRESS\""));
        assertEquals("PROGRESS", call("download.getstatus", "{\"downloadID\":\"ep1\"}").getString("status"));
        // a cancel that names no download cancels none
        assertEquals("400", call("download.canceldownload", "{}").getString("error"));
        File file = complete(ep1);
        assertTrue(pageGot("onDl({\"downloadID\":\"ep1\",\"state\":\"READY\"})"));
        assertEquals("ID3 episode one", Files.readString(file.toPath()));
        assertEquals("READY", call("download.getstatus", "{\"downloadID\":\"ep1\"}").getString("status"));
        // An empty answer means the file is downloaded; after the delete below, the same command
        // answers 404.
        assertEquals(0, call("download.isdownloaded", "{\"downloadID\":\"ep1\"}").length());
        JSONObject listed = call("download.listdownloads", "{}").getJSONArray("data").getJSONObject(0);
        // The listed path is the file that complete wrote, so the app reports its own chosen
        // destination.
        assertEquals(file.getAbsolutePath(), listed.getString("filePath"));
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, listed.getInt("downloadStatus"));

        // a second download cancelled before it finishes
        app.bridge("download.downloadfile", "{\"url\":\"" + server.url("/ep2.mp3") + "\",\"downloadID\":\"ep2\",\"callback\":\"onDl\"}");
        long ep2 = AndroidDownloads.lastId;
        // After the cancel, the request is gone from DownloadManager and the list holds only ep1.
        assertEquals(0, call("download.canceldownload", "{\"downloadID\":\"ep2\"}").length());
        assertTrue(pageGot("onDl({\"downloadID\":\"ep2\",\"state\":\"CANCELLED\"})"));
        assertEquals(null, ((ShadowDownloadManager) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class))).getRequest(ep2));
        assertEquals(1, call("download.listdownloads", "{}").getJSONArray("data").length());

        assertEquals(0, call("download.deletefile", "{\"downloadID\":\"ep1\"}").length());
        assertFalse(file.exists());
        // A second delete of the same id finds nothing and answers 404.
        assertEquals("404", call("download.deletefile", "{\"downloadID\":\"ep1\"}").getString("error"));
        assertEquals("404", call("download.isdownloaded", "{\"downloadID\":\"ep1\"}").getString("error"));

        // downloadandopenfile: opens the finished file
        assertEquals("{}", app.bridge("download.downloadandopenfile", "{\"url\":\"" + server.url("/doc.pdf") + "\"}"));
        complete(AndroidDownloads.lastId);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The type comes from TYPES, filled by complete from the server's Content-Type header.
        assertEquals("application/pdf", view.getType());
        // The view URI ends with the download's id, the one the shadow kept in lastId.
        assertTrue(view.getData().toString().endsWith("/" + AndroidDownloads.lastId));
    }
}
