package de.pelrivo.webapp.library.interfaces.cmp;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import de.pelrivo.webapp.library.datasources.LocalDocumentStore;

import java.util.Map;

/**
 * Usercentrics CMP related interface.
 */
public interface Usercentrics{

    /**
     * Usercentrics tag.
     */
    String TAG = "Usercentrics";

    /**
     * Usercentrics vendor type information.
     */
    String USERCENTRICS_VENDOR_TYP_IAB  = "iab";
    /**
     * Pass this or the "iab" value as the vendorType of getCmpVendorConsents to choose which set
     * of vendors is read.
     */
    String USERCENTRICS_VENDOR_TYP_NON_IAB = "non-iab";

    /**
     * The implementation full qualified class name of the specific implementation
     */
    String IMPL_CLASS_NAME = "de.pelrivo.usercentrics.UsercentricsAppImpl";

    /**
     * Prefix for stored consent keys. Renaming it orphans values saved under the old prefix.
     */
    String USER_CENTRICS_CONSENT_PREFIX = "usercentrix_consent_";

    /**
     * Initialize the usercentrics and Consent-helper
     */
    void init(Context context);

    /**
     * Clean all existing data from Usercentrics and Consent-helper
     */
    void clean();

    /**
     * Show first layer.
     */
    void showFirstLayer(final ViewGroup target, final Context context);

    /**
     * Show second layer.
     */
    void showSecondLayer(final ViewGroup target, final Context context);

    /**
     * Returns the Usercentrics global TC string value.
     */
    @NonNull
    String getTCString(final Context context);

    /**
     * Returns the Usercentrics location controller ID session data.
     */
    String getControllerId();

    /**
     * Returns the Usercentrics user session data in JSON format.
     */
    String getUserSessionData();

    /**
     * Get user consent status for IAB vendor.
     */
    @Deprecated
    Map<String, Object> getIABVendorConsents(final LocalDocumentStore localDocStore);

    /**
     * Get user consent status for specified vendor.
     */
    Map<String, Object> getCmpVendorConsents(@NonNull final String vendorType, final LocalDocumentStore localDocStore);

    /**
     * Usercentrics SDK has initialized ready.
     * When this method returns true SDK details such as controller ID and general user information are ready to use.
     */
    boolean isSdkReady();

    /**
     * Method checks SDK is enable/disabled.
     * @return boolean value to check SDK is enabled or disabled.
     */
    boolean isEnabled();
}
