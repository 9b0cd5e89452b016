/*
 * Runs the player's sleep timer. setPlayerTimer schedules a TimerTask on a background
 * java.util.Timer thread and stores the deadline and an "ELAPSING" state in settings. When the
 * task fires, it posts pausePlayerAndNotifyWeb to the main thread. That method tells the web layer
 * the timer elapsed, clears the stored timer and pauses playback, either directly or by broadcast.
 * init must run before getInstance. clean cancels the Timer thread and drops the instance, so init
 * is needed again after it.
 */
package de.pelrivo.webapp.library.timer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;

import de.pelrivo.webapp.library.player.Player;
import de.pelrivo.webapp.library.player.PlayerSaveStateHelper;
import de.pelrivo.webapp.library.player.notification.MediaNotification;
import de.pelrivo.webapp.library.utils.SettingsHelper;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class TimerManager {
    /**
     * Settings key holding the sleep deadline as epoch milliseconds.
     */
    public static final String SLEEP_TIMER_KEY = "player.sleep.time";
    /**
     * Settings key for the timer state string: "ELAPSING" while a timer runs and "NO_TIMER" after
     * it is removed.
     */
    public static final String SLEEP_TIMER_STATE = "player.sleep.timer.state";
    private static final String TAG = "TimerManager";

    private static TimerManager instance;

    private final Handler timerHandler;
    @SuppressWarnings("FieldCanBeLocal")
    private final Context appContext;
    private final Timer timer;

    /**
     * Only the most recently scheduled task is held here, and setPlayerTimer cancels the previous
     * one before replacing it.
     */
    private TimerTask timerTask = null;

    private TimerManager(@NonNull Context context) {
        this.appContext = context;
        // Bound to the main looper so that the pause runs on the main thread rather than on the
        // Timer thread.
        timerHandler = new Handler(context.getMainLooper());
        // A cancelled Timer cannot schedule again, which is why clean also clears the instance.
        timer = new Timer("player-timer");
        timerTask = null;
    }

    public static void clean() {
        if (instance != null) {
            // Drops a pause already posted by a task that fired, so it cannot run after clean.
            instance.timerHandler.removeCallbacksAndMessages(null);
            Timer timer = instance.timer;
            if (timer != null) {
                timer.cancel();
            }
            instance = null;
        }
    }

    public static TimerManager getInstance() {
        if (instance == null) {
            throw new UnsupportedOperationException("TimerManager is not initialized");
        }
        return instance;
    }

    public static void init(@NonNull Context context) {
        instance = new TimerManager(context);
        // The new Timer has no task for a deadline stored earlier, so that deadline is deleted;
        // SLEEP_TIMER_STATE is not changed here.
        instance.removeTimerFromSharedPrefs(context);
    }

    private void pausePlayerAndNotifyWeb() {
        // The web layer is told that the timer has elapsed, with 0 remaining, only when a
        // dispatcher exists.
        if(JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchPlayerSleepTimerMessage("ELAPSED", 0);
        }
        // Cancelling the task that is currently running is harmless, and this resets the stored
        // deadline and sets the state to "NO_TIMER".
        this.removePlayerTimer(appContext);
        // With the service bound, the player is paused only if it is actually playing.
        if (Player.getInstance().isServiceBound()) {
            // Service is bound: pause the player directly
            if (Player.getInstance().isPlaying()) {
                Player.getInstance().pauseStream();
            }
        } else {
            Intent mediaPausedIntent = new Intent("com.pelrivo.mediaplayer.state.pause");
            // Limits the pause broadcast to receivers in this app's own package.
            mediaPausedIntent.setPackage(appContext.getPackageName());
            appContext.sendBroadcast(mediaPausedIntent);

            // Service is not bound: broadcast the pause and stop saved state updates
            Player.getInstance().stopMetaDataHandler();
            PlayerSaveStateHelper.getInstance().stopPlayerStateUpdate(appContext);
            MediaNotification.getInstance().updateForNotificationPlayStop(false);
        }
    }

    public long getTimerFromSharedPrefs(@NonNull Context context) {
        return SettingsHelper.getLong(context, SLEEP_TIMER_KEY);
    }

    public boolean isPlayerTimerActive(@NonNull Context context) {
        // Both conditions must hold: for example, a deadline that has already passed while the
        // state still reads "ELAPSING" gives false.
        final boolean isTimerNotReached =
                SettingsHelper.getLong(context, SLEEP_TIMER_KEY) - System.currentTimeMillis() > 0;
        final String timerState = SettingsHelper.getString(context, SLEEP_TIMER_STATE, "NO_TIMER");
        final boolean isTimerElapsing = StringUtils.equalsIgnoreCase(timerState, "ELAPSING");
        return isTimerNotReached && isTimerElapsing;
    }

    public boolean isTimerSet(@NonNull Context context) {
        // True whenever a deadline is stored, even one that has already passed.
        return SettingsHelper.contains(context, SLEEP_TIMER_KEY);
    }

    public void removePlayerTimer(@NonNull Context context) {
        if (null != timerTask) {
            timerTask.cancel();
        }
        removeTimerFromSharedPrefs(context);
        SettingsHelper.set(context, SLEEP_TIMER_STATE, "NO_TIMER");
    }

    public void removeTimerFromSharedPrefs(@NonNull Context context) {
        SettingsHelper.delete(context, SLEEP_TIMER_KEY);
    }

    public void setPlayerTimer(@NonNull Context context, int seconds) {
        // Zero or negative durations are ignored and leave any running timer in place.
        if (seconds <= 0) {
            return;
        }

        if (null != timerTask) {
            timerTask.cancel();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Clears earlier posts so that only one pause is queued.
                timerHandler.removeCallbacksAndMessages(null);
                timerHandler.post(TimerManager.this::pausePlayerAndNotifyWeb);
            }
        };


        // The long multiplication avoids int overflow for large values; for example, 1800 seconds
        // gives now + 1,800,000 ms.
        final long timerEpoch = System.currentTimeMillis() + (seconds * 1000L);
        Date when = new Date(timerEpoch);
        timer.schedule(timerTask, when);
        setTimerInSharePrefs(context, timerEpoch);
        SettingsHelper.set(context, SLEEP_TIMER_STATE, "ELAPSING");
    }

    public void setTimerInSharePrefs(@NonNull Context context, long timerEpoch) {
        SettingsHelper.set(context, SLEEP_TIMER_KEY, timerEpoch);
    }
}
