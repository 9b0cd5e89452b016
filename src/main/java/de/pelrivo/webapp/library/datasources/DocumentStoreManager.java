package de.pelrivo.webapp.library.datasources;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.cloudant.sync.query.FieldSort;
import com.cloudant.sync.query.Query;
import com.cloudant.sync.query.QueryException;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.utils.Constants;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.webbridge.commands.SubCommandInterface;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Static facade over one process-wide instance; every static access to its fields is guarded by
 * locking on the TAG string constant, so all callers share that single monitor.
 */
public class DocumentStoreManager {

    /**
     * Store type codes accepted by syncDataStore; only FILE_DATA and IMAGE_DATA trigger a sync,
     * other values are silently ignored.
     */
    public static int DATA_STORE_TYPE_FILE_DATA = 1;
    public static int DATA_STORE_TYPE_IMAGE_DATA = 2;
    public static int DATA_STORE_TYPE_CONFIG_DATA = 3;
    public static int DATA_STORE_TYPE_LOCAL_DATA = 4;

    private final static String TAG = "DocumentStoreManager";
    private static DocumentStoreManager mInstance = null;
    private SyncDocumentStore mFileDataStore = null;
    private SyncDocumentStore mFileDataStoreCopy = null;
    private SyncDocumentStore mImagesDataStore = null;
    private LocalDocumentStore mLocalDataStore = null;
    private Thread instCreatedThread = null;
    private Handler activityHandler = null;

    /**
     * Defaults are built up front so the getters never hand out null before the config documents
     * have been loaded.
     */
    private AppBaseConfig mAppBaseConfig = new AppBaseConfig.Builder().build();
    private AppTrackingConfig mAppTrackingConfig = new AppTrackingConfig.Builder().build();
    private AppAggregatorConfig mAppAggregatorConfig = new AppAggregatorConfig.Builder().build();

    private DocumentStoreManager() {}

