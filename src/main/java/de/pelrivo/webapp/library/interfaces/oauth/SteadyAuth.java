package de.pelrivo.webapp.library.interfaces.oauth;

import android.content.Context;

import java.util.Map;

/**
 * Interface for steady authentication related features.
 */
public interface SteadyAuth {

    /**
     * Log tag for SteadyAuth messages.
     */
    String TAG = "SteadyAuth";

    /**
     * Synchronized tag which used in lock object.
     * @value STEADY_SYNC_TAG.
     */
    String SYNCHRONIZED_TAG = "STEADY_SYNC_TAG";

    /**
     * Method initializes the steadyAuth engine.
     * @param context {@link Context} object.
     */
    void init(final Context context);

    /**
     * Method defines what should happen when user logged in successfully with steady authentication.
     * @param context {@link Context} object.
     */
    void onSteadyLogin(final Context context);

    /**
     * Method defines what should happen when user logged out successfully with steady authentication.
     * @param context {@link Context} object.
     */
    void onSteadyLogout(final Context context);

    /**
     * Public method which reads credital data from local storage or remote storage
     * based on user session found.
     * @return {@link Map} object contains credntial data.
     * @param context {@link Context} object.
     * @param steadyAuthDocId {@link String} object contains document id value.
     */
    Map<String, Object> getSteadyCredentials(final Context context, final String steadyAuthDocId);

    /**
     * Validate given {@link Map} contains valid credential properties or not.
     * @param credData {@link Map} object.
     * @return boolean value true if present of false if not.
     */
    boolean areCredentialsValid(final Map<String, Object> credData);

    /**
     * Cleanup all the steady auth credential data stored in local and remote storage.
     */
    void cleanUp();

    /**
     * Get the app's Steady configuration parameters which is stored in configuration document.
     * @return {@link String} object contains steady account configuration document name.
     */
    String getSteadyConfigDocId();

    /**
     * Get the user's steady auth configuration document name which stores user oauth credential object.
     * @return {@link String} object contains steady account configuration document name.
     */
    String getSteadyCredentialsDocId();

    /**
     * Method stores userAuth configuration data stored in local storage.
     * @param context {@link Context} object.
     * @param docData {@link Map} object contains credential data.
     */
    void saveSteadyCredentials(final Context context, final Map<String, Object> docData);

    /**
     * Method enables/disables usercentrics consent based on user setting/action.
     * @param context {@link Context} object.
     * @param userConsent boolean true enables consent feature and false disables consent feature.
     */
    void setUserConsent(final Context context, final boolean userConsent);

    /**
     * Method checks user has supplied the preference key.
     * @param context {@link Context} object.
     * @return true or false based on weather user consent preference key found.
     */
    boolean hasConsentPrefKey(final Context context);

    /**
     * Method check whether SteadyAuth consent feature is enabled or disabled.
     * @return boolean value to check SDK is enabled or disabled.
     */
    boolean isEnabled();
}
