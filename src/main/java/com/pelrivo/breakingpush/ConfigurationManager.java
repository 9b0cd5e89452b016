package com.pelrivo.breakingpush;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.libraryconfiguration.LocationHelper;
import com.pelrivo.breakingpush.libraryconfiguration.PermissionRequestListener;
import com.pelrivo.breakingpush.libraryconfiguration.PushConfigurationUpdateListener;
import com.pelrivo.breakingpush.utils.PreferencesHelper;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps the device's push configuration (push key, device key, app secret, locale, time zone,
 * the values the app adds) and its subscribed channels in the library's preferences, tells the
 * configuration listeners about changes and hands them to the console.
 */
public class ConfigurationManager {
    private static final String TAG = ConfigurationManager.class.getSimpleName();

    private static final String CONFIGURATION_KEY_PUSH_KEY = "pk";
    private static final String CONFIGURATION_KEY_APP_SECRET = "as";
    private static final String CONFIGURATION_KEY_DEVICE_KEY = "dk";
    private static final String CONFIGURATION_KEY_APP_VERSION = "av";
    private static final String CONFIGURATION_KEY_LOCALE = "lc";
    private static final String CONFIGURATION_KEY_TIME_ZONE = "tz";
    private static final String CONFIGURATION_KEY_LATITUDE = "lat";
    private static final String CONFIGURATION_KEY_LONGITUDE = "lng";

    /** Values added through addConfiguration, as one string map. */
    private static final String PREF_KEY_CONFIGURATION = "configuration";
    /** Subscribed channels, comma-joined. */
    private static final String PREF_KEY_CHANNELS = "chn";
    private static final String PREF_KEY_SEND_REGISTER_ON_INIT = "SEND_REGISTER_ON_INIT";

    /**
     * Only results with this code are handled in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 4711;

    private static ConfigurationManager instance;

    private final List<PushConfigurationUpdateListener> listeners = new ArrayList<>();
    private PermissionRequestListener permissionRequestListener;

    /**
     * Created on first call and kept for the whole process.
     */
    public static ConfigurationManager getInstance() {
        if (instance == null) {
            instance = new ConfigurationManager();
        }
        return instance;
    }

    public static String getAppID() {
        return BreakingPush.getInstance().getAppID();
    }

    public static String getConfigurationKeyPushKey() {
        return CONFIGURATION_KEY_PUSH_KEY;
    }

    public static String getImagePlaceholderResource() {
        return BreakingPush.getInstance().getNotificationImgPlaceholder();
    }

    public static boolean isCustomNotificationGroupingEnabled() {
        return BreakingPush.getInstance().isCustomNotificationGroupingEnabled();
    }

    public static boolean shouldSaveLastReceivedNotificationData() {
        return BreakingPush.getInstance().isSaveLastReceivedNotification();
    }

    private PreferencesHelper preferences() {
        return PreferencesHelper.with(BreakingPush.getInstance().getContext());
    }