    /**
     * Adds the query indexes.
     *
     * Adds a 'typ' index on the file store and a 'k'/'typ' index on the local store.
     */
    public static void addIndexes() {
        // Requires init to have created both the file store and the local store; after
        // initLocalDocumentStore alone the file store is null and this fails.
        synchronized(TAG) {
            checkInstance();
            Query indexQuery = mInstance.mFileDataStore.getDocumentStore().query();
            try {
                // Index creation errors are only printed, so a missing index surfaces later as
                // slower or failing queries rather than here.
                indexQuery.createJsonIndex(Arrays.asList(new FieldSort("typ")), "data_index");
            } catch (QueryException e) {
                e.printStackTrace();
            }
            Query indexQuery2 = mInstance.mLocalDataStore.getDocumentStore().query();
            try {
                indexQuery2.createJsonIndex(Arrays.asList(new FieldSort("k"), new FieldSort("typ")), "local_index");
            } catch (QueryException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the sync for the file and image data stores and resets their pull replicators.
     */
    public static void cancelSync() {
        synchronized (TAG) {
            checkInstance();
            mInstance.mFileDataStore.cancelSynchronize();
            mInstance.mImagesDataStore.cancelSynchronize();
            mInstance.mFileDataStore.resetPullReplicator();
            mInstance.mImagesDataStore.resetPullReplicator();
        }
    }

    /**
     * Throws instead of returning null so callers fail early with a clear message rather than a
     * NullPointerException deeper in.
     */
    private static void checkInstance() {
        if (mInstance == null)
            throw new UnsupportedOperationException("DocumentStoreManager is not initialized. Call DocumentStoreManager.init(Context) first");
    }

    /**
     * Clears the data stores and drops the singleton instance.
     */
    public static void cleanUp() {
        // Stores are cleared before the references are dropped; after this every checkInstance
        // call throws until init runs again.
        synchronized(TAG) {
            if (mInstance != null) {
                if (mInstance.mFileDataStore != null)
                    mInstance.mFileDataStore.clear();
                if (mInstance.mImagesDataStore != null)
                    mInstance.mImagesDataStore.clear();
                if (mInstance.mLocalDataStore != null)
                    mInstance.mLocalDataStore.clear();

                mInstance.mFileDataStore = null;
                mInstance.mFileDataStoreCopy = null;
                mInstance.mImagesDataStore = null;
                mInstance.mLocalDataStore = null;
                mInstance.activityHandler = null;
                // The aggregator config is not reset here, but it goes away with the instance once
                // mInstance is set to null.
                mInstance.mAppBaseConfig = new AppBaseConfig.Builder().build();
                mInstance.mAppTrackingConfig = new AppTrackingConfig.Builder().build();
                mInstance = null;
            }
        }
    }

    /**
     * Returns the {@link AppBaseConfig}.
     * @return The {@link AppBaseConfig} document
     */
    public static AppBaseConfig getAppBaseConfig() {
        synchronized(TAG) {
            if (mInstance != null) {
                return mInstance.mAppBaseConfig;
            }
            return new AppBaseConfig.Builder().build();
        }
    }

    /**
     * Returns the {@link AppTrackingConfig}.
     * @return The {@link AppTrackingConfig} document
     */
    public static AppTrackingConfig getAppTrackingConfig() {
        synchronized(TAG) {
            if (mInstance != null) {
                return mInstance.mAppTrackingConfig;
            }
            return new AppTrackingConfig.Builder().build();
        }
    }

    /**
     * Returns the instance of the data files data store.
     * @return The {@link SyncDocumentStore} of the data files store.
     * @see #getFileDataStoreWithoutCopy()
     */
    public static SyncDocumentStore getFileDataStore() {
        synchronized(TAG) {
            checkInstance();
            // The copy is served only while the main store is syncing and the copy reports itself
            // available, so readers avoid a store that is being replicated into.
            if (mInstance.mFileDataStoreCopy != null && mInstance.mFileDataStore.isSyncing() && mInstance.mFileDataStoreCopy.isAvailable()) {
                return mInstance.mFileDataStoreCopy;
            }
            return mInstance.mFileDataStore;
        }
    }

    /**
     * Returns the instance of the data files data store.
     * Will always return the main {@link SyncDocumentStore file data store} instance, even if a {@link DocumentStoreManager#refreshFileStoreCopy copy}
     * of the {@link SyncDocumentStore file data store} exists.
     * @return The {@link SyncDocumentStore} of the data files store.
     * @see #getFileDataStore()
     */
    public static SyncDocumentStore getFileDataStoreWithoutCopy() {
        synchronized(TAG) {
            checkInstance();
            return mInstance.mFileDataStore;
        }
    }

    /**
     * Returns the instance of the images data store.
     * @return The {@link SyncDocumentStore} of the images store.
     */
    public static SyncDocumentStore getImageDataStore() {
        synchronized(TAG) {
            checkInstance();
            return mInstance.mImagesDataStore;
        }
    }

    /**
     * Returns the instance of {@link DocumentStoreManager DocumentStoreManager}.
     * @return The instance of {@link DocumentStoreManager DocumentStoreManager}.
     */
    public static DocumentStoreManager getInstance() {
        synchronized(TAG) {
            return mInstance;
        }
    }

    /**
     * Returns the timestamp of last successful sync of the data store.
     * @return The timestamp of the file data store's last sync, or <code>-1</code> if there is no file data store.
     */
    public static long getLastSuccessfullSyncTS() {
        // Unlike the other getters there is no checkInstance here, so calling this before init
        // throws NullPointerException instead of returning -1.
        synchronized(TAG) {
            if (mInstance.mFileDataStore != null)
                return mInstance.mFileDataStore.getLastSyncTS();
        }
        return -1;
    }

    /**
     * Returns the instance of the offline data store.
     * @return The {@link LocalDocumentStore} of the offline store.
     */
    public static LocalDocumentStore getLocalDataStore() {
        synchronized(TAG) {
            checkInstance();
            return mInstance.mLocalDataStore;
        }
    }

    /**
     * Sends a message to the activity handler to hide all AdMob banners.
     */
    public static void hideAllAdMobBanners() {
        // Reads mInstance without the lock; message codes 703 and 402 must match what the activity
        // handler expects.
        if (mInstance != null && mInstance.activityHandler != null) {
            mInstance.activityHandler.sendEmptyMessage(703);
        }
    }

    /**
     * Initializes  {@link DocumentStoreManager}.
     * @param context The app's context (application)
     * @param handler The app's main activity handler
     * @return The {@link DocumentStoreManager} singleton
     */
    public static DocumentStoreManager init(Context context, Handler handler) {
        synchronized(TAG) {
            DatabaseConfig dbConfig = Application.getInstance().getDatabaseConfig();
            File storageDir = Utils.getCloudantStoreFile(context);

            // A fresh instance is built when none exists, when the caller is on a different thread
            // from the creator, or when a store is missing; any old instance is cleaned up first,
            // which clears its stores.
            if (mInstance == null || mInstance.instCreatedThread != Thread.currentThread() || mInstance.mFileDataStore == null || mInstance.mImagesDataStore == null) {
                if (mInstance != null) {
                    cleanUp();
                }
                mInstance = new DocumentStoreManager();
                mInstance.instCreatedThread = Thread.currentThread();
                mInstance.activityHandler = handler;
                mInstance.mFileDataStore = new SyncDocumentStore(Application.getResourceHelper().getDataSyncURL(), Constants.DATA_FILES_STORE_NAME, storageDir, null);
                mInstance.mImagesDataStore = new SyncDocumentStore(Application.getResourceHelper().getImageSyncURL(), Constants.IMAGES_STORE_NAME, storageDir, null);

                // The copy store is created only when copying is enabled and a copy name is set;
                // otherwise the copy reference is left as it is.
                if (dbConfig.isFileStoreCopyEnabled() && StringUtils.isNotEmpty(dbConfig.getFileStoreCopyDBName())) {
                    mInstance.mFileDataStoreCopy = new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME_COPY, storageDir);
                }

                mInstance.mLocalDataStore = new LocalDocumentStore(Constants.LOCAL_DATA_STORE_NAME, storageDir);
            }
            else {
                // On reuse the stores keep their data and only have their state reset; this path
                // returns early and skips indexing and config loading.
                mInstance.mFileDataStore.resetState();
                mInstance.mImagesDataStore.resetState();

                if (dbConfig.isFileStoreCopyEnabled() && StringUtils.isNotEmpty(dbConfig.getFileStoreCopyDBName())) {
                    mInstance.mFileDataStoreCopy = new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME_COPY, storageDir);
                }

                mInstance.activityHandler = handler;
                return mInstance;
            }
        }

        // Runs outside the lock, so another thread can replace mInstance between creation and the
        // index and config loads.
        addIndexes();

        // pre-load app base configs
        loadBaseConfigDocument();
        loadAppTrackingConfig();

        return mInstance;
    }

    /**
     * Instantiates the {@link DocumentStoreManager} without registering file/image data store replications.
     * This can be used if the {@link DocumentStoreManager} only requires the local data store access.
     * @param context The app's context (application)
     * @return The {@link DocumentStoreManager} singleton
     */
    public static DocumentStoreManager initLocalDocumentStore(Context context) {
        synchronized (TAG) {
            // Replaces a local-only instance made on another thread without calling cleanUp, so
            // that instance's local store is neither cleared nor closed. A fully initialized
            // instance with a file store is kept as it is.
            if (mInstance == null || (mInstance.instCreatedThread != Thread.currentThread() && mInstance.mFileDataStore == null)) {
                File storageDir = Utils.getCloudantStoreFile(context);
                mInstance = new DocumentStoreManager();
                mInstance.instCreatedThread = Thread.currentThread();
                mInstance.mLocalDataStore = new LocalDocumentStore(Constants.LOCAL_DATA_STORE_NAME, storageDir);
            }
        }
        return mInstance;
    }

    /**
     * Returns whether or not the {@link DocumentStoreManager} instance is available.
     * @return <code>true</code> when {@link DocumentStoreManager} was initialized, <code>false</code> otherwise
     * @see #init(Context, Handler)
     * @see #initLocalDocumentStore(Context)
     */
    public static boolean isAvailable() {
        synchronized(TAG) {
            return mInstance != null;
        }
    }

    /**
     * Loads and parses the {@link AppAggregatorConfig} additional doc.
     */
    public static void loadAppAggregatorConfig() {
        // Load runs outside the lock to avoid holding it during store I/O; only the field swap is
        // synchronized.
        if (mInstance == null)
            return;

        SyncDocumentStore targetStore = getFileDataStore();
        AppAggregatorConfig config = loadAppAggregatorConfig(targetStore);

        synchronized(TAG) {
            mInstance.mAppAggregatorConfig = config;
        }
    }

    /**
     * Loads and parses the {@link AppBaseConfig} doc.
     * @param targetStore The target {@link SyncDocumentStore}
     * @return An {@link AppBaseConfig} instance
     */
    @NonNull
    public static AppBaseConfig loadAppBaseConfig(@NonNull SyncDocumentStore targetStore) {
        // A missing or empty baseCfg document yields the default config; each key is applied only
        // if present, so absent keys keep the builder defaults.
        Map<String, Object> resultBody = targetStore.getDoc("baseCfg");
        if (resultBody != null && !resultBody.isEmpty()) {
            AppBaseConfig.Builder cfgBuilder = new AppBaseConfig.Builder();
            cfgBuilder.setBaseCfg(resultBody);

            if (resultBody.containsKey("getImgUrl")) cfgBuilder.setAltImgUrl(SubCommandInterface.convertToString(resultBody.get("getImgUrl")));
            if (resultBody.containsKey("playStorePurchaseFeedbackUrl")) cfgBuilder.setPurchaseNotifyUrl(SubCommandInterface.convertToString(resultBody.get("playStorePurchaseFeedbackUrl")));
            if (resultBody.containsKey("extPodcastInterfaceUrl")) cfgBuilder.setPodcastEpisodesUrl(SubCommandInterface.convertToString(resultBody.get("extPodcastInterfaceUrl")));
            if (resultBody.containsKey("platform")) cfgBuilder.setAppPlatform(SubCommandInterface.convertToString(resultBody.get("platform")));
            if (resultBody.containsKey("qyPlatformTokenUrl")) cfgBuilder.setQyPlatformTokenUrl(SubCommandInterface.convertToString(resultBody.get("qyPlatformTokenUrl")));
            if (resultBody.containsKey("apiURL")) cfgBuilder.setApiUrl(SubCommandInterface.convertToString(resultBody.get("apiURL")));
            if (resultBody.containsKey("bonusEventApiPath")) cfgBuilder.setBonusEventApiPath(SubCommandInterface.convertToString(resultBody.get("bonusEventApiPath")));
            // The bundle size is passed a fallback of 1 for values that cannot be converted.
            if (resultBody.containsKey("bonusEventBundleSize")) cfgBuilder.setBonusEventBundleSize(SubCommandInterface.convertToInteger(resultBody.get("bonusEventBundleSize"), 1));
            if (resultBody.containsKey("bonusEventStreamOnGoingIntervalInSec")) cfgBuilder.setBonusEventStreamOnGoingIntervalInSec(SubCommandInterface.convertToInteger(resultBody.get("bonusEventStreamOnGoingIntervalInSec")));
            if (resultBody.containsKey("bonusEventPodcastOnGoingIntervalInSec")) cfgBuilder.setBonusEventPodcastOnGoingIntervalInSec(SubCommandInterface.convertToInteger(resultBody.get("bonusEventPodcastOnGoingIntervalInSec")));
            if (resultBody.containsKey("metadataUrl")) cfgBuilder.setMetadataUrl(SubCommandInterface.convertToString(resultBody.get("metadataUrl")));

            return cfgBuilder.build();
        }

        return new AppBaseConfig.Builder().build();
    }

    /**
     * loads and parses the {@link AppTrackingConfig} doc.
     */
    public static void loadAppTrackingConfig() {
        if (mInstance == null)
            return;

        SyncDocumentStore targetStore = getFileDataStore();
        AppTrackingConfig config = loadAppTrackingConfig(targetStore);

        synchronized(TAG) {
            mInstance.mAppTrackingConfig = config;
        }
    }

    /**
     * Loads and parses the {@link AppBaseConfig} doc.
     */
    public static void loadBaseConfigDocument() {
        if (mInstance == null)
            return;

        SyncDocumentStore targetStore = getFileDataStore();
        AppBaseConfig config = loadAppBaseConfig(targetStore);

        synchronized(TAG) {
            mInstance.mAppBaseConfig = config;
        }
    }

    /**
     * Instantiates a new {@link SyncDocumentStore}.
     * @param context The application's context
     * @return A new {@link SyncDocumentStore}
     */
    public static SyncDocumentStore newFileDataStoreInstance(Context context) {
        File storageDir = Utils.getCloudantStoreFile(context);
        return new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, storageDir);
    }

