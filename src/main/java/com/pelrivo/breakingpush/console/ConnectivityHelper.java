/*
 * A lazily created singleton that registers one default network callback when it is first built
 * and forwards its events to listeners. Each event is posted to the main thread, where a copy of
 * the listener list is notified, so listeners run on the main thread in the order they registered.
 */
package com.pelrivo.breakingpush.console;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import com.pelrivo.breakingpush.BreakingPush;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the default network and tells its listeners, on the main thread, when the device goes
 * online or offline.
 */
public class ConnectivityHelper {
    public enum ConnectivityState {
        CONNECTED,
        DISCONNECTED
    }

    public interface ConnectivityListener {
        void onConnectivityStateChanged(ConnectivityState state);
    }

    private static ConnectivityHelper instance;

    private final List<ConnectivityListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Without a ConnectivityManager, no callback is registered and listeners never hear an event.
     */
    private ConnectivityHelper(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        // registerDefaultNetworkCallback calls onAvailable soon after registration when a default
        // network already exists, so listeners registered by then also get an initial CONNECTED.
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyListeners(ConnectivityState.CONNECTED);
            }

            @Override
            public void onLost(Network network) {
                notifyListeners(ConnectivityState.DISCONNECTED);
            }
        });
    }

    public static ConnectivityHelper getInstance() {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to whatever
            // context BreakingPush returns.
            instance = new ConnectivityHelper(BreakingPush.getInstance().getContext().getApplicationContext());
        }
        return instance;
    }

    public void registerHandler(ConnectivityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Posting to the main looper moves delivery off the ConnectivityManager callback thread; state
     * is final so the Runnable can capture it.
     */
    private void notifyListeners(final ConnectivityState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Iterating a copy lets a listener register another listener during delivery
                // without a ConcurrentModificationException.
                for (ConnectivityListener listener : new ArrayList<>(listeners)) {
                    listener.onConnectivityStateChanged(state);
                }
            }
        });
    }
}
