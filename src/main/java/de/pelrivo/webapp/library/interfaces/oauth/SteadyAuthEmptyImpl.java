/*
 * Sends login, logout and the config document name to SteadyAuthHelper, each call given this
 * instance. Every credential, consent and enablement method either does nothing or returns null or
 * false. A login or logout therefore still runs the helper's flow, even though isEnabled reports
 * false and nothing is stored here.
 */
package de.pelrivo.webapp.library.interfaces.oauth;

import android.content.Context;

import app.auth.SteadyAuthHelper;

import java.util.Map;

/**
 * The steady login interface callback related functions.
 */
public class SteadyAuthEmptyImpl implements SteadyAuth {

    @Override
    public void init(final Context context){
    }

    @Override
    public void onSteadyLogin(final Context context){
        // The helper gets this instance, so any SteadyAuth call it makes through it receives these
        // fixed answers.
        SteadyAuthHelper.initAuth(this, context);
    }

    @Override
    public void onSteadyLogout(final Context context){
        SteadyAuthHelper.resetAuth(this, context);
    }

    @Override
    public String getSteadyConfigDocId() {
        return SteadyAuthHelper.getConfigName(this);
    }

    @Override
    public String getSteadyCredentialsDocId() {
        // Null, not an empty string, so callers must check it before using it as a document id.
        return null;
    }

    @Override
    public Map<String, Object> getSteadyCredentials(final Context context, final String steadyAuthDocId) {
        // Null for any document id, so callers must null-check before reading entries.
        return null;
    }

    @Override
    public void saveSteadyCredentials(final Context context, final Map<String, Object> docData) {
    }

    @Override
    public void setUserConsent(final Context context, final boolean userConsent) {
    }

    @Override
    public boolean hasConsentPrefKey(final Context context) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean areCredentialsValid(final Map<String, Object> credData) {
        return false;
    }

    @Override
    public void cleanUp(){
    }
}