    /**
     * Instantiates a new image data {@link SyncDocumentStore}.
     * @param context The application's context
     * @return A new image data {@link SyncDocumentStore}
     */
    public static SyncDocumentStore newImgDataStoreInstance(Context context) {
        File storageDir = Utils.getCloudantStoreFile(context);
        return new SyncDocumentStore(Constants.IMAGES_STORE_NAME, storageDir);
    }

    /**
     * Nullifies the {@link #mFileDataStoreCopy file store copy}.
     */
    public static void nullifyFileStoreCopy() {
        synchronized (TAG) {
            checkInstance();
            mInstance.mFileDataStoreCopy = null;
        }
    }

    /**
     * Drops the current {@link #mFileDataStoreCopy file store copy} and lets the {@link DatabaseConfig} refresh the copy database.
     * @param context The application's {@link Context}
     */
    public static void refreshFileStoreCopy(Context context) {
        nullifyFileStoreCopy();
        DatabaseConfig dbConfig = de.pelrivo.webapp.library.Application.getInstance().getDatabaseConfig();
        dbConfig.refreshFileStoreDBCopy(context);
    }

    /**
     * Sends a message to reload the current web view.
     */
    public static void sendWebViewReloadMessage() {
        if (mInstance != null && mInstance.activityHandler != null) {
            mInstance.activityHandler.sendEmptyMessage(402);
        }
    }

