/*
 * Turns native events such as player state, cast devices, downloads, uploads, picked media,
 * billing, ads, location, push permission and consent into Android Messages and hands them to a
 * JSCallsHandler bound to a given Looper. A single process-wide instance is created by init and
 * torn down by clean, and getInstance returns null outside that window. Until setReady runs,
 * accepted messages wait in the handler's queue; afterwards they are sent straight to the handler.
 * Nearly every dispatch method first checks the mAllowJSFuncCalls gate, asks a per-call builder
 * object (PlayerJSCalls, CastJSCalls, BillingJSCalls and others) for the Message, and passes it to
 * dispatchMessage. All state changes and dispatches lock on the instance.
 */
package de.pelrivo.webapp.library.web.jscalls;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import de.pelrivo.chromecast.model.DiscoveredDevice;
import de.pelrivo.chromecast.model.KonsoleCastDevice;
import de.pelrivo.webapp.library.interfaces.billing.BillingProduct;
import de.pelrivo.webapp.library.interfaces.billing.BillingPurchase;
import de.pelrivo.webapp.library.media.utils.PickedFile;

import java.util.List;
import java.util.Map;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;

import org.json.JSONObject;

/**
 * Callers reach the shared instance through getInstance, and the public methods below lock on it;
 * the lock is re-entrant, so the overloads and helpers that call each other under it cannot
 * deadlock.
 */
public class JavaScriptDispatcher {

    private static final String TAG = JavaScriptDispatcher.class.getSimpleName();
    /**
     * The shared instance: null until init, replaced on every init call, and set back to null by
     * clean.
     */
    private static JavaScriptDispatcher mInstance = null;
    /**
     * Delay in milliseconds for the fallback set-ready message posted by
     * sendSetReadyMessage(true): 3500 ms, that is 3.5 seconds after the call.
     */
    private static final long SET_READY_FALLBACK_DELAY = 3500; //3.5s

    /**
     * Chooses between queueing and sending in dispatchMessage; false after init and clean, and
     * only setReady sets it to true.
     */
    private boolean mIsReady = false;
    /**
     * Gate read by the dispatch methods; starts false, so nothing reaches the handler until
     * allowJSFuncCalls(true) is called, and onWebViewPause closes it again.
     */
    private boolean mAllowJSFuncCalls = false;
    /**
     * Receives every outgoing message; message code 0 is reserved for the set-ready signal, which
     * is why setReady removes code-0 messages.
     */
    private JSCallsHandler mJsHandler;

    private JavaScriptDispatcher() {}

    private static void checkInstance() {
        if (mInstance == null) {
            throw new UnsupportedOperationException("JavaScriptDispatcher not initialized");
        }
    }

    /**
     * Must run before getInstance is used, since getInstance returns null until then. The handler
     * delivers messages to the given callback on the looper's thread, and the new instance starts
     * neither ready nor open for calls.
     */
    public static void init(Looper looper, Handler.Callback callback) {
        mInstance = new JavaScriptDispatcher();
        mInstance.mJsHandler = new JSCallsHandler(looper, callback);
        mInstance.mIsReady = false;
    }

    /**
     * Drops every posted and queued message before discarding the handler, so nothing reaches the
     * callback afterwards; does nothing when there is no instance.
     */
    public static void clean() {
        if (mInstance != null) {
            mInstance.mIsReady = false;
            mInstance.mJsHandler.removeCallbacksAndMessages(null);
            mInstance.mJsHandler.clearQueue();
            mInstance.mJsHandler = null;
            mInstance = null;
        }
    }

    /**
     * A null message from a builder yields false. True only means the message was accepted, either
     * sent to the handler or held in its queue, not that the web side has received it.
     */
    private boolean dispatchMessage(@Nullable Message message) {
        if (message == null) {
            return false;
        }

        // Until the web side is ready, messages are queued and delivered on setReady()
        if (mIsReady) {
            mJsHandler.sendMessage(message);
        } else {
            mJsHandler.queueMessage(message);
        }

        return true;
    }

    public static JavaScriptDispatcher getInstance() {
        return mInstance;
    }

