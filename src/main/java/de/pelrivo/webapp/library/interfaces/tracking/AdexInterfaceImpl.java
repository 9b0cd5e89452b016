/*
 * Implements the Adex contract as inert calls: each void method does nothing, both boolean checks
 * are false and the advertising id is empty.
 */
package de.pelrivo.webapp.library.interfaces.tracking;

import android.content.Context;

/**
 * {@link AdexInterface} interface implementation class.
 */
public class AdexInterfaceImpl implements AdexInterface {

    @Override
    public void requestIfaDeviceContact(final Context context) {
        // Not implemented
    }

    @Override
    public void cleanUp() {
        // Not implemented
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getAdvertisingId() {
        // Empty rather than null, so string handling on the result cannot throw a
        // NullPointerException.
        return "";
    }

    @Override
    public void init(final Context context) {
        // Not implemented
    }

    @Override
    public void fetchAndroidAdvertisingId(final Context context) {
        // Not implemented
    }

    @Override
    public void setUserConsent(final Context appContext, final boolean userConsent) {
        // Not implemented
    }

    @Override
    public boolean hasConsentPrefKey(final Context appContext) {
        // False whatever setUserConsent was given, since that call stores nothing.
        return false;
    }
}
