package de.pelrivo.webapp.library.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.Settings;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.print.PrintHelper;
import androidx.viewpager.widget.ViewPager;

import com.cloudant.sync.documentstore.Attachment;
import com.cloudant.sync.replication.Replicator;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.ConfigurationManager;
import com.pelrivo.breakingpush.NotificationEvent;
import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.libraryconfiguration.PushConfigurationUpdateListener;
import com.pelrivo.breakingpush.smartnotification.listeners.KonsolePushListener;
import com.pelrivo.media.library.service.ExoPlayerService;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import de.pelrivo.chromecast.KonsoleCast;
import de.pelrivo.chromecast.listeners.KonsoleCastListener;
import de.pelrivo.chromecast.model.DiscoveredDevice;
import de.pelrivo.chromecast.model.KonsoleCastDevice;
import de.pelrivo.chromecast.model.KonsoleCastMedia;
import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.R;
import de.pelrivo.webapp.library.databinding.ActivityMainBinding;
import de.pelrivo.webapp.library.datasources.DocumentStoreManager;
import de.pelrivo.webapp.library.datasources.SyncDocumentStore;
import de.pelrivo.webapp.library.fragments.CameraFragment;
import de.pelrivo.webapp.library.interfaces.advertising.Adswizz;
import de.pelrivo.webapp.library.interfaces.billing.BillingProduct;
import de.pelrivo.webapp.library.interfaces.billing.BillingPurchase;
import de.pelrivo.webapp.library.interfaces.billing.BillingResponseListener;
import de.pelrivo.webapp.library.interfaces.location.GeoPosListeners;
import de.pelrivo.webapp.library.interfaces.tracking.INFOnlineModuleInterface;
import de.pelrivo.webapp.library.interfaces.tracking.data.MatomoMediaEvent;
import de.pelrivo.webapp.library.media.MediaManager;
import de.pelrivo.webapp.library.media.PhotoPickerManager;
import de.pelrivo.webapp.library.media.callbacks.MediaRecordVideoCallback;
import de.pelrivo.webapp.library.media.callbacks.MediaTakeImageCameraXCallback;
import de.pelrivo.webapp.library.media.callbacks.MediaUploadListener;
import de.pelrivo.webapp.library.media.helper.AudioRecordListener;
import de.pelrivo.webapp.library.media.upload.helper.UploadRequest;
import de.pelrivo.webapp.library.media.utils.PickedFile;
import de.pelrivo.webapp.library.player.Player;
import de.pelrivo.webapp.library.player.PlayerBroker;
import de.pelrivo.webapp.library.player.PlayerSaveStateHelper;
import de.pelrivo.webapp.library.receivers.DownloadCompleteReceiver;
import de.pelrivo.webapp.library.sync.SyncManager;
import de.pelrivo.webapp.library.timer.TimerManager;
import de.pelrivo.webapp.library.user.UserManager;
import de.pelrivo.webapp.library.utils.AccessibilityUtils;
import de.pelrivo.webapp.library.utils.AppBridgeOnCancelListener;
import de.pelrivo.webapp.library.utils.AppBridgeOnClickListener;
import de.pelrivo.webapp.library.utils.BatteryHelper;
import de.pelrivo.webapp.library.utils.Constants;
import de.pelrivo.webapp.library.utils.CropImageUtil;
import de.pelrivo.webapp.library.utils.DialogHelper;
import de.pelrivo.webapp.library.utils.DownloadInfoContainer;
import de.pelrivo.webapp.library.utils.DownloadProgressTask;
import de.pelrivo.webapp.library.utils.FileUtils;
import de.pelrivo.webapp.library.utils.KonsoleDialogManager;
import de.pelrivo.webapp.library.utils.KonsoleFilePrinter;
import de.pelrivo.webapp.library.utils.NetworkConnectionHelper;
import de.pelrivo.webapp.library.utils.PermissionHelper;
import de.pelrivo.webapp.library.utils.ResourceHelper;
import de.pelrivo.webapp.library.utils.SettingsHelper;
import de.pelrivo.webapp.library.utils.ShareHelper;
import de.pelrivo.webapp.library.utils.SystemSettingsObserver;
import de.pelrivo.webapp.library.utils.TwoFingerDoubleTapDetector;
import de.pelrivo.webapp.library.utils.UIUtils;
import de.pelrivo.webapp.library.utils.UnsupportedBuildFlavorException;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.views.onboarding.OnBoardingBackgroundImage;
import de.pelrivo.webapp.library.views.onboarding.OnBoardingPage;
import de.pelrivo.webapp.library.views.webview.InAppWebViewClient;
import de.pelrivo.webapp.library.web.appbrowser.AppBrowserJSInterface;
import de.pelrivo.webapp.library.web.appbrowser.UsercentricsJSInterface;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;
import de.pelrivo.webapp.library.web.jscalls.PlayerState;
import de.pelrivo.webapp.library.web.testing.WebBridgeDebugCalls;
import de.pelrivo.webapp.library.web.webbridge.WebBridgeManager;
import de.pelrivo.webapp.library.web.webbridge.commands.SubCommandInterface;
import de.pelrivo.webapp.library.web.webbridge.commands.SystemCommands;
import de.pelrivo.webapp.library.web.webbridge.handler.GeneralHandler;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;
import de.pelrivo.webapp.library.web.webview.AjaxWebViewClient;
import de.pelrivo.webapp.library.web.webview.KonsoleWebChromeClient;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts both web views. As the network listener it starts syncs and reports the
 * network type to the page, and as the billing listener it forwards product and purchase results
 * to the page. It also serves as the listener of the DownloadCompleteReceiver it creates.
 */
public class MainActivity extends AppCompatActivity implements NetworkConnectionHelper.NetworkStateReceiverListener, BillingResponseListener, DownloadCompleteReceiver.Listener {

    private final static String LIFECYCLE_TAG = "LIFECYCLE";

    /**
     * Preference key written only when the tracker's onAppInstalled returns true, so a first-start
     * report that fails is attempted again on the next onCreate.
     */
    private static final String PREF_KEY_MATOMO_FIRST_START = "MATOMO_FIRST_START";

    /**
     * Preference key that checkForStartOnBoarding sets before it shows anything, so onboarding and
     * the automatic notification permission request happen at most once, even if the user leaves
     * halfway through.
     */
    private static final String PREF_ONBOARDING_SHOWN = "pref_onboarding_shown";

    private static final String TAG = "MainActivity";

    static final int UPDATE_PROGRESS = 5020;

    /**
     * Inflated at the start of onCreate and set to null at the end of onDestroy, after
     * destroyWebView has torn down the main web view.
     */
    ActivityMainBinding mainBinding;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     * This differs from onDownloadComplete, which is registered only between onResume and onPause.
     * downloadAndOpenFile adds the ids it should watch, and onDestroy removes them all.
     */
    private final DownloadCompleteReceiver downloadCompleteReceiver = new DownloadCompleteReceiver(this);

    /**
     * Set by showInAppWebView to the url the in-app browser was opened with. The share button
     * shares this value, not the page the user has navigated to since.
     */
    private String appBrowserShareURL;
    /**
     * Both stores are assigned in syncDataFromRemoteDB and kept here only so that
     * removeSyncObservers can detach the LiveData observers placed on their state.
     */
    private SyncDocumentStore mFileDataStore;
    private SyncDocumentStore mImgDataStore;
    private ImageView syncScreen;
    private ProgressBar progressBar;
    private ConstraintLayout rootLayout;
    private WebBridgeDebugCalls webBridgeDebugCalls;
    /**
     * Created with new Handler() in onCreate, so it runs on the main looper. It carries only
     * syncRunnable, and every scheduling site removes pending callbacks first so that only one
     * sync chain exists.
     */
    private Handler mSyncHandler;
    /**
     * Main-looper handler whose messages are executed by PlayerHandlerCallback. Codes 6 and 21
     * repost themselves and form the position and sleep-timer loops.
     */
    private Handler mPlayerHandler;
    /**
     * Delays pausing the web views after onPause. onStart and onResume remove webViewPauseRunnable
     * from it, so a quick return to the app cancels the pause.
     */
    private Handler mWebViewPauseHandler;
    /**
     * Handler whose messages GeneralHandlerCallback executes. It is also passed to
     * DocumentStoreManager.init and WebBridgeManager.init, and getDownloadedFileUri reads its
     * mContext.
     */
    private GeneralHandler mGeneralHandler;
    /**
     * Created by takePicture for the current camera request and consumed once by
     * setResultCancelled, which passes it the image uri and then drops it.
     */
    private MediaTakeImageCameraXCallback mediaTakeImageCameraXCallback;
    /**
     * True while startRecordAudio or startRecordAudioPlayback has paused a running stream.
     * stopRecordAudio or the end of recorded playback resumes the stream and clears the flag.
     */
    private boolean pendingPlayerPlayback;
    /**
     * Both flags are true when the store name saved in the preferences differs from the current
     * constant. A true flag forces a full foreground sync with the sync screen shown, until
     * checkForSyncCompletion resets both after a completed pull.
     */
    private boolean file_store_changed;
    private boolean image_store_changed;
    /**
     * True once pauseWebView has paused both web views, and false again at the end of onResume.
     * interceptRequest returns null for every request while it is set.
     */
    private AtomicBoolean isPaused = new AtomicBoolean(false);
    /**
     * Uri of a picked or cropped image, stored by setResultOk and delivered and cleared in
     * setResultCancelled.
     */
    private Uri cameraXImagePath = null;
    /**
     * Guards against unbinding twice. onStart binds and sets it, onStop unbinds only when it is
     * set, and player code 7 clears it after unbinding for the fullscreen video player.
     */
    private boolean serviceBinding = false;
    private DownloadInfoContainer pendingDownloadsContainer;
    /**
     * A location request waiting for a permission result or a settings screen.
     * sendPendingGeoPosToWeb replays it, and sendGeoLocationErrorToWeb takes its callback name and
     * then clears it.
     */
    private Bundle pendingGeoLocationBundle;
    /**
     * Media request stored when camera permission was missing. onRequestPermissionsResult replays
     * it under request code 10004 or 10005 once the permission is granted.
     */
    private Bundle pendingMediaBundle;
    private String mAudioContentUri;
    /**
     * Set when startRecordAudio begins a recording and cleared by stopRecordAudio. A second start
     * request made before the stop returns without starting anything.
     */
    private boolean isAudioRecordingStart = false;
    /**
     * True from syncDataFromRemoteDB until checkForSyncCompletion settles, or until onStop or
     * onDestroy. While it is true, networkAvailable and onResume neither start a new sync nor
     * schedule the periodic one.
     */
    private boolean isForegroundSyncInProgress = false;
    /**
     * Marks that the main web view must reload on the next onResume. reloadWebView sets it while
     * the activity is paused, and onPause sets it when the page had not yet signalled readiness.
     */
    private boolean needToReloadWebView = false;
    /**
     * True between onPause and onResume. It differs from isPaused, which tracks whether the web
     * views were actually paused. reloadWebView and webViewPauseRunnable read it.
     */
    private boolean isActivityPaused = false;
    private KonsoleDialogManager konsoleDialogManager;
    /**
     * Watches Settings.System changes while the activity is resumed. It is created and registered
     * in onResume, and unregistered and set to null in onPause.
     */
    private SystemSettingsObserver systemObserver = null;
    /**
     * Copied from the showClose flag of the last showInAppWebView call. When it is false, a back
     * press while the in-app browser is visible is consumed and does nothing.
     */
    private boolean allowAppBrowserClose = true;
    /**
     * Absolute paths of the app's external and internal files directories, filled in onCreate.
     * interceptRequest skips the network image fallback for any url that contains one of them.
     */
    private String[] appFilesDirs = new String[]{};
    private boolean disableReloadSnackbar = false;
    /**
     * At most one file download snackbar is kept. Each show method dismisses the previous one
     * before replacing it, and onDestroy dismisses whatever is left.
     */
    private Snackbar fileOpenSnackBar = null;

    /**
     * Runs the first-launch steps once, guarded by the preference flag, which is written before
     * anything is shown. With onboarding pages it shows them, and onBoardingCloseListener requests
     * the notification permission later. Without pages it requests that permission directly,
     * unless the resources disable this or it was asked before. The splash callbacks, sync
     * completion and onCreate can all reach this method, and the flag makes every call after the
     * first a no-op.
     */
    private void checkForStartOnBoarding() {
        boolean appOnBoardingShown = SettingsHelper.getBoolean(this, PREF_ONBOARDING_SHOWN, false);
        if (!appOnBoardingShown) {
            SettingsHelper.set(this, PREF_ONBOARDING_SHOWN, true);

            if(Application.getResourceHelper().hasOnBoardingPages()) {
                showOnBoarding();
            }else {
                if (!Application.getResourceHelper().disableAutomaticNotificationPermissionRequest() && !PermissionHelper.getInstance().isNotificationPermissionAsked(this)) {
                    PermissionHelper.getInstance().requestNotificationPermission(this);
                }
            }
        }
    }

    /**
     * Reads the pull state of both replicators and picks one outcome: completion shows the web
     * view, an error retries or resets, and stopped or stopping resets without a retry. Each
     * outcome reschedules the periodic sync in 30 s, ends the foreground sync and clears the
     * keep-screen-on flag. Any other state, for example one replicator still pending, changes
     * nothing and waits for the next observer call.
     */
    private void checkForSyncCompletion() {
        Replicator.State fileReplicatorState = DocumentStoreManager.getFileDataStoreWithoutCopy().getPullReplicatorState();
        Replicator.State imageReplicatorState = DocumentStoreManager.getImageDataStore().getPullReplicatorState();

        // The image store's first sync may be skipped when the database config allows it and the
        // base config has an alternative image url. interceptRequest fetches missing images from
        // that url. In that case only the file replicator decides completion.
        boolean skipImageSync = Application.getInstance().getDatabaseConfig().canSkipImageDbFirstSync() && DocumentStoreManager.getAppBaseConfig().hasAltImgUrl();

        if ((fileReplicatorState == Replicator.State.COMPLETE) && (skipImageSync || (imageReplicatorState == Replicator.State.COMPLETE))) {
            removeSyncObservers();

            // Records that a full first sync has finished. Later starts then show the web view at
            // once and only pull in the background.
            SettingsHelper.set(this, "first_sync_status", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkForStartOnBoarding();

                    // The page is not loaded while the web views are paused. When first_sync is
                    // set, onResume shows the web view itself.
                    if (!isPaused.get()) {
                        showWebView();
                        mainBinding.localWebview.setVisibility(View.VISIBLE);
                    }

                    mainBinding.includeSync.noInternetIcon.setVisibility(View.GONE);
                    syncScreen.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                    // the changed stores are synced now: the web view may show them again
                    file_store_changed = false;
                    image_store_changed = false;
                    new Handler().post(() -> disableReloadSnackbar = false);
                }
            });

            // Runs only after the file replicator reports COMPLETE, so refreshFileStoreCopy works
            // from the finished pull. interceptRequest reads through getFileDataStore(), not the
            // store the sync observes.
            DocumentStoreManager.refreshFileStoreCopy(getApplicationContext());

            // removeCallbacks first keeps a single syncRunnable chain. Its first run is 30 s from
            // now, and syncRunnable reposts itself every 32 s after that.
            mSyncHandler.removeCallbacks(syncRunnable);
            mSyncHandler.postDelayed(syncRunnable, 30000);
            isForegroundSyncInProgress = false;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if ((fileReplicatorState == Replicator.State.ERROR) || (imageReplicatorState == Replicator.State.ERROR)) {
            boolean isConnected = NetworkConnectionHelper.isConnected(this);
            boolean first_sync = SettingsHelper.getBoolean(this, "first_sync_status", false);

            if (isConnected && ((!first_sync) || file_store_changed || image_store_changed)) {
                syncDataFromRemoteDB();
                return;
            }

            mainBinding.includeSync.syncProgress.setVisibility(View.GONE);

            removeSyncObservers();

            mSyncHandler.removeCallbacks(syncRunnable);
            mSyncHandler.postDelayed(syncRunnable, 30000);
            isForegroundSyncInProgress = false;

            // Cancels the sync, cleans up and initialises the store manager again, and drops the
            // file store copy, so the next syncNow from syncRunnable starts from a fresh manager.
            DocumentStoreManager.cancelSync();
            DocumentStoreManager.cleanUp();
            DocumentStoreManager.init(this.getApplicationContext(), mGeneralHandler);
            DocumentStoreManager.nullifyFileStoreCopy();

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if ((fileReplicatorState == Replicator.State.STOPPED) || (imageReplicatorState == Replicator.State.STOPPED) || (fileReplicatorState == Replicator.State.STOPPING) || (imageReplicatorState == Replicator.State.STOPPING)) {
            removeSyncObservers();

            DocumentStoreManager.cancelSync();
            DocumentStoreManager.cleanUp();
            DocumentStoreManager.init(this.getApplicationContext(), mGeneralHandler);
            DocumentStoreManager.nullifyFileStoreCopy();

            mSyncHandler.removeCallbacks(syncRunnable);
            mSyncHandler.postDelayed(syncRunnable, 30000);
            isForegroundSyncInProgress = false;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Looping splash cycles (ordinals after ONCE) play until the foreground sync ends, so the
        // animation is cancelled and hidden here once no sync is running. ONCE animations stop
        // themselves in the animator listener set up in onCreate.
        if(!isForegroundSyncInProgress && Application.getResourceHelper().getSplashAnimationCycle().ordinal() > ResourceHelper.SplashAnimationCycle.ONCE.ordinal() && mainBinding.animationSplash.animationView.isAnimating()) {
            mainBinding.animationSplash.animationView.cancelAnimation();
            mainBinding.animationSplash.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * Called only from onDestroy. The root layout's children are removed first, so the WebView is
     * detached before it is cleared, paused and destroyed. pauseTimers acts on every WebView in
     * the process.
     */
    private void destroyWebView() {
        rootLayout.removeAllViews();

        mainBinding.localWebview.clearHistory();
        mainBinding.localWebview.clearCache(true);
        mainBinding.localWebview.onPause();
        mainBinding.localWebview.removeAllViews();
        mainBinding.localWebview.destroyDrawingCache();
        mainBinding.localWebview.pauseTimers();
        mainBinding.localWebview.destroy();
    }

    /**
     * Downloads a file given by url and an optional mime type into the public Downloads directory,
     * hidden from the Downloads UI. A bundle that is null or empty, or has no url, does nothing.
     * The mime type is applied only when MimeTypeMap knows it.
     */
    private void downloadAndOpenFile(Bundle data) {
        if (data == null || data.isEmpty()) {
            // return without action if no data was provided
            return;
        }

        String url = data.getString("url", "");

        if (StringUtils.isEmpty(url)) {
            // return without action if no valid url was provided
            return;
        }

        String mimeType = data.getString("mime", "");
        // create file download request
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url)).setVisibleInDownloadsUi(false).setAllowedOverMetered(true).setAllowedOverRoaming(true).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        if (StringUtils.isNotEmpty(mimeType) && MimeTypeMap.getSingleton().hasMimeType(mimeType)) {
            request.setMimeType(mimeType);
        }

        String fileName = Utils.generateFileNameFromUrl(url);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // getSystemService can return null. In that case nothing is enqueued and no snackbar is
        // shown. Otherwise the download id is handed to the receiver created with this activity as
        // its listener.
        if (null != downloadManager) {
            // enqueue file download request for the download manager to execute
            long downloadId = downloadManager.enqueue(request);
            downloadCompleteReceiver.addDownloadId(downloadId);
            // show user feedback
            showFileDownloadAndOpenProgressSnackbar();
        }
    }

    /**
     * Enqueues one visible download and stores a record of it in the local data store. A request
     * without both url and downloadID is silently ignored. The record is the caller's map extended
     * with k, filePath, downloadManagerId, downloadStatus (pending) and status 0.
     * updatePendingDownloadsStatus and onDownloadComplete later rewrite these fields.
     */
    private void downloadFile(Map<String, Object> data, Bundle downloadInfo) {
        if (downloadInfo.containsKey("url") && downloadInfo.containsKey("downloadID")) {
            String downloadID = downloadInfo.getString("downloadID");
            // create local download request
            String fileName = "";
            String url = downloadInfo.getString("url");
            if (downloadInfo.containsKey("name")) {
                fileName = FileUtils.createValidFileName(downloadInfo.getString("name"));
            }

            // Falls back to a name derived from the url when no name was given or when sanitising
            // left it empty.
            if (StringUtils.isEmpty(fileName)) {
                fileName = Utils.generateFileNameFromUrl(url);
            }

            // The name is lowercased before the folder is chosen, so "Report.PDF" is stored as
            // "report.pdf" in the folder that Utils.getFolderNameForFile picks for it.
            fileName = fileName.toLowerCase();

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadInfo.getString("url"))).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE).setAllowedOverMetered(true).setAllowedOverRoaming(true).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

