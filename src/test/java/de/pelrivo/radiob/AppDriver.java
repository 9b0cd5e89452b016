package de.pelrivo.radiob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import com.pelrivo.media.library.service.ExoPlayerService;

import de.pelrivo.webapp.library.Application;

/**
 * Drives the app as Android and its page do: launches the manifest's MAIN/LAUNCHER activity (Robolectric
 * has created the manifest's Application before), waits for the first sync, asks the web view's client
 * for pages, sends bridge requests as the page's intercept script does (body through the JS interface
 * "interception", URL marked with AJAXINTERCEPT&lt;id&gt;) and records each javascript: call made on a
 * web view. Tests that use it name {@link RecordingWebView} in their {@code @Config(shadows = …)}.
 */
public class AppDriver {

    /** Every javascript: URL or script the app hands to a web view, in order. */
    public static final List<String> JS_CALLS = new ArrayList<>();

    /**
     * Each override calls super, so ShadowWebView still tracks the last loaded URL that tests
     * read.
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Only javascript: URLs are recorded. Page loads are read through getLastLoadedUrl
            // instead.
            if (url != null && url.startsWith("javascript:")) {
                JS_CALLS.add(url);
            }
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Every script is recorded, whatever its prefix.
            JS_CALLS.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Robolectric lists a bound service's intent among the started ones; Android starts nothing for a
     * bind. Tests that check what a start does (the player service's foreground) name this shadow too.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class BindingContext extends ShadowContextImpl {
        /**
         * The bind intent is remembered so that idle() can tell it apart from real starts in the
         * started-services list.
         */
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            BINDS.add(intent);
            return super.bindService(intent, connection, flags);
        }
    }

    /**
     * Kept by identity: a bind intent and a start intent that look alike stay apart.
     */
    private static final Set<Intent> BINDS = Collections.newSetFromMap(new IdentityHashMap<>());

    /** The player service: the one instance that binding and starting it reach, as on Android. */
    public static ServiceController<ExoPlayerService> playerService;
    /**
     * How many entries of the started-services list idle() has already handled. Each start is
     * delivered once across calls, and launch() resets this to 0.
     */
    private static int startsDelivered;

    public final ActivityController<? extends Activity> controller;
    public final Activity activity;
    public final WebView webView;
    public final String mainUrl;
    private int nextId;
    private String lastBridgeUrl;
    private Object answered;

    private AppDriver(ActivityController<? extends Activity> controller) throws Exception {
        this.controller = controller;
        this.activity = controller.get();
        this.webView = activity.findViewById(de.pelrivo.webapp.library.R.id.local_webview);
        this.mainUrl = Application.getResourceHelper().getMainURL();
    }

    /** Starts the launcher activity and lets the main looper run. */
    @SuppressWarnings("unchecked")
    public static AppDriver launch() throws Exception {
        JS_CALLS.clear();
        Context context = RuntimeEnvironment.getApplication();
        startProviders();
        // the player service, which Android creates when the app binds it
        playerService = Robolectric.buildService(ExoPlayerService.class).create();
        startsDelivered = 0;
        BINDS.clear();
        ExoPlayerService service = playerService.get();
        Intent bind = new Intent(context, ExoPlayerService.class);
        // Binding this intent hands the app the binder of the same instance that starts reach.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(context, ExoPlayerService.class), service.onBind(bind));
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the manifest's launcher intent, so the driver names no
        // activity.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() runs the activity through create, start and resume.
        AppDriver driver = new AppDriver(Robolectric.buildActivity(main, launcher).setup());
        idle();
        return driver;
    }

    /**
     * The manifest's content providers (androidx.startup's WorkManager initializer, Picasso's), which
     * Android starts with the process and Robolectric does not.
     */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        for (ProviderInfo provider : info.providers) {
            Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
            // create(provider) gets the manifest's ProviderInfo, so the provider sees its declared
            // authority and meta-data.
            Robolectric.buildContentProvider(type).create(provider);
        }
    }

    /** Runs the main looper until the condition holds (background work such as a sync may post to it). */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is checked at least once, even when millis is 0. The 50 ms sleeps give
        // background threads time to post.
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // each start of the player service (startForegroundService, a media button) reaches the running
        // instance's onStartCommand, as Android delivers it
        while (playerService != null && startsDelivered < started.size()) {
            // startsDelivered is used after the increment, so the startId is 1-based: the first
            // start gets id 1.
            Intent intent = started.get(startsDelivered++);
            // A bind intent is taken out of BINDS when it is met, so it is skipped exactly once.
            // Starts of other services are skipped as well.
            if (!BINDS.remove(intent) && intent.getComponent() != null && ExoPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                playerService.withIntent(intent).startCommand(0, startsDelivered);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * Waits until the app has loaded its main URL into the web view (after the first sync), granting the
     * permissions it asks for on the way.
     */
    public boolean waitForMainPage(long millis) throws InterruptedException {
        return waitFor(() -> {
            // This is answered on every poll, since the app may ask only after the sync has run.
            answerPermissionRequest(true);
            return mainUrl.equals(shadowOf(webView).getLastLoadedUrl());
        }, millis);
    }

    /** Answers the app's pending permission request as Android's dialog does: pause, result, resume. */
    public boolean answerPermissionRequest(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // getLastRequestedPermission keeps returning the last request. answered stops the same
        // request from being answered twice.
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        // Pause first and resume after, as when the system dialog covers the activity.
        controller.pause();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // Granted in the shadow before the result arrives, so permission checks made in the
            // callback agree with it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        idle();
        return true;
    }

    public WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    /** What the app serves the web view for this URL, as the web view gets it (null when it serves nothing). */
    public WebResourceResponse response(String url) {
        // Not for the main frame and without a gesture, as the web view asks for subresources.
        return client().shouldInterceptRequest(webView, request(url, "GET"));
    }

    /** What the app serves the web view for this URL, as text (null when it serves nothing). */
    public String serve(String url) throws Exception {
        WebResourceResponse response = response(url);
        return response == null || response.getData() == null ? null : read(response.getData());
    }

    /** The page's part once it has loaded: the web view reports the main page finished. */
    public void pageFinished() {
        client().onPageFinished(webView, mainUrl);
        idle();
    }

    /** Sends "group.command" with a JSON body exactly as the page's intercept script does; returns the reply. */
    public String bridge(String command, String json) throws Exception {
        // Ids start at 1 and grow per driver. The body is handed to "interception" under this id
        // before its URL is requested.
        String id = String.valueOf(++nextId);
        Object interception = shadowOf(webView).getJavascriptInterface("interception");
        interception.getClass().getMethod("customAjax", String.class, String.class).invoke(interception, id, json);
        // For "data.getdoc" and id 3, the main URL's path becomes "/AppBridge/data.getdoc" with
        // "AJAXINTERCEPT3" appended directly after the built URL.
        lastBridgeUrl = Uri.parse(mainUrl).buildUpon().path("/AppBridge/" + command).build() + "AJAXINTERCEPT" + id;
        return repeatBridge();
    }

    /** Requests the last bridge URL again without handing its body again (the page's XHR sent twice). */
    public String repeatBridge() throws Exception {
        String url = lastBridgeUrl;
        // the web view asks its client on a background thread while the main thread goes on
        FutureTask<String> reply = new FutureTask<>(() -> serve(url));
        new Thread(reply, "webview-request").start();
        while (!reply.isDone()) {
            idle();
            Thread.sleep(2);
        }
        // Runs what serving the reply posted before the caller checks results.
        idle();
        return reply.get();
    }

    /** Closes the activity as Android does when the user leaves it for good (onDestroy cleans the app's singletons). */
    public void close() {
        // Steps in Android's order. destroy alone would skip onPause and onStop.
        controller.pause().stop().destroy();
        idle();
        // Destroyed after the activity. The null stops idle() from delivering further starts.
        playerService.destroy();
        playerService = null;
    }

    private static WebResourceRequest request(String url, String method) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return method; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        // The whole body is read as UTF-8.
        return out.toString(StandardCharsets.UTF_8);
    }
}
