package de.pelrivo.webapp.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Connectivity broadcasts reach the registered listeners as networkAvailable / networkUnavailable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkConnectionHelperTest {

    private final List<String> events = new ArrayList<>();

    private final NetworkConnectionHelper.NetworkStateReceiverListener listener = new NetworkConnectionHelper.NetworkStateReceiverListener() {
        @Override
        public void networkAvailable() {
            events.add("available");
        }

        @Override
        public void networkUnavailable() {
            events.add("unavailable");
        }
    };

    @Test
    public void connectivityChangesAreReportedToListeners() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        // what the library Application (creates the receiver and its CONNECTIVITY_ACTION filter)
        // and MainActivity.onResume (registers both) do
        NetworkConnectionHelper receiver = new NetworkConnectionHelper();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        NetworkConnectionHelper.addListener(listener);

        try {
            connectivity.setActiveNetworkInfo(null);
            broadcast(context);
            assertFalse(NetworkConnectionHelper.isConnected(context));

            connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
            broadcast(context);
            assertTrue(NetworkConnectionHelper.isConnectedViaWiFi(context));
            assertFalse(NetworkConnectionHelper.isConnectedViaMobile(context));

            connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
            broadcast(context);
            assertTrue(NetworkConnectionHelper.isConnectedViaMobile(context));
            assertFalse(NetworkConnectionHelper.isConnectedViaWiFi(context));

            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            broadcast(context);

            // MainActivity.onPause
            NetworkConnectionHelper.removeListener(listener);
            connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
            broadcast(context);

            assertEquals(List.of("unavailable", "available", "available", "unavailable"), events);
        } finally {
            NetworkConnectionHelper.removeListener(listener);
            context.unregisterReceiver(receiver);
        }
    }

    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static void broadcast(Context context) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
