/*
 * Saves playback progress from ExoPlayerService into the local Cloudant document store, and
 * removes expired progress documents. A caller starts tracking with startPlayerStateUpdate or
 * updatePlayerStateForThisStream. Both store a play-info map and post playerStateUpdateRunnable on
 * the handler. Each tick binds the service if needed, and onServiceConnected posts the runnable
 * again. saveLatestPlayInfoToDB then writes position, length and completion and unbinds, so every
 * tick is a bind, save and unbind cycle. The runnable reschedules itself until the player is ended
 * or idle, a stop is pending, or the play-info map is empty, with all state held on the one
 * instance from getInstance.
 */
package de.pelrivo.webapp.library.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.cloudant.sync.documentstore.ConflictException;
import com.cloudant.sync.documentstore.DocumentNotFoundException;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.query.QueryResult;
import com.pelrivo.media.library.service.ExoPlayerService;

import de.pelrivo.webapp.library.datasources.LocalDocumentStore;
import de.pelrivo.webapp.library.utils.Constants;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PlayerSaveStateHelper {

    private static final String TAG = "PlayerSaveStateHelper";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PlayerSaveStateHelper mInstance;


    /**
     * Set from the binder in onServiceConnected and cleared on disconnect or unbind.
     */
    private ExoPlayerService playerService = null;

    /**
     * True from onServiceConnected until the next unbind or disconnect.
     */
    private boolean isBound = false;
    /**
     * True from bindService until the connection arrives, so unBindService still unbinds a request
     * that has not connected yet.
     */
    private boolean isPendingBind = false;
    /**
     * Tells forceUpdateCurrentPlayInfoNow and stopPlayerStateUpdate whether the periodic save loop
     * is active.
     */
    private boolean isUpdateRunning = false;
    /**
     * Set when a stop is requested while unbound; the next bound pass of the runnable saves once
     * more and then ends the loop.
     */
    private boolean isPendingStop = false;
    /**
     * Uses the Looper of the thread that first calls getInstance, so the runnable runs on that
     * thread.
     */
    private Handler playerUpdateHandler = new Handler();
    /**
     * Document fields of the tracked stream plus the id used as document key; an empty map makes
     * the runnable return without rescheduling.
     */
    private Map<String, Object> mCurrentPlayInfo = new HashMap<>();
    private LocalDocumentStore localDocumentStore = null;
    /**
     * Set by the entry points before saveLatestPlayInfoToDB opens a store on it.
     */
    private File cloudantFolder = null;
    /**
     * Last context given to a public entry point; its application context is used for binding and
     * unbinding.
     */
    private Context mContext = null;

    /**
     * Media item whose progress is saved once by saveRecentPlayedMediaProgress, then reset to
     * null.
     */
    private String recentPlayedMediaItemId = null;

    private PlayerSaveStateHelper() {

    }

    /**
     * Deletes each progress document (typ player.state.progress.info) whose age in seconds exceeds
     * its own timeout; when no store is passed, one is opened from the context's store folder.
     */
    public static void deleteExpiredPlayInfoStates(Context mContext, LocalDocumentStore loadedLocalStore){
        Map<String, Object> query = new HashMap<>();
        query.put("typ", "player.state.progress.info");

        LocalDocumentStore localDocumentStore = loadedLocalStore;
        if (localDocumentStore == null) {
            File cloudantFolder = Utils.getCloudantStoreFile(mContext);
            localDocumentStore = new LocalDocumentStore(Constants.LOCAL_DATA_STORE_NAME, cloudantFolder);
        }

        try {
            // A failing query or iteration is printed by the outer catch and ends the sweep, while
            // a failed delete only skips that document.
            QueryResult queryResult = localDocumentStore.getDocumentStore().query().find(query);
            if (queryResult != null) {
                int resSize = queryResult.size();

                if (resSize >0){
                    for (DocumentRevision rev : queryResult) {


                        Map<String, Object> strMap = rev.getBody().asMap();

                        // JSON numbers come back as Integer, Long or Double, so other types are
                        // skipped instead of failing the cast. A missing "ts" also fails the instanceof test.
                        if (strMap.containsKey("timeout") &&
                                strMap.get("ts") instanceof Number &&
                                strMap.get("timeout") instanceof Number){

                            int ts = ((Number) strMap.get("ts")).intValue();
                            int timeout = ((Number) strMap.get("timeout")).intValue();

                            // Example: ts 1000, timeout 600 and now 1700 give an age of 700 > 600,
                            // so the document is deleted; documents without a timeout key are
                            // kept.
                            if ((Utils.getUnixTimestamp()-ts) > timeout) {
                                try{
                                    localDocumentStore.getDocumentStore().database().delete(rev);
                                }catch (ConflictException ce){
                                    ce.printStackTrace();
                                }catch (DocumentNotFoundException dne){
                                    dne.printStackTrace();
                                }catch (DocumentStoreException dse){
                                    dse.printStackTrace();
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PlayerSaveStateHelper getInstance(){
        if (mInstance == null) { mInstance = new PlayerSaveStateHelper(); }
        return mInstance;
    }

    /**
     * With no play info it stops. When unbound it only requests a bind, and onServiceConnected
     * reposts it. When bound it saves, then either ends tracking or schedules the next tick.
     */
    private Runnable  playerStateUpdateRunnable = new Runnable() {
        @Override
        public void run() {

            // Returning without posting ends the loop; the stop paths clear the map so later posts
            // land here.
            if (mCurrentPlayInfo.size() <= 0) return;

            if (!isBound || playerService == null) {
                bindService(mContext.getApplicationContext());
            } else {
                isUpdateRunning = true;
                int playbackState = playerService.getPlaybackState();
                boolean isLiveStream = playerService.isLiveStream();
                // saveLatestPlayInfoToDB unbinds and removes pending callbacks, so the next tick
                // starts unbound and goes through bindService again.
                saveLatestPlayInfoToDB();
                // 4 = ended, 1 = idle
                if (playbackState == 4 ||
                        playbackState == 1 ||
                        isPendingStop) {
                    // The save above was the final one; the cleared map makes any later post of
                    // the runnable return at once.
                    playerUpdateHandler.removeCallbacks(playerStateUpdateRunnable);
                    isUpdateRunning = false;
                    isPendingStop = false;
                    mCurrentPlayInfo.clear();
                    return;
                }
                // Next tick comes after 59000 ms for normal media and after 180000 ms for live
                // streams.
                if (!isLiveStream) {
                    playerUpdateHandler.postDelayed(playerStateUpdateRunnable, 59000L);
                } else {
                    playerUpdateHandler.postDelayed(playerStateUpdateRunnable, 180000L);
                }
            }

        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to ExoPlayerService: get the service instance from its binder
            ExoPlayerService.LocalBinder binder = (ExoPlayerService.LocalBinder) service;
            playerService = binder.getService();
            isBound = true;
            isPendingBind = false;

            // Removing first keeps at most one pending tick on the handler; the 50 ms post runs
            // after isBound is set.
            playerUpdateHandler.removeCallbacks(playerStateUpdateRunnable);
            playerUpdateHandler.postDelayed(playerStateUpdateRunnable, 50L);
            isUpdateRunning = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only resets the flags and posts nothing; a tick already pending will see the unbound
            // state and bind again.
            isBound = false;
            isPendingBind = false;
            playerService = null;
        }
    };


    /**
     * Asynchronous: the service arrives later in onServiceConnected, and isPendingBind marks the
     * request meanwhile.
     */
    private void bindService(Context context) {
        if (isBound) return;
        Intent playerIntent = new Intent(context, ExoPlayerService.class);
        context.bindService(playerIntent, mConnection, Context.BIND_AUTO_CREATE);
        isPendingBind = true;
    }

    private void unBindService(Context context) {
        // Skipped when no bind was requested, since unbindService on an unregistered connection
        // throws IllegalArgumentException.
        if (!isBound && !isPendingBind) return;
        context.unbindService(mConnection);

        isBound = false;
        isPendingBind = false;
        playerService = null;
    }

    /**
     * Always stores the context, but only replaces the pending tick with an immediate one while
     * the loop runs.
     */
    public void forceUpdateCurrentPlayInfoNow(Context mContext) {

        this.mContext =  mContext;

        if (!isUpdateRunning) return;
        playerUpdateHandler.removeCallbacks(playerStateUpdateRunnable);
        playerUpdateHandler.post(playerStateUpdateRunnable);
    }

    public Map<String, Object> getCurrentPlayInfo() {
        // Shallow copy, so callers cannot add or remove keys in the tracked map.
        return new HashMap<>(mCurrentPlayInfo);
    }

    public boolean isPlayerStateUpdateRunning(){
        return isUpdateRunning;
    }


    /**
     * Loads the stream document by its id hash and tracks it with no recent media item; an empty
     * hash or a missing document does nothing.
     */
    public void startPlayerStateUpdate(Context context, String docIdHash) {

        if (StringUtils.isEmpty(docIdHash)) return;
        this.mContext = context;

        cloudantFolder = Utils.getCloudantStoreFile(context);
        localDocumentStore = new LocalDocumentStore(Constants.LOCAL_DATA_STORE_NAME, cloudantFolder);
        Map<String, Object> docProperties = localDocumentStore.getDoc(docIdHash);
        localDocumentStore = null;
        if (docProperties != null && docProperties.size() > 0) {
            updatePlayerStateForThisStream(context, docProperties, null);
        }

    }

    /**
     * When bound it saves once and stops at once; otherwise it binds and leaves the final save to
     * the runnable's next bound pass, via isPendingStop.
     */
    public void stopPlayerStateUpdate(Context context) {
        if (!isUpdateRunning) return;

        if (!isBound || playerService == null) {
            bindService(context.getApplicationContext());
            isPendingStop = true;
        } else {
            if (isServiceBound()) {
                isUpdateRunning = false;
                saveLatestPlayInfoToDB();
                mCurrentPlayInfo.clear();
            }
        }
    }

    /**
     * The map object itself becomes the tracked play info. Later puts of ts, pos, length and
     * complete therefore show in the caller's map, and clear() empties it.
     */
    public void updatePlayerStateForThisStream(Context context, Map<String, Object> mapData, String recentPlayedMediaItemId) {

        Object titleObj = mapData.get("metaTitle");
        String title = String.valueOf(titleObj);

        this.mContext =  context;
        cloudantFolder = Utils.getCloudantStoreFile(context);
        this.mCurrentPlayInfo = mapData;

        playerUpdateHandler.removeCallbacks(playerStateUpdateRunnable);
        playerUpdateHandler.post(playerStateUpdateRunnable);
        isUpdateRunning = true;
        isPendingStop = false;
        this.recentPlayedMediaItemId = recentPlayedMediaItemId;
    }

    /**
     * Writes the tracked play info under its id as document key, adding ts, pos and length in
     * seconds and a complete flag, then the recent item's progress, then unbinds.
     */
    private void saveLatestPlayInfoToDB() {

        Object titleObj = mCurrentPlayInfo.get("metaTitle");
        String title = String.valueOf(titleObj);

        if (!isServiceBound() && playerService == null) return;

        mCurrentPlayInfo.put("ts", Utils.getUnixTimestamp());

        long curPos=-1, duration=-1;

        // While playing, the live position is read; otherwise the service's stored media infos are
        // used, and -1 remains if there are none.
        if (playerService.isPlaying()) {
            curPos = playerService.getCurrentPosition();
            duration = playerService.getDuration();
        } else {
            ExoPlayerService.MediaInfos mediaInfos = playerService.getCurrentMediaInfos();
            if (mediaInfos != null) {
                curPos   = mediaInfos.getPlayProgressPosition();
                duration = mediaInfos.getTrackDuration();
            }
        }

        // Complete when at most 1000 ms remain: length 300000 and position 299500 leave 500, so
        // complete is 1.
        if (duration > 0 && curPos > 0 && (duration-curPos) <= 1000){
            mCurrentPlayInfo.put("complete", 1);
        } else {
            mCurrentPlayInfo.put("complete", 0);
        }

        // Milliseconds to seconds: 299500 becomes 299.5, and the -1 fallback becomes -0.001.
        mCurrentPlayInfo.put("pos", ((double) curPos)/1000);
        mCurrentPlayInfo.put("length", ((double) duration)/1000);

        String dataToStore;
        String hash = (String) mCurrentPlayInfo.get("id");

        // The id is the document key, so it is removed from the stored body but kept in the
        // tracked map for the next save.
        Map<String, Object> mapToStringify = new HashMap<>(mCurrentPlayInfo);
        mapToStringify.remove("id");
        dataToStore = JSONUtils.mapToJSON(mapToStringify);

        localDocumentStore = new LocalDocumentStore(Constants.LOCAL_DATA_STORE_NAME, cloudantFolder);
        localDocumentStore.insertData(dataToStore, hash);

        saveRecentPlayedMediaProgress(localDocumentStore, playerService);

        unBindService(mContext.getApplicationContext());
        playerUpdateHandler.removeCallbacks(playerStateUpdateRunnable);
        localDocumentStore = null;
    }

    /**
     * Saves a separate progress document for the recent media item when its play bundle has
     * rememberLastPos set, keyed by the converted url and typed so deleteExpiredPlayInfoStates can
     * expire it.
     */
    private void saveRecentPlayedMediaProgress(LocalDocumentStore lds, ExoPlayerService exoPlayerService) {

        if (!StringUtils.isEmpty(recentPlayedMediaItemId)) {

            ExoPlayerService.MediaInfos mediaInfos = exoPlayerService.getMediaInfos(recentPlayedMediaItemId);
            // Cleared before any check, so the item is handled at most once, even when nothing is
            // written.
            recentPlayedMediaItemId = null;

            if (mediaInfos != null && mediaInfos.getPlayBundle() != null) {

                Bundle mediaItemPlayBundle = mediaInfos.getPlayBundle();

                if (mediaItemPlayBundle.getBoolean("rememberLastPos", false)) {

                    String stringUrl = mediaItemPlayBundle.getString("url", null);
                    if (!StringUtils.isEmpty(stringUrl)) {

                        String docId = Utils.convertUrlToMD5(stringUrl);
                        Map<String, Object> mapToStore = Utils.bundleToMap(mediaItemPlayBundle);

                        mapToStore.put("typ", "player.state.progress.info");
                        mapToStore.put("ts", Utils.getUnixTimestamp()-1);

                        long curPos=0, duration=0;

                        curPos   = mediaInfos.getPlayProgressPosition();
                        duration = mediaInfos.getTrackDuration();

                        if (duration > 0 && curPos > 0 && (duration-curPos) <= 1000){
                            mapToStore.put("complete", 1);
                        } else {
                            mapToStore.put("complete", 0);
                        }

                        mapToStore.put("pos", ((double) curPos)/1000);
                        mapToStore.put("length", ((double) duration)/1000);
                        mapToStore.remove("rememberLastPos");

                        // Renamed to timeout, the key deleteExpiredPlayInfoStates reads; without
                        // rememberTimeout the document is never expired.
                        if (mapToStore.containsKey("rememberTimeout")) {
                            mapToStore.put("timeout", mapToStore.get("rememberTimeout"));
                            mapToStore.remove("rememberTimeout");
                        }

                        Object titleObj = mapToStore.get("complete");
                        String title = String.valueOf(titleObj);

                        String stringifiedMapToStore = JSONUtils.mapToJSON(mapToStore);
                        lds.insertData(stringifiedMapToStore, docId);
                    }
                }
            }
        }

    }

    private boolean isServiceBound(){
        return isBound;
    }

    /**
     * Updates an existing document's ts, pos and length directly, with no binding or loop; pos and
     * len are stored as given, and a missing or empty document changes nothing.
     */
    public void updatePlayerStateWithoutServiceConnection(Context context, String docId, double pos, double len) {

        this.mContext = context;

        cloudantFolder = Utils.getCloudantStoreFile(context);
        localDocumentStore = new LocalDocumentStore(Constants.LOCAL_DATA_STORE_NAME, cloudantFolder);
        Map<String, Object> docData = localDocumentStore.getDoc(docId);
        if (docData == null  || docData.isEmpty()) return;

        docData.put("ts", Utils.getUnixTimestamp());
        docData.put("pos", pos);
        docData.put("length", len);

        String dataToStore = JSONUtils.mapToJSON(docData);

        localDocumentStore.insertData(dataToStore, docId);

        localDocumentStore = null;
    }

}