    /**
     * Synchronize a data store.
     * @param storeType The data store to sync
     * @see #DATA_STORE_TYPE_IMAGE_DATA
     * @see #DATA_STORE_TYPE_FILE_DATA
     */
    public static void syncDataStore(int storeType) {
        // This method does not lock, unlike syncNow.
        checkInstance();
        if (storeType == DATA_STORE_TYPE_FILE_DATA)
            mInstance.mFileDataStore.synchronizeData();
        else if (storeType == DATA_STORE_TYPE_IMAGE_DATA)
            mInstance.mImagesDataStore.synchronizeData();
    }

    /**
     * Starts synchronization of the file and image data stores.
     */
    public static void syncNow() {
        synchronized(TAG) {
            checkInstance();
            mInstance.mFileDataStore.synchronizeData();
            mInstance.mImagesDataStore.synchronizeData();
        }
    }

    /**
     * Returns the main instance of the file data store.
     * @return The {@link SyncDocumentStore} of the file data store.
     */
    public SyncDocumentStore getInstanceFileDataStore() {
        return mFileDataStore;
    }

    /**
     * Returns the instance of the image data store.
     * @return The {@link SyncDocumentStore} of the image data store.
     */
    public SyncDocumentStore getInstanceImgDataStore() {
        return mImagesDataStore;
    }

