package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.camera.core.ImageCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.pelrivo.webapp.library.fragments.CameraFragment;
import de.pelrivo.webapp.library.player.Player;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The media.* jobs through the launched app: the page's bridge request, MainActivity's general
 * handler, the media managers, and the page's callback. The system pickers and the camera are other
 * apps here: the test answers their activity results and permission requests as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppDriver.RecordingWebView.class, MediaJobsTest.CameraCapture.class}, instrumentedPackages = "androidx.camera.core")
public class MediaJobsTest {

    private AppDriver app;

    @Before
    public void launch() throws Exception {
        // each test starts the app as a new process would: the support FileProvider's (multipicker's) roots are
        // cached per process, and Robolectric keeps that cache from the last test's data directory
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));
        app.pageFinished();
    }

    @After
    public void close() {
        app.close();
    }

    /** A file the test writes into the app's cache, offered as the app's FileProvider serves it. */
    private Uri contentFile(String name, int size) throws Exception {
        File file = new File(app.activity.getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return FileProvider.getUriForFile(app.activity, "de.pelrivo.radiob.provider", file);
    }

    /** The page callback's argument of the last javascript: call to this callback. */
    private static JSONObject lastCall(String callback) {
        for (int i = AppDriver.JS_CALLS.size() - 1; i >= 0; i--) {
            String call = AppDriver.JS_CALLS.get(i);
            if (call.startsWith("javascript:" + callback + "(")) {
                try {
                    return new JSONObject(call.substring(("javascript:" + callback + "(").length(), call.length() - 1));
                } catch (JSONException e) {
                    throw new AssertionError(call, e);
                }
            }
        }
        return null;
    }

    @Test
    public void selectMedia() throws Exception {
        // allowedMedia, the picker's media type, the picked file, its type for the page
        String[][] cases = {{"[\"picture\"]", "image/*", "pic.jpg", "picture"}, {"\"video\"", "video/*", "clip.mp4", "video"},
                {"[\"picture\",\"video\"]", null, "any.png", "picture"}};
        for (String[] c : cases) {
            assertEquals("{\"status\":\"ok\"}", app.bridge("media.selectmedia", "{\"callback\":\"picked\",\"allowedMedia\":" + c[0] + "}"));
            ShadowActivity.IntentForResult picker = shadowOf(app.activity).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
            assertEquals(c[0], c[1], picker.intent.getType());
            Uri picked = contentFile(c[2], 1234);
            shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertTrue(AppDriver.waitFor(() -> lastCall("picked") != null, 5000));
            JSONObject result = lastCall("picked");
            assertEquals("OK", result.getString("state"));
            assertEquals(c[3], result.getString("typ"));
            assertEquals(1234, result.getLong("filesize"));
            assertEquals(picked.toString(), result.getString(c[3].equals("video") ? "videourl" : "picurl"));
            AppDriver.JS_CALLS.clear();
        }
        // cancelled: the picker answers no uri and the page hears nothing
        app.bridge("media.selectmedia", "{\"callback\":\"picked\"}");
        ShadowActivity.IntentForResult picker = shadowOf(app.activity).getNextStartedActivityForResult();
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        AppDriver.waitFor(() -> false, 300);
        assertEquals(null, lastCall("picked"));
    }

    @Test
    public void upload() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            String upload = "{\"url\":\"" + server.url("/upload") + "\",\"params\":{\"title\":\"Hello\"},"
                    + "\"header\":{\"X-Token\":\"t1\"},\"callback\":\"uploaded\"}";
            // nothing picked yet: nothing is sent
            assertEquals("{\"status\":\"ok\"}", app.bridge("media.upload", upload));
            AppDriver.waitFor(() -> false, 300);
            assertEquals(0, server.getRequestCount());

            app.bridge("media.selectmedia", "{\"callback\":\"picked\",\"allowedMedia\":\"picture\"}");
            Uri picked = contentFile("upload.jpg", 300_000);
            shadowOf(app.activity).receiveResult(shadowOf(app.activity).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(picked));
            assertTrue(AppDriver.waitFor(() -> lastCall("picked") != null, 5000));

            AppDriver.JS_CALLS.clear();
            server.enqueue(new MockResponse().setBody("{\"id\":7}"));
            app.bridge("media.upload", upload);
            assertTrue(AppDriver.waitFor(() -> AppDriver.JS_CALLS.stream().anyMatch(c -> c.contains("READY")), 10_000));
            RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
            assertEquals("POST", request.getMethod());
            assertEquals("t1", request.getHeader("X-Token"));
            MultipartReader parts = new MultipartReader(request.getBody(),
                    MediaType.get(request.getHeader("Content-Type")).parameter("boundary"));
            MultipartReader.Part title = parts.nextPart();
            assertEquals("form-data; name=\"title\"", title.headers().get("Content-Disposition"));
            assertEquals("Hello", title.body().readUtf8());
            MultipartReader.Part file = parts.nextPart();
            assertEquals("form-data; name=\"file\"; filename=\"upload.jpg\"", file.headers().get("Content-Disposition"));
            assertEquals(300_000, file.body().readByteArray().length);
            assertTrue(AppDriver.JS_CALLS.stream().anyMatch(c -> c.startsWith("javascript:uploaded({\"state\":\"PROGRESS\"")));
            assertEquals("{\"id\":7}", lastCall("uploaded").getString("responseBody"));

            // the server refuses: the page hears the error with the server's answer
            server.enqueue(new MockResponse().setResponseCode(500).setBody("disk full"));
            app.bridge("media.upload", upload);
            assertTrue(AppDriver.waitFor(() -> AppDriver.JS_CALLS.stream().anyMatch(c -> c.contains("ERROR")), 10_000));
            JSONObject error = lastCall("uploaded");
            assertEquals("ERROR", error.getString("state"));
            assertEquals("disk full", error.getString("message"));

            // the server can't be reached: the page hears the error too
            server.shutdown();
            AppDriver.JS_CALLS.clear();
            app.bridge("media.upload", upload);
            assertTrue(AppDriver.waitFor(() -> lastCall("uploaded") != null, 10_000));
            assertEquals("{\"state\":\"ERROR\"}", lastCall("uploaded").toString());
        }
    }

    /**
     * The camera's part of a capture: CameraX can't capture under Robolectric (no camera device), so
     * the capture writes a 400x300 JPEG photo into the file CameraFragment asked for and answers its
     * callback as CameraX does once the image is saved.
     */
    @Implements(value = ImageCapture.class, isInAndroidSdk = false)
    public static class CameraCapture {
        @Implementation
        protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor, ImageCapture.OnImageSavedCallback callback) {
            try (OutputStream out = new FileOutputStream(options.getFile())) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(options.getFile()))));
        }
    }

    @Test
    public void takePicture() throws Exception {
        // the device has a camera; the app has no camera permission yet: it asks, and takes the picture once granted
        shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        assertEquals("{\"status\":\"ok\"}", app.bridge("media.takepicture", "{\"callback\":\"taken\",\"aspectRatio\":\"1:1\"}"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        FragmentManager fragments = ((FragmentActivity) app.activity).getSupportFragmentManager();
        assertNull(fragments.findFragmentById(de.pelrivo.webapp.library.R.id.camera_fragment));
        assertTrue(app.answerPermissionRequest(true));
        Fragment camera = fragments.findFragmentById(de.pelrivo.webapp.library.R.id.camera_fragment);
        assertTrue(camera instanceof CameraFragment);
        assertEquals(View.GONE, app.webView.getVisibility());

        // once CameraX has started (it finds no camera device here), the user takes the photo; it goes to the crop screen
        assertTrue(AppDriver.waitFor(() -> ProcessCameraProvider.getInstance(app.activity).isDone(), 10_000));
        AppDriver.idle();
        camera.requireView().findViewById(de.pelrivo.webapp.library.R.id.camera_capture_button).performClick();
        AppDriver.idle();
        ShadowActivity.IntentForResult crop = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(app.activity).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        AppDriver.idle();

        JSONObject result = lastCall("taken");
        assertEquals("OK", result.getString("state"));
        File photo = new File(Uri.parse(result.getString("picurl")).getPath());
        assertTrue(photo.getName().endsWith("_copy.jpg"));
        assertEquals(photo.length(), result.getLong("filesize"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals(300, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
        assertFalse(camera.isAdded());
        assertEquals(View.VISIBLE, app.webView.getVisibility());
    }

    @Test
    public void takeVideo() throws Exception {
        shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("{\"status\":\"ok\"}", app.bridge("media.takevideo", "{\"callback\":\"recorded\"}"));
        ShadowActivity.IntentForResult camera = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        assertEquals(6444, camera.requestCode);
        // the camera app records into the output the app gave it
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.activity.getContentResolver().openOutputStream(output)) {
            out.write(new byte[4321]);
        }
        shadowOf(app.activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(output));
        assertTrue(AppDriver.waitFor(() -> lastCall("recorded") != null, 10_000));
        JSONObject result = lastCall("recorded");
        assertEquals("OK", result.getString("state"));
        assertEquals(4321, result.getLong("filesize"));
        // multipicker's copy in the app's files (no preview image: Robolectric's media shadows give no video frame)
        File video = new File(result.getString("videourl"));
        assertEquals(app.activity.getFilesDir(), video.getParentFile());
        assertEquals(4321, video.length());

        // the video is gone before the page uploads it: the upload can't start, and the page hears so
        assertTrue(video.delete());
        app.bridge("media.upload", "{\"url\":\"http://127.0.0.1/upload\",\"callback\":\"uploaded\"}");
        assertTrue(AppDriver.waitFor(() -> lastCall("uploaded") != null, 5000));
        assertEquals("{\"state\":\"ERROR\"}", lastCall("uploaded").toString());
    }


    /** Runs the main looper, the clock 1 ms a step (the player thread waits on it), until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; page calls " + AppDriver.JS_CALLS, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    @Test
    public void recordsAndPlaysAudio() throws Exception {
        // without the microphone permission: 403, and the app asks for it
        assertEquals("{\"error\":\"403\"}", app.bridge("media.startaudiorec", "{}"));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(app.answerPermissionRequest(true));

        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new Buffer().write(PlayerJobsTest.wav(60))));
            server.start();
            app.bridge("player.play", "{\"url\":\"" + server.url("/live.wav") + "\",\"tag\":\"live\"}");
            runUntil(() -> Player.getInstance().isPlaying());

            // recording pauses the player; MediaRecorder is a shadow that writes nothing, so the test writes
            // what the recorder would have written
            assertEquals("{\"status\":\"ok\"}", app.bridge("media.startaudiorec", "{}"));
            assertFalse(Player.getInstance().isPlaying());
            File recording = new File(app.activity.getExternalCacheDir(), "audiorecordtest.3gp");
            Files.write(recording.toPath(), new byte[2048]);
            Thread.sleep(20);
            JSONObject stopped = new JSONObject(app.bridge("media.stopaudiorec", "{}"));
            assertTrue(stopped.toString(), stopped.getLong("length") >= 20);
            assertEquals(2048, stopped.getLong("filesize"));
            runUntil(() -> Player.getInstance().isPlaying());

            // the recording plays (the player pauses) until the page stops it; then the page's callback hears it
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
            assertEquals("{\"status\":\"ok\"}", app.bridge("media.playrecordedaudio", "{\"callback\":\"played\"}"));
            runUntil(() -> !Player.getInstance().isPlaying());
            assertEquals("{\"status\":\"ok\"}", app.bridge("media.stoprecordedaudio", "{}"));
            assertTrue(AppDriver.JS_CALLS.contains("javascript:played()"));
            runUntil(() -> Player.getInstance().isPlaying());
            app.bridge("player.stop", "{}");
        }
    }
}
