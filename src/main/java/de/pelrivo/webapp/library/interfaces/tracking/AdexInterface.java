package de.pelrivo.webapp.library.interfaces.tracking;

import android.content.Context;

/**
 * Adex interface related functions list.
 */
public interface AdexInterface {

    /**
     * Log tag name.
     */
    String TAG = "Adex";

    /**
     * ADEX ifa device contact.
     */
    void requestIfaDeviceContact(final Context context);

    /**
     * Clean Adex consent specific related data.
     */
    void cleanUp();

    /**
     * This function determines if the SDK is enabled (controlled via consent dialog)
     * @return true or false
     */
    boolean isEnabled();

    /**
     * Get the advertisement identifier from the device.
     * @return 'advertising id' (GAID)
     */
    String getAdvertisingId();

    /**
     * Must be called to initialize the adexploder SDK.
     * @param context The context.
     */
    void init(final Context context);

    /**
     * Fetches the device's Android advertising id (GAID).
     * @param context The context.
     */
    void fetchAndroidAdvertisingId(final Context context);

    /**
     * Set GDPR user consent.
     * @param appContext Application context.
     * @param userConsent True value enables consent feature/False disables.
     */
    void setUserConsent(final Context appContext, final boolean userConsent);

    /**
     * Method checks user has supplied the preference key by checking editor.
     * @param appContext {@link Context} object.
     * @return true or false based on weather user consent preference key found.
     */
    boolean hasConsentPrefKey(final Context appContext);

}
