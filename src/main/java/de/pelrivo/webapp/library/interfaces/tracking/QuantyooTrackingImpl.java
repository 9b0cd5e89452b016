/*
 * Provides an implementation of the tracking contract that records nothing. Query methods answer
 * false or null, and the event, init, consent and save methods have empty bodies. URL decoration,
 * credential deletion, config doc id, config updates, login, logout, profile handling and common
 * payload fields are handed to static helpers in QuantyooTrackingDefaults, each receiving this
 * instance. Whatever those helpers read back from the instance comes from the stubbed methods in
 * this class.
 */
package de.pelrivo.webapp.library.interfaces.tracking;

import android.content.Context;

import java.util.Map;

import defaults.QuantyooTrackingDefaults;

/**
 * Default implementation of the tracking feature which does not track anything
 * and delegates the shared behaviour to the default helpers.
 */
public class QuantyooTrackingImpl implements QuantyooTracking {
    @Override
    public boolean areCredentialsValid(Map<String, Object> quantyooCredentials) {
        // Rejects every map, including null or empty ones, so credentials are never considered
        // valid here.
        return false;
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public String decorateUrlWithIdentifiers(String url) {
        // Passes this instance to the shared helper together with the URL, without transforming
        // the URL first.
        return QuantyooTrackingDefaults.decorateUrlWithIdentifiers(this, url);
    }

    @Override
    public String decorateUrlWithIdentifiers(String url, boolean keepExisting) {
        // Same delegation, with the keepExisting flag forwarded unchanged.
        return QuantyooTrackingDefaults.decorateUrlWithIdentifiers(this, url, keepExisting);
    }

    @Override
    public void deleteQuantyooCredentials(Context context) {
        // Deleting delegates to the helper, while saveQuantyooCredentials is empty, so this class
        // never stores credentials itself.
        QuantyooTrackingDefaults.deleteQuantyooCredentials(this, context);
    }

    /**
     * The four event methods have empty bodies: any call, even with null arguments, is accepted
     * and dropped.
     */
    @Override
    public void fireAppTrackingEvent(Context context, String trackingEvent) {

    }

    @Override
    public void fireGenericTrackingEvent(Context context, Map<String, Object> data) {

    }

    @Override
    public void fireMediaTrackingEvent(Context context, String trackingEvent, Map<String, Object> trackingData) {

    }

    @Override
    public void fireStreamSettingEvent(Context context, String type, String value) {

    }

    @Override
    public Map<String, Object> getQuantyooCredentials(Context context, String configDocId) {
        // Returns null for any Context and id, so callers must handle a null map rather than an
        // empty one.
        return null;
    }

    @Override
    public String getQuantyooConfigDocId() {
        return QuantyooTrackingDefaults.getQuantyooConfigDocId(this);
    }

    @Override
    public String getQuantyooCredentialsDocId() {
        // Neither a credentials document id nor a user id exists here; both getters return null.
        return null;
    }

    @Override
    public String getQuantyooUserId() {
        return null;
    }

    @Override
    public boolean hasConsent() {
        // Always false, and setUserConsent is empty, so consent cannot be switched on through this
        // class.
        return false;
    }

    @Override
    public boolean hasConsentPrefKey(Context context) {
        return false;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isEnabled() {
        // Always false, so callers that check isEnabled before tracking skip all tracking work.
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        // Always false regardless of onQuantyooLogin calls, because login state is not kept here.
        return false;
    }

    @Override
    public void loadUserProfile(Context context) {

    }

    @Override
    public void onBaseConfigDocUpdated() {
        QuantyooTrackingDefaults.onBaseConfigDocUpdated(this);
    }

    @Override
    public void onQuantyooLogin(Context context) {
        // Login and logout both delegate to the helper with this instance and the given Context.
        QuantyooTrackingDefaults.onQuantyooLogin(this, context);
    }

    @Override
    public void onQuantyooLogout(Context context) {
        QuantyooTrackingDefaults.onQuantyooLogout(this, context);
    }

    @Override
    public void onUserProfileFetched(String quantyooUserId) {
        QuantyooTrackingDefaults.onUserProfileFetched(this, quantyooUserId);
    }

    @Override
    public void saveQuantyooCredentials(Context context, Map<String, Object> quantyooCredentials) {

    }

    @Override
    public void setUserConsent(Context context, boolean hasConsent) {

    }

    @Override
    public void updateCommonPayloadFields(Context context) {
        QuantyooTrackingDefaults.updateCommonPayloadFields(this, context);
    }

    @Override
    public void updateUserProfile(Context context) {
        QuantyooTrackingDefaults.updateUserProfile(this, context);
    }
}