    /**
     * Reset pull replicators for the file and image data stores.
     */
    public void resetPullReplicators() {
        // Reads the static instance rather than this object, so it acts on the current singleton
        // even when called on an older instance.
        mInstance.mFileDataStore.resetPullReplicator();
        mInstance.mImagesDataStore.resetPullReplicator();
    }

    /**
     * Returns an {@link AppAggregatorConfig} inst.
     * @param targetStore The target {@link SyncDocumentStore}
     * @return A {@link AppAggregatorConfig} inst.
     */
    @NonNull
    public static AppAggregatorConfig loadAppAggregatorConfig(@NonNull SyncDocumentStore targetStore) {
        AppAggregatorConfig.Builder builder = new AppAggregatorConfig.Builder();
        Map<String, Object> resultBody = targetStore.getDoc("cfg_aggregators");
        if (resultBody != null && !resultBody.isEmpty()) {
            if (resultBody.containsKey("id")) builder.setId(SubCommandInterface.convertToString(resultBody.get("id")));
            if (resultBody.containsKey("typ")) builder.setType(SubCommandInterface.convertToString(resultBody.get("typ")));
            try {
                // The instanceof check only confirms a List; the element cast is unchecked, so
                // malformed entries can throw and stop the loop, leaving only the aggregators
                // added before that point.
                if (resultBody.containsKey("data") && resultBody.get("data") instanceof List) {
                    List<Map<String, String>> docData = (List<Map<String, String>>)resultBody.get("data");
                    if (docData != null && !docData.isEmpty()) {
                        for (Map<String, String> item : docData) {
                            if (item.containsKey("k") && item.containsKey("v")) {
                                builder.addAggregator(item.get("k"), item.get("v"));
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // Exceptions are swallowed, so a partially parsed aggregator list is still built
                // and returned.
                e.getMessage();
            }
        }

        return builder.build();
    }

    /**
     * Loads and parses the {@link AppTrackingConfig} doc.
     * @param targetStore The target {@link SyncDocumentStore}
     * @return An {@link AppTrackingConfig} instance
     */
    @NonNull
    public static AppTrackingConfig loadAppTrackingConfig(@NonNull SyncDocumentStore targetStore) {
        AppTrackingConfig.Builder builder = new AppTrackingConfig.Builder();

        Map<String, Object> resultBody = targetStore.getDoc("baseCfgMatomo");
        if (resultBody != null && !resultBody.isEmpty()) {
            builder.setMatomoBaseCfg(resultBody);

            if (resultBody.containsKey("matomoApiUrl")) builder.setMatomoApiUrl(SubCommandInterface.convertToString(resultBody.get("matomoApiUrl")));
            if (resultBody.containsKey("matomoSiteId")) builder.setMatomoSiteId(SubCommandInterface.convertToInteger(resultBody.get("matomoSiteId")));
        }

        return builder.build();
    }
}
