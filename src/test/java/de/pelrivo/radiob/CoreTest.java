package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import de.pelrivo.webapp.library.R;
import de.pelrivo.webapp.library.datasources.DocumentStoreManager;

/**
 * Core jobs through the manifest's Application and the launched MainActivity: start and
 * first sync from the content server on 127.0.0.1:5984, the web app served from the stores, the
 * bridge round trip, and server changes reaching the page on the next sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class CoreTest {

    private static final String SERVER = "http://127.0.0.1:5984/";

    private AppDriver app;
    /** Documents this test put on the shared content server ("db/id?rev=…"), deleted afterwards. */
    private final List<String> serverDocs = new ArrayList<>();

    @After
    public void close() throws Exception {
        if (app != null) {
            app.close();
        }
        for (String doc : serverDocs) {
            server("DELETE", doc, null);
        }
    }

    /** A document id of this test's own on the shared content server. */
    private static String uniqueId(String name) {
        return "|t6core|" + UUID.randomUUID() + name;
    }

    /** Puts the document on the content server; the test deletes it afterwards. */
    private void putDoc(String db, String id, String json) throws Exception {
        String path = db + "/" + id.replace("|", "%7C");
        // CouchDB's PUT reply carries the new revision as "rev".
        String rev = new JSONObject(server("PUT", path, json)).getString("rev");
        // Kept with its revision, because DELETE needs it.
        serverDocs.add(path + "?rev=" + rev);
    }

    private static String server(String method, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // For codes of 400 and above the body is read from the error stream. The status is not
        // checked here.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private boolean called(String javascript) {
        return AppDriver.JS_CALLS.stream().anyMatch(call -> call.contains(javascript));
    }

    /** The app's periodic sync comes due (its syncRunnable after about 30 s) and its replies are handled. */
    private boolean nextSync(java.util.function.BooleanSupplier until) throws Exception {
        // Moves the looper clock 32 s, past the sync's roughly 30 s delay, so the sync runnable
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        return AppDriver.waitFor(until, 30_000);
    }

    /** Whether MainActivity.onCreate left the sync screen with its progress up (the sync may end before launch returns). */
    private static class SyncScreenAtCreate implements ActivityLifecycleCallbacks {
        boolean shown;

        /**
         * Checked right after onCreate, because launch() runs on to resume, and the sync may
         * already have hidden the screen by then.
         */
        @Override public void onActivityPostCreated(Activity activity, Bundle state) {
            shown = activity.findViewById(R.id.syncScreen).getVisibility() == View.VISIBLE
                    && activity.findViewById(R.id.syncProgress).getVisibility() == View.VISIBLE;
        }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    private boolean visible(int id) {
        return app.activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The first start shows the sync screen, pulls both stores, then loads the main URL. */
    @Test
    public void firstStartSyncsStoresAndLoadsMainUrl() throws Exception {
        SyncScreenAtCreate atCreate = new SyncScreenAtCreate();
        // Registered before launch, so it sees the activity's onCreate.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(atCreate);
        app = AppDriver.launch();
        assertTrue("sync screen on first start", atCreate.shown);

        assertTrue("main page loaded after the first sync", app.waitForMainPage(60_000));
        assertTrue(visible(R.id.local_webview));
        assertTrue(!visible(R.id.syncScreen) && !visible(R.id.syncProgress) && !visible(R.id.no_internet_icon));
        assertEquals("config", DocumentStoreManager.getFileDataStore().getDoc("baseCfg").get("typ"));
        assertNotNull(DocumentStoreManager.getImageDataStore().getAttachmentFromDoc("file:///img/logo.png"));
    }

    /** Offline, the sync screen shows the no-internet icon; once the network is back the app syncs and loads. */
    @Test
    public void offlineStartShowsNoInternetIconUntilNetworkReturns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app = AppDriver.launch();
        assertTrue(visible(R.id.syncScreen) && visible(R.id.no_internet_icon));
        assertTrue(!visible(R.id.syncProgress));
        // Nothing is loaded into the web view while offline.
        assertNull(shadowOf(app.webView).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The broadcast Android sends on a connectivity change is what lets the app notice that
        // the network is back.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("synced and loaded once online", app.waitForMainPage(60_000));
        assertTrue(!visible(R.id.no_internet_icon) && !visible(R.id.syncScreen));
    }

    /** The web view's file:/// requests are served from the stores with their mime types. */
    @Test
    public void webAppIsServedFromTheStores() throws Exception {
        // a font in the image store (the seed has none): the code serves otf/ttf from there
        String font = uniqueId("font.ttf");
        // The part after the last '|': "<uuid>font.ttf", used as the attachment name.
        String fontName = font.substring(font.lastIndexOf('|') + 1);
        // 16 base64 characters without padding make 12 bytes (3 per 4 characters), which the
        // length check below expects.
        putDoc("images", font, "{\"_attachments\":{\"" + fontName + "\":{\"content_type\":\"font/ttf\",\"data\":\"AAEAAAALAIAAAwAw\"}}}");
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));

        WebResourceResponse html = app.response(app.mainUrl);
        assertEquals("text/html", html.getMimeType());
        String page = app.serve(app.mainUrl);
        assertTrue(page, page.contains("<h1>radiob</h1>") && page.contains("interception.customAjax"));

        assertEquals("application/javascript", app.response("file:///js/app.js").getMimeType());
        assertTrue(app.serve("file:///js/app.js").startsWith("window.AppEventBridge"));
        assertEquals("text/css", app.response("file:///css/app.css").getMimeType());
        assertTrue(app.serve("file:///css/app.css").startsWith("body {"));
        // only the main page gets the intercept script
        assertTrue(!app.serve("file:///js/app.js").contains("customAjax"));

        WebResourceResponse logo = app.response("file:///img/logo.png");
        assertEquals("image/png", logo.getMimeType());
        byte[] png = logo.getData().readAllBytes();
        // Bytes 1 to 3 of every PNG file's signature read "PNG".
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        WebResourceResponse ttf = app.response("file://" + font.replace('|', '/'));
        assertEquals("font/ttf", ttf.getMimeType());
        assertEquals(12, ttf.getData().readAllBytes().length);
        // For missing files the app serves nothing, and the web view gets null.
        assertNull(app.response("file:///img/missing.png"));
        assertNull(app.response("file:///missing.html"));
    }

    /**
     * A page request reaches WebBridgeManager and its reply comes back as JSON; unknown
     * commands answer with their errors; events wait until the page says system.domisready.
     */
    @Test
    public void bridgeRoundTripAndReadyGate() throws Exception {
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));

        JSONObject doc = new JSONObject(app.bridge("data.getdoc", "{\"id\":\"baseCfg\"}"));
        assertEquals("config", doc.getString("typ"));
        // the body is handed on once: the same request again comes without its id
        assertEquals("400", new JSONObject(app.repeatBridge()).getString("error"));
        // An unknown group answers "123". An unknown sub-command answers "404" and names the
        // command in its message.
        assertEquals("123", new JSONObject(app.bridge("nosuch.command", "{}")).getString("error"));
        JSONObject unknown = new JSONObject(app.bridge("system.nosuchcommand", "{}"));
        assertEquals("404", unknown.getString("error"));
        assertEquals("SUB COMMMAND nosuchcommand NOT FOUND", unknown.getString("msg"));

        // the resume event is held back until the page is ready
        assertTrue(!called("AppEventBridge."));
        assertEquals("{}", app.bridge("system.domisready", "{}"));
        assertTrue(called("javascript:AppEventBridge.onAppResume("));

        // once the activity has been paused for a while its web view is paused too and gets no answers
        app.controller.pause();
        // 2400 ms paused is long enough for the app to pause its web view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        // While paused, the bridge gets no reply at all, so serve returns null.
        assertNull(app.bridge("data.getdoc", "{\"id\":\"baseCfg\"}"));
        app.controller.resume();
        assertEquals("config", new JSONObject(app.bridge("data.getdoc", "{\"id\":\"baseCfg\"}")).getString("typ"));
    }

    /**
     * A document changed on the server reaches the app on its next periodic sync and the page
     * is told typDataChanged with its typ; a ReloadBaseLayout document reloads the web view.
     */
    @Test
    public void serverChangeReachesPageOnNextSync() throws Exception {
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));
        assertTrue(!called("AppEventBridge."));
        // The page finishing also releases the held events, without system.domisready.
        app.pageFinished();
        assertTrue("held events flushed once the page finished", called("javascript:AppEventBridge.onAppResume("));
        AppDriver.JS_CALLS.clear();

        // A typ of its own, so no other document's change can satisfy the check.
        String typ = "t6core" + UUID.randomUUID().toString().substring(0, 8);
        putDoc("data_files", uniqueId("changed"), "{\"typ\":\"" + typ + "\",\"v\":1}");
        String event = "javascript:AppEventBridge.typDataChanged({\"typ\":\"" + typ + "\"})";
        assertTrue(event, nextSync(() -> called(event)));
        // An ordinary change is only announced to the page; it does not reload the web view.
        assertEquals(0, shadowOf(app.webView).getReloadInvocations());

        putDoc("data_files", uniqueId("reload"), "{\"typ\":\"ReloadBaseLayout\"}");
        assertTrue("reloaded", nextSync(() -> shadowOf(app.webView).getReloadInvocations() > 0));
        // A ReloadBaseLayout document reloads the web view and is not announced as typDataChanged.
        assertTrue(!called("typDataChanged({\"typ\":\"ReloadBaseLayout\"})"));
    }
}
