/*
 * A ContentObserver that, on each change notification, reads the music stream volume. When the
 * volume differs from the last value seen, it reports it as a fraction of the maximum to the
 * JavaScript dispatcher. While the player is playing, it also passes that fraction to the SDK and
 * the tracker held by the application. The URI it watches is whatever it is registered for with a
 * ContentResolver.
 */
package de.pelrivo.webapp.library.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.player.Player;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

public class SystemSettingsObserver extends ContentObserver {

    private final Context mContext;
    /**
     * Integer.MIN_VALUE is never a stream volume, so the first onChange always reports.
     */
    private int previousVolume = Integer.MIN_VALUE;
    private AudioManager audioManager;

    public SystemSettingsObserver(Context c, Handler handler) {
        super(handler);
        mContext = c;

        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Returning false means changes caused by this observer itself are not delivered to it.
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {

        AudioManager audio = audioManager;

        if (audio != null) {

            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

            // A notification that leaves the volume unchanged is ignored, so unrelated settings
            // changes send nothing.
            if (currentVolume != previousVolume) {
                previousVolume = currentVolume;

                int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Example: volume 7 with a maximum of 15 gives about 0.467.
                double volume = (double) currentVolume / max;

                JavaScriptDispatcher.getInstance().dispatchStreamVolumeChanged(volume);

                if (Player.getInstance().isPlaying()) {
                    Application.getInstance().getAdswizzSDK().onVolumeChanged(volume);

                    String quantyooStreamIdentifier = Player.getInstance().getQuantyooStreamIdentifier();

                    // Formatted to two decimals in the default locale, so 0.467 becomes "0.47", or
                    // "0,47" in locales that use a comma.
                    Application.getInstance().getQuantyooTracker().fireStreamSettingEvent(mContext,
                            quantyooStreamIdentifier,
                            String.format("%.2f", volume));
                }
            }
        }
    }


}