    /**
     * Sets the flag through the static instance, which in normal use is this same object. It only
     * affects later dispatch calls; messages already queued or posted are kept.
     */
    public void allowJSFuncCalls(boolean allow) {
        synchronized (this) {
            mInstance.mAllowJSFuncCalls = allow;
        }
    }

    /**
     * Closes the gate first and then drops both posted and queued messages, so events raised while
     * paused are lost rather than delivered on resume; the caller must reopen the gate with
     * allowJSFuncCalls(true).
     */
    public void onWebViewPause() {
        synchronized (this) {
            allowJSFuncCalls(false);
            removeHandlerMessages();
        }
    }

    /**
     * Same as sendSetReadyMessage(false): the set-ready signal goes out at once.
     */
    public void sendSetReadyMessage() {
        synchronized (this) {
            sendSetReadyMessage(false);
        }
    }

    /**
     * Does nothing once ready, so repeated calls after setReady post no further signals.
     */
    public void sendSetReadyMessage(boolean delay) {
        synchronized (this) {
            if (!mIsReady) {
                if (delay) {
                    // Fallback path: the code-0 message arrives after 3500 ms unless setReady runs
                    // first and removes it.
                    mJsHandler.sendEmptyMessageDelayed(0, SET_READY_FALLBACK_DELAY);
                } else {
                    // Placed at the front so the signal is handled ahead of any message already
                    // posted to the handler.
                    mJsHandler.sendMessageAtFrontOfQueue(Message.obtain(mJsHandler, 0));
                }
            }
        }
    }

    /**
     * Runs once; later calls see mIsReady already true and return.
     */
    public void setReady() {
        synchronized (this) {
            if (!mIsReady) {
                // Set before flushing so that dispatches arriving later go straight to sendMessage
                // instead of into the queue.
                mIsReady = true;
                // Removes any pending code-0 signal, including the delayed fallback, so it does
                // not arrive again after readiness.
                mJsHandler.removeMessages(0);
                mJsHandler.dispatchIfAnyPendingQueueMessages();
                // Empties the queue after the flush; with mIsReady now true, nothing is added to
                // it again until init creates a new instance.
                mJsHandler.clearQueue();
            }
        }
    }

    /**
     * Drops posted and queued messages but leaves both flags unchanged, so later dispatches keep
     * using the current ready state.
     */
    public void removeHandlerMessages() {
        synchronized (this) {
            mJsHandler.removeCallbacksAndMessages(null);
            mJsHandler.clearQueue();
        }
    }

    public boolean isReady() {
        synchronized (this) {
            return mIsReady;
        }
    }

    public boolean isAllowJSFuncCalls() {
        synchronized (this) {
            return mAllowJSFuncCalls;
        }
    }

    /**
     * Returns false while the gate is closed so the caller can handle back itself. True means the
     * back event was accepted for the web side, not that the page has consumed it.
     */
    public synchronized boolean onBackPressed() {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        // Each dispatch builds a new builder object just to create its Message; no builder state
        // is kept between calls.
        Message msg = (new PlayerJSCalls()).createOnBackPressedMessage();
        return dispatchMessage(msg);
    }

