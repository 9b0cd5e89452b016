package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/**
 * The media.* jobs through the launched app: the page's bridge request, MainActivity's general
 * handler, the media managers, and the page's callback. The system pickers and the camera are other
 * apps here: the test answers their activity results and permission requests as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class MediaJobsTest {

    private AppDriver app;

    @Before
    public void launch() throws Exception {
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
    private static JSONObject lastCall(String callback) throws Exception {
        for (int i = AppDriver.JS_CALLS.size() - 1; i >= 0; i--) {
            String call = AppDriver.JS_CALLS.get(i);
            if (call.startsWith("javascript:" + callback + "(")) {
                return new JSONObject(call.substring(("javascript:" + callback + "(").length(), call.length() - 1));
            }
        }
        return null;
    }

    @Test
    public void selectMedia() throws Exception {
        String[][] cases = {{"[\"picture\"]", "pic.jpg", "picture"}, {"\"video\"", "clip.mp4", "video"}, {"[]", "any.png", "picture"}};
        for (String[] c : cases) {
            assertEquals("{\"status\":\"ok\"}", app.bridge("media.selectmedia", "{\"callback\":\"picked\",\"allowedMedia\":" + c[0] + "}"));
            ShadowActivity.IntentForResult picker = shadowOf(app.activity).getNextStartedActivityForResult();
            assertNotNull(c[0], picker);
            Uri picked = contentFile(c[1], 1234);
            shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertTrue(AppDriver.waitFor(() -> !AppDriver.JS_CALLS.isEmpty(), 5000));
            JSONObject result = lastCall("picked");
            assertEquals("OK", result.getString("state"));
            assertEquals(c[2], result.getString("typ"));
            assertEquals(1234, result.getLong("filesize"));
            assertEquals(picked.toString(), result.getString(c[2].equals("video") ? "videourl" : "picurl"));
            AppDriver.JS_CALLS.clear();
        }
        // cancelled: the picker answers no uri and the page hears nothing
        app.bridge("media.selectmedia", "{\"callback\":\"picked\"}");
        ShadowActivity.IntentForResult picker = shadowOf(app.activity).getNextStartedActivityForResult();
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        AppDriver.waitFor(() -> false, 300);
        assertEquals(null, lastCall("picked"));
    }
}
