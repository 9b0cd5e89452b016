/*
 * Answers queries about the shared Player from any thread by running each read on the main thread
 * and blocking the caller until the read finishes or the wait runs out. Each public query builds a
 * one-shot CountDownLatch and a PlayerWorker for one RequestType, and passes both to
 * executeWorkerAndWaitForLatchCountDown. It then returns or unpacks the worker's result map. The
 * worker reads Player.getInstance() on the main executor, fills the map and counts the latch down.
 * init must run first; before that, and after clean, the executor is null and each query returns
 * an empty map, -1 or 0.0.
 */
package de.pelrivo.webapp.library.player;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelrivo.media.library.service.ExoPlayerService;

import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.jscalls.PlayerState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PlayerBroker {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final PlayerBroker instance = new PlayerBroker();
    private final String TAG = PlayerBroker.class.getSimpleName();
    /**
     * The string is also used as a lock by init, clean and every query, so all of them exclude one
     * another, including getState and getStatus, which do not lock the broker itself.
     */
    private final String SYNC_TAG = "Player-Broker-SYNC";
    /**
     * Set by init and cleared by clean; while it is null, queries skip the player entirely.
     */
    private Executor mainExecutor = null;

    private PlayerBroker() {

    }

    public static PlayerBroker getInstance() {
        return instance;
    }

    /**
     * One-shot task: it holds the request kind, an optional argument and the result map, runs once
     * on the main thread and then releases the waiting caller through the latch.
     */
    private static class PlayerWorker implements Runnable {
        private final RequestType requestType;
        private final Map<String, Object> dataMap;
        private final CountDownLatch latch;
        private final Object extraData;

        static RequestType getRequestType(PlayerWorker worker) {
            return worker.requestType;
        }

        PlayerWorker(CountDownLatch latch, RequestType requestType) {
            this.latch = latch;
            this.requestType = requestType;
            dataMap = new ConcurrentHashMap<>();
            extraData = null;
        }

        /**
         * The extra value is only read for TYP_GET_PLAYLIST_ITEM_AT, where run casts it to int as
         * the playlist position.
         */
        PlayerWorker(CountDownLatch latch, RequestType requestType, Object extra) {
            this.latch = latch;
            this.requestType = requestType;
            dataMap = new ConcurrentHashMap<>();
            extraData = extra;
        }

        /**
         * Maps the raw player value plus flags to a PlayerState. A raw value of 0 or less gives
         * UNKNOWN and 1 gives IDLE. Otherwise buffering wins over playing, and PAUSED needs raw
         * value 3 with play-when-ready off. Any other mix, such as raw 3 with play-when-ready on
         * while neither buffering nor playing, stays UNKNOWN.
         */
        private PlayerState getPlayerState(Player player) {
            int playerState = player.getPlayerState();
            PlayerState result = PlayerState.UNKNOWN;
            if (playerState > 0) {
                if (playerState == 1)
                    result = PlayerState.IDLE;
                else {
                    if (player.isBuffering()) {
                        result = PlayerState.BUFFERING;
                    } else if (player.isPlaying()) {
                        result = PlayerState.PLAYING;
                    } else if (playerState == 3 && !player.getPlayWhenReady()) {
                        result = PlayerState.PAUSED;
                    }

                }
            }
            return result;
        }

        @NonNull
        public synchronized Map<String, Object> getData() {
            dataMap.size();
            requestType.toString();
            return dataMap;
        }

        @Override
        public void run() {
            requestType.toString();
            // Each case fills only its own keys. Time values are divided by 1000.0, so a raw 90500
            // becomes 90.5, and getCurrentPositionInSeconds reads that result as seconds.
            switch (requestType) {
                case TYP_GET_PLAYLIST_ITEMS: {
                    List<ExoPlayerService.MediaInfos> l = Player.getInstance().getPlaylist();
                    List<Map<String, Object>> k = new ArrayList<>();
                    // A null playlist still stores an empty list under "playlist", so callers can
                    // tell "no items" apart from a timed-out request, which has no key at all.
                    if (l != null) {
                        for (ExoPlayerService.MediaInfos m : l) {
                            k.add(Utils.bundleToMap(m.getPlayBundle()));
                        }
                    }
                    dataMap.put("playlist", k);
                    break;
                }
                case TYP_GET_CURRENT_PLAYLIST_ITEM: {
                    ExoPlayerService.MediaInfos item = Player.getInstance().getCurrentPlaylistItem();
                    // With no current item, neither key is written and the caller receives an
                    // empty map.
                    if (item != null) {
                        dataMap.put("item", Utils.bundleToMap(item.getPlayBundle()));
                        dataMap.put("position", Player.getInstance().getCurrentPlaylistItemPosition());
                    }
                    break;
                }
                case TYP_GET_PLAYLIST_ITEM_AT: {
                    // Without an argument the position is -1, and the result depends on how the
                    // player treats that position.
                    int pos = extraData != null ? (int) extraData : -1;
                    ExoPlayerService.MediaInfos item = Player.getInstance().getPlaylistItemForPosition(pos);
                    if (item != null) {
                        dataMap.put("item", Utils.bundleToMap(item.getPlayBundle()));
                        dataMap.put("position", pos);
                    }
                    break;
                }
                case TYP_GET_PLAYBACK_SPEED: {
                    dataMap.put("playbackSpeed", Player.getInstance().getPlaybackSpeed());
                    break;
                }
                case TYP_GET_PLAYLIST_SIZE: {
                    dataMap.put("size", Player.getInstance().getPlaylistSize());
                    break;
                }
                case TYP_GET_BUFFERED_POS: {
                    dataMap.put("position", Player.getInstance().getCurrentPosition() / 1000.0);
                    // bufferLength is filled from the duration, not a buffered position, and is
                    // clamped at zero, so a negative duration such as -1 yields 0.0.
                    dataMap.put("bufferLength", Math.max(0.0, Player.getInstance().getDuration() / 1000.0));
                    break;
                }
                case TYP_GET_DURATION: {
                    dataMap.put("length", Player.getInstance().getDuration() / 1000.0);
                    break;
                }
                case TYP_GET_POSITION: {
                    dataMap.put("position", Player.getInstance().getCurrentPosition() / 1000.0);
                    break;
                }
                case TYP_GET_IS_PLAYING: {
                    // Buffering counts as playing here, and the flag is stored as the text "true"
                    // or "false" rather than a Boolean.
                    boolean isPlaying = Player.getInstance().isPlaying() || Player.getInstance().isBuffering();
                    dataMap.put("isPlaying", String.valueOf(isPlaying));
                    break;
                }
                case TYP_CAN_SEEK: {
                    // Seekability is stored as the integer 1 or 0, alongside the length in the
                    // same scaled units as the other time keys.
                    dataMap.put("canSeek", Player.getInstance().canSeek() ? 1 : 0);
                    dataMap.put("length", Player.getInstance().getDuration() / 1000.0);
                    break;
                }
                case TYP_GET_STATE: {
                    Player player = Player.getInstance();
                    dataMap.put("state", getPlayerState(player));
                    dataMap.put("length", player.getDuration() / 1000.0);
                    dataMap.put("pos", player.getCurrentPosition() / 1000.0);
                    break;
                }
                // Same keys as TYP_GET_STATE apart from "pos".
                case TYP_GET_STATUS: {
                    Player player = Player.getInstance();
                    dataMap.put("length", player.getDuration() / 1000.0);
                    dataMap.put("state", getPlayerState(player));
                    break;
                }
            }
            // Counting down only after the switch means a released caller sees every key of its
            // case. If a case throws, the latch is never counted and the caller waits out the full
            // timeout.
            latch.countDown();
        }
    }

    enum RequestType {
        TYP_GET_POSITION,
        TYP_GET_DURATION,
        TYP_GET_IS_PLAYING,
        TYP_GET_BUFFERED_POS,
        TYP_CAN_SEEK,
        TYP_GET_STATUS,
        TYP_GET_STATE,
        TYP_GET_PLAYBACK_SPEED,
        TYP_GET_PLAYLIST_SIZE,
        TYP_GET_CURRENT_PLAYLIST_ITEM,
        TYP_GET_PLAYLIST_ITEMS,
        TYP_GET_PLAYLIST_ITEM_AT
    }

    /**
     * Takes the main-thread executor from the context; queries made before this call return empty
     * results.
     */
    public synchronized void init(Context context) {
        synchronized (SYNC_TAG) {
            mainExecutor = ContextCompat.getMainExecutor(context);
        }
    }

    // Runs the worker on the main thread and waits at most 900 ms for its result.
    private void executeWorkerAndWaitForLatchCountDown(PlayerWorker r, CountDownLatch latch) {
        // Without an executor the latch is never counted, so the caller returns at once with the
        // empty map.
        if (mainExecutor == null)
            return;
        PlayerWorker.getRequestType(r).toString();
        // Callers must be off the main thread: the task is queued to the main looper, so a
        // main-thread caller would block the full 900 ms before the worker could run.
        mainExecutor.execute(r);
        try {
            // The await result is ignored, so a timeout and a completed read differ only in which
            // keys the map holds.
            latch.await(900, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // On interruption the caller stops waiting and returns whatever the worker has written
            // so far.
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * After this call, every query returns empty results until init runs again.
     */
    public synchronized void clean() {
        synchronized (SYNC_TAG) {
            mainExecutor = null;
        }
    }

    /**
     * Returns "item" (the play bundle as a map) and "position", or an empty map when there is no
     * item or no answer in time.
     */
    public synchronized Map<String, Object> getCurrentPlaylistItem() {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_GET_CURRENT_PLAYLIST_ITEM);
            executeWorkerAndWaitForLatchCountDown(r, latch);
            return r.getData();
        }
    }

    /**
     * The position is boxed to Integer here and unboxed by the worker's int cast.
     */
    public synchronized Map<String, Object> getPlaylistItemAt(int position) {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_GET_PLAYLIST_ITEM_AT, position);
            executeWorkerAndWaitForLatchCountDown(r, latch);
            return r.getData();
        }
    }

    public synchronized Map<String, Object> getPlayerPlaylist() {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_GET_PLAYLIST_ITEMS);
            executeWorkerAndWaitForLatchCountDown(r, latch);
            return r.getData();
        }
    }

    /**
     * Returns -1 when the worker never answered, because of a timeout, interruption or a missing
     * executor, so -1 cannot be told apart from those failures.
     */
    public synchronized int getPlaylistSize() {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_GET_PLAYLIST_SIZE);
            executeWorkerAndWaitForLatchCountDown(r, latch);
            Map<String, Object> data = r.getData();
            if (data.isEmpty() || !data.containsKey("size")) {
                return -1;
            } else {
                return (int) data.get("size");
            }
        }
    }

    public synchronized Map<String, Object> getPlaybackSpeed() {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_GET_PLAYBACK_SPEED);
            executeWorkerAndWaitForLatchCountDown(r, latch);
            return r.getData();
        }
    }

    /**
     * Returns "position" in the scaled units; getCurrentPositionInSeconds runs the same request
     * but unpacks the value.
     */
    public synchronized Map<String, Object> getPlayerPosition() {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_GET_POSITION);
            executeWorkerAndWaitForLatchCountDown(r, latch);
            return r.getData();
        }
    }

    public synchronized Map<String, Object> getPlayerDuration() {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_GET_DURATION);
            executeWorkerAndWaitForLatchCountDown(r, latch);
            return r.getData();
        }
    }

    public synchronized Map<String, Object> getPlayerIsPlaying() {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_GET_IS_PLAYING);
            executeWorkerAndWaitForLatchCountDown(r, latch);
            return r.getData();
        }
    }

    /**
     * Returns 0.0 for a missing answer, which looks the same as a real position at the start of a
     * track.
     */
    public synchronized double getCurrentPositionInSeconds() {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_GET_POSITION);
            executeWorkerAndWaitForLatchCountDown(r, latch);

            Map<String, Object> data = r.getData();
            if (data.isEmpty() || !data.containsKey("position"))
                return 0.0;
            return data.get("position") != null ? (double) data.get("position") : 0.0;
        }
    }


    /**
     * Holds "position" and "bufferLength", both divided by 1000.0.
     */
    public synchronized Map<String, Object> getBufferedPosition() {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_GET_BUFFERED_POS);
            executeWorkerAndWaitForLatchCountDown(r, latch);
            return r.getData();
        }
    }

    public synchronized Map<String, Object> canSeek() {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_CAN_SEEK);
            executeWorkerAndWaitForLatchCountDown(r, latch);
            return r.getData();
        }
    }

    /**
     * Locks only on SYNC_TAG, not on the broker, yet it still waits behind any query that is
     * already running.
     */
    public Map<String, Object> getState() {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_GET_STATE);
            executeWorkerAndWaitForLatchCountDown(r, latch);
            return r.getData();
        }
    }

    /**
     * Like getState, but without the position, for callers that only need the state and the
     * length.
     */
    public Map<String, Object> getStatus() {
        synchronized (SYNC_TAG) {
            CountDownLatch latch = new CountDownLatch(1);
            PlayerWorker r = new PlayerWorker(latch, RequestType.TYP_GET_STATUS);
            executeWorkerAndWaitForLatchCountDown(r, latch);
            return r.getData();
        }
    }
}