    /**
     * The cast notifications below follow the same gate, build and dispatch sequence, with
     * CastJSCalls building the message from the device or device list.
     */
    public synchronized boolean dispatchDeviceConnectedMessage(KonsoleCastDevice device) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new CastJSCalls()).createDeviceConnectedMessage(device);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchDeviceDisconnectedMessage(KonsoleCastDevice device) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new CastJSCalls()).createDeviceDisconnectedMessage(device);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchCastDevicesAvailableMessage(List<DiscoveredDevice> devices) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new CastJSCalls()).createCastDevicesAvailableMessage(devices);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchPlayerConnectedFunction() {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createPlayerConnectedMessage();
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchPlayerErrorFunction(String error) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createPlayerErrorMessage(error);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchPlayerFinishedFunction(String url, String error) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createPlayerFinishedMessage(url, error);
        return dispatchMessage(msg);
    }

    /**
     * Full form of the position update; metaData may be null, and the shorter overloads below fill
     * in the remaining arguments.
     */
    public synchronized boolean dispatchPlayerPositionFunction(long currentMsec, long durationMsec, String afterUrl, long afterDurationMsec, long afterOffsetMsec, boolean isAudio, boolean isSeeking, long startDateTimeMsec, @Nullable JSONObject metaData) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createPlayerPositionMessage(currentMsec, durationMsec, afterUrl, afterDurationMsec, afterOffsetMsec, isAudio, isSeeking, startDateTimeMsec, metaData);
        return dispatchMessage(msg);
    }

    /**
     * Forwards everything unchanged and passes null metaData.
     */
    public synchronized boolean dispatchPlayerPositionFunction(long currentMsec, long durationMsec, String afterUrl, long afterDurationMsec, long afterOffsetMsec, boolean isAudio, boolean isSeeking, long startDateTimeMsec) {
        return dispatchPlayerPositionFunction(currentMsec, durationMsec, afterUrl, afterDurationMsec, afterOffsetMsec, isAudio, isSeeking, startDateTimeMsec, null);
    }

    /**
     * Fills in the follow-up fields: for example, (5000, 60000, false, false) forwards as (5000,
     * 60000, "", 0, 0, false, false, 0, null), that is an empty afterUrl, zero after-duration,
     * offset and start time, and no metadata.
     */
    public synchronized boolean dispatchPlayerPositionFunction(long currentMsec, long durationMsec, boolean isAudio, boolean isSeeking) {
        return dispatchPlayerPositionFunction(currentMsec, durationMsec, "", 0, 0, isAudio, isSeeking, 0, null);
    }

    /**
     * The callback string goes to PlayerJSCalls unchanged; what it names is up to the caller.
     */
    public synchronized boolean dispatchCustomJSCallback(String callback) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createJSCallbackMessage(callback);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchPlayerMetaFunction(String metaData) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createPlayerMetaMessage(metaData);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchNotificationMessage(String text, boolean showToast) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createNotificationMessage(text, showToast);
        return dispatchMessage(msg);
    }

    /**
     * Dialog results are keyed by dialogId, and a click and a cancel produce different messages.
     */
    public synchronized boolean dispatchDialogButtonClicked(String dialogId, int buttonId) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createDialogCallbackMessage(dialogId, buttonId);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchDialogButtonCancelled(String dialogId) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).cancelDialogCallbackMessage(dialogId);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchDeeplinkReceived(String deeplink) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createDeeplinkReceivedMessage(deeplink);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchPlayerSleepTimerMessage(String sleepTimerId, long delayInSeconds) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createPlayerSleepTimerMessage(sleepTimerId, delayInSeconds);
        return dispatchMessage(msg);
    }

    /**
     * Takes both the new and the previous state, so the web side gets the transition together with
     * the position fields.
     */
    public synchronized boolean dispatchPlayerStateChangeFunction(PlayerState state, PlayerState previousState, long currentMsec, long durationMsec, long afterDurationMsec, long afterOffsetMsec, String afterUrl, boolean isAudio, boolean isSeeking) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createPlayerStateChangedMessage(state, previousState, currentMsec, durationMsec, afterDurationMsec, afterOffsetMsec, afterUrl, isAudio, isSeeking);
        return dispatchMessage(msg);
    }

    /**
     * The download events below are identified by url and sid; a completed download reports its
     * filePath instead of an sid.
     */
    public synchronized boolean dispatchDownloadPausedFunction(String url, String sid, String filePath) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createDownloadPausedMessage(url, sid, filePath);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchDownloadCompleteFunction(String url, String filePath) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createDownloadCompleteMessage(url, filePath);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchDownloadFailedFunction(String url, String sid) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createDownloadFailedMessage(url, sid);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchDownloadProgressFunction(String url, String sid, String progress) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createDownloadProgressMessage(url, sid, progress);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchDownloadCanceledFunction(String url, String sid) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createDownloadCanceledMessage(url, sid);
        return dispatchMessage(msg);
    }

    /**
     * Tells the web side whether the queue has a next and a previous item along with the new
     * item's data.
     */
    public synchronized boolean dispatchCurrentPlayerItemChangedMessage(Bundle data, boolean hasNext, boolean hasPrevious) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createPlayerNextItemStartedMessage(data, hasNext, hasPrevious);
        return dispatchMessage(msg);
    }

    /**
     * Upload events carry the serviceId and the UploadInfo; completion and error also pass the
     * ServerResponse.
     */
    public synchronized boolean dispatchMediaUploadCompleted(String serviceId, UploadInfo uploadInfo, ServerResponse serverResponse) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createMediaUploadCompletedMessage(serviceId, uploadInfo, serverResponse);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchMediaUploadCanceled(String serviceId, UploadInfo uploadInfo) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createMediaUploadCanceledMessage(serviceId, uploadInfo);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchMediaUploadError(String serviceId, UploadInfo uploadInfo, ServerResponse serverResponse) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createMediaUploadErrorMessage(serviceId, uploadInfo, serverResponse);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchMediaUploadOnProgress(String serviceId, UploadInfo uploadInfo) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createMediaUploadProgressMessage(serviceId, uploadInfo);
        return dispatchMessage(msg);
    }

    /**
     * Two overloads accept either a picker ChosenFile or a PickedFile, and each goes to the
     * matching PlayerJSCalls overload.
     */
    public synchronized boolean dispatchSelectMediaClicked(String taskId, ChosenFile mediaFile) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createMediaSelectMessage(taskId, mediaFile);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchSelectMediaClicked(String taskId, PickedFile mediaFile) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createMediaSelectMessage(taskId, mediaFile);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchTakeVideoClicked(String taskId, ChosenVideo video) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createTakeVideoMessage(taskId, video);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchTakePictureClicked(String taskId, ChosenImage image) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createTakePictureMessage(taskId, image);
        return dispatchMessage(msg);
    }

    /**
     * Unlike the other dispatch methods, this one skips the mAllowJSFuncCalls check, so the
     * picture result is sent or queued even while calls are disallowed.
     */
    public synchronized boolean dispatchTakePictureClickedCameraX(String taskId, Uri imageUri) {
        Message msg = (new PlayerJSCalls()).createTakePictureMessageCamerax(taskId, imageUri);
        return dispatchMessage(msg);
    }

    /**
     * Also skips the gate check, just like the picture variant above.
     */
    public synchronized boolean dispatchSelectMediaClickedCameraX(String taskId, Uri mediaUri) {
        Message msg = (new PlayerJSCalls()).createMediaSelectMessageCameraX(taskId, mediaUri);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchGeoLocation(@NonNull Bundle data) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new GeoLocationJsCalls()).createMessageGeoPosToWeb(data);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchGeoLocationError(@NonNull Bundle data) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new GeoLocationJsCalls()).createErrorMessageGeoPositionToWeb(data);
        return dispatchMessage(msg);
    }

    /**
     * The javascript string goes to DeviceDataJSCalls as given.
     */
    public synchronized boolean dispatchDataChangedFunction(String javascript) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new DeviceDataJSCalls()).createDataChangedMessage(javascript);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchOnSyncSuccessfulFunction() {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new DeviceDataJSCalls()).createOnSyncSuccessfulMessage();
        return dispatchMessage(msg);
    }

    /**
     * Push permission state is built from a Bundle by PushJSCalls.
     */
    public synchronized boolean dispatchPushPermission(Bundle data) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PushJSCalls()).createMessagePushPermissionToWeb(data);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchOnAppResumeMessage() {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        Message msg = (new PlayerJSCalls()).createOnAppResumeMessage();
        return dispatchMessage(msg);
    }

    /**
     * Battery and power-saver status comes as a map and is turned into a message by SystemJSCalls.
     */
    public synchronized boolean dispatchBatteryAndSaverStatusChangedMessage(Map<String, Object> data) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        final Message msg = (new SystemJSCalls()).createBatteryAndSaverStatusChangedMessage(data);
        return dispatchMessage(msg);
    }

    /**
     * The closed event is built by PlayerJSCalls, while the URL-change event below is built by
     * SystemJSCalls; both carry the url and source.
     */
    public synchronized boolean dispatchOnAppBrowserClosed(String url, String source) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        final Message msg = (new PlayerJSCalls()).createOnAppBrowserClosedMessage(url, source);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchOnAppBrowserUrlChanged(String url, String source) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        final Message msg = (new SystemJSCalls()).createOnAppBrowserUrlChanged(url, source);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchSendAdvertisingIdOnAppStart(String taskId) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        final Message msg = (new PlayerJSCalls()).createSendAdvertisingIdOnAppStartMessage(taskId);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchOnConfigChangedMessage(Map<String, String> data) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        final Message msg = (new PlayerJSCalls()).createOnConfigChangedMessage(data);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchNetworkStatusChanged(String status) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        final Message msg = (new PlayerJSCalls()).createNetworkStatusChangedMessage(status);
        return dispatchMessage(msg);
    }

    /**
     * url may be null; statusCode and content are passed on together with the callback name so the
     * web side can route the response.
     */
    public synchronized boolean dispatchCustomRequestResponseDataCallback(
            String callback,
            @Nullable String url,
            int statusCode,
            String content
    ) {
        if (!mAllowJSFuncCalls) {
            return false;
        }
        final Message msg =
                (new SystemJSCalls())
                        .createCustomRequestResponseDataCallback(
                                callback,
                                url,
                                statusCode,
                                content
                        );

        return dispatchMessage(msg);
    }

    /**
     * The billing messages below are built by BillingJSCalls from product lists, a single
     * purchase, or the list of active purchases.
     */
    public synchronized boolean dispatchAvailableBillingProducts(List<BillingProduct> list) {
        if (!mAllowJSFuncCalls) {
            return false;
        }

        final Message msg = (new BillingJSCalls()).createAvailableBillingProductsMessage(list);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchProductPurchaseMessage(BillingPurchase purchase) {
        if (!mAllowJSFuncCalls) {
            return false;
        }

        final Message msg = (new BillingJSCalls()).createProductPurchaseMessage(purchase);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchActivePurchaseListMessage(List<BillingPurchase> list) {
        if (!mAllowJSFuncCalls) {
            return false;
        }

        final Message msg = (new BillingJSCalls()).createActivePurchaseListMessage(list);
        return dispatchMessage(msg);
    }

    /**
     * Signals the end of an audio recording identified by taskId.
     */
    public synchronized boolean dispatchStopRecordedAudio(String taskId) {
        if (!mAllowJSFuncCalls) {
            return false;
        }

        final Message msg = (new PlayerJSCalls()).createStopRecordedAudioMessage(taskId);
        return dispatchMessage(msg);
    }

    /**
     * The banner results below come from a Bundle and are built by AdMobJsCalls, with separate
     * messages for success, a failed request and a failed load.
     */
    public synchronized boolean dispatchAdsBannerLoadSuccess(Bundle data) {
        if (!mAllowJSFuncCalls) {
            return false;
        }

        final Message msg = (new AdMobJsCalls()).createBannerLoadSuccess(data);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchAdsBannerLoadFailedRequest(Bundle data) {
        if (!mAllowJSFuncCalls) {
            return false;
        }

        final Message msg = (new AdMobJsCalls()).createBannerLoadFailedRequest(data);
        return dispatchMessage(msg);
    }

    public synchronized boolean dispatchAdsBannerLoadFailed(Bundle data) {
        if (!mAllowJSFuncCalls) {
            return false;
        }

        final Message msg = (new AdMobJsCalls()).createBannerLoadFailed(data);
        return dispatchMessage(msg);
    }

    /**
     * Passes the consent string to the named callback through CmpJSCalls.
     */
    public synchronized boolean dispatchUsercentricsConsentsCallback(String callbackName, String consents) {
        if (!mAllowJSFuncCalls) {
            return false;
        }

        final Message msg = (new CmpJSCalls()).createCmpConsentsCallbackMessage(callbackName, consents);
        return dispatchMessage(msg);
    }

    /**
     * The volume is passed to PlayerJSCalls as a double, with no range check on this side.
     */
    public synchronized boolean dispatchStreamVolumeChanged(double value) {
        if (!mAllowJSFuncCalls) {
            return false;
        }

        final Message msg = (new PlayerJSCalls()).createStreamVolumeChangedMessage(value);
        return dispatchMessage(msg);
    }

}
