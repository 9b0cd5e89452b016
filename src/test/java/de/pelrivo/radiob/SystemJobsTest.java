/*
 * Runs every system.* bridge command once through the launched app, in one test sharing one app
 * and one MockWebServer. Each reply is checked directly, or through what it leaves behind: started
 * intents, dialogs, the clipboard, power and network shadows, requests the server recorded, and
 * javascript: callbacks collected in AppDriver.JS_CALLS. PrintSpooler shadows PrintManager.print
 * and keeps the job's document adapter, so the test can drive its write itself. tearDown closes
 * the app and then shuts down the server.
 */
package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.Settings;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.SecretKey;

import de.pelrivo.webapp.library.Application;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** system.* through the launched app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppDriver.RecordingWebView.class, SystemJobsTest.PrintSpooler.class})
public class SystemJobsTest {

    /** Android's print service is not here: this stands in for it and keeps the job's document adapter. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * Static because the test holds no shadow instance; it keeps the adapter from the latest
         * print call.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            // The test never uses the job, so returning null is enough for the app's call to
            // complete.
            return null;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private AppDriver app;

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.close();
        }
        server.shutdown();
    }

    // Parses the reply as a JSON object; replies compared as raw text, such as "{}", go through
    // app.bridge directly.
    private JSONObject call(String command, String json) throws Exception {
        return new JSONObject(app.bridge(command, json));
    }

    // Searches the collected javascript: calls for the text, checking repeatedly for up to 10 000
    // ms, because commands with a callback answer the page later.
    private boolean pageGot(String text) throws InterruptedException {
        return AppDriver.waitFor(() -> AppDriver.JS_CALLS.stream().anyMatch(c -> c.contains(text)), 10_000);
    }

    // Each call consumes one started intent, so the checks must follow the order in which the app
    // starts activities.
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void systemCommands() throws Exception {
        // The server must be started before server.url() is used to build request URLs.
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));
        app.pageFinished();

        JSONObject init = call("system.getinit", "{}");
        assertEquals("de.pelrivo.radiob", init.getString("appBundleId"));
        assertEquals("37", init.getString("appVer"));
        assertEquals(Application.getInstance().getDeviceKey(), init.getString("devKey"));
        assertEquals("android", init.getString("os"));

        // network status follows the active network
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // No network has been set yet, so Robolectric's default connected mobile network applies
        // and is reported as cellular.
        assertEquals("cellular", call("system.getnetworkstatus", "{}").getString("status"));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", call("system.getnetworkstatus", "{}").getString("status"));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network at all, the status is "none".
        assertEquals("none", call("system.getnetworkstatus", "{}").getString("status"));

        assertEquals("light", call("system.getsystemtheme", "{}").getString("theme"));
        assertEquals(app.webView.getSettings().getUserAgentString(), call("system.getuseragent", "{}").getString("useragent"));
        shadowOf(context.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        assertTrue(call("system.getbatteryanddatasaversettings", "{}").getBoolean("isBatterySaverMode"));

        // The clipboard starts empty, so reading it gives an error instead of text.
        assertEquals("NO_TEXT", call("system.readfromclipboard", "{}").getString("error"));
        call("system.savetoclipboard", "{\"text\":\"copied\"}");
        assertEquals("copied", call("system.readfromclipboard", "{}").getString("text"));

        // createjwt: HS256, verifiable with the app's key
        String jwt = call("system.createjwt", "{\"payload\":\"{\\\"sub\\\":\\\"listener\\\"}\"}").getString("payload");
        // Rebuilds the signing key from the UTF-8 bytes of the app's JWT key string resource. jjwt
        // rejects HMAC keys shorter than 256 bits, and parsing throws if the signature does not
        // verify.
        SecretKey key = Keys.hmacShaKeyFor(context.getString(Application.getResourceHelper().getJWTKeyResource()).getBytes(StandardCharsets.UTF_8));
        assertEquals("listener", Jwts.parser().verifyWith(key).build().parseSignedClaims(jwt).getPayload().getSubject());

        // custom requests, blocking without callback, the page's callback with one
        server.enqueue(new MockResponse().setBody("plain"));
        // Without a callback the call blocks and replies with the status as a string, "200".
        JSONObject got = call("system.sendcustomget", "{\"url\":\"" + server.url("/get") + "\",\"header\":{\"X-App\":\"radio\"}}");
        assertEquals("200", got.getString("status"));
        assertEquals("plain", got.getString("content"));
        // takeRequest returns recorded requests in arrival order, so each request must be taken in
        // turn.
        assertEquals("radio", server.takeRequest().getHeader("X-App"));
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/elsewhere"));
        // With redirectEnabled false, the 302 comes back as is and /elsewhere is never requested.
        assertEquals("302", call("system.sendcustomget", "{\"url\":\"" + server.url("/moved") + "\",\"redirectEnabled\":false}").getString("status"));
        // Takes the /moved request so that the later takeRequest returns the POST.
        server.takeRequest();
        server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));
        // With a callback the reply is an immediate "ok". The result arrives later through onPost,
        // where status is the number 201, not a string.
        assertEquals("ok", call("system.sendcustompost", "{\"url\":\"" + server.url("/post")
                + "\",\"contentType\":\"x-www-form-urlencoded\",\"body\":{\"a\":\"b\"},\"callback\":\"onPost\"}").getString("status"));
        assertTrue(pageGot("javascript:onPost({\"status\":201,\"content\":\"made\""));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        // The body object {"a":"b"} is sent form-encoded as a=b.
        assertEquals("a=b", post.getBody().readUtf8());

        call("system.openbrowser", "{\"url\":\"https://example.org/\"}");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/", browser.getDataString());

        // a device has a settings app that shows the app's details
        ResolveInfo settings = new ResolveInfo();
        // Registers a settings activity that handles the app-details intent for this package, so
        // the package manager can resolve it.
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "AppDetails";
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:de.pelrivo.radiob"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(details, settings);
        call("system.openappsettings", "{}");
        assertEquals(details.getAction(), nextStarted().getAction());

        // showdialog / alert: the pressed button reaches the page's callback
        call("system.showdialog", "{\"title\":\"Stop?\",\"text\":\"Really\",\"btn\":[\"Yes\",\"No\"],\"callback\":\"onDialog\"}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The buttons are Yes and No, with No on the negative button. Pressing it reports index 1
        // to onDialog, while the alert's single positive button reports 0.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(pageGot("javascript:onDialog({\"btn\":1})"));
        call("system.alert", "{\"text\":\"Done\",\"btn\":\"OK\",\"callback\":\"onAlert\"}");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(pageGot("javascript:onAlert({\"btn\":0})"));

        call("system.sharesheet", "{\"title\":\"Listen\",\"url\":\"https://example.org/live\"}");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text is carried by the ACTION_SEND intent wrapped inside the chooser intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.org/live"));

        assertEquals("close_keyboard", call("system.closekeyboard", "{\"closeKeyboard\":\"1\"}").getString("action"));

        // sendprintjob: the job's adapter writes the served PDF where the print service asks
        server.enqueue(new MockResponse().setBody("%PDF-1.4 print me"));
        // The reply is compared as raw text; printing only hands an adapter to PrintSpooler.
        assertEquals("{}", app.bridge("system.sendprintjob", "{\"url\":\"" + server.url("/doc.pdf") + "\",\"type\":\"pdf\",\"title\":\"Doc\"}"));
        assertNotNull(PrintSpooler.adapter);
        File out = File.createTempFile("print", ".pdf");
        // A one-element array lets the callback set a flag that the enclosing code can read.
        boolean[] written = new boolean[1];
        try (FileOutputStream spool = new FileOutputStream(out)) {
            // The adapter writes into the temp file's descriptor and signals completion through
            // onWriteFinished, so the wait stays inside the try while the stream is open.
            PrintSpooler.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, new ParcelFileDescriptor(spool.getFD()), new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            written[0] = true;
                        }
                    });
            assertTrue(AppDriver.waitFor(() -> written[0], 10_000));
        }
        // The file must hold exactly the bytes the server sent.
        assertEquals("%PDF-1.4 print me", Files.readString(out.toPath()));

        // Play's in-app review reaches Play's ReviewManager, which finds no Play Store here: the request fails and the app goes on
        assertEquals("{}", app.bridge("system.sendstorereview", "{}"));
        // The review failure is seen only as a log line under the PlayCore tag; the bridge reply
        // is still "{}".
        assertTrue(AppDriver.waitFor(() -> ShadowLog.getLogsForTag("PlayCore").stream()
                .anyMatch(log -> log.msg.contains("Play Store app is either not installed")), 5_000));

        // openview routes to the native view it names: the app's onboarding pages
        View onboarding = app.activity.findViewById(de.pelrivo.webapp.library.R.id.onboarding);
        // Hides the pager first, so VISIBLE afterwards proves openview showed it.
        onboarding.setVisibility(View.GONE);
        call("system.openview", "{\"name\":\"onboarding\"}");
        assertEquals(View.VISIBLE, onboarding.getVisibility());

        call("system.exit", "{}");
        assertTrue(app.activity.isFinishing());
    }
}
