/*
 * Turns each connectivity broadcast into a call to networkAvailable or networkUnavailable on every
 * listener in the shared static list, depending on whether the active network is connected.
 * Listeners join and leave through the static add and remove methods, independent of any receiver
 * instance, so every registered receiver notifies the same list. The other static checks query the
 * active network on demand and don't touch the listeners.
 */
package de.pelrivo.webapp.library.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives CONNECTIVITY_ACTION broadcasts and tells every registered listener whether the device
 * is online; the static checks read the current state from the ConnectivityManager.
 */
public class NetworkConnectionHelper extends BroadcastReceiver {

    /**
     * Copy-on-write lets listeners be added or removed, even from inside a callback, while
     * onReceive iterates without a ConcurrentModificationException; the loop sees the list as it
     * was when it began.
     */
    private static final List<NetworkStateReceiverListener> listeners = new CopyOnWriteArrayList<>();

    public NetworkConnectionHelper() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }

        boolean connected = isConnected(context);

        for (NetworkStateReceiverListener listener : listeners) {
            if (connected) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }

    public static void addListener(NetworkStateReceiverListener listener) {
        // Null and duplicates are skipped, so a listener is called at most once per broadcast;
        // duplicates are judged by the listener's equals.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnectedViaWiFi(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedViaMobile(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service yields null, which every check treats as offline.
        return (connectivityManager == null) ? null : connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Told on every connectivity broadcast whether a connection is up.
     */
    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }
}
