/*
 * Checks that device.getinfo and networkconnection.getstatus answer ok. It also checks that
 * connectivity broadcasts reach the page as AppEventBridge.networkStatusChanged calls while the
 * activity is resumed, and not after it is paused. connect sets the shadowed ConnectivityManager's
 * active network, clears the recorded page calls and broadcasts CONNECTIVITY_ACTION. pageGot then
 * polls the recorded calls for up to two seconds. The three network states map as follows:
 * disconnected wifi gives "none", connected mobile gives "cellular", and connected wifi gives
 * "wifi".
 */
package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** device.*, networkconnection.* and connectivity changes reaching the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class DeviceNetworkTest {

    private AppDriver app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void deviceAndNetworkCommandsAnswerAndConnectivityChangesReachThePage() throws Exception {
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));
        app.pageFinished();
        assertEquals("{\"status\":\"ok\"}", app.bridge("device.getinfo", "{}"));
        assertEquals("{\"status\":\"ok\"}", app.bridge("networkconnection.getstatus", "{}"));

        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // Each of these checks holds only for the broadcast just sent, because connect emptied the
        // recorded calls before sending it.
        assertTrue(pageGot("networkStatusChanged({\"status\":\"none\"})"));
        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(pageGot("networkStatusChanged({\"status\":\"cellular\"})"));
        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(pageGot("networkStatusChanged({\"status\":\"wifi\"})"));

        // the user leaves the app: the paused activity no longer listens
        app.controller.pause();
        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Cellular was already reported earlier, but connect cleared that call, so a false result
        // here means nothing reached the page after the pause.
        assertFalse(pageGot("networkStatusChanged({\"status\":\"cellular\"})"));
        // Resumes the activity after the check, so the test ends with it in the resumed state.
        app.controller.resume();
    }

    /** Changes the active network and sends the broadcast Android sends to registered receivers. */
    private static void connect(NetworkInfo network) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // Clears before the broadcast, not after it, so a call made in answer to this broadcast is
        // never wiped and an older identical call cannot satisfy pageGot.
        AppDriver.JS_CALLS.clear();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static boolean pageGot(String event) throws InterruptedException {
        // Needs an exact match of the whole javascript: URL and returns false after 2000 ms
        // without one, which the paused check relies on.
        return AppDriver.waitFor(() -> AppDriver.JS_CALLS.contains("javascript:AppEventBridge." + event), 2000);
    }
}
