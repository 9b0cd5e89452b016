/*
 * Implements the QuantumCast tracking contract in two parts. Lifecycle, consent, stream, screen
 * and push calls are no-ops or return fixed values. The stream-config check, network changes,
 * event-bundle limits and Android Auto opening are forwarded to QuantumCastTrackingHelper with
 * this instance, and the helper's answers pass through unaltered.
 */
package de.pelrivo.webapp.library.interfaces.tracking;

import android.content.Context;

import de.pelrivo.webapp.library.player.Player;

import tracking.QuantumCastTrackingHelper;

public class QuantumCastTrackingImpl implements QuantumCastTracking {

    @Override
    public void init(final Context context) {
    }

    @Override
    public void clean() {
    }

    @Override
    public boolean isEnabled() {
        // This and getUserConsent both return false, so callers that gate tracking on either skip
        // it.
        return false;
    }

    @Override
    public void setUserConsent(final Context context, final boolean isConsented){
    }

    @Override
    public boolean getUserConsent(final Context context){
        return false;
    }
    @Override
    public void streamEvent(final Context context, final QuantumCastStreamEvent analyticsEvent, final Player.QuantumTrackingData data) {
    }

    @Override
    public void screenEvent(final Context context, final String appName, final String screen) {
    }

    @Override
    public void pushNotificationEvent(final Context context, final QuantumCastTracking.NotificationEvent notificationEvent, final String placementId) {
    }

    @Override
    public boolean needToFetchStreamConfigData() {
        return QuantumCastTrackingHelper.needToFetchStreamConfigData(this);
    }

    @Override
    public void onAppBackground(final Context context) {
    }

    @Override
    public void onAppForeground(final Context context) {
    }

    @Override
    public void onNetworkUnavailable() {
        QuantumCastTrackingHelper.onNetworkUnavailable(this);
    }

    @Override
    public void onNetworkAvailable() {
        QuantumCastTrackingHelper.onNetworkAvailable(this);
    }

    @Override
    public int getMaxEventBundleSize() {
        // This count, like the seconds limit below, is the helper's int returned as-is, with no
        // default or bound applied here.
        return QuantumCastTrackingHelper.getMaxEventBundleSize(this);
    }

    @Override
    public int getMaxEventTimeLimitInSecs(){
        return QuantumCastTrackingHelper.getMaxEventTimeLimitInSecs(this);
    }

    @Override
    public String getQuantumCastCustomerAccountId(final Context context) {
        // Null here, unlike getListenerId, which returns an empty string; callers must check
        // before use.
        return null;
    }

    @Override
    public void onBaseConfigDocUpdated() {
    }

    @Override
    public void onAndroidAutoOpened(final Context context) {
        // The context is forwarded along with this instance, whereas the network forwards above
        // pass no context.
        QuantumCastTrackingHelper.onAndroidAutoOpened(this, context);
    }

    @Override
    public String getListenerId(final Context context){
        return "";
    }
}