    /**
     * Registers with the console on start until a registration has succeeded (the console manager
     * then clears the flag); asks for the location permission when location tracking is on.
     */
    public void initialize() {
        // It asks only when tracking is on, a listener is set and the permission is missing. Set
        // the listener before initialize, or nothing is asked.
        if (!BreakingPush.getInstance().isDisableLocationTracking() && permissionRequestListener != null
                && !hasLocationPermission()) {
            permissionRequestListener.onPermissionRequested(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }
        // An absent flag counts as true, so the first start always registers.
        if (preferences().getBoolean(PREF_KEY_SEND_REGISTER_ON_INIT, true)) {
            ConsoleManager.getInstance().registerWithConsole();
        }
    }

    /**
     * Stores the new push key, tells the listeners and registers it with the console.
     */
    public void onTokenRefresh(String token) {
        // Null or empty tokens are ignored, and the stored push key stays.
        if (StringUtils.isEmpty(token)) {
            return;
        }
        // The key is stored before listeners are told, because their configuration reads it back
        // from the preferences.
        preferences().putString(CONFIGURATION_KEY_PUSH_KEY, token);
        notifyListeners();
        ConsoleManager.getInstance().registerWithConsoleInternal();
    }

    public String getAppSecret() {
        return BreakingPush.getInstance().getAppSecret();
    }

    /**
     * The device key the application stores under "dk" at its start.
     */
    public String getDeviceKey() {
        return preferences().getString(CONFIGURATION_KEY_DEVICE_KEY);
    }

    // MARK: channels

    public List<String> getAllSubscribedChannels() {
        // An absent value gives an empty list, and split drops empty parts, so ",a,,b" gives [a,
        // b]. The result is wrapped so that callers can add and remove.
        return new ArrayList<>(Arrays.asList(StringUtils.split(preferences().getString(PREF_KEY_CHANNELS, ""), ',')));
    }

    /**
     * Every call stores the whole list and sends it to the console, even when nothing changed.
     */
    private void saveChannels(List<String> channels) {
        preferences().putString(PREF_KEY_CHANNELS, StringUtils.join(channels, ","));
        ConsoleManager.getInstance().sendChannelUpdatesToConsole();
    }

    public void subscribe(String channel) {
        subscribeToPushChannels(Arrays.asList(channel));
    }

    public void unSubscribe(String channel) {
        unsubscribePushChannels(Arrays.asList(channel));
    }

    /**
     * Order is kept and duplicates are skipped, both stored ones and repeats within channels.
     * Names must not contain commas, because the list is stored comma-joined.
     */
    public void subscribeToPushChannels(List<String> channels) {
        List<String> subscribed = getAllSubscribedChannels();
        for (String channel : channels) {
            if (!subscribed.contains(channel)) {
                subscribed.add(channel);
            }
        }
        saveChannels(subscribed);
    }

    public void unsubscribePushChannels(List<String> channels) {
        List<String> subscribed = getAllSubscribedChannels();
        // Every occurrence is dropped; names that are not subscribed are ignored.
        subscribed.removeAll(channels);
        saveChannels(subscribed);
    }

    /**
     * This stores an empty string and still sends the update.
     */
    public void unSubscribeAll() {
        saveChannels(new ArrayList<String>());
    }

    // MARK: configuration

    /**
     * Everything the console gets on registration: the added values, push key, app secret,
     * device key, app version, locale, time zone and, when allowed, the last known location.
     */
    public Map<String, String> getCurrentConfigurationInternal() {
        // The fixed keys below replace added values of the same name, except pk, which
        // getConfiguration takes from the added values first.
        Map<String, String> configuration = new HashMap<>(preferences().getStringMap(PREF_KEY_CONFIGURATION));
        configuration.put(CONFIGURATION_KEY_PUSH_KEY, getConfiguration(CONFIGURATION_KEY_PUSH_KEY));
        configuration.put(CONFIGURATION_KEY_APP_SECRET, getAppSecret());
        configuration.put(CONFIGURATION_KEY_DEVICE_KEY, getDeviceKey());
        configuration.put(CONFIGURATION_KEY_APP_VERSION, BreakingPush.getInstance().getAppVersion());
        configuration.put(CONFIGURATION_KEY_LOCALE, Locale.getDefault().toString());
        configuration.put(CONFIGURATION_KEY_TIME_ZONE, TimeZone.getDefault().getID());
        // The location goes in last, so lat and lng replace any added values of those names.
        configuration.putAll(getLocationConfiguration());
        // Drops keys with no value, such as a device key not yet stored, so only set values are
        // sent.
        configuration.values().removeAll(Collections.singleton(null));
        return configuration;
    }

    /**
     * Values the app added come first; the push key, user code and device key are read from the
     * preferences that the token helper, the console manager and the application write.
     */
    public String getConfiguration(String key) {
        String value = preferences().getStringMap(PREF_KEY_CONFIGURATION).get(key);
        return value != null ? value : preferences().getString(key);
    }

    public void addConfiguration(String key, String value) {
        // The value is stored first, so the listeners told in sendUpdate already see it.
        preferences().updateStringMap(PREF_KEY_CONFIGURATION, key, value);
        sendUpdate(key, value);
    }

    /**
     * The console gets the key with an empty value.
     */
    public void removeConfiguration(String key) {
        // Only the added value is removed; a plain preference under the same key stays, and
        // getConfiguration falls back to it.
        Map<String, String> configuration = preferences().getStringMap(PREF_KEY_CONFIGURATION);
        configuration.remove(key);
        preferences().putStringMap(PREF_KEY_CONFIGURATION, configuration);
        sendUpdate(key, "");
    }

    /**
     * Listeners get the full configuration; the console gets only the changed key.
     */
    private void sendUpdate(String key, String value) {
        notifyListeners();
        Map<String, String> update = new HashMap<>();
        update.put(key, value);
        ConsoleManager.getInstance().sendUpdatesToConsole(update);
    }

    /**
     * Returns the changed locale, or null when it is the one last stored.
     */
    public Map<String, String> updateDeviceLocals() {
        return updateStoredValue(CONFIGURATION_KEY_LOCALE, Locale.getDefault().toString());
    }

    public Map<String, String> updateDeviceTimeZone() {
        return updateStoredValue(CONFIGURATION_KEY_TIME_ZONE, TimeZone.getDefault().getID());
    }

    /**
     * The new value is stored, but nothing is sent from here; a null result means no change.
     */
    private Map<String, String> updateStoredValue(String key, String value) {
        // Two nulls count as equal; the first call after install stores the value and returns it.
        if (StringUtils.equals(value, preferences().getString(key))) {
            return null;
        }
        preferences().putString(key, value);
        Map<String, String> update = new HashMap<>();
        update.put(key, value);
        return update;
    }

    // MARK: listeners

    /**
     * The listeners get the current configuration without the app secret.
     */
    public void notifyListeners() {
        Map<String, String> configuration = getCurrentConfigurationInternal();
        // The map is built fresh on each call, so removing the secret here leaves it in what the
        // console gets.
        configuration.remove(CONFIGURATION_KEY_APP_SECRET);
        // Iterating a copy lets a listener register or unregister while it is being notified.
        for (PushConfigurationUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onValueChange(configuration);
        }
    }

    public void registerListener(PushConfigurationUpdateListener listener) {
        // Registering twice has no effect, so each listener is told once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(PushConfigurationUpdateListener listener) {
        listeners.remove(listener);
    }

    // MARK: location

    public void setPermissionRequestListener(PermissionRequestListener permissionRequestListener) {
        this.permissionRequestListener = permissionRequestListener;
    }

    /**
     * A granted location permission sends the location to the console.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, because this code requests a single permission.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Map<String, String> location = getLocationConfiguration();
            // Nothing is sent while no location is known.
            if (!location.isEmpty()) {
                ConsoleManager.getInstance().sendUpdatesToConsole(location);
            }
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(BreakingPush.getInstance().getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private Map<String, String> getLocationConfiguration() {
        Map<String, String> configuration = new HashMap<>();
        // With tracking off or without the permission the map stays empty, and callers skip it or
        // merge nothing.
        if (!BreakingPush.getInstance().isDisableLocationTracking() && hasLocationPermission()) {
            try {
                Location location = new LocationHelper().getLocation(BreakingPush.getInstance().getContext());
                if (location != null) {
                    configuration.put(CONFIGURATION_KEY_LATITUDE, String.valueOf(location.getLatitude()));
                    configuration.put(CONFIGURATION_KEY_LONGITUDE, String.valueOf(location.getLongitude()));
                }
            } catch (RuntimeException e) {
                PushLog.w(TAG, "No location: " + e.getMessage());
            }
        }
        return configuration;
    }
}
