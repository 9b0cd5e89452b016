/*
 * Implements the Matomo tracker contract with almost every event, page-view and lifecycle call as
 * a no-op, and the two boolean-returning events reporting false. Only media start and stop are
 * forwarded, to MatomoTrackerHelper together with this instance. No state is kept, so init and
 * clean need no particular order.
 */
package de.pelrivo.webapp.library.interfaces.tracking;

import android.app.Activity;
import android.content.Context;

import de.pelrivo.webapp.library.interfaces.tracking.data.MatomoMediaEvent;

import java.util.Map;

import tracking.MatomoTrackerHelper;

/**
 * Matomo analytics.
 */
public class MatomoTrackerImpl implements MatomoTracker {

    @Override
    public void init(final Context context) {
        // NOT Implemented
    }

    @Override
    public void clean() {
        // NOT Handled
    }

    /**
     * Default constructor.
     */
    public MatomoTrackerImpl() {
        // Constructor exist for guaranty that default constructor exist
    }

    @Override
    public void onMatomoBaseConfigUpdated(){
        // NOT Implemented
    }


    @Override
    public boolean matomoEvent(final Map<String, Object> matomoEventData) {
        // False for every payload, and the map is never read.
        return false;
    }

    @Override
    public void matomoPageView(final Activity activity, final String orientation, final String title) {
        // NOT Implemented
    }

    @Override
    public void onAppOpened(final Context context) {
        // NOT Implemented
    }

    @Override
    public boolean onAppInstalled(final Context appContext) {
        // False for every context.
        return false;
    }

    @Override
    public void onPushNotificationClicked(final Context appContext, final String token){
        // NOT Implemented
    }

    /**
     * This and the next method implement the single-argument overloads marked deprecated in the
     * interface; the four-argument versions further down are separate overloads.
     */
    @Override
    public void onStreamStart(final String pi) {
        // NOT Implemented
    }

    @Override
    public void onStreamStop(final String pi) {
        // NOT Implemented
    }

    @Override
    public void onAndroidAutoOpened(){
        // NOT Implemented
    }

    @Override
    public void onStreamStart(final String type, final String station, final String user, final Float temperature) {
        // NOT Implemented
    }

    @Override
    public void onStreamStop(final String type, final String station, final String user, final Float temperature) {
        // NOT Implemented
    }

    /**
     * The parameter names differ from the interface's stationName and extraInfo, but the order is
     * the same: station first, then the extra text.
     */
    @Override
    public void onStreamStartCar(final String station, final String user) {
        // NOT Implemented
    }

    @Override
    public void onStreamStopCar(final String station, final String user) {
        // NOT Implemented
    }

    @Override
    public void onMediaStartEvent(final MatomoMediaEvent matomoMediaEvent){
        // No null check happens here; the event goes to the helper as received, along with this
        // instance.
        MatomoTrackerHelper.onMediaStartEvent(this,matomoMediaEvent);
    }

    @Override
    public void onMediaStopEvent(){
        // Stop carries no event data, so the helper gets only this instance.
        MatomoTrackerHelper.onMediaStopEvent(this);
    }

    @Override
    public void onTrackStatus(final Context context, final boolean enabled) {
        // NOT Implemented
    }

    @Override
    public void onStreamDownloadCompleted() {
        // NOT Implemented
    }

    @Override
    public void onStreamDownloadFailed() {
        // NOT Implemented
    }
}