            // create a key for the folder name for all files to sort the files into folders
            String downloadFolderName = Utils.getFolderNameForFile(fileName);

            // Builds the same path as the request destination below (app-specific external
            // Downloads, folder, name). Its absolute path is saved in the record, and
            // getDownloadedFileUri later hands it to the player.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + downloadFolderName + "/" + fileName);
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, downloadFolderName + "/" + fileName);
            String filePath = file.getAbsolutePath();

            if (downloadInfo.containsKey("title")) {
                request.setTitle(downloadInfo.getString("title"));
            }

            if (downloadInfo.containsKey("description")) {
                request.setDescription(downloadInfo.getString("description"));
            }

            String callbackFunction = downloadInfo.getString("callback", null);
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            // Stays 0 when the DownloadManager service is unavailable, and the record is still
            // stored with downloadManagerId 0.
            long downManagerId = 0;
            if (null != downloadManager) {
                // enqueue file download request for the download manager to execute
                downManagerId = downloadManager.enqueue(request);
            }

            data.put("k", downloadID);
            data.put("filePath", filePath);
            data.put("downloadManagerId", downManagerId);
            data.put("downloadStatus", DownloadManager.STATUS_PENDING);
            data.put("status", 0);

            // save the download new info in local db
            if (StringUtils.isEmpty(Application.getResourceHelper().getCustomDownloadID(downloadID))) {
                DocumentStoreManager.getLocalDataStore().checkAndInsertData(JSONUtils.docBodyMapToJSON(data), "k", downloadID);
            } else {
                DocumentStoreManager.getLocalDataStore().insertData(JSONUtils.docBodyMapToJSON(data), Application.getResourceHelper().getCustomDownloadID(downloadID));
            }

            // Only downloads with a callback get a DownloadProgressTask, which runs on the shared
            // thread pool with the manager id as its argument.
            if (StringUtils.isNotEmpty(callbackFunction)) {
                // execute progress listener with specified callback function for the file download
                new DownloadProgressTask(getApplicationContext(), downloadID, callbackFunction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downManagerId);
            }
        }
    }

    // start multiple file downloads simultaneously with the download manager
    private void downloadMultipleFiles(Map<String, Object> downloadStoreInfo) {
        if (!downloadStoreInfo.containsKey("fileList") || !(downloadStoreInfo.get("fileList") instanceof List)) {
            // return without action if no valid data was provided
            return;
        }

        List files = (List) downloadStoreInfo.get("fileList");

        for (int i = 0; i < files.size(); i++) {
            if (files.get(i) instanceof Map) {
                Map fileData = (Map) files.get(i);
                Bundle downloadInfo = new Bundle();

                if (fileData.containsKey("url") && fileData.get("url") instanceof String) {
                    downloadInfo.putString("url", String.valueOf(fileData.get("url")));
                }

                if (fileData.containsKey("name")) {
                    downloadInfo.putString("name", String.valueOf(fileData.get("name")));
                }

                if (fileData.containsKey("downloadID")) {
                    downloadInfo.putString("downloadID", (String) fileData.get("downloadID"));
                }

                if (fileData.containsKey("title")) {
                    downloadInfo.putString("title", (String) fileData.get("title"));
                }

                if (fileData.containsKey("description")) {
                    downloadInfo.putString("description", (String) fileData.get("description"));
                }

                if (fileData.containsKey("callback")) {
                    downloadInfo.putString("callback", SubCommandInterface.convertToString(fileData.get("callback")));
                }

                if (fileData.containsKey("storage")) {
                    downloadInfo.putString("storage", SubCommandInterface.convertToString(fileData.get("storage")));
                } else {
                    downloadInfo.putString("storage", "internal");
                }

                // mark the entry as a manually started local download
                fileData.put("typ", "local_downloads");
                fileData.put("mode", "manual");
                downloadFile(fileData, downloadInfo);
            }
        }
    }

    /**
     * Calls the superclass back handling directly, bypassing this class's onBackPressed checks for
     * the in-app browser, the camera fragment and web history.
     */
    private void exitApp(Bundle data) {
        super.onBackPressed();
    }

    /**
     * Reports a location error asynchronously through message 903, which sendGeoLocationErrorToWeb
     * handles. removeMessages drops an error that has not been delivered yet, so only the latest
     * one reaches the page.
     */
    private void generateErrorMessageLocation(int status, String errorMessage) {
        mGeneralHandler.removeMessages(903);
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("status", status);
        data.putString("message", errorMessage);
        message.what = 903;
        message.setData(data);
        mGeneralHandler.sendMessage(message);
    }

    /**
     * Parses the payload extra as JSON and returns one string field. It returns "" when the intent
     * or extras are missing, the payload is absent or unparsable, or the key is missing, because
     * getString then throws and the exception is caught. For payload {"title":"Hi"} and key
     * "title" the result is "Hi".
     */
    private String getValueFromPushPayload(Intent intent, String valueToExtract) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().keySet().contains("payload")) {
            try {
                JSONObject payload = new JSONObject(intent.getExtras().getString("payload"));
                return payload.getString(valueToExtract);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Called from onResume to act on the intent once. Every path ends with setIntent(null), so a
     * later resume does not handle the same link again, and onNewIntent stores newer intents. The
     * push scheme (the breaking_push_app_id string) is tracked and forwarded to the page and the
     * push library. A cast scheme whose path contains the configured pattern starts a cast
     * session. Any other scheme is sent to the page as a deep link.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data == null || data.getScheme() == null) {
                setIntent(null);
                return;
            } else {
                if (data.getScheme().equals(getString(R.string.breaking_push_app_id))) {
                    Application.getInstance().getMatomoTracker().onPushNotificationClicked(getApplicationContext(), getValueFromPushPayload(intent, "title"));
                    // Forwards the push payload to the page with the flag true.
                    // konsolePushListener forwards newly created notifications with false.
                    if (intent.getExtras() != null && intent.getExtras().keySet().contains("payload") && StringUtils.isNotEmpty(intent.getExtras().getString("payload"))) {
                        final String payload = intent.getExtras().getString("payload");
                        JavaScriptDispatcher.getInstance().dispatchNotificationMessage(payload, true);
                    }
                    if (intent.hasExtra(BreakingPush.EXTRA_KEY_PUSH_ID)) {
                        final String pushId = intent.getStringExtra(BreakingPush.EXTRA_KEY_PUSH_ID);
                        BreakingPush.getInstance().onApplicationOpenByDeepLink(pushId);
                    }
                } else if (StringUtils.equalsIgnoreCase(data.getScheme(), getString(R.string.cast_intent_scheme)) && data.getPath() != null && StringUtils.isNotEmpty(getString(R.string.cast_intent_path_pattern)) && data.getPath().contains(getString(R.string.cast_intent_path_pattern))) {
                    KonsoleCast.getInstance().startIntentSession(intent);
                } else {
                    JavaScriptDispatcher.getInstance().dispatchDeeplinkReceived(data.toString());
                }
            }
        }
        setIntent(null);
    }

    /**
     * A null result is handled like a cancelled crop. Otherwise the output uri goes through
     * setResultOk, which stores it and runs the cancel cleanup, and that cleanup delivers the uri
     * to the waiting camera callback.
     */
    private void handleUCropResult(Intent result) {
        if (result == null) {
            setResultCancelled();
            return;
        }
        final Uri resultUri = UCrop.getOutput(result);
        setResultOk(resultUri);
    }

    /**
     * Configures the in-app browser WebView once, in onCreate. Unlike the main view it gets no
     * file access from file urls, mixed content is always allowed, and it uses a plain
     * WebChromeClient. Its WebViewClient and JavaScript interfaces are set anew by every
     * showInAppWebView call. It also wires the share, close, back, forward and refresh buttons.
     */
    private void initInAppBrowser() {
        mainBinding.appBrowser.webAltWebview.clearCache(true);
        mainBinding.appBrowser.webAltWebview.clearHistory();
        mainBinding.appBrowser.webAltWebview.getSettings().setJavaScriptEnabled(true);

        mainBinding.appBrowser.webAltWebview.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mainBinding.appBrowser.webAltWebview.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
        }
        mainBinding.appBrowser.webAltWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mainBinding.appBrowser.webAltWebview.getSettings().setSupportZoom(true);
        mainBinding.appBrowser.webAltWebview.getSettings().setBuiltInZoomControls(true);
        mainBinding.appBrowser.webAltWebview.getSettings().setDisplayZoomControls(false);
        mainBinding.appBrowser.webAltWebview.getSettings().setUseWideViewPort(true);
        mainBinding.appBrowser.webAltWebview.getSettings().setLoadWithOverviewMode(true);
        mainBinding.appBrowser.webAltWebview.setInitialScale(1);
        mainBinding.appBrowser.webAltWebview.getSettings().setDomStorageEnabled(true);
        mainBinding.appBrowser.webAltWebview.getSettings().setAllowFileAccess(true);
        mainBinding.appBrowser.webAltWebview.getSettings().setAllowFileAccessFromFileURLs(false);
        mainBinding.appBrowser.webAltWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mainBinding.appBrowser.webAltWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        mainBinding.appBrowser.webAltWebview.setWebChromeClient(new WebChromeClient());
        mainBinding.appBrowser.webAltWebview.resumeTimers();

        mainBinding.appBrowser.webAltShare.setOnClickListener(v -> {
            if (StringUtils.isNotEmpty(appBrowserShareURL)) {
                ShareHelper.ShareData shareData = new ShareHelper.ShareData();
                shareData.setMessage(appBrowserShareURL);
                ShareHelper.shareIt(MainActivity.this, shareData);
            }
        });

        // The tag is the two-item list [callback, appBrowserClosedCallback] that showInAppWebView
        // sets. Each non-empty entry, including the url-change callback, is sent
        // dispatchOnAppBrowserClosed before the browser is hidden.
        mainBinding.appBrowser.webAltClose.setOnClickListener(v -> {
            if (mainBinding.appBrowser.webAltWebview.getTag() instanceof List) {
                List<String> callbackList = (List<String>) mainBinding.appBrowser.webAltWebview.getTag();
                for (String callback : callbackList) {
                    if(StringUtils.isEmpty(callback)) {
                        continue;
                    }
                    JavaScriptDispatcher.getInstance().dispatchOnAppBrowserClosed(callback, "");
                }
            }
            closeAppBrowser();
        });
        mainBinding.appBrowser.webAltBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When the history holds exactly the case of index 1 with an about:blank entry at
                // index 0 (closing the browser loads about:blank), going back would show a blank
                // page. So back is suppressed. For example, size 2, current index 1 and item 0
                // about:blank means no goBack.
                WebBackForwardList history = mainBinding.appBrowser.webAltWebview.copyBackForwardList();
                boolean clearFirstPositionIssue = (history.getSize() > 1 && history.getCurrentIndex() == 1 && StringUtils.equalsIgnoreCase(history.getItemAtIndex(0).getUrl(), "about:blank"));
                if (mainBinding.appBrowser.webAltWebview.canGoBack() && !clearFirstPositionIssue) {
                    mainBinding.appBrowser.webAltWebview.goBack();
                }
            }
        });
        mainBinding.appBrowser.webAltForward.setOnClickListener(v -> mainBinding.appBrowser.webAltWebview.goForward());
        mainBinding.appBrowser.webAltRefresh.setOnClickListener(v -> mainBinding.appBrowser.webAltWebview.reload());

        // Saves the web view's default user agent once, before any useragent value passed to
        // showInAppWebView can overwrite the settings.
        if (!SettingsHelper.contains(getApplicationContext(), "user_agent_app_browser")) {
            SettingsHelper.set(getApplicationContext(), "user_agent_app_browser", mainBinding.appBrowser.webAltWebview.getSettings().getUserAgentString());
        }
    }

    /**
     * Configures the main WebView, which serves the web app. LOAD_NO_CACHE turns off the HTTP
     * cache, so resources are requested again on each load. Multiple windows are enabled, and
     * JavaScript, DOM storage and content access are on. AjaxWebViewClient is built around this
     * view, and the user agent default is stored once under user_agent_browser.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initMainWebView() {
        mainBinding.localWebview.clearCache(true);
        mainBinding.localWebview.clearHistory();
        mainBinding.localWebview.getSettings().setJavaScriptEnabled(true);

        mainBinding.localWebview.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mainBinding.localWebview.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
        }
        mainBinding.localWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mainBinding.localWebview.getSettings().setSupportZoom(true);
        mainBinding.localWebview.getSettings().setBuiltInZoomControls(true);
        mainBinding.localWebview.getSettings().setDisplayZoomControls(false);
        mainBinding.localWebview.getSettings().setUseWideViewPort(true);
        mainBinding.localWebview.getSettings().setLoadWithOverviewMode(true);
        mainBinding.localWebview.setInitialScale(1);
        mainBinding.localWebview.getSettings().setDomStorageEnabled(true);
        mainBinding.localWebview.getSettings().setSupportMultipleWindows(true);
        mainBinding.localWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mainBinding.localWebview.getSettings().setAllowFileAccess(true);
        // the page's bridge and data requests go to file:/// URLs; it gets no universal access
        // to other origins and no insecure content
        mainBinding.localWebview.getSettings().setAllowFileAccessFromFileURLs(true);
        mainBinding.localWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mainBinding.localWebview.getSettings().setAllowContentAccess(true);
        mainBinding.localWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        mainBinding.localWebview.setWebChromeClient(new KonsoleWebChromeClient());
        mainBinding.localWebview.setWebViewClient(new AjaxWebViewClient(mainBinding.localWebview));
        mainBinding.localWebview.resumeTimers();

        if (!SettingsHelper.contains(getApplicationContext(), "user_agent_browser")) {
            SettingsHelper.set(getApplicationContext(), "user_agent_browser", mainBinding.localWebview.getSettings().getUserAgentString());
        }
    }

    /**
     * Opens the photo picker for images only. Without a non-empty callback nothing happens,
     * because PhotoPickerManager returns the picked file to the page through that callback.
     */
    private void openImageGallery(Bundle data) {
        if (data.containsKey("callback")) {
            String callback = data.getString("callback");
            if (StringUtils.isNotEmpty(callback)) {
                PhotoPickerManager.getInstance().pickImage(callback);
            }
        }
    }

    /**
     * Same as openImageGallery, but the picker offers both images and videos.
     */
    private void openMediaGallery(Bundle data) {
        if (data.containsKey("callback")) {
            String callback = data.getString("callback");
            if (StringUtils.isNotEmpty(callback)) {
                PhotoPickerManager.getInstance().pickMedia(callback);
            }
        }
    }

    /**
     * Same as openImageGallery, but the picker offers videos only.
     */
    private void openVideoGallery(Bundle data) {
        if (data.containsKey("callback")) {
            String callback = data.getString("callback");
            if (StringUtils.isNotEmpty(callback)) {
                PhotoPickerManager.getInstance().pickVideo(callback);
            }
        }
    }

    /**
     * Opens a url in another app with ACTION_VIEW. http and https urls are started even when
     * resolveActivity finds nothing, since from Android 11 resolveActivity can return null for
     * apps not declared in the manifest's queries. ActivityNotFoundException is caught, so an
     * unhandled url does nothing.
     */
    private void openWebIntent(Bundle data) {
        if (data.containsKey("url")) {
            String url = data.getString("url");
            if (StringUtils.isNotEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (intent.resolveActivity(getPackageManager()) != null || StringUtils.startsWith(url, "http://") || StringUtils.startsWith(url, "https://")) {
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        if (exception.getMessage() != null) {
                            exception.getMessage();
                        }
                    }
                }
            }
        }
    }

    /**
     * isPaused is set before the views are paused, so interceptRequest stops serving from this
     * point. It is called at once from onPause when the activity is finishing, otherwise from
     * webViewPauseRunnable. onResume resumes both views when the flag is set.
     */
    private void pauseWebView() {
        isPaused.set(true);
        mainBinding.localWebview.onPause();
        mainBinding.localWebview.pauseTimers();
        mainBinding.appBrowser.webAltWebview.onPause();
        mainBinding.appBrowser.webAltWebview.pauseTimers();
    }

    /**
     * Prints a pdf or an image. The bundle must contain type, and for pdf also a non-null title.
     * An empty pdf title becomes the app name plus " Document " and a random UUID, so document
     * names differ. Any type other than pdf or image is ignored.
     */
    private void printFile(Bundle data) {
        String title = data.getString("title");
        String url = data.getString("url");

        if (data.get("type").toString().equalsIgnoreCase("pdf")) {
            String jobName = getString(R.string.app_name) + " Document";

            String documentName = title.isEmpty() ? getString(R.string.app_name) + " Document " + UUID.randomUUID() : title;

            // create the print adapter for the file url
            KonsoleFilePrinter pdfPrintDocumentAdapter = new KonsoleFilePrinter(url, documentName);

            // Create a print job with name and adapter instance
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            printManager.print(jobName, pdfPrintDocumentAdapter, new PrintAttributes.Builder().build());
        } else if (data.get("type").toString().equalsIgnoreCase("image")) {
            String jobName = getString(R.string.app_name) + " Image";

            PrintHelper photoPrinter = new PrintHelper(this);
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            // Picasso's synchronous get() must not run on the main thread, so the bitmap is loaded
            // on the AsyncTask executor. An IOException ends the job without printing anything.
            AsyncTask.execute(() -> {
                try {
                    final Bitmap bitmap = Picasso.get().load(url).get();
                    photoPrinter.printBitmap(jobName, bitmap);
                } catch (IOException e) {
                    e.getMessage();
                }
            });
        }
    }

    /**
     * Cache and history are always cleared. While the activity is paused, the reload itself is
     * deferred through needToReloadWebView and done in onResume.
     */
    private void reloadWebView() {
        mainBinding.localWebview.clearCache(true);
        mainBinding.localWebview.clearHistory();
        if (isActivityPaused) {
            needToReloadWebView = true;
            return;
        }
        mainBinding.localWebview.reload();
    }

    /**
     * Requests a position from the geolocation module. On success, lat, lng and alt are added to
     * the same bundle, so its callback and other keys travel to the page with the coordinates. On
     * error, the status and message go to sendGeoLocationErrorToWeb.
     */
    private void sendGeoLocationDataToWeb(Bundle data) {
        Application.getInstance().getGeoLocation().getPositionLatLng(this, new GeoPosListeners() {
            public void geoPosLatLng(double latitude, double longitude, double altitude) {
                data.putDouble("lat", latitude);
                data.putDouble("lng", longitude);
                data.putDouble("alt", altitude);

                JavaScriptDispatcher.getInstance().dispatchGeoLocation(data);
            }

            public void geoPosLatLngError(int status, String message) {
                sendGeoLocationErrorToWeb(status, message);
            }
        }, data);
    }

    /**
     * Builds the error bundle (error, status, message) for the page. The callback is copied from
     * the pending request, if there is one, and the pending request is then cleared so that no
     * later permission result replays it.
     */
    private void sendGeoLocationErrorToWeb(int status, String message) {
        Bundle data = new Bundle();
        if (pendingGeoLocationBundle != null) {
            data.putString("callback", pendingGeoLocationBundle.getString("callback"));
        }
        data.putString("error", "error");
        data.putInt("status", status);
        data.putString("message", message);
        JavaScriptDispatcher.getInstance().dispatchGeoLocationError(data);
        pendingGeoLocationBundle = null;
    }

    /**
     * Handles a one-shot location request. non_periodic true lets sendPendingGeoPosToWeb replay it
     * through this method instead of the periodic one. With location services off, the bundle is
     * stored before error 491 is posted, so the handler can still read its callback when the
     * message arrives.
     */
    private void sendGeoLocationToWeb(Bundle data) {
        data.putBoolean("non_periodic", true);
        if (!Application.getInstance().getGeoLocation().isLocationServicesEnabled()) {
            pendingGeoLocationBundle = data;
            generateErrorMessageLocation(491, "location not available");
            return;
        }

        boolean permissionsGranted;
        boolean fineLocationPermissionGranted = PermissionHelper.getInstance().permissionGranted(this, Application.getInstance().getGeoLocation().getManifestLocationPermissions()[0]);
        boolean coarseLocationPermissionGranted = PermissionHelper.getInstance().permissionGranted(this, Application.getInstance().getGeoLocation().getManifestLocationPermissions()[1]);
        boolean enforcePreciseLocation = false;

        if (data.containsKey("enforcepreciselocation")) {
            enforcePreciseLocation = data.getBoolean("enforcepreciselocation");
        }

        // With enforcepreciselocation false, either permission is enough. With it true, only the
        // fine permission counts. For example, only coarse granted and enforce false sends the
        // position, while the same grant with enforce true requests the permissions again.
        if (!enforcePreciseLocation && (fineLocationPermissionGranted || coarseLocationPermissionGranted)) {
            // there is no enforced precise location request and at least one of the location permissions granted
            permissionsGranted = true;
        } else if (enforcePreciseLocation && fineLocationPermissionGranted) {
            // precise location enforced and fine location permissions granted
            permissionsGranted = true;
        } else {
            permissionsGranted = false;
        }

        if (permissionsGranted) {
            sendGeoLocationDataToWeb(data);
        } else {
            // The request is answered later in onRequestPermissionsResult under code 1100, which
            // reads the bundle stored here.
            PermissionHelper.getInstance().askAndRequestPermission(this, 1100, Application.getInstance().getGeoLocation().getManifestLocationPermissions());
            pendingGeoLocationBundle = data;
        }
    }

    /**
     * Periodic variant: non_periodic false, no check of location services and no precise-location
     * rule. askAndRequestPermission returns whether the permissions are already granted. Otherwise
     * the request waits in the pending bundle for code 1100.
     */
    private void sendGeoLocationToWebPeriodically(Bundle data) {
        data.putBoolean("non_periodic", false);
        boolean permissionsGranted = PermissionHelper.getInstance().askAndRequestPermission(this, 1100, Application.getInstance().getGeoLocation().getManifestLocationPermissions());

        if (permissionsGranted) {
            sendGeoLocationDataToWeb(data);
        } else {
            pendingGeoLocationBundle = data;
        }
    }

    /**
     * Sends a page view with the optional title and path, each defaulting to "".
     */
    private void sendMatomoPageView(Bundle data) {
        String pageTitle = "";
        String pageUrl = "";

        // set page title if one was provided
        if (data.containsKey("title")) {
            pageTitle = data.getString("title");
        }

        // set page url if one was provided
        if (data.containsKey("path")) {
            pageUrl = data.getString("path");
        }

        // dispatch the pageview
        Application.getInstance().getMatomoTracker().matomoPageView(this, pageTitle, pageUrl);
    }

    /**
     * Replays the stored location request through the one-shot or the periodic method, as its
     * non_periodic flag says. Afterwards the field is set to null.
     */
    private void sendPendingGeoPosToWeb() {
        if (pendingGeoLocationBundle != null && pendingGeoLocationBundle.getBoolean("non_periodic")) {
            sendGeoLocationToWeb(pendingGeoLocationBundle);
        } else if (pendingGeoLocationBundle != null) {
            sendGeoLocationToWebPeriodically(pendingGeoLocationBundle);
        }
        pendingGeoLocationBundle = null;
    }

    /**
     * Sends a screen event to the tracker, using "" when title or path is missing.
     */
    private void sendQuantumPageView(Bundle data) {
        String pageTitle = data.getString("title", "");
        String pageUrl = data.getString("path", "");

        Application.getInstance().getQuantumCastTracker().screenEvent(this, pageTitle, pageUrl);
    }

    /**
     * A picked file reaches the page only when the request bundle carries a non-empty callback.
     */
    private void sendWebJsMediaCallback(@NonNull PickedFile pickedFile, @NonNull Bundle data) {
        // check if a callback function for the picked image or video to return to web was provided
        String callback = data.getString("callback", "");
        if (StringUtils.isNotEmpty(callback)) {
            PhotoPickerManager.getInstance().sendWebJsMediaCallback(callback, pickedFile);
        }
    }

    /**
     * Shared cleanup after the camera or crop flow, used both for cancel and, through setResultOk,
     * for success. It sets a cancelled activity result, removes the camera fragment if present and
     * shows the main web view. It then hands a stored image path to the waiting callback once and
     * clears both. Without a stored path the callback is kept.
     */
    private void setResultCancelled() {
        this.setResult(Activity.RESULT_CANCELED, new Intent());

        if (getSupportFragmentManager().findFragmentById(R.id.camera_fragment) != null) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.camera_fragment)).commit();
        }
        mainBinding.localWebview.setVisibility(View.VISIBLE);

        if (null != cameraXImagePath) {
            if (null != mediaTakeImageCameraXCallback) {
                this.mediaTakeImageCameraXCallback.imageChosen(cameraXImagePath);
                mediaTakeImageCameraXCallback = null;
            }
            cameraXImagePath = null;
        }
    }

    /**
     * Stores the uri so that the cancel cleanup delivers it. For example, setResultOk(u) leads to
     * imageChosen(u), after which both fields are null.
     */
    private void setResultOk(Uri uri) {
        cameraXImagePath = uri;
        setResultCancelled();
    }

    private void shareAudio(ShareHelper.ShareData shareData) {
        ShareHelper.shareIt(this, shareData);
    }

    private void sharePicture(ShareHelper.ShareData shareData) {
        ShareHelper.shareIt(this, shareData);
    }

    /**
     * Debug variant of the in-app browser with refresh and home hidden. No showClose key is set,
     * so getBoolean returns false: the close button is hidden and allowAppBrowserClose becomes
     * false, which makes back presses do nothing while the browser is open.
     */
    private void showDebugInAppWebView(String url) {
        Bundle debugAppBrowser = new Bundle();
        debugAppBrowser.putString("url", url);
        debugAppBrowser.putBoolean("showNavi", SystemCommands.APP_BROWSER_DEFAULT_SHOW_NAVI);
        debugAppBrowser.putBoolean("showRefresh", false);
        debugAppBrowser.putBoolean("showHome", false);
        debugAppBrowser.putBoolean("showShare", SystemCommands.APP_BROWSER_DEFAULT_SHOW_SHARE);
        debugAppBrowser.putBoolean("openLinksExtern", SystemCommands.APP_BROWSER_DEFAULT_OPEN_LINKS_EXTERN);
        showInAppWebView(debugAppBrowser);
    }

    /**
     * Shows a single-button info dialog. The bundle has btn but no callback, so the dialog gets no
     * click or cancel listeners.
     */
    private void showDebugInfo(String title, String text, String button) {
        Bundle debugInfoDialog = new Bundle();
        debugInfoDialog.putString("text", text);
        debugInfoDialog.putString("title", title);
        debugInfoDialog.putString("btn", button);
        showInfoDialog(debugInfoDialog);
    }

    /**
     * The bundle has no bitmap, audio or image key, so showShareSheet takes its url, title and
     * text branch.
     */
    private void showDebugShare(String url, String text, String title) {
        Bundle debugShareSheet = new Bundle();
        debugShareSheet.putString("text", text);
        debugShareSheet.putString("url", url);
        debugShareSheet.putString("title", title);
        showShareSheet(debugShareSheet);
    }

    /**
     * Replaces the current file snackbar with an indefinite failure message. Its OK action
     * dismisses it.
     */
    private void showFileDownloadAndOpenFailedSnackbar() {
        if (null != fileOpenSnackBar) {
            fileOpenSnackBar.dismiss();
        }
        fileOpenSnackBar = Snackbar.make(rootLayout, getString(R.string.file_download_and_open_failed_text), Snackbar.LENGTH_INDEFINITE).setAction("OK", (v) -> fileOpenSnackBar.dismiss());
        fileOpenSnackBar.show();
    }

    /**
     * Indefinite progress snackbar without an action. It stays until onFileOpenSuccess, a failure
     * snackbar or onDestroy dismisses it.
     */
    private void showFileDownloadAndOpenProgressSnackbar() {
        if (null != fileOpenSnackBar) {
            fileOpenSnackBar.dismiss();
        }
        fileOpenSnackBar = Snackbar.make(rootLayout, getString(R.string.file_download_and_open_progress_text), Snackbar.LENGTH_INDEFINITE);
        fileOpenSnackBar.show();
    }

    /**
     * Shows one of three dialogs. btn gives a single button. btn_positive gives positive, negative
     * and neutral buttons that share one click listener. Anything else gives the default dialog
     * without listeners. A callback key creates the click and cancel listeners that report back to
     * the page. Without it, both listeners are null.
     */
    private void showInfoDialog(Bundle data) {
        String title = "";
        String text = "";

        if (data.containsKey("title")) {
            title = data.getString("title");
        }

        if (data.containsKey("text")) {
            text = data.getString("text");
        }

        AppBridgeOnClickListener onClickListener = null;
        AppBridgeOnCancelListener onCancelListener = null;

        if (data.containsKey("callback")) {
            onClickListener = new AppBridgeOnClickListener(data.getString("callback"));
            onCancelListener = new AppBridgeOnCancelListener(data.getString("callback"));
        }

        if (data.containsKey("btn")) {
            DialogHelper.showCustomSystemInfoDialog(this, title, text, data.getString("btn"), onClickListener, onCancelListener);
        } else if (data.containsKey("btn_positive")) {
            DialogHelper.showCustomSystemInfoDialog(this, title, text, data.getString("btn_positive"), onClickListener, data.getString("btn_negative"), onClickListener, data.getString("btn_neutral"), onClickListener, onCancelListener);
        } else {
            DialogHelper.showDefaultSystemInfoDialog(this, title, text);
        }
    }

    /**
     * The only view name recognised is "onboarding". Empty or other names are ignored. Code 110
     * supplies the name through message.obj instead of the bundle.
     */
    private void showNativeView(Bundle data) {
        String nativeViewName = "";

        if (data.containsKey("name")) {
            nativeViewName = data.getString("name");
        }

        if (StringUtils.isNotEmpty(nativeViewName)) {
            switch (nativeViewName) {
                case "onboarding" -> showOnBoarding();
            }
        }
    }

    /**
     * Shows the onboarding pager only when pages exist and the first one is non-null. The adapter,
     * the close buttons and the page-change listener all use onBoardingCloseListener or
     * viewPagerPageChangeListener, and the close listener removes the page listener again.
     */
    private void showOnBoarding() {
        if (Application.getResourceHelper().hasOnBoardingPages() && Application.getResourceHelper().getOnBoardingPages()[0] != null) {

            mainBinding.onboarding.onboardingPager.setVisibility(View.VISIBLE);
            mainBinding.onboarding.getRoot().setVisibility(View.VISIBLE);
            mainBinding.onboarding.onboardingPager.setAdapter(new OnboardingPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, onBoardingCloseListener));

            mainBinding.onboarding.tabLayout.setupWithViewPager(mainBinding.onboarding.onboardingPager, true);

            mainBinding.onboarding.onboardingPager.setCurrentItem(0);

            mainBinding.onboarding.articleGalleryCloseButton.setOnClickListener(onBoardingCloseListener);
            mainBinding.onboarding.articleGalleryCloseText.setOnClickListener(onBoardingCloseListener);

            mainBinding.onboarding.onboardingPager.addOnPageChangeListener(viewPagerPageChangeListener);
        }
    }

    /**
     * Chooses what to share in a fixed order: a bitmap JSON, then an audio url, then an image url
     * with optional text, and otherwise a url, title and text combination. Only the first
     * non-empty key of the first three is used.
     */
    private void showShareSheet(Bundle data) {
        if (data.containsKey("bitmap") && StringUtils.isNotEmpty(data.getString("bitmap"))) {
            ShareHelper.ShareData shareData = new ShareHelper.ShareData();
            shareData.bitmapJSON = data.getString("bitmap");
            sharePicture(shareData);
        } else if (data.containsKey("audio") && StringUtils.isNotEmpty(data.getString("audio"))) {
            ShareHelper.ShareData shareData = new ShareHelper.ShareData();
            shareData.audioURL = data.getString("audio");
            shareAudio(shareData);
        } else if (data.containsKey("image") && StringUtils.isNotEmpty(data.getString("image"))) {
            String imageURL = data.getString("image");
            String message = "";

            if (data.containsKey("text") && StringUtils.isNotEmpty(data.getString("text"))) {
                message = data.getString("text");
            }

            ShareHelper.ShareData shareData = new ShareHelper.ShareData();
            shareData.setMessage(message);
            shareData.setImageUrl(imageURL);
            // The image is shared only if ShareData still has a non-empty imageUrl after
            // setImageUrl.
            if (!StringUtils.isEmpty(shareData.imageUrl)) {
                sharePicture(shareData);
            }
        } else {
            String URL = "";
            String title = "";

            if (data.containsKey("url")) {
                URL = data.getString("url");
            }

            if (data.containsKey("title")) {
                title = data.getString("title");
            }

            // Text fills the first empty slot. With no url it becomes the shared text. With a url
            // but no title it becomes the title. Otherwise it is appended to the title after a
            // blank line. For example, title "T" and text "Body" give "T\n\nBody".
            if (data.containsKey("text")) {
                if (StringUtils.isEmpty(URL)) {
                    URL = data.getString("text");
                } else if (StringUtils.isEmpty(title)) {
                    title = data.getString("text");
                } else {
                    title += "\n\n" + data.getString("text");
                }
            }

            // With both title and url the message is "\n" plus the url, and the title goes into
            // the subject. For example, no url and text "Hi" give message "Hi" and an empty
            // subject.
            String message = "";
            if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(URL)) {
                message = "\n" + URL;
            } else {
                message = URL;
            }

            ShareHelper.ShareData shareData = new ShareHelper.ShareData();
            shareData.setSubject(title);
            shareData.setMessage(message);
            ShareHelper.shareIt(this, shareData);
        }
    }

    /**
     * Loads the main URL only when the main web view is not already showing it, so the repeated
     * calls from onResume and sync completion do not reload the page. If getMainURL throws
     * UnsupportedBuildFlavorException, nothing is loaded.
     */
    private void showWebView() {
        try {
            if (!StringUtils.equals(mainBinding.localWebview.getUrl(), Application.getResourceHelper().getMainURL())) {
                Application.getResourceHelper().getMainURL();
                mainBinding.localWebview.loadUrl(Application.getResourceHelper().getMainURL());
            }
        } catch (UnsupportedBuildFlavorException e) {
            e.getUnsupportedBuildFlavor();
            e.printStackTrace();
        }
    }

    /**
     * Starts a recording into a temporary file once the RECORD_AUDIO permission (request 10006) is
     * granted. An empty file path or a recording that is already started returns early. A playing
     * or buffering stream is paused and marked in pendingPlayerPlayback, so stopRecordAudio can
     * resume it.
     */
    private void startRecordAudio(Bundle data) {
        boolean recordingPermission = PermissionHelper.getInstance().askAndRequestPermission(this, 10006, Manifest.permission.RECORD_AUDIO);

        if (recordingPermission) {
            // generate the temporary file for the audio recording
            final String filePath = MediaManager.getInstance().getAudioRecordingTestFileName(this);

            if (StringUtils.isNotEmpty(filePath)) {
                // cancel recording start if one is already started
                if (isAudioRecordingStart) {
                    return;
                }

                isAudioRecordingStart = true;

                // pause player if it is currently playing or buffering
                if (Player.getInstance().isPlaying() || Player.getInstance().isBuffering()) {
                    Player.getInstance().pauseStream(false);
                    pendingPlayerPlayback = true;
                }

                MediaManager.getInstance().startAudioRecording(filePath, null);
            }
        }
    }

    /**
     * Plays back the recording. All earlier record listeners are removed first, so only this one
     * reacts. The stream is paused before playback and again about 999 ms after playback starts,
     * if it is playing or buffering by then. When playback stops, the page callback is called, the
     * listener removes itself and a stream paused here is resumed.
     */
    private void startRecordAudioPlayback(Bundle data) {
        // pause player if it is currently playing or buffering
        if (Player.getInstance().isPlaying() || Player.getInstance().isBuffering()) {
            Player.getInstance().pauseStream(false);
            pendingPlayerPlayback = true;
        }

        String callbackFunction = data.getString("callback");
        MediaManager.getInstance().removeAllAudioRecordListeners();
        MediaManager.getInstance().startAudioRecordedPlayback(new AudioRecordListener() {

            @Override
            public void onPlayerStarted() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!(Player.getInstance().isPlaying() || Player.getInstance().isBuffering())) {
                            return;
                        }

                        Player.getInstance().pauseStream(false);
                        pendingPlayerPlayback = true;
                    }
                }, 999);
            }

            @Override
            public void onPlayerStopped() {
                // execute given callback function to notify caller about the finished playback
                if (StringUtils.isNotEmpty(callbackFunction)) {
                    JavaScriptDispatcher.getInstance().dispatchStopRecordedAudio(callbackFunction);
                }
                MediaManager.getInstance().removeAudioRecordListener(this);
                if (pendingPlayerPlayback) {
                    Player.getInstance().resumeStream(MainActivity.this);
                    pendingPlayerPlayback = false;
                }
            }

            @Override
            public void onRecorderStarted() {

            }

            @Override
            public void onRecorderStopped(long recordedLength) {

            }
        });
    }

    /**
     * Clears the recording guard, so a new startRecordAudio is accepted, and resumes the stream
     * that startRecordAudio paused, if any.
     */
    private void stopRecordAudio(Bundle data) {
        isAudioRecordingStart = false;
        if (pendingPlayerPlayback) {
            Player.getInstance().resumeStream(this);
            pendingPlayerPlayback = false;
        }
    }

    private void stopRecordAudioPlayback() {
        MediaManager.getInstance().stopAudioRecordedPlayback();
    }

    /**
     * Starts a foreground pull of the file and image stores. The main web view stays hidden until
     * checkForSyncCompletion shows it again. The background worker is cancelled and old observers
     * are removed, so there is one pair of observers per sync. observe(this, ...) ties them to
     * this activity's lifecycle. The screen is kept on until checkForSyncCompletion clears the
     * flag.
     */
    private void syncDataFromRemoteDB() {
        isForegroundSyncInProgress = true;
        mainBinding.includeSync.noInternetIcon.setVisibility(View.GONE);
        mainBinding.localWebview.setVisibility(View.GONE);

        SyncManager.getInstance().cancelBgSyncWorker(getApplicationContext());
        removeSyncObservers();

        DocumentStoreManager.init(getApplicationContext(), mGeneralHandler);
        mFileDataStore = DocumentStoreManager.getFileDataStoreWithoutCopy();
        mImgDataStore = DocumentStoreManager.getImageDataStore();

        mFileDataStore.getState().observe(this, state -> {
            if (state != SyncDocumentStore.State.NONE) {
                checkForSyncCompletion();
            }
        });

        // When the image sync may be skipped, image state changes are ignored and only the file
        // observer triggers checkForSyncCompletion.
        mImgDataStore.getState().observe(this, state -> {
            boolean skipImageSync = Application.getInstance().getDatabaseConfig().canSkipImageDbFirstSync() && DocumentStoreManager.getAppBaseConfig().hasAltImgUrl();
            if (state != SyncDocumentStore.State.NONE && !skipImageSync) {
                checkForSyncCompletion();
            }
        });

        Objects.toString(mFileDataStore.getPullReplicatorState());
        Objects.toString(mImgDataStore.getPullReplicatorState());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DocumentStoreManager.syncNow();
    }

    /**
     * Opens the camera fragment for a photo when the camera permission (10004) is granted and a
     * callback is present. The request is stored for replay when the permission is missing. The
     * main web view is hidden until setResultCancelled or a back press removes the fragment. The
     * result reaches the page through MediaTakeImageCameraXCallback with the given callback.
     */
    private void takePicture(Bundle data) {
        boolean cameraPermission = PermissionHelper.getInstance().askAndRequestPermission(this, 10004, Manifest.permission.CAMERA);
        if (cameraPermission) {
            if (data.containsKey("callback")) {
                String callback = data.getString("callback");
                final boolean camera = PermissionHelper.getInstance().askAndRequestPermission(this, 10004, Manifest.permission.CAMERA);
                if (camera) {
                    mainBinding.localWebview.setVisibility(View.GONE);
                    this.mediaTakeImageCameraXCallback = new MediaTakeImageCameraXCallback(this, callback);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // The fragment replaces the camera_fragment container under the tag
                    // "Camera_Fragment", which onBackPressed and onResume look up. The requested
                    // aspect ratio is passed to it.
                    fragmentTransaction.replace(R.id.camera_fragment, CameraFragment.getInstance(data.getString("aspectRatio")), "Camera_Fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        } else {
            pendingMediaBundle = data;
        }
    }

    /**
     * Records a video through MediaManager when the camera permission (10005) is granted. Without
     * a callback nothing happens. With the permission missing, the request is stored for replay.
     */
    private void takeVideo(Bundle data) {
        boolean videoCameraPermission = PermissionHelper.getInstance().askAndRequestPermission(this, 10005, Manifest.permission.CAMERA);
        if (videoCameraPermission) {
            if (data.containsKey("callback")) {
                String callback = data.getString("callback");

                MediaManager.getInstance().takeVideo(this, new MediaRecordVideoCallback(this, callback));
            }
        } else {
            pendingMediaBundle = data;
        }
    }

    /**
     * Runs on each onResume through message 203 and brings stored download records in line with
     * DownloadManager. The query selects records whose downloadStatus is pending, running or
     * paused. Numbers in the records come back as Double, hence the longValue and intValue
     * conversions.
     */
    private void updatePendingDownloadsStatus() {
        // prepare a query to fetch all downloads which are not finished yet
        Map<String, Object> query = new HashMap<>();

        Map<String, Object> queryPending = new HashMap();
        queryPending.put("downloadStatus", DownloadManager.STATUS_PENDING);

        Map<String, Object> queryRunning = new HashMap();
        queryRunning.put("downloadStatus", DownloadManager.STATUS_RUNNING);

        Map<String, Object> queryPaused = new HashMap();
        queryPaused.put("downloadStatus", DownloadManager.STATUS_PAUSED);

        List<Map<String, Object>> orQueries = new ArrayList<>();
        orQueries.add(queryPending);
        orQueries.add(queryRunning);
        orQueries.add(queryPaused);

        query.put("$or", orQueries);

        // run query and get all unfinished downloads
        Map<String, Object> queryResult = DocumentStoreManager.getLocalDataStore().queryData(query);

        // do nothing if no downloads were found
        if (queryResult == null || queryResult.size() <= 0) {
            return;
        }

        // get download data array
        List<Map<String, Object>> downloadData = (List<Map<String, Object>>) queryResult.get("data");

        // do nothing if no downloads were found
        if (downloadData == null || downloadData.size() <= 0) {
            return;
        }


        // map for database download ids
        Map<Long, Integer> dbDownloadStatusIds = new HashMap<>();
        // The ids are collected into an array, because setFilterById takes all of them in one
        // query.
        long[] dbDownloadIds= new long[downloadData.size()];

        for (int i = 0; i < downloadData.size(); i++) {
            long downloadManagerUID = ((Double) downloadData.get(i).get("downloadManagerId")).longValue();
            int downloadStatus = ((Double) downloadData.get(i).get("downloadStatus")).intValue();
            dbDownloadStatusIds.put(downloadManagerUID, downloadStatus);

            dbDownloadIds[i] = downloadManagerUID;
        }

        // get download (info) from download manager
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // do nothing if download manager is not available
        if (null == downloadManager) {
            return;
        }

        // map for system download ids
        Map<Long, Integer> systemDownloadStatusIds = new HashMap<>();

        // create query to get all download info
        DownloadManager.Query dmQuery = new DownloadManager.Query().setFilterById(dbDownloadIds);
        Cursor cursor = downloadManager.query(dmQuery);

        // iterate over download info to store download ids and status in arrays
        while (cursor.moveToNext()) {
            // get column index for download status
            int statusColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // get column index for download id
            int idColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);

            // if a column is not found continue to next iteration step
            if (statusColumnIndex < 0 || idColumnIndex < 0) {
                continue;
            }

            // get data from the columns
            int downloadStatus = cursor.getInt(statusColumnIndex);
            long downloadId = cursor.getLong(idColumnIndex);

            // store the system download data for later evaluation
            systemDownloadStatusIds.put(downloadId, downloadStatus);
        }

        cursor.close();

        // iterate over all stored downloads to check and update their status and pending actions
        for (Map download : downloadData) {

            long downloadManagerUID = ((Double) download.get("downloadManagerId")).longValue();

            // get local download status for the current download
            int dbPreviousDownloadStatus = dbDownloadStatusIds.get(downloadManagerUID);

            // get system download status for the current download
            int systemDownloadStatus = -1;
            if(systemDownloadStatusIds.get(downloadManagerUID) != null) {
                systemDownloadStatus = systemDownloadStatusIds.get(downloadManagerUID);
            }

            // An id that DownloadManager no longer knows (-1) is stored as failed with status -1.
            // A changed status is written back, with status 1 on success. For example, a record
            // saved as pending (1) that the manager reports as successful (8) becomes
            // downloadStatus 8 and status 1.
            if(systemDownloadStatus == -1) {
                // mark the download as failed as the download manager has no status information for it
                download.put("downloadStatus", DownloadManager.STATUS_FAILED);
                download.put("status", -1);
                DocumentStoreManager.getLocalDataStore().insertData(JSONUtils.mapToJSON(download), (String) download.get("id"));
            } else if (systemDownloadStatus != dbPreviousDownloadStatus) {
                // only update changed download status information
                download.put("downloadStatus", systemDownloadStatus);

                if (systemDownloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    download.put("status", 1);
                }

                // update the download status in the database
                DocumentStoreManager.getLocalDataStore().insertData(JSONUtils.mapToJSON(download), (String) download.get("id"));
            }

            // get the callback function stored for the download
            String callbackFunction = (String) download.get("callback");

            // Records without a callback are updated but not reported to the page.
            if (StringUtils.isEmpty(callbackFunction)) {
                continue;
            }

            // notify the web about the current state of the download
            if (systemDownloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                JavaScriptDispatcher.getInstance().dispatchDownloadCompleteFunction(callbackFunction, (String) download.get("k"));
            } else if (systemDownloadStatus == DownloadManager.STATUS_FAILED || systemDownloadStatus == -1) {
                JavaScriptDispatcher.getInstance().dispatchDownloadFailedFunction(callbackFunction, (String) download.get("k"));
            } else if (systemDownloadStatus == DownloadManager.STATUS_PENDING || systemDownloadStatus == DownloadManager.STATUS_RUNNING || systemDownloadStatus == DownloadManager.STATUS_PAUSED) {
                new DownloadProgressTask(getApplicationContext(), (String) download.get("k"), callbackFunction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadManagerUID);
            }
        }
    }

    /**
     * Uploads the media recorded in the pref_last_used_media preference, which onCreate resets. A
     * missing url or an empty preference ends the call. params and header must be serialised
     * HashMaps. Any other type is logged and replaced by an empty map. The result goes to the page
     * through MediaUploadListener with the optional callback.
     */
    private void uploadMedia(Bundle data) {
        // a url MUST be provided to execute the upload request
        if (!data.containsKey("url")) {
            return;
        }

        String URL = data.getString("url");
        HashMap<String, String> headers;
        HashMap<String, String> params;

        // load parts for the post payload
        if (data.containsKey("params")) {
            try {
                params = (HashMap<String, String>) data.getSerializable("params");
            } catch (ClassCastException e) {
                e.printStackTrace();
                params = new HashMap<>();
            }
        } else {
            params = new HashMap<>();
        }

        // load headers for the request if some are provided
        if (data.containsKey("header")) {
            try {
                headers = (HashMap<String, String>) data.getSerializable("header");
            } catch (ClassCastException e) {
                e.printStackTrace();
                headers = new HashMap<>();
            }
        } else {
            headers = new HashMap<>();
        }

        // get the media object for the current upload
        String mediaObject = SettingsHelper.getString(this, "pref_last_used_media", "");

        // return without action if no media is available to upload
        if (StringUtils.isEmpty(mediaObject)) {
            return;
        }

        String callbackFunction = "";
        // load the return callback function if one is provided
        if (data.containsKey("callback")) {
            callbackFunction = data.getString("callback");
        }

        // execute the upload of the last used media
        UploadRequest uploadRequest = new UploadRequest();
        uploadRequest.sendRequest(this, params, headers, mediaObject, new MediaUploadListener(callbackFunction), null, URL);
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. It gives the main web view back
     * its accessibility importance, which showInAppWebView took away, hides the browser and loads
     * about:blank, which replaces the current page.
     */
    public void closeAppBrowser() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainBinding.localWebview.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                mainBinding.appBrowser.getRoot().setVisibility(View.GONE);
                mainBinding.appBrowser.webAltWebview.clearHistory();
                mainBinding.appBrowser.webAltWebview.loadUrl("about:blank");
                mainBinding.appBrowser.webAltWebview.clearCache(true);
                mainBinding.appBrowser.webAltWebview.clearHistory();
            }
        });
    }

    // handle touch input for the app and pass it to the web view
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (doubleTapDetector.onTouchEvent(event)) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Looks the companion container up in the current layout. The result is null when the layout
     * has no view with that id.
     */
    @Nullable
    public View getAdswizzContainer() {
        return mainBinding.getRoot().findViewById(R.id.include_adswizz_layout);
    }

    /**
     * Returns the DownloadManager status of one id, or -1 when the service is unavailable, the id
     * is unknown or the status column is missing. For example, a finished download returns
     * STATUS_SUCCESSFUL (8).
     */
    public int getDownloadStatus(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (null == downloadManager) {
            return -1;
        }

        // query download by given id
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int statusColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (statusColumnIndex < 0) {
                cursor.close();
                return -1;
            }
            int status = cursor.getInt(statusColumnIndex);
            cursor.close();
            return status;
        }

        return -1;
    }

    /**
     * Returns (filePath, url) of a finished local download with the given k, or null when no
     * record exists or the download has not succeeded. A record not yet marked successful is
     * checked against DownloadManager, and on success the record is updated to status 1. Player
     * code 1 plays the first element and keys remembered positions by the second.
     */
    public Pair<String, String> getDownloadedFileUri(String downloadId) {
        Map<String, Object> query = new HashMap<>();
        query.put("typ", "local_downloads");
        query.put("k", downloadId);

        // run query and get the download with the given key
        Map<String, Object> queryResult = DocumentStoreManager.getLocalDataStore().queryData(query);

        // do nothing if no downloads were found
        if (queryResult == null || queryResult.size() <= 0) {
            return null;
        }

        // get download data array
        List<Map<String, Object>> downloadData = (List<Map<String, Object>>) queryResult.get("data");

        // return without action if no downloads were found in local db
        if (downloadData == null || downloadData.size() <= 0) {
            return null;
        }

        Map download = downloadData.get(0);

        int status = ((Double) download.get("downloadStatus")).intValue();
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            // get the current status from the download manager
            long downloadManagerUID = ((Double) download.get("downloadManagerId")).longValue();
            status = getDownloadStatus(mGeneralHandler.mContext, downloadManagerUID);
        }

        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            // no result as download has not finished yet
            return null;
        }

        // update download status to successful to have consistent download status in db store
        download.put("downloadStatus", DownloadManager.STATUS_SUCCESSFUL);
        download.put("status", 1);
        DocumentStoreManager.getLocalDataStore().checkAndInsertData(JSONUtils.mapToJSON(download), "k", (String) download.get("downloadID"));

        return new Pair<>((String) download.get("filePath"), (String) download.get("url"));
    }

    public Handler getGeneralHandler() {
        return mGeneralHandler;
    }

    /**
     * Hides the ad described by the bundle. It does nothing when the app does not support these
     * ads or the data is null.
     */
    public void hideAdMob(Bundle data) {
        if (!(Application.getInstance().getAdMob().isAppSupportedAdMob()) || data == null) {
            // return without action
            return;
        }

        Application.getInstance().getAdMob().hideAdMob(data);
    }

    /**
     * Same support check as hideAdMob, then hides every shown ad.
     */
    public void hideAllAdMob() {
        if (!Application.getInstance().getAdMob().isAppSupportedAdMob()) {
            // return without action
            return;
        }

        Application.getInstance().getAdMob().hideAllAdMob();
    }

    public WebResourceResponse interceptRequest(String url, String refererUrl) {
        if (isPaused.get()) {
            return null;
        }

        if (!StringUtils.startsWithIgnoreCase(url, "file:///")) {
            // do nothing if the requested url does not start with file:///
            return null;
        }

        String urlHash = null;

        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (uri == null) {
            return null;
        }

        String fileName = uri.getPath();

        // Splitting "/x/appbridge/cmd" on "/" gives "", "x", "appbridge" and "cmd", so the third
        // segment matches and the command is handled before any file lookup.
        String[] pathArr = fileName.split("/");
        for (String urlPart : pathArr) {
            if (StringUtils.equalsIgnoreCase(urlPart, "AppBridge")) {
                Map<String, Object> responseInfo = WebBridgeManager.getInstance().handleWebBridgeCommand(url, refererUrl);
                String data = JSONUtils.mapToJSON(responseInfo);

                return new WebResourceResponse("application/json", "utf-8", 200, "200 OK", Utils.getResponseHeaders(), Utils.getByteStream(data));
            }
        }

        //check url for file id and other parameters
        urlHash = Utils.getDocIdFromAssetsUrl(url);

        String extension = Utils.getExtension(url);

        if (StringUtils.isEmpty(extension)) {
            // return null for an empty extension
            return null;
        }

        if (!DocumentStoreManager.isAvailable()) {
            return null;
        }

        Attachment att = null;

        String byteStream;

        WebResourceResponse result = null;

        // The extension is matched exactly as Utils.getExtension returns it. css, js and html are
        // read as text from the file store by document id. Fonts and images are read as
        // attachments from the image store.
        switch (extension) {

            case "css":

                byteStream = DocumentStoreManager.getFileDataStore().getDocumentDataFromDocId(urlHash);

                if (StringUtils.isNotEmpty(byteStream)) {
                    result = new WebResourceResponse("text/css", "utf-8", Utils.getByteStream(byteStream));
                }

                break;
            case "otf":
            case "ttf":
            case "gif":
            case "jpg":
            case "png":
            case "webp":
            case "svg":
                att = DocumentStoreManager.getImageDataStore().getAttachmentFromDoc(url);

                if (att != null) {
                    try {
                        result = new WebResourceResponse(att.type, att.encoding.name(), att.getInputStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // cancel loading of the file if the url contains an app files path
                    if (StringUtils.containsAny(url, appFilesDirs)) {
                        return null;
                    }

                    String altImgUrl = DocumentStoreManager.getAppBaseConfig().altImgUrl;
                    if (StringUtils.isNotEmpty(altImgUrl)) {
                        altImgUrl += Utils.getDocIdFromAssetsUrl(url);

                        try {
                            URLConnection connection = new URL(altImgUrl).openConnection();
                            result = new WebResourceResponse(connection.getContentType(), connection.getContentEncoding(), connection.getInputStream());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case "js":
                byteStream = DocumentStoreManager.getFileDataStore().getDocumentDataFromDocId(urlHash);

                if (StringUtils.isNotEmpty(byteStream)) {
                    result = new WebResourceResponse("application/javascript", "utf-8", Utils.getByteStream(byteStream));
                }

                break;
            case "html":
                byteStream = DocumentStoreManager.getFileDataStore().getDocumentDataFromDocId(urlHash);

                if (StringUtils.isNotEmpty(byteStream)) {
                    result = new WebResourceResponse("text/html", "utf-8", Utils.getByteStream(byteStream));
                }

                break;
        }

        return result;
    }

    /**
     * Loads an interstitial for the ad unit only when the app supports interstitials.
     */
    public void loadInterstitial(String adUnitId) {
        if (Application.getInstance().getAdMob().isAppSupportedInterstitial()) {
            Application.getInstance().getAdMob().loadInterstitial(this, adUnitId);
        }
    }

    /**
     * Called when connectivity returns. A foreground sync starts when none is running and a full
     * sync is still needed: first sync missing or a store changed. The periodic sync is always
     * rescheduled 3 s from now. The page then gets the network type (wifi, cellular or none) and
     * the current battery and data-saver status.
     */
    @Override
    public void networkAvailable() {
        mainBinding.includeSync.noInternetIcon.setVisibility(View.GONE);

        boolean first_sync = SettingsHelper.getBoolean(this, "first_sync_status", false);
        if (!isForegroundSyncInProgress && (!first_sync || file_store_changed || image_store_changed)) {
            syncScreen.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            DocumentStoreManager.cancelSync();
            DocumentStoreManager.cleanUp();
            syncDataFromRemoteDB();
        }

        mSyncHandler.removeCallbacks(syncRunnable);
        mSyncHandler.postDelayed(syncRunnable, 3000);

        if (NetworkConnectionHelper.isConnectedViaWiFi(this) && JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchNetworkStatusChanged("wifi");
        } else if (NetworkConnectionHelper.isConnectedViaMobile(this) && JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchNetworkStatusChanged("cellular");
        } else if (JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchNetworkStatusChanged("none");
        }

        // fire network change event to website
        Map<String, Object> batteryAndSaverStatus = BatteryHelper.getEnergyAndDataSavingsStatus(this);
        JavaScriptDispatcher.getInstance().dispatchBatteryAndSaverStatusChangedMessage(batteryAndSaverStatus);
    }

    /**
     * Connectivity is checked again instead of assuming it is gone, so the page gets none only
     * when nothing is connected, and otherwise the network still in use.
     */
    @Override
    public void networkUnavailable() {
        if (!NetworkConnectionHelper.isConnected(this)) {
            if (JavaScriptDispatcher.getInstance() != null) {
                JavaScriptDispatcher.getInstance().dispatchNetworkStatusChanged("none");
            }
        } else if (NetworkConnectionHelper.isConnectedViaWiFi(this) && JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchNetworkStatusChanged("wifi");
        } else if (NetworkConnectionHelper.isConnectedViaMobile(this) && JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchNetworkStatusChanged("cellular");
        }

        // fire network change event to website
        Map<String, Object> batteryAndSaverStatus = BatteryHelper.getEnergyAndDataSavingsStatus(this);
        JavaScriptDispatcher.getInstance().dispatchBatteryAndSaverStatusChangedMessage(batteryAndSaverStatus);
    }

    /**
     * Forwards the active purchases to the page when the dispatcher exists.
     */
    @Override
    public void onActivePurchases(List<BillingPurchase> activePurchases) {
        activePurchases.size();
        if (JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchActivePurchaseListMessage(activePurchases);
        }
    }

    /**
     * Routes activity results. With RESULT_OK: 10009 crops the picked gallery image, 6444 passes
     * recorded video data to MediaManager, and 1 replays the pending location request. A crop
     * result is handled for any result code. Code 1 with RESULT_CANCELED replays the request if
     * location services are now on, and otherwise posts error 491.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10009:
                    if (null != data) {
                        Uri uri = data.getData();
                        Uri realPath = CropImageUtil.getRealPathFromURI(uri, MainActivity.this);
                        CropImageUtil.cropImageForGallery(realPath, MainActivity.this);
                    }
                    break;

                case 6444:
                    MediaManager.getInstance().setVideoCameraData(data);
                    break;

                case 1:
                    sendPendingGeoPosToWeb();
                    break;
            }
        }

        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                handleUCropResult(data);
            } else {
                setResultCancelled();
            }

        }

        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            if (Application.getInstance().getGeoLocation().isLocationServicesEnabled()) {
                sendPendingGeoPosToWeb();
            } else {
                generateErrorMessageLocation(491, "location not available");
            }
        }
    }

    /**
     * Forwards the available billing products to the page when the dispatcher exists.
     */
    @Override
    public void onAvailableBillingProducts(List<BillingProduct> availableBillingProducts) {
        availableBillingProducts.size();
        if (JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchAvailableBillingProducts(availableBillingProducts);
        }
    }

    /**
     * Back is handled in a fixed order. A visible in-app browser goes back in its history or
     * closes, and the press is always consumed even when closing is not allowed. On the main URL,
     * a visible camera fragment is removed, and otherwise the press goes to the page. On any other
     * URL the main view goes back in its history, or the default handling runs. If getMainURL
     * throws, the press is ignored.
     */
    @Override
    public void onBackPressed() {
        try {

            // check app browser state
            if (mainBinding.appBrowser.getRoot().getVisibility() == View.VISIBLE) {
                if (allowAppBrowserClose) {
                    // check if in-app browser can go back
                    WebBackForwardList history = mainBinding.appBrowser.webAltWebview.copyBackForwardList();
                    boolean clearFirstPositionIssue = (history.getSize() > 1 && history.getCurrentIndex() == 1 && StringUtils.equalsIgnoreCase(history.getItemAtIndex(0).getUrl(), "about:blank"));
                    if (mainBinding.appBrowser.webAltWebview.canGoBack() && !clearFirstPositionIssue) {
                        // if there is history - go back one step
                        mainBinding.appBrowser.webAltWebview.goBack();
                    } else {
                        // close in-app browser if history is at its end
                        mainBinding.appBrowser.getRoot().setVisibility(View.GONE);
                        mainBinding.appBrowser.webAltWebview.loadUrl("about:blank");
                        mainBinding.appBrowser.webAltWebview.clearCache(true);
                        mainBinding.appBrowser.webAltWebview.clearHistory();
                    }
                }
                return;
            }

            // check if a webview page is loaded to check go back history
            if (StringUtils.equals(mainBinding.localWebview.getUrl(), Application.getResourceHelper().getMainURL())) {

                final Fragment fragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag("Camera_Fragment");
                if (fragment != null && fragment.isVisible()) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    mainBinding.localWebview.setVisibility(View.VISIBLE);
                } else {
                    JavaScriptDispatcher.getInstance().onBackPressed();
                }
            } else {
                if (mainBinding.localWebview.canGoBack()) {
                    mainBinding.localWebview.goBack();
                } else {
                    super.onBackPressed();
                }
            }
        } catch (UnsupportedBuildFlavorException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
    }

    /**
     * Sets up everything once per activity instance. The order matters: JavaScriptDispatcher is
     * initialised before anything dispatches, the handlers exist before WebBridgeManager.init and
     * before syncDataFromRemoteDB hands mGeneralHandler to DocumentStoreManager, and syncScreen
     * and progressBar are assigned before a sync can touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, /* force= */ false);

        Application.getInstance().onMainActivityStarted();

        // cancels all queued self defined background sync worker tasks
        SyncManager.getInstance().cancelBgSyncWorker(getApplicationContext());
        // Background sync workers are cancelled while the activity is alive. onStop schedules them
        // again.
        disableReloadSnackbar = true;

        mainBinding = ActivityMainBinding.inflate(getLayoutInflater());
        needToReloadWebView = false;
        PlayerBroker.getInstance().init(this);

        SplashScreen.installSplashScreen(this);
        setContentView(mainBinding.getRoot());

        Utils.disableLogging();

        Application.getInstance().getDatabaseConfig().refreshFileStoreDBCopy(getApplicationContext());
        JavaScriptDispatcher.init(this.getMainLooper(), new JsCallsHandlerCallback());
        Player.getInstance().bindActivityService(this);

        // configure web view

        initMainWebView();
        appFilesDirs = new String[]{getExternalFilesDir(null).getAbsolutePath(), getFilesDir().getAbsolutePath()};

        Application.getInstance().getFirebaseTracker().init(this);

        UIUtils.orientationConfigs(this);

        // A positive raw resource id means a splash animation is configured. Otherwise the
        // first-launch check runs at once.
        if (Application.getResourceHelper().getSplashAnimation() > 0) {
            mainBinding.animationSplash.animationView.setImageAssetsFolder("lottie");
            mainBinding.animationSplash.animationView.setAnimation(Application.getResourceHelper().getSplashAnimation());

            mainBinding.animationSplash.animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animator) {

                }

                // For ONCE, the animation is cancelled and hidden. Cancelling fires
                // onAnimationCancel, so several callbacks can reach checkForStartOnBoarding, and
                // its preference flag keeps the extra calls harmless.
                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    if (Application.getResourceHelper().getSplashAnimationCycle() == ResourceHelper.SplashAnimationCycle.ONCE) {
                        mainBinding.animationSplash.animationView.cancelAnimation();
                        mainBinding.animationSplash.getRoot().setVisibility(View.GONE);
                    }

                    checkForStartOnBoarding();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animator) {
                    checkForStartOnBoarding();
                }

                // With ONCE the repeat count is 1, so the first repeat callback arrives after a
                // single full pass. Stopping here means the animation is seen only once.
                @Override
                public void onAnimationRepeat(@NonNull Animator animator) {
                    if (Application.getResourceHelper().getSplashAnimationCycle() == ResourceHelper.SplashAnimationCycle.ONCE) {
                        mainBinding.animationSplash.animationView.cancelAnimation();
                        mainBinding.animationSplash.getRoot().setVisibility(View.GONE);

                        checkForStartOnBoarding();

                    }
                }
            });

            mainBinding.animationSplash.animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animator) {

                }
            });

            mainBinding.animationSplash.getRoot().setVisibility(View.VISIBLE);
            ResourceHelper.SplashAnimationCycle animCycle = Application.getResourceHelper().getSplashAnimationCycle();

            // Cycles that last until the sync ends repeat forever. checkForSyncCompletion cancels
            // them once no foreground sync is running.
            if (animCycle == ResourceHelper.SplashAnimationCycle.CYCLE_UNTIL_SYNC_END || animCycle == ResourceHelper.SplashAnimationCycle.CYCLE_UNTIL_SYNC_END_WITH_PROGRESS) {
                mainBinding.animationSplash.animationView.setRepeatMode(ValueAnimator.RESTART);
                mainBinding.animationSplash.animationView.setRepeatCount(ValueAnimator.INFINITE);
            } else if (Application.getResourceHelper().getSplashAnimationCycle() == ResourceHelper.SplashAnimationCycle.ONCE) {
                mainBinding.animationSplash.animationView.setRepeatCount(1);
            }

            if (animCycle == ResourceHelper.SplashAnimationCycle.CYCLE_UNTIL_SYNC_END_WITH_PROGRESS) {
                mainBinding.animationSplash.animationSyncProgress.setVisibility(View.VISIBLE);
            } else {
                mainBinding.animationSplash.animationSyncProgress.setVisibility(View.GONE);
            }

            mainBinding.animationSplash.animationView.playAnimation();
        } else {
            checkForStartOnBoarding();
        }

        syncScreen = mainBinding.includeSync.syncScreen;
        progressBar = mainBinding.includeSync.syncProgress;
        rootLayout = mainBinding.rootLayout;

        mSyncHandler = new Handler();

        KonsoleCast.getInstance().init(this);
        mPlayerHandler = new Handler(this.getMainLooper(), new PlayerHandlerCallback());
        mGeneralHandler = new GeneralHandler(this, this.getMainLooper(), new GeneralHandlerCallback());
        mWebViewPauseHandler = new Handler(this.getMainLooper());


        WebBridgeManager.init(mPlayerHandler, mGeneralHandler);

        boolean first_sync = SettingsHelper.getBoolean(this, "first_sync_status", false);

        // A changed store name forces a full sync. A first run stores "" and therefore counts as
        // changed, and "files_v1" saved against a constant "files_v2" counts as changed too. The
        // current name is saved right away, so the flag is true only on the first start after a
        // change.
        String dataStoreName = SettingsHelper.getString(this, "current_data_files_name", "");
        file_store_changed = (StringUtils.equalsIgnoreCase(dataStoreName, Constants.DATA_FILES_STORE_NAME)) ? false : true;
        SettingsHelper.set(this, "current_data_files_name", Constants.DATA_FILES_STORE_NAME);

        String imageStoreName = SettingsHelper.getString(this, "current_image_files_name", "");
        image_store_changed = StringUtils.equalsIgnoreCase(imageStoreName, Constants.IMAGES_STORE_NAME) ? false : true;
        SettingsHelper.set(this, "current_image_files_name", Constants.IMAGES_STORE_NAME);

        // When a full sync is needed the sync screen is shown. Online, the sync starts now.
        // Offline, the no-internet icon is shown, and networkAvailable starts the sync later.
        if (!first_sync || file_store_changed || image_store_changed) {
            syncScreen.setVisibility(View.VISIBLE);

            if (NetworkConnectionHelper.isConnected(this)) {
                progressBar.setVisibility(View.VISIBLE);
                syncDataFromRemoteDB();
            } else {
                mainBinding.includeSync.noInternetIcon.setVisibility(View.VISIBLE);
            }
        }

        initInAppBrowser();

        // Clears the last used media, so uploadMedia never uploads media from a previous activity
        // instance.
        SettingsHelper.set(this, "pref_last_used_media", "");

        Application.getInstance().getAdswizz().addCompanionViewLayout(mainBinding.getRoot());
        Application.getInstance().getUsercentrics().showFirstLayer(mainBinding.userCentricsView, getApplicationContext());

        Application.getInstance().getQuantyooTracker().fireAppTrackingEvent(getApplicationContext(), "fix:app:open");

        // check for first app start and report it to matomo
        if (!(SettingsHelper.contains(getApplicationContext(), MainActivity.PREF_KEY_MATOMO_FIRST_START))) {
            if (Application.getInstance().getMatomoTracker().onAppInstalled(getApplicationContext())) {
                SettingsHelper.set(getApplicationContext(), MainActivity.PREF_KEY_MATOMO_FIRST_START, true);
            }
        }

        Application.getInstance().getMatomoTracker().onAppOpened(getApplicationContext());
        Application.getInstance().getBillingInterface().initializeBillingClient(getApplicationContext(), this);

        if (Application.getInstance().getAdswizzSDK().isAdswizzEnabled()) {
            Application.getInstance().getAdswizzSDK().setCompanionBannerLayout(getAdswizzContainer());
        }


        // From Android 13 registerReceiver takes an export flag. RECEIVER_EXPORTED lets the
        // download-complete broadcast from the DownloadManager process reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        PhotoPickerManager.getInstance().init(this);

    }

    /**
     * Tears down in order. The snackbar and receiver go first and the dispatcher and billing are
     * closed. The pending pause runnable is removed before its handler is set to null. The web
     * view is destroyed before the binding is set to null, and handler messages are removed before
     * the handlers are set to null. This is the counterpart of onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // dismiss open snackbar
        if (null != fileOpenSnackBar) {
            fileOpenSnackBar.dismiss();
        }

        // remove all registered download ids from the download complete receiver listener
        downloadCompleteReceiver.removeAllDownloadIds();

        unregisterReceiver(downloadCompleteReceiver);

        Application.getInstance().onMainActivityStopped();
        isPaused.set(true);
        mainBinding.localWebview.onPause();
        mainBinding.localWebview.pauseTimers();

        if (Application.getInstance().getAdMob().isAppSupportedAdMob()) {
            Application.getInstance().getAdMob().hideAllAdMob();
        }

        JavaScriptDispatcher.clean();
        Application.getInstance().getBillingInterface().terminateBillingClient();

        appFilesDirs = null;

        mWebViewPauseHandler.removeCallbacks(webViewPauseRunnable);
        mWebViewPauseHandler = null;

        destroyWebView();

        mainBinding = null;

        PlayerBroker.getInstance().clean();

        mPlayerHandler.removeCallbacksAndMessages(null);

        mGeneralHandler.removeCallbacksAndMessages(null);

        WebBridgeManager.clean();
        KonsoleCast.getInstance().clean();
        DocumentStoreManager.cleanUp();

        mPlayerHandler = null;
        mGeneralHandler = null;

        isForegroundSyncInProgress = false;
        needToReloadWebView = false;

        PhotoPickerManager.getInstance().clean();

        Application.getInstance().getQuantyooTracker().fireAppTrackingEvent(getApplicationContext(), "fix:app:close");

        Player.getInstance().unbindActivityService(this);
    }

    /**
     * The isDestroyed check prevents showing a snackbar on the root layout after onDestroy.
     */
    @Override
    public void onFileOpenFailed() {
        if (!isDestroyed()) {
            showFileDownloadAndOpenFailedSnackbar();
        }
    }

    @Override
    public void onFileOpenSuccess() {
        if (!isDestroyed()) {
            if (null != fileOpenSnackBar) {
                fileOpenSnackBar.dismiss();
            }
        }
    }

    /**
     * Intents without an action are ignored. Others replace the stored intent, which handleIntent
     * processes in the onResume that follows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null || intent.getAction() == null) {
            return;
        }
        setIntent(intent);
    }

    /**
     * Pauses the web views at once when finishing. Otherwise the pause is delayed 2400 ms if the
     * page has signalled readiness, or run on the next loop with a reload scheduled for resume.
     * Pending player and general messages, including the position and timer loops, are dropped.
     * Each receiver registered in onResume is unregistered here, and the two lists must stay
     * matched, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();
        disableReloadSnackbar = false;
        isActivityPaused = true;
        JavaScriptDispatcher.getInstance().onWebViewPause();

        if (isFinishing()) {
            pauseWebView();
        } else {
            mWebViewPauseHandler.removeCallbacks(webViewPauseRunnable);

            if (JavaScriptDispatcher.getInstance().isReady()) {
                mWebViewPauseHandler.postDelayed(webViewPauseRunnable, 2400);
            } else {
                mWebViewPauseHandler.post(webViewPauseRunnable);
                needToReloadWebView = true;
            }
        }

        mPlayerHandler.removeCallbacksAndMessages(null);

        mGeneralHandler.removeCallbacksAndMessages(null);

        unregisterReceiver(Application.getConnectionHelper());
        NetworkConnectionHelper.removeListener(this);

        unregisterReceiver(onDownloadComplete);
        unregisterReceiver(mBatteryAndDataSaverModeReceiver);

        KonsoleCast.getInstance().removeKonsoleCastListener();

        if (Application.getInstance() instanceof INFOnlineModuleInterface) {
            if (!((INFOnlineModuleInterface) Application.getInstance()).isINFOnlineInitialized()) {
                ((INFOnlineModuleInterface) Application.getInstance()).initINFOnlineModule(this);
            }
            ((INFOnlineModuleInterface) Application.getInstance()).infonlineOnActivityStop();
        }

        if (systemObserver != null) {
            this.getApplicationContext().getContentResolver().unregisterContentObserver(systemObserver);
            systemObserver = null;
        }

        Application.getInstance().getBillingInterface().onActivityPause(this);
    }

    @Override
    public void onProductPurchase(@NonNull BillingPurchase purchase) {
        if (JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchProductPurchaseMessage(purchase);
        }
    }

    @Override
    public void onPurchaseStatus(@NonNull String message) {
        if (JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchCustomJSCallback(message);
        }
    }

    /**
     * Replays requests once the permission result arrives. Codes 10004 and 10005 retry the pending
     * photo or video request if the camera is now granted, and 10008 retries the upload. Code 1100
     * needs a pending location request and applies the precise rule. For example, enforce true
     * with only coarse granted posts error 493, and enforce false with neither granted posts 492.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 10004:
                if (PermissionHelper.getInstance().permissionGranted(this, Manifest.permission.CAMERA)) {
                    if (pendingMediaBundle != null) {
                        takePicture(pendingMediaBundle);
                    }
                }
                break;

            case 10005:
                if (PermissionHelper.getInstance().permissionGranted(this, Manifest.permission.CAMERA)) {
                    if (pendingMediaBundle != null) {
                        takeVideo(pendingMediaBundle);
                    }
                }
                break;

            case 10008:
                uploadMedia(pendingMediaBundle);
                break;

            case 1100:
                boolean fineLocationPermissionGranted = PermissionHelper.getInstance().permissionGranted(this, Application.getInstance().getGeoLocation().getManifestLocationPermissions()[0]);
                boolean coarseLocationPermissionGranted = PermissionHelper.getInstance().permissionGranted(this, Application.getInstance().getGeoLocation().getManifestLocationPermissions()[1]);
                boolean enforcePreciseLocation = pendingGeoLocationBundle.getBoolean("enforcepreciselocation");

                if (enforcePreciseLocation && fineLocationPermissionGranted) {
                    sendPendingGeoPosToWeb();
                } else if (enforcePreciseLocation) {
                    generateErrorMessageLocation(493, "precise location permission denied");
                } else if (fineLocationPermissionGranted || coarseLocationPermissionGranted) {
                    sendPendingGeoPosToWeb();
                } else {
                    generateErrorMessageLocation(492, "location permission denied");
                }
                break;
        }
    }

    /**
     * Resumes the page, registers the receivers and listeners that onPause removes, handles the
     * stored intent and refreshes the pending downloads. When online and no sync is running, a
     * pull always starts, but the sync screen appears only when a full sync is needed.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onResume() {
        super.onResume();
        JavaScriptDispatcher.getInstance().allowJSFuncCalls(true);

        mWebViewPauseHandler.removeCallbacks(webViewPauseRunnable);

        JavaScriptDispatcher.getInstance().dispatchOnAppResumeMessage();

        registerReceiver(Application.getConnectionHelper(), Application.getConnectionIntentFilter());
        NetworkConnectionHelper.addListener(this);

        UserManager.getInstance().loadUserProfile(this);

        //register cast listener
        KonsoleCast.getInstance().setKonsoleCastListener(konsoleCastListener);

        if (Application.getInstance() instanceof INFOnlineModuleInterface) {
            if (!((INFOnlineModuleInterface) Application.getInstance()).isINFOnlineInitialized()) {
                ((INFOnlineModuleInterface) Application.getInstance()).initINFOnlineModule(this);
            }
            ((INFOnlineModuleInterface) Application.getInstance()).infonlineOnActivityStart();
        }

        boolean first_sync = SettingsHelper.getBoolean(this, "first_sync_status", false);

        if (NetworkConnectionHelper.isConnected(this) && !isForegroundSyncInProgress) {
            if (!first_sync || file_store_changed || image_store_changed) {
                progressBar.setVisibility(View.VISIBLE);
                syncScreen.setVisibility(View.VISIBLE);
            }

            syncDataFromRemoteDB();
        }

        // syncDataFromRemoteDB above has hidden the main web view. Once the first sync is done and
        // no store changed, this runnable shows it again, unless the camera fragment is visible.
        // runOnUiThread runs it immediately here, since onResume is already on the UI thread.
        if (first_sync && !file_store_changed && !image_store_changed) {
            MainActivity that = this;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    that.showWebView();

                    that.mainBinding.includeSync.noInternetIcon.setVisibility(View.GONE);
                    that.syncScreen.setVisibility(View.GONE);
                    that.progressBar.setVisibility(View.GONE);

                    final Fragment fragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag("Camera_Fragment");
                    if (fragment != null && fragment.isVisible()) {
                        that.mainBinding.localWebview.setVisibility(View.GONE);
                    } else {
                        that.mainBinding.localWebview.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // The web views are resumed only if pauseWebView actually paused them. A reload deferred
        // by onPause or reloadWebView happens here.
        if (isPaused.get()) {
            mainBinding.localWebview.resumeTimers();
            mainBinding.localWebview.onResume();
            mainBinding.appBrowser.webAltWebview.resumeTimers();
            mainBinding.appBrowser.webAltWebview.onResume();

            if (needToReloadWebView) {
                mainBinding.localWebview.reload();
            }
            needToReloadWebView = false;
        }

        isPaused.set(false);

        // Restarts the periodic sync 3 s from now, unless a foreground sync is running, because
        // checkForSyncCompletion schedules it when that sync ends.
        if (!isForegroundSyncInProgress) {
            mSyncHandler.removeCallbacks(syncRunnable);
            mSyncHandler.postDelayed(syncRunnable, 3000);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        handleIntent();

        // send notification command to handler to refresh pending downloads list
        mGeneralHandler.sendEmptyMessage(203);

        IntentFilter powerSaveFilter = new IntentFilter();
        powerSaveFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        // ACTION_RESTRICT_BACKGROUND_CHANGED exists from Android N, so data-saver changes are
        // watched only there. Power-save changes are watched on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            powerSaveFilter.addAction(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
        }
        registerReceiver(mBatteryAndDataSaverModeReceiver, powerSaveFilter);

        isActivityPaused = false;

        Application.getInstance().getBillingInterface().onActivityResume(this);

        Player.getInstance().setup(this, null, null, 1);

        systemObserver = new SystemSettingsObserver(this, new Handler());
        this.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, systemObserver);
    }


    /**
     * Initialises the store manager again, because onStop cancelled the sync. It binds the player
     * service and records the binding, registers push listeners that onStop removes, and cancels a
     * web view pause still waiting from onPause.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Application.getInstance().onMainActivityStarted();

        // cancels all queued self defined background sync worker tasks
        SyncManager.getInstance().cancelBgSyncWorker(getApplicationContext());

        DocumentStoreManager.init(getApplicationContext(), mGeneralHandler);

        Player.getInstance().bindService(this);
        serviceBinding = true;

        BreakingPush.getInstance().onMainActivityStart();
        BreakingPush.getInstance().registerPushListener(konsolePushListener);
        BreakingPush.getInstance().registerConfigurationChangeListener(pushConfigurationUpdateListener);

        // cancel a pending web view pause
        mWebViewPauseHandler.removeCallbacks(webViewPauseRunnable);

        Application.getInstance().getQuantyooTracker().fireAppTrackingEvent(getApplicationContext(), "fix:app:onfocus");
        Application.getInstance().getAdswizz().onAppEnteredForeground();
        Application.getInstance().getBonusSystem().onAppStart();

        Application.getInstance().getQuantumCastTracker().onAppForeground(this);
        Application.getInstance().getOnePlusXTracker().trackAppStart(this);
    }

    /**
     * Stops all foreground sync work and hands over to the scheduled background worker, which
     * onCreate, onStart and syncDataFromRemoteDB cancel again. It also unbinds the player if
     * bound, and stops the position (6) and sleep timer (21) loops.
     */
    @Override
    protected void onStop() {
        super.onStop();

        Application.getInstance().onMainActivityStopped();

        mSyncHandler.removeCallbacksAndMessages(null);
        removeSyncObservers();
        isForegroundSyncInProgress = false;

        if (serviceBinding) {
            Player.getInstance().unBindService(this);
            serviceBinding = false;
        }

        mPlayerHandler.removeMessages(6);
        mPlayerHandler.removeMessages(21);

        JavaScriptDispatcher.getInstance().removeHandlerMessages();
        DocumentStoreManager.cancelSync();
        SyncManager.getInstance().scheduleBgSyncWorker(getApplicationContext());
        BreakingPush.getInstance().unregisterPushListener(konsolePushListener);
        BreakingPush.getInstance().unregisterConfigurationChangeListener(pushConfigurationUpdateListener);

        Application.getInstance().getQuantyooTracker().fireAppTrackingEvent(getApplicationContext(), "fix:app:offfocus");

        Application.getInstance().getAdswizz().onAppEnteredBackground();
        Application.getInstance().getBonusSystem().onAppStop();

        Application.getInstance().getQuantumCastTracker().onAppBackground(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // handle touch input for the app and pass it to the web view
        int action = event.getAction();

        // Same detector as dispatchTouchEvent, for events that reach the activity itself.
        if (doubleTapDetector.onTouchEvent(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    // remove observer for data replication sync
    public void removeSyncObservers() {
        if (mFileDataStore != null) {
            mFileDataStore.getState().removeObservers(this);
        }

        if (mImgDataStore != null) {
            mImgDataStore.getState().removeObservers(this);
        }
    }

    // start to send player position to web view in regular intervals
    public void sendPlayerPositionToWebView() {
        //remove current messages of same type to prevent send multiple pending messages
        mPlayerHandler.removeMessages(6);
        mPlayerHandler.sendEmptyMessageDelayed(6, 100);
    }

    /**
     * Starts the sleep timer loop 100 ms from now. Code 21 reposts itself every 29.5 s while a
     * timer is active.
     */
    public void sendPlayerSleepTimerToWebView() {
        //remove current messages of same type to prevent send multiple pending messages
        mPlayerHandler.removeMessages(21);
        mPlayerHandler.sendEmptyMessageDelayed(21, 100);
    }

    /**
     * Stores a location request that sendPendingGeoPosToWeb replays later, for example after code
     * 1100 or request code 1.
     */
    public void setPendingGeoLocationBundle(Bundle geoPosBundle) {
        pendingGeoLocationBundle = geoPosBundle;
    }

    /**
     * Shows an ad in adViewContainer. It does nothing when ads are unsupported or the data is
     * null.
     */
    public void showAdMob(Bundle data) {
        if (!(Application.getInstance().getAdMob().isAppSupportedAdMob()) || data == null) {
            // return without action
            return;
        }

        Application.getInstance().getAdMob().showAdMob(this, data, mainBinding.adViewContainer);
    }

    /**
     * In-app browser with the default button flags. No showClose key is set, so the close button
     * is hidden and back presses do nothing while the browser is open.
     */
    public void showDefaultInAppWebView(String URL) {
        Bundle defaultAppBrowser = new Bundle();
        defaultAppBrowser.putString("url", URL);
        defaultAppBrowser.putBoolean("showNavi", SystemCommands.APP_BROWSER_DEFAULT_SHOW_NAVI);
        defaultAppBrowser.putBoolean("showRefresh", SystemCommands.APP_BROWSER_DEFAULT_SHOW_REFRESH);
        defaultAppBrowser.putBoolean("showHome", SystemCommands.APP_BROWSER_DEFAULT_SHOW_HOME);
        defaultAppBrowser.putBoolean("showShare", SystemCommands.APP_BROWSER_DEFAULT_SHOW_SHARE);
        defaultAppBrowser.putBoolean("openLinksExtern", SystemCommands.APP_BROWSER_DEFAULT_OPEN_LINKS_EXTERN);
        showInAppWebView(defaultAppBrowser);
    }

    /**
     * Opens the in-app browser from a bundle: button visibility flags, title, url, custom headers,
     * user agent and optional callbacks. The main web view is hidden from accessibility until
     * closeAppBrowser restores it. A new InAppWebViewClient and fresh JavaScript interfaces are
     * installed on every call, so nothing from the previous opening stays attached.
     */
    public void showInAppWebView(Bundle data) {

        mainBinding.localWebview.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // show or hide in app browser navigation buttons
        if (data.getBoolean("showNavi")) {
            mainBinding.appBrowser.webAltBack.setVisibility(View.VISIBLE);
            mainBinding.appBrowser.webAltForward.setVisibility(View.VISIBLE);
        } else {
            mainBinding.appBrowser.webAltBack.setVisibility(View.GONE);
            mainBinding.appBrowser.webAltForward.setVisibility(View.GONE);
        }

        if (data.getBoolean("showRefresh")) {
            mainBinding.appBrowser.webAltRefresh.setVisibility(View.VISIBLE);
            mainBinding.appBrowser.webAltRefresh.setSelected(true);
            mainBinding.appBrowser.webAltRefresh.setOnClickListener(v -> mainBinding.appBrowser.webAltWebview.reload());
        } else {
            mainBinding.appBrowser.webAltRefresh.setVisibility(View.GONE);
        }

        // The home button appears only when showHome is true and the bundle also contains
        // openLinksExtern. It reloads the url the browser was opened with.
        if (data.getBoolean("showHome") && data.containsKey("openLinksExtern")) {
            mainBinding.appBrowser.webAltLaunch.setVisibility(View.VISIBLE);
            mainBinding.appBrowser.webAltLaunch.setOnClickListener(v -> mainBinding.appBrowser.webAltWebview.loadUrl(data.getString("url")));
        } else {
            mainBinding.appBrowser.webAltLaunch.setVisibility(View.GONE);
        }

        if (data.getBoolean("showShare")) {
            mainBinding.appBrowser.webAltShare.setVisibility(View.VISIBLE);
        } else {
            mainBinding.appBrowser.webAltShare.setVisibility(View.GONE);
        }

        if (data.getBoolean("showClose")) {
            mainBinding.appBrowser.webAltClose.setVisibility(View.VISIBLE);
            AccessibilityUtils.requestFocus(mainBinding.appBrowser.webAltClose);
            allowAppBrowserClose = true;
        } else {
            mainBinding.appBrowser.webAltClose.setVisibility(View.GONE);
            allowAppBrowserClose = false;
        }

        // The navigation bar shows whenever refresh or home is requested. With only showNavi it
        // still shows, together with a refresh icon that has no click listener and is unselected.
        // For example, showNavi true with refresh and home false shows back, forward and an inert
        // refresh.
        if (data.getBoolean("showRefresh") || data.getBoolean("showHome")) {
            mainBinding.appBrowser.webAltNavBg.setVisibility(View.VISIBLE);
        } else if (data.getBoolean("showNavi")) {
            mainBinding.appBrowser.webAltNavBg.setVisibility(View.VISIBLE);
            mainBinding.appBrowser.webAltRefresh.setVisibility(View.VISIBLE);
            mainBinding.appBrowser.webAltRefresh.setOnClickListener(null);
            mainBinding.appBrowser.webAltRefresh.setSelected(false);
            mainBinding.appBrowser.webAltLaunch.setVisibility(View.GONE);
        } else {
            mainBinding.appBrowser.webAltNavBg.setVisibility(View.GONE);
        }

        // set in app browser title if one is provided, else set default title
        if (data.containsKey("title")) {
            mainBinding.appBrowser.webAltHeaderText.setText(data.getString("title"));
        } else {
            mainBinding.appBrowser.webAltHeaderText.setText(R.string.default_app_browser_title);
        }

        String urlChangedCallback = data.getString("urlChangedCallback", "");

        InAppWebViewClient webViewClient = new InAppWebViewClient();

        if (data.containsKey("openLinksExtern")) {
            webViewClient.setOpenLinksExtern(data.getBoolean("openLinksExtern"));
        }
        webViewClient.setUrlChangedCallback(urlChangedCallback);
        webViewClient.setProgressBar(mainBinding.appBrowser.webAltProgress);
        webViewClient.setHeader(mainBinding.appBrowser.webAltHeaderText);
        if (data.containsKey("title")) {
            webViewClient.setAppBrowserTitle(data.getString("title"));
        } else {
            webViewClient.setAppBrowserTitle(getString(R.string.default_app_browser_title));
        }

        // The header shows the loading text first. The final title is handed to the
        // InAppWebViewClient together with the header view.
        mainBinding.appBrowser.webAltHeaderText.setText(getString(R.string.default_app_browser_title_loading));

        mainBinding.appBrowser.webAltWebview.setWebViewClient(webViewClient);

        // remove old javascript interface
        mainBinding.appBrowser.webAltWebview.removeJavascriptInterface("KonsoleWebview");

        // The bridge interface gets both callbacks. The tag list [callback,
        // appBrowserClosedCallback] is what the close button walks through. Without callbacks the
        // tag is an empty list, so closing notifies nobody.
        if (data.containsKey("callback") || data.containsKey("appBrowserClosedCallback")) {
            // callback for browser url changes
            String callback = data.getString("callback");
            // callback for browser closing
            String appBrowserClosedCallback = data.getString("appBrowserClosedCallback");

            mainBinding.appBrowser.webAltWebview.addJavascriptInterface(new AppBrowserJSInterface(this, callback, appBrowserClosedCallback), "KonsoleWebview");

            List<String> tagData = new ArrayList<String>();
            tagData.add(callback);
            tagData.add(appBrowserClosedCallback);

            mainBinding.appBrowser.webAltWebview.setTag(tagData);
        } else {
            mainBinding.appBrowser.webAltWebview.setTag(new ArrayList<String>());
        }

        // remove old javascript interface
        mainBinding.appBrowser.webAltWebview.removeJavascriptInterface("ucMobileSdk");

        // add Usercentrics javascript interface
        if (Application.getInstance().getUsercentrics().isEnabled()) {
            mainBinding.appBrowser.webAltWebview.addJavascriptInterface(new UsercentricsJSInterface(Application.getInstance().getUsercentrics()), "ucMobileSdk");
        }

        //load in app browser url
        Map<String, String> headers = new HashMap<>();
        if (data.containsKey("customHeader")) {
            headers.putAll(Utils.convertBundleToMap(data.getBundle("customHeader")));
        }

        mainBinding.appBrowser.getRoot().setVisibility(View.VISIBLE);

        appBrowserShareURL = data.getString("url");

        String userAgent = data.getString("useragent");

        // setUserAgentString changes the web view's settings, which last beyond this call. A later
        // call without useragent keeps the value set here.
        if (StringUtils.isNotEmpty(userAgent)) {
            mainBinding.appBrowser.webAltWebview.getSettings().setUserAgentString(userAgent);
        }

        mainBinding.appBrowser.webAltWebview.clearCache(true);
        mainBinding.appBrowser.webAltWebview.clearHistory();

        mainBinding.appBrowser.webAltWebview.loadUrl(data.getString("url"), headers);
        mainBinding.appBrowser.webAltProgress.setVisibility(View.VISIBLE);

        // History is cleared again after the load request, in a posted runnable, so that back does
        // not return to the previous page or to the about:blank entry left by closing.
        mainBinding.appBrowser.webAltWebview.post(new Runnable() {
            @Override
            public void run() {
                mainBinding.appBrowser.webAltWebview.clearHistory();
            }
        });
    }

    /**
     * Gives callers an Activity through the interface method. It always returns this instance.
     */
    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    /**
     * Handles JavaScriptDispatcher's own messages on the main looper. Code 0 marks the dispatcher
     * ready, which onPause uses to choose between a delayed and an immediate pause, and code 1
     * loads the url in message.obj into the main web view.
     */
    class JsCallsHandlerCallback implements Handler.Callback {


        @Override
        public boolean handleMessage(@NonNull Message message) {
            int what = message.what;
            String msg = (String) message.obj;
            switch (message.what) {
                case 0: {
                    // update call to make sure dispatcher is initialized and ready to be used
                    if (JavaScriptDispatcher.getInstance() != null) {
                        JavaScriptDispatcher.getInstance().setReady();
                    }
                    break;
                }
                case 1:
                    mainBinding.localWebview.loadUrl((String) message.obj);
                    break;
            }

            return true;
        }
    }

    /**
     * Executes player commands posted to mPlayerHandler. Code 1 builds and starts playback from a
     * bundle. Other codes stop, pause, resume, seek, edit the playlist, set speed or bitrate, run
     * the sleep timer, open fullscreen video and report the position or timer state to the page.
     */
    class PlayerHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(@NonNull Message message) {
            Bundle data;
            switch (message.what) {
                case 1: {
                    data = message.getData();
                    boolean playAdswizz = data.getBoolean("withAdswizz", false);
                    Adswizz adswizzSDK = Application.getInstance().getAdswizzSDK();

                    // A running stream is stopped before new playback when the ad SDK is enabled
                    // or this request asks for ads.
                    if ((adswizzSDK.isAdswizzEnabled()) || playAdswizz) {
                        if (Player.getInstance().isPlaying()) {
                            Player.getInstance().stopStream();
                        }
                    }

                    String adswizzServer = adswizzSDK.getAdswizzAdServer(MainActivity.this);
                    String prerollZoneId = "", companionBannerContainerId = "", adServer = "";
                    String companionZoneId = "";
                    boolean usePreroll = false;

                    // adswizzParameter is a JSON object. prestreamZoneId enables a preroll,
                    // prestreamCompanionZoneId names the companion container, and an empty
                    // adServer falls back to the server the SDK reports.
                    if (data.containsKey("adswizzParameter")) {
                        Map<String, Object> adswizzParameters = JSONUtils.JSONToMap(data.getString("adswizzParameter"));

                        if (adswizzParameters != null && !adswizzParameters.isEmpty()) {
                            prerollZoneId = SubCommandInterface.convertToString(adswizzParameters.get("prestreamZoneId"));
                            companionBannerContainerId = SubCommandInterface.convertToString(adswizzParameters.get("prestreamCompanionZoneId"));
                            adServer = SubCommandInterface.convertToString(adswizzParameters.get("adServer"));

                            if (!StringUtils.isNotEmpty(adServer)) {
                                adServer = adswizzServer;
                            }
                        } else {
                            adServer = adswizzServer;
                        }

                        if (StringUtils.isNotEmpty(prerollZoneId)) {
                            usePreroll = true;
                        }

                        // companionZoneId is still empty at this point, so it takes the companion
                        // container id.
                        if (companionZoneId.isBlank()) {
                            companionZoneId = companionBannerContainerId;
                        }
                    } else {
                        adServer = adswizzServer;
                    }

                    Player.AdswizzConfig adswizzConfig = new Player.AdswizzConfig(usePreroll, playAdswizz, adServer, prerollZoneId, companionBannerContainerId, companionZoneId);

                    // The key handleAdswizzClientSideInsertion being absent (isSet false) is
                    // treated like true for url decoration, but only an explicit true triggers the
                    // client-side ad request below.
                    boolean clientSideAdInsert = data.getBoolean("handleAdswizzClientSideInsertion");
                    boolean isSet = data.containsKey("handleAdswizzClientSideInsertion");

                    // get url to play from data
                    String streamUrl = data.getString("url", null);

                    if ((clientSideAdInsert || !isSet) && data.containsKey("quantyooParameter")) {
                        // check if user tracking for the current stream is enabled
                        final String quantyooParameters = data.getString("quantyooParameter", "");
                        if (StringUtils.isNotEmpty(quantyooParameters)) {
                            try {
                                JSONObject quantyooJSONParameters = new JSONObject(quantyooParameters);
                                String streamType = quantyooJSONParameters.optString("type", "");
                                // Only stream types of "stream" get the tracker's identifiers
                                // appended to the url, which is written back into the bundle.
                                if (StringUtils.equalsIgnoreCase(streamType, "stream")) {
                                    // add quantyoo identifiers to stream url if available
                                    final String decoratedStreamUrl = Application.getInstance().getQuantyooTracker().decorateUrlWithIdentifiers(streamUrl);
                                    data.putString("url", decoratedStreamUrl);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // For client-side ad insertion the current stream is stopped and a buffering
                    // state is sent to the page. The bundle and this handler go to the ad
                    // component, and this message ends here without starting playback.
                    if (clientSideAdInsert) {
                        if (Player.getInstance().isPlaying() || Player.getInstance().isBuffering()) {
                            Player.getInstance().stopStream();
                        }

                        Player.getInstance().sendFakeBufferingPlayerStateToWeb();


                        if (data.get("adswizzParameter") != null) {
                            Application.getInstance().getAdswizz().requestClientSideAdswizzAd(data, mPlayerHandler, data.getString("adswizzParameter"));
                        } else {
                            Application.getInstance().getAdswizz().requestClientSideAdswizzAd(data, mPlayerHandler, null);
                        }
                        return true;
                    }

                    // read the possibly decorated url again
                    streamUrl = data.getString("url", null);
                    String downloadID = data.getString("downloadID", null);
                    String tagData = data.getString("tag", null);
                    long startPos = data.getLong("pos", 0);
                    long startPosDTTS = data.getLong("posDTTS", -9223372036854775807L);
                    float playbackSpeed = data.getFloat("playbackSpeed", 1.0f);
                    int maxBitrate = data.getInt("maxBitrate", Integer.MIN_VALUE);
                    boolean startNow = data.getBoolean("startNow", true);
                    List playList = null;

                    if (data.containsKey("playlist")) {
                        playList = (List) data.getSerializable("playlist");
                    }

                    Pair<String, String> newDownloadInfo = null;

                    // When a finished local download exists for downloadID, its file path replaces
                    // the stream url. Otherwise getDownloadedFileUri returns null and the remote
                    // url is played.
                    if (StringUtils.isNotEmpty(downloadID)) {
                        // get download id and local file uri for this stream
                        newDownloadInfo = getDownloadedFileUri(downloadID);

                        if (null != newDownloadInfo) {
                            if (StringUtils.isNotEmpty(newDownloadInfo.first)) {
                                streamUrl = newDownloadInfo.first;
                            }
                        }
                    }

                    // Without a url nothing is played and nothing is remembered.
                    if (StringUtils.isEmpty(streamUrl)) {
                        // break here if no valid data for a stream url was provided to prevent loading empty url
                        break;
                    }

                    String streamTitle = data.getString("metaTitle", null);
                    String streamSubtitle = data.getString("metaArtist", null);
                    String streamArt = data.getString("metaCover", null);
                    String metaUrl = data.getString("metaUrl", null);

                    //show fallback if no title, artist, url is set
                    if (StringUtils.isEmpty(streamTitle) && StringUtils.isEmpty(streamSubtitle) && StringUtils.isEmpty(metaUrl)) {
                        metaUrl = getString(R.string.metadata_fallback_url);
                    }

                    // The playlist is read into playList first and then removed, so the bundle
                    // copied into the metadata does not carry it.
                    data.remove("playlist");
                    Bundle playBundle = new Bundle(data);
                    Player.MetaData metaData = new Player.MetaData(streamTitle, streamSubtitle, streamArt, metaUrl, false, playBundle);

                    // add data for user tracking to transfer object
                    Player.TrackingData trackingData = new Player.TrackingData();
                    // The tracking title defaults to the stream url when none is given.
                    String trackingTitle = data.getString("trackingTitle", streamUrl);
                    String quantyooParameters = data.getString("quantyooParameter", "");

                    trackingData.setAtinternetTitle(trackingTitle);
                    trackingData.setFirebaseTitle(trackingTitle);

                    String trackingIVWCategory = data.getString("trackingIVWCategory");

                    if (StringUtils.isNotEmpty(trackingIVWCategory)) {
                        trackingData.setIvwCategory(trackingIVWCategory);
                    }

                    Player.QuantyooTrackingData quantyooTrackingData = new Player.QuantyooTrackingData(trackingTitle,
                            streamTitle,
                            streamSubtitle,
                            quantyooParameters,
                            false);
                    trackingData.setQuantyooTrackingData(quantyooTrackingData);

                    // add matomo tracking data if available
                    String matomoData = data.getString("matomoParameter", "");
                    if (StringUtils.isNotEmpty(matomoData)) {
                        Player.MatomoTrackingData matomoTrackingData = new Player.MatomoTrackingData(matomoData);
                        trackingData.setMatomoTrackingData(matomoTrackingData);
                        // add matomo media event to tracking data
                        trackingData.setMatomoMediaEvent(new MatomoMediaEvent.Builder().setMediaTitle(matomoTrackingData.name).setMediaUrl(streamUrl).build());
                    }

                    String bonusSystemData = data.getString("bonusSystemParameter");
                    if (StringUtils.isNotEmpty(bonusSystemData)) {
                        Map<String, String> bsd = JSONUtils.JSONToStringValueMap(bonusSystemData);
                        Player.BonusSystemData bonusSystemData1 = new Player.BonusSystemData.Builder().setStreamKey(bsd.get("streamKey")).setPodcastId(bsd.get("podcastId")).setEpisodeId(bsd.get("episodeId")).build();
                        trackingData.setBonusSystemData(bonusSystemData1);
                    }

                    String quantumTracking = data.getString("quantumCastParameter", "");
                    if (StringUtils.isNotEmpty(quantumTracking)) {
                        trackingData.setQuantumTrackingData(new Player.QuantumTrackingData(quantumTracking));
                    }

                    String onePlusXTracker = data.getString("onePlusXParameter", "");
                    if (StringUtils.isNotEmpty(onePlusXTracker)) {
                        trackingData.setOnePlusTrackingData(new Player.OnePlusTrackingData(onePlusXTracker));
                    }

                    String rbbOffboarding = data.getString("rbbOffboarding", "");
                    if (StringUtils.isNotEmpty(rbbOffboarding)) {
                        Player.RbbOffboardingData rbbOffboardingData = new Player.RbbOffboardingData(rbbOffboarding);
                        rbbOffboardingData.setPublisherId(Application.getInstance().getRbbOffboarding().getStreamPublisherId(MainActivity.this));
                        trackingData.setRbbOffboardingData(rbbOffboardingData);
                    }

                    // Before switching streams, the progress of the stream still playing is saved,
                    // converted from ms to seconds. For example, 90500 ms becomes 90.5.
                    if (Player.getInstance().isPlaying() && PlayerSaveStateHelper.getInstance().isPlayerStateUpdateRunning()) {
                        // send "last play stream" to store progress information
                        final String currentUrlHash = Player.getInstance().getCurrentMetadataUrlHash();
                        if (StringUtils.isNotEmpty(currentUrlHash)) {
                            // calculate current position and duration
                            final double currentPosition = (double) Player.getInstance().getCurrentPosition() / 1000;
                            final double duration = (double) Player.getInstance().getDuration() / 1000;
                            PlayerSaveStateHelper.getInstance().updatePlayerStateWithoutServiceConnection(getApplicationContext(), currentUrlHash, currentPosition, duration);
                        }
                    }

                    boolean rememberLastPosVal = data.getBoolean("rememberLastPos", false);

                    // With a cast device connected the media goes to the device instead of the
                    // local player. Missing titles get resource defaults, and a cover that does
                    // not start with http is replaced by the default cover.
                    if (KonsoleCast.getInstance().isConnected()) {
                        String castTitle = streamTitle;
                        if (StringUtils.isEmpty(castTitle)) {
                            castTitle = getString(R.string.app_name);
                        }

                        String castSubtitle = streamSubtitle;
                        if (StringUtils.isEmpty(castSubtitle)) {
                            castSubtitle = getString(R.string.cast_default_subtitle);
                        }

                        if (StringUtils.isEmpty(streamArt) || !StringUtils.startsWithIgnoreCase(streamArt, "http")) {
                            streamArt = getString(R.string.cast_default_cover);
                        }

                        KonsoleCastMedia castMedia = new KonsoleCastMedia.Builder(streamUrl)
                                .setTitle(castTitle)
                                .setSubTitle(castSubtitle)
                                .setCoverUrl(streamArt)
                                .setStartPos(startPos)
                                .setStreamType(-1)
                                .setContentType(KonsoleCastMedia.Builder.ContentType.Audio)
                                .build();

                        KonsoleCast.getInstance().playCastMedia(castMedia);
                        if (metaData.playBundle != null) {
                            // isCastPlay marks the bundle. onCastDeviceDisconnected reads it to
                            // continue the stream locally.
                            metaData.playBundle.putBoolean("isCastPlay", true);
                        }

                        Player.getInstance().updateMetaData(metaData);

                        rememberLastPosVal = false; // do not remember last pos when playing on cast device
                    } else {
                        Player.getInstance().setup(MainActivity.this, null, null, 1);
                        Player.PlayerPlayData playerPlayData = new Player.PlayerPlayData(getApplicationContext(), streamUrl, null, tagData, false, metaData, trackingData, adswizzConfig, startPos, startPosDTTS, playbackSpeed, maxBitrate, playList, startNow);
                        Player.getInstance().playStream(playerPlayData);
                    }

                    if (rememberLastPosVal) {
                        // set stream url
                        if (null != newDownloadInfo) {
                            streamUrl = newDownloadInfo.second;
                        }


                        if (StringUtils.isEmpty(streamUrl)) {
                            break;
                        }

                        String streamUrlHash = Utils.convertUrlToMD5(streamUrl);

                        // create map from bundle
                        Map<String, Object> storeUpdate = Utils.bundleToMap(data);
                        storeUpdate.put("id", streamUrlHash);
                        storeUpdate.put("typ", "player.state.progress.info");
                        storeUpdate.put("ts", Utils.getUnixTimestamp());
                        storeUpdate.remove("rememberLastPos");

                        // rememberTimeout is stored under the key timeout.
                        if (storeUpdate.containsKey("rememberTimeout")) {
                            storeUpdate.put("timeout", storeUpdate.get("rememberTimeout"));
                            storeUpdate.remove("rememberTimeout");
                        }

                        metaData.urlHash = streamUrlHash;

                        // save remember last position data
                        PlayerSaveStateHelper.getInstance().updatePlayerStateForThisStream(getApplicationContext(), storeUpdate, null);
                    }

                    break;
                }

                // Stop: a cast device is paused, and a local stream is stopped only when playing
                // or buffering.
                case 2:
                    if (KonsoleCast.getInstance().isConnected()) {
                        KonsoleCast.getInstance().pause();
                    } else {
                        if (Player.getInstance().isPlaying() || Player.getInstance().isBuffering()) {
                            Player.getInstance().stopStream();
                        }
                    }

                    break;

                case 3:
                    if (KonsoleCast.getInstance().isConnected()) {
                        KonsoleCast.getInstance().pause();
                    } else {
                        Player.getInstance().pauseStream();
                    }
                    break;

                // Resume: a local player that has not been set up is set up before resuming.
                case 4:
                    if (KonsoleCast.getInstance().isConnected()) {
                        KonsoleCast.getInstance().resume();
                    } else {
                        if (!Player.getInstance().isPlayerSetupDone()) {
                            Player.getInstance().setup(MainActivity.this, null, null, 1);
                        }

                        Player.getInstance().resumeStream(MainActivity.this);
                    }
                    break;

                // Seek by one of three inputs, in priority order: toDTTS (a unix timestamp in ms,
                // ignored while casting), toTime in absolute seconds, or relative seconds. For
                // example, toTime 30 seeks to 30000 ms, and relative -15 moves back 15000 ms. The
                // new position is then saved whether or not the player is playing.
                case 5: {
                    data = message.getData();
                    int toSec = data.getInt("toTime", -1);
                    int forward = data.getInt("relative", 0);
                    long toTimeStampMs = data.getLong("toDTTS", -1);

                    if (toTimeStampMs > 0) {
                        // do not seek if a cast stream is playing
                        if (!KonsoleCast.getInstance().isConnected()) {
                            // seek to unix timestamp if provided
                            Player.getInstance().seekToUnixTimestampMs(toTimeStampMs);
                            // start sending the new player position to the web view
                            MainActivity.this.sendPlayerPositionToWebView();
                        }
                    } else if (toSec >= 0) {
                        if (KonsoleCast.getInstance().hasCurrentMediaItem()) {
                            KonsoleCast.getInstance().seek(false, toSec * 1000L);
                        } else {
                            Player.getInstance().seekTo(false, toSec * 1000);
                        }
                    } else if (forward != 0) {
                        if (KonsoleCast.getInstance().hasCurrentMediaItem()) {
                            KonsoleCast.getInstance().seek(true, forward * 1000L);
                        } else {
                            Player.getInstance().seekTo(true, forward * 1000);
                        }
                    }

                    if (Player.getInstance().isPlaying()) {
                        PlayerSaveStateHelper.getInstance().forceUpdateCurrentPlayInfoNow(MainActivity.this);
                    } else {
                        final String currentUrlHash = Player.getInstance().getCurrentMetadataUrlHash();
                        if (StringUtils.isEmpty(currentUrlHash)) {
                            break;
                        }

                        // calculate current position and duration
                        final double currentPosition = (double) Player.getInstance().getCurrentPosition() / 1000;
                        final double duration = (double) Player.getInstance().getDuration() / 1000;
                        PlayerSaveStateHelper.getInstance().updatePlayerStateWithoutServiceConnection(getApplicationContext(), currentUrlHash, currentPosition, duration);
                    }
                    break;
                }

                // Reports the position only for local playback that is not live, or for a seekable
                // live stream while the player state is 2 or 3. The loop reposts itself every 10 s
                // even when nothing was sent.
                case 6: {
                    // send current player position to web view
                    boolean isKonsoleCastPlaying = KonsoleCast.getInstance().isPlaying();
                    if (!isKonsoleCastPlaying) {
                        Player player = Player.getInstance();
                        // check if player is currently preparing playback
                        final int playerState = player.getPlayerState();
                        boolean isPlayerPredicting = playerState == 2 || playerState == 3;

                        // check if a seekable live stream is currently preparing
                        boolean isLiveStreamCurrentlyRunning = player.isLiveStream() && player.canSeek() && isPlayerPredicting;

                        if ((player.isPlaying() && !player.isLiveStream()) || isLiveStreamCurrentlyRunning) {
                            String streamTag = player.getCurrentMediaInfos() != null ? player.getCurrentMediaInfos().getTag() : "";
                            ExoPlayerService.LiveStreamData liveStreamData = player.getCurrentLiveStreamData();
                            JavaScriptDispatcher.getInstance().dispatchPlayerPositionFunction(player.getCurrentPosition(), player.getDuration(), streamTag, player.getBufferedDuration(), player.getBufferedPosition(), player.hasNext(), player.hasPrevious(), liveStreamData.currentPositionInUnixTimeMs);
                        }
                    }
                    // start a loop to send player position messages
                    mPlayerHandler.sendEmptyMessageDelayed(6, 10000);
                    break;
                }

                // Switches to the fullscreen video activity. Local audio is stopped, the player
                // service is unbound and stopped, and serviceBinding is cleared so onStop does not
                // unbind again. An empty playlist sends streamURL and tag, otherwise the playlist
                // and streamURL. Tracking values and the whole bundle travel as extras.
                case 7: {
                    List playlist = new ArrayList();
                    data = message.getData();

                    if (data.getSerializable("playlist") != null) {
                        playlist = (List) data.getSerializable("playlist");
                    }

                    String streamURL = data.getString("url");
                    String streamTag = data.getString("tag");

                    if (Player.getInstance().isPlaying() || Player.getInstance().isBuffering()) {
                        Player.getInstance().stopStream();
                    }

                    Player.getInstance().unBindService(MainActivity.this);
                    serviceBinding = false;
                    stopService(new Intent(MainActivity.this, ExoPlayerService.class));

                    String defaultTitle = getString(R.string.app_name);

                    Intent intent = new Intent(MainActivity.this, FullscreenVideoPlayerActivity.class);
                    if (playlist != null) {
                        if (playlist.isEmpty()) {
                            intent.putExtra("streamURL", streamURL);
                            intent.putExtra("tag", streamTag);
                        } else {
                            intent.putExtra("playlist", (Serializable) playlist);
                            intent.putExtra("streamURL", streamURL);
                        }

                        intent.putExtra("subtitle", data.getString("subtitle"));
                        intent.putExtra("title", StringUtils.isNotEmpty(data.getString("metaTitle")) ? data.getString("metaTitle") : defaultTitle);
                        intent.putExtra("tag", streamTag);

                        // add matomo data if available
                        String matomoParameters = data.getString("matomoParameter", "");
                        if (StringUtils.isNotEmpty(matomoParameters)) {
                            intent.putExtra("matomoParameter", matomoParameters);
                        }

                        intent.putExtra("trackingTitle", StringUtils.isNotEmpty(data.getString("trackingTitle")) ? data.getString("trackingTitle") : null);
                        String trackingIVWCategory = StringUtils.isNotEmpty(data.getString("trackingIVWCategory")) ? data.getString("trackingIVWCategory") : null;
                        final String quantumTracking = data.getString("quantumCastParameter", "");
                        if (StringUtils.isNotEmpty(quantumTracking)) {
                            intent.putExtra("quantumCastParameter", quantumTracking);
                        }

                        intent.putExtra("trackingIVWCategory", trackingIVWCategory);

                        Bundle playBundle = new Bundle(data);
                        ArrayList<Bundle> playBundles = new ArrayList<>();
                        playBundles.add(playBundle);
                        intent.putExtra("playBundle", playBundles);
                    }


                    MainActivity.this.startActivity(intent);

                    break;
                }

                case 10:
                    if (KonsoleCast.getInstance().isConnected()) {
                        KonsoleCast.getInstance().showCastControllerDialog(MainActivity.this);
                    } else {
                        KonsoleCast.getInstance().showCastConnectionDialog(MainActivity.this);
                    }
                    break;

                // Adds items at the given position. The player is set up first, so adding works
                // before any playback has started.
                case 11: {
                    data = message.getData();
                    List playlistToAdd = (List) data.getSerializable("playlist");
                    int addPosition = data.getInt("position");
                    Player.getInstance().setup(MainActivity.this, null, null, 1);
                    Player.getInstance().addAudioToPlaylist(playlistToAdd, addPosition);
                    break;
                }

                case 12: {
                    int mediaItemIndex = message.getData().getInt("position");
                    Player.getInstance().removePlaylistItem(mediaItemIndex);
                    break;
                }

                case 13:
                    Player.getInstance().clearPlaylist(MainActivity.this);
                    break;

                case 14: {
                    data = message.getData();
                    int mediaItemIndex = data.getInt("itemPosition");
                    int moveBehindIndex = data.getInt("targetPosition");
                    Player.getInstance().movePlaylistItem(mediaItemIndex, moveBehindIndex);
                    break;
                }

                case 15:
                    Player.getInstance().playNextPlaylistItem();
                    break;

                // Previous: more than 5000 ms into the item restarts it, otherwise the previous
                // item plays. For example, 3000 ms plays the previous item.
                case 16:
                    if (Player.getInstance().getCurrentPosition() > 5000L) {
                        Player.getInstance().seekTo(0);
                    } else {
                        Player.getInstance().playPreviousPlaylistItem();
                    }
                    break;

                case 17: {
                    data = message.getData();
                    // The position must be stored as an Integer. Any other type is ignored.
                    if (data.get("position") instanceof Integer) {
                        Player.getInstance().startSpecificPlaylistItem(MainActivity.this, data.getInt("position"));
                    }
                    break;
                }

                case 18: {
                    // set playback speed of current playing or next stream
                    Player.getInstance().setPlaybackSpeed((float) message.obj);
                    break;
                }

                // arg1 carries the timer length in ms. The timer state is pushed to the page right
                // after setting it.
                case 19: {
                    int durationMs = message.arg1;
                    TimerManager.getInstance().setPlayerTimer(getApplicationContext(), durationMs);
                    sendPlayerSleepTimerToWebView();
                    break;
                }

                case 20: {
                    TimerManager.getInstance().removePlayerTimer(getApplicationContext());
                    sendPlayerSleepTimerToWebView();
                    break;
                }

                // While the timer is active or its stored state is ELAPSING, the page gets the
                // remaining ms, computed as the stored timestamp minus now, every 29.5 s. For
                // example, 1,000,600,000 minus 1,000,000,000 gives 600,000. Otherwise one message
                // with 0 is sent and the loop ends.
                case 21: {
                    mPlayerHandler.removeMessages(21);

                    boolean timerActive = TimerManager.getInstance().isPlayerTimerActive(getApplicationContext());
                    String timerState = SettingsHelper.getString(MainActivity.this, "player.sleep.timer.state", "NO_TIMER");

                    if (timerActive || StringUtils.equals(timerState, "ELAPSING")) {
                        long currentTimestampMs = System.currentTimeMillis();
                        long timerLeftMs = TimerManager.getInstance().getTimerFromSharedPrefs(MainActivity.this) - currentTimestampMs;
                        JavaScriptDispatcher.getInstance().dispatchPlayerSleepTimerMessage(timerState, timerLeftMs);
                        mPlayerHandler.sendEmptyMessageDelayed(21, 29500);
                    } else {
                        JavaScriptDispatcher.getInstance().dispatchPlayerSleepTimerMessage(timerState, 0);
                    }
                    break;
                }

                // Go live applies only to live streams.
                case 22:
                    if (Player.getInstance().isLiveStream()) {
                        Player.getInstance().goLive();
                    }
                    break;
                case 23: {
                    Player.getInstance().setMaxBitrate(message.arg1);
                    break;
                }
            }
            return true;
        }
    }

    /**
     * The callback methods of this class run on the main thread if not declared otherwise.
     */
    class GeneralHandlerCallback implements Handler.Callback {
        /**
         * Dismisses the given snackbar and then reloads, through reloadWebView, which defers the
         * reload while paused.
         */
        private void dismissAndReloadWebView(Snackbar reloadSnackbar, View v){
            reloadSnackbar.dismiss();
            reloadWebView();
        }

        /**
         * Routes general message codes to the private handlers of the activity. Most read their
         * input from the message bundle. A few take it from message.obj: a name, consent data, a
         * picked file, a download map, a product list, a product id, a station, a story url or a
         * game id.
         */
        @Override
        public boolean handleMessage(@NonNull Message message) {
            Bundle data = message.getData();

            switch (message.what) {
                case 100:
                    openWebIntent(data);
                    break;

                case 101:
                    showInAppWebView(data);
                    break;

                case 102: {
                    showShareSheet(data);
                    break;
                }

                case 103:
                    showInfoDialog(data);
                    break;

                case 104:
                    showNativeView(data);
                    break;

                case 110:
                    data.putString("name", (String) message.obj);
                    showNativeView(data);
                    break;

                case 105:
                    exitApp(data);
                    break;

                case 106:
                    Utils.hideSoftInput(MainActivity.this);
                    break;

                // The consent data is kept as the view's tag, set to null when empty, before the
                // second consent layer is shown on that view.
                case 107:
                    String ucData = "";
                    if (message.obj instanceof String) {
                        ucData = (String) message.obj;
                    }
                    if (StringUtils.isNotEmpty(ucData)) {
                        mainBinding.userCentricsView.setTag(ucData);
                    } else {
                        mainBinding.userCentricsView.setTag(null);
                    }
                    Application.getInstance().getUsercentrics().showSecondLayer(mainBinding.userCentricsView, getApplicationContext());
                    break;

                case 108:
                    closeAppBrowser();
                    break;

                // Requests review info and launches the review flow only when the request
                // succeeds. Both outcomes are ignored afterwards.
                case 109:
                    final ReviewManager reviewManager = ReviewManagerFactory.create(MainActivity.this);

                    Task<ReviewInfo> managerInfoTask = reviewManager.requestReviewFlow();
                    managerInfoTask.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = reviewManager.launchReviewFlow(MainActivity.this, reviewInfo);
                            flow.addOnCompleteListener(task2 -> {
                            });
                        } else {
                            if (task.getException() != null && task.getException().getMessage() != null) {
                                task.getException().getMessage();
                            }
                        }
                    });
                    break;

                case 300:
                    openMediaGallery(data);
                    break;

                case 301:
                    openImageGallery(data);
                    break;

                case 302:
                    openVideoGallery(data);
                    break;

                case 303:
                    takePicture(data);
                    break;

                case 304:
                    takeVideo(data);
                    break;

                case 305:
                    uploadMedia(data);
                    break;

                case 306:
                    startRecordAudio(data);
                    break;

                case 307:
                    stopRecordAudio(data);
                    break;

                case 308:
                    startRecordAudioPlayback(data);
                    break;

                case 309:
                    stopRecordAudioPlayback();
                    break;

                case 310:
                    // send file url back to web
                    PickedFile pickedFile = (PickedFile) message.obj;
                    sendWebJsMediaCallback(pickedFile, data);
                    break;

                case 200:
                    downloadFile((Map<String, Object>) message.obj, data);
                    break;

                case 201:
                case 202:
                    break;

                case 203:
                    // update the status of pending downloads
                    updatePendingDownloadsStatus();
                    break;

                case 204:
                    downloadMultipleFiles((Map<String, Object>) message.obj);
                    break;

                case 205:
                    downloadAndOpenFile(data);
                    break;

                case 501:
                    // send matomo pageview
                    sendMatomoPageView(data);
                    break;

                case 502:
                    if (message.obj instanceof Map) {
                        Application.getInstance().getBonusSystem().fireBonusSystemEvent((Map<String, Object>) message.obj);
                    }
                    break;

                case 503:
                    // send quantum pageview
                    sendQuantumPageView(data);
                    break;

                case 504: {
                    String pageType = data.getString("pageType", "");
                    String pageId = data.getString("pageId", "");

                    Application.getInstance().getOnePlusXTracker().trackPageView(MainActivity.this, pageType, pageId);
                    break;
                }

                case 505:
                    // send one + x form submission
                    String form = data.getString("form", "");
                    String name = data.getString("name", "");
                    String email = data.getString("email", "");
                    String phone = data.getString("phone", "");
                    String location = data.getString("location", "");


                    Application.getInstance().getOnePlusXTracker().trackFormSubmission(form, name, email, phone, location);
                    break;

                case 601:
                    // check if data in list format was provided
                    if (message.obj instanceof List) {
                        Application.getInstance().getBillingInterface().getAvailableBillingProducts(MainActivity.this, (List<String>) message.obj);
                    }
                    break;

                case 602:
                    // check if data as string was provided
                    if (message.obj instanceof String) {
                        String callback = message.getData().getString("callback", "");
                        Application.getInstance().getBillingInterface().launchBillingFlow(MainActivity.this, (String) message.obj, callback);
                    }
                    break;

                case 603:
                    // get active purchases list
                    Application.getInstance().getBillingInterface().getActivePurchases(MainActivity.this);
                    break;

                case 701:
                    // show an AdMob ad
                    showAdMob(data);
                    break;

                case 702:
                    // hide the current AdMob ad
                    hideAdMob(data);
                    break;

                case 703:
                    hideAllAdMob();
                    break;

                // Builds the reload snackbar from the resources and reloads the main web view at
                // once. The reload is deferred while the activity is paused.
                case 402:
                    Application.getResourceHelper().getReloadSnackbar(MainActivity.this, rootLayout);
                    reloadWebView();
                    break;

                case 901:
                    sendGeoLocationToWeb(data);
                    break;

                case 902:
                    sendGeoLocationToWebPeriodically(data);
                    break;

                case 903:
                    sendGeoLocationErrorToWeb(data.getInt("status"), data.getString("message"));
                    break;

                case 801:
                    printFile(data);
                    break;

                case 2001:
                    Application.getInstance().getRbbOffboarding().incrementPublisherStationById(MainActivity.this,(String) message.obj);
                    break;

                case 2000:
                    Application.getInstance().getRbbOffboarding().openOffboardingStoryUrl(MainActivity.this,(String) message.obj);
                    break;

                // The game id is looked up in the resources. An unknown id gives null and starts
                // nothing.
                case 10001:
                    final String gameId = (String) message.obj;
                    Class<?> gameActivity = Application.getResourceHelper().getGameActivityClass(gameId);
                    if(gameActivity != null) {
                        Intent intentGame = new Intent(MainActivity.this, gameActivity);
                        MainActivity.this.startActivity(intentGame);
                    }
                    break;
                case 10000:
                    Application.getInstance().getQuantyooTracker().updateUserProfile(MainActivity.this);
                    break;
            }

            return true;
        }
    }

    /**
     * Feeds the onboarding pager from the pages configured in the resources. Each configured page
     * gets the shared close listener. A position past the array or a null entry yields a fallback
     * page built from the notification large icon.
     */
    private static class OnboardingPagerAdapter extends FragmentStatePagerAdapter {

        private final View.OnClickListener closeBtnClickListener;

        public OnboardingPagerAdapter(@NonNull FragmentManager fm, int behavior, View.OnClickListener closeBtnClickListener) {
            super(fm, behavior);
            this.closeBtnClickListener = closeBtnClickListener;
        }

        @Override
        public int getCount() {
            return Application.getResourceHelper().getOnBoardingPages().length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if(Application.getResourceHelper().getOnBoardingPages().length > position && Application.getResourceHelper().getOnBoardingPages()[position] != null) {
                OnBoardingPage onBoardingPage = Application.getResourceHelper().getOnBoardingPages()[position];
                onBoardingPage.setCloseBtnClickListener(closeBtnClickListener);
                return onBoardingPage;
            }
            OnBoardingBackgroundImage logoImg = new OnBoardingBackgroundImage(Application.getResourceHelper().getNotificationLargeIcon());
            return new OnBoardingPage.Builder(logoImg).build();
        }
    }

    /**
     * Shows or hides the close button for the selected page, as that page says. A position without
     * a page leaves the button as it is.
     */
    private final ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            OnBoardingPage onBoardingPage = Application.getResourceHelper().getOnBoardingPageAt(position);
            if(onBoardingPage == null) {
                return;
            }
            if(onBoardingPage.showCloseButton()) {
                mainBinding.onboarding.articleGalleryCloseButton.setVisibility(View.VISIBLE);
            }else {
                mainBinding.onboarding.articleGalleryCloseButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Closing onboarding detaches the page listener, hides the onboarding layout and then makes
     * the notification permission request that checkForStartOnBoarding deferred.
     */
    private final View.OnClickListener onBoardingCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mainBinding.onboarding.onboardingPager.removeOnPageChangeListener(viewPagerPageChangeListener);

            mainBinding.onboarding.getRoot().setVisibility(View.GONE);
            if (!Application.getResourceHelper().disableAutomaticNotificationPermissionRequest() && !PermissionHelper.getInstance().isNotificationPermissionAsked(MainActivity.this)) {
                PermissionHelper.getInstance().requestNotificationPermission(MainActivity.this);
            }
        }
    };

    /**
     * Bridges cast events to the page and moves playback between the phone and the cast device.
     * Connecting hands a local stream over to the device, and disconnecting takes a cast stream
     * back.
     */
    private final KonsoleCastListener konsoleCastListener = new KonsoleCastListener() {
        @Override
        public void availableCastDevices(List<DiscoveredDevice> discoveredDevices) {
            JavaScriptDispatcher.getInstance().dispatchCastDevicesAvailableMessage(discoveredDevices);
        }

        @Override
        public void onCastDeviceConnecting(KonsoleCastDevice castDevice) {
        }

        // A playing local stream is handed over. Non-live streams start 500 ms before the local
        // position, so 60,000 becomes 59,500. The stream is paused locally and a play message is
        // put at the front of the queue, so code 1 sees the connected device and sends the stream
        // there.
        @Override
        public void onCastDeviceConnected(KonsoleCastDevice castDevice) {
            JavaScriptDispatcher.getInstance().dispatchDeviceConnectedMessage(castDevice);

            if (Player.getInstance().isPlaying()) {
                Bundle playerInfo = Player.getInstance().getCurrentBundleData();
                if (playerInfo != null) {
                    if (!Player.getInstance().isLiveStream()) {
                        long position = Player.getInstance().getCurrentPosition() - 500;
                        playerInfo.putLong("pos", position);
                    }

                    Player.getInstance().pauseStream();

                    Message message = Message.obtain(mPlayerHandler);
                    message.what = 1;
                    message.setData(playerInfo);
                    mPlayerHandler.sendMessageAtFrontOfQueue(message);
                }
            }
        }

        @Override
        public void onCastDeviceConnectionError(KonsoleCastDevice castDevice) {

        }

        @Override
        public void onCastDeviceDisconnecting(KonsoleCastDevice castDevice) {

        }

        // Only a stream that was played on the device (isCastPlay) is taken back. It continues
        // from 500 ms before the device position when that position is positive, otherwise from
        // the stored position, and always with startNow false.
        @Override
        public void onCastDeviceDisconnected(KonsoleCastDevice castDevice, long streamPosition) {
            JavaScriptDispatcher.getInstance().dispatchDeviceDisconnectedMessage(castDevice);

            Bundle bundle = Player.getInstance().getCurrentBundleData();

            if (bundle != null) {
                boolean isCastPlay = bundle.getBoolean("isCastPlay", false);

                if (isCastPlay) {
                    if (streamPosition > 0) {
                        bundle.putLong("pos", streamPosition - 500);
                    }

                    bundle.putBoolean("startNow", false);

                    Message message = Message.obtain(mPlayerHandler);
                    message.what = 1;
                    message.setData(bundle);
                    mPlayerHandler.sendMessageAtFrontOfQueue(message);
                }
            }
        }

        // Progress is forwarded only when the duration is known (greater than 0).
        @Override
        public void onStreamProgressUpdate(long position, long duration) {
            if (duration > 0) {
                JavaScriptDispatcher.getInstance().dispatchPlayerPositionFunction(position, duration, false, false);
            }
        }

        // Device states are mapped onto PlayerState by ordinal, so both values must be valid
        // indexes of PlayerState.values().
        @Override
        public void onPlayerStateChanged(int newState, int oldState, long streamPosition, long duration) {
            PlayerState newPlayerState = PlayerState.values()[newState];
            PlayerState oldPlayerState = PlayerState.values()[oldState];
            JavaScriptDispatcher.getInstance().dispatchPlayerStateChangeFunction(newPlayerState, oldPlayerState, streamPosition, duration, 0, 0, "", false, false);
        }
    };

    /**
     * Only CREATED notification events are forwarded to the page, with the flag false.
     */
    private final KonsolePushListener konsolePushListener = new KonsolePushListener() {
        @Override
        public void onNotificationEvent(NotificationType notificationType, String eventID, NotificationEvent notificationEvent, String pushID, String payload) {
            if (notificationEvent == NotificationEvent.CREATED) {
                JavaScriptDispatcher.getInstance().dispatchNotificationMessage(payload, false);
            }
        }
    };

    /**
     * Only a change of the push configuration key is forwarded, as a single-entry map holding that
     * key and its new value.
     */
    private PushConfigurationUpdateListener pushConfigurationUpdateListener = new PushConfigurationUpdateListener() {
        @Override
        public void onValueChange(Map<String, String> map) {
            if (map != null && map.size() > 0 && map.keySet().contains(ConfigurationManager.getConfigurationKeyPushKey())) {
                JavaScriptDispatcher.getInstance().dispatchOnConfigChangedMessage(Collections.singletonMap(ConfigurationManager.getConfigurationKeyPushKey(), map.get(ConfigurationManager.getConfigurationKeyPushKey())));
            }
        }
    };

    /**
     * Registered in onResume for power-save (and, from Android N, data-saver) changes. On each
     * change it sends the full battery and data-saver status to the page.
     */
    private final BroadcastReceiver mBatteryAndDataSaverModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // fire battery and data saver status changed event to website
            Map<String, Object> batteryAndSaverStatus = BatteryHelper.getEnergyAndDataSavingsStatus(context.getApplicationContext());
            JSONUtils.mapToJSON(batteryAndSaverStatus);

            JavaScriptDispatcher.getInstance().dispatchBatteryAndSaverStatusChangedMessage(batteryAndSaverStatus);
        }
    };

    // pause the web view after the activity was paused
    private final Runnable webViewPauseRunnable = new Runnable() {
        @Override
        public void run() {
            // The activity state is checked when the runnable runs, not when it was posted. A
            // resume within the delay, or a page without a url, leaves the views running.
            if (!StringUtils.isNotEmpty(mainBinding.localWebview.getUrl()) || !isActivityPaused) {
                // return without action if the web view has no url or the activity is not paused
                return;
            }
            pauseWebView();
        }
    };

    /**
     * Registered between onResume and onPause for every completed system download. It finds the
     * record by downloadManagerId, so ids without a record are ignored. Unless DownloadManager
     * reports success, the record is stored as failed with status -1.
     */
    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            Map<String, Object> query = new HashMap<>();
            query.put("typ", "local_downloads");
            query.put("downloadManagerId", downloadID);

            // run query and get the download for the finished download id
            Map<String, Object> queryResult = DocumentStoreManager.getLocalDataStore().queryData(query);

            // do nothing if no downloads were found
            if (queryResult == null || queryResult.size() <= 0) {
                return;
            }

            // get download data array
            List<Map> downloadData = (List<Map>) queryResult.get("data");

            // return without action if no downloads were found in local db
            if (downloadData == null || downloadData.size() <= 0) {
                return;
            }

            Map downloadStatusUpdate = downloadData.get(0);

            if(getDownloadStatus(context, downloadID) == DownloadManager.STATUS_SUCCESSFUL) {
                downloadStatusUpdate.put("downloadStatus", DownloadManager.STATUS_SUCCESSFUL);
                downloadStatusUpdate.put("status", 1);
            }else {
                downloadStatusUpdate.put("downloadStatus", DownloadManager.STATUS_FAILED);
                downloadStatusUpdate.put("status", -1);
            }

            DocumentStoreManager.getLocalDataStore().insertData(JSONUtils.mapToJSON(downloadStatusUpdate), (String) downloadStatusUpdate.get("id"));
        }
    };

    /**
     * Pulls both stores now and reposts itself every 32 s. The chain stops only when
     * mSyncHandler's callbacks are removed, as in onStop or before rescheduling.
     */
    private final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            DocumentStoreManager.syncNow();
            mSyncHandler.postDelayed(syncRunnable, 32000);
        }
    };

    // toggles playback on a two finger double tap while the main web view is visible
    TwoFingerDoubleTapDetector doubleTapDetector = new TwoFingerDoubleTapDetector() {
        @Override
        public void onTwoFingerDoubleTap() {
            // Acts only while the player service is bound and the main web view is visible. A
            // playing stream is stopped, not paused, and otherwise the stream is resumed.
            if (Player.getInstance().isServiceBound() && mainBinding.localWebview.getVisibility() == View.VISIBLE) {
                if (Player.getInstance().isPlaying()) {
                    Player.getInstance().stopStream();
                    return;
                }
                Player.getInstance().resumeStream(MainActivity.this);
            }
        }
    };
}
