/*
 * Declares the audio-ad contract built around a KonsolePlayer. It covers setup and cleanup,
 * client-side ad spot requests for given zone ids and playback data, and server-side companion
 * zone and banner layout setup. It also covers user consent, volume changes and looking up the ad
 * server for a context.
 */
package de.pelrivo.webapp.library.interfaces.advertising;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrivo.media.library.service.abstraction.KonsolePlayer;

import de.pelrivo.webapp.library.interfaces.advertising.data.AdswizzZoneIdsData;
import de.pelrivo.webapp.library.interfaces.advertising.data.PlaybackData;

public interface Adswizz {

    /**
     * A constant shared by every implementer, with its value given as a preference key string.
     */
    String PREF_ADSWIZZ_CONSENT = "pref_adswizz_consent";

    void init(Context context);

    void requestClientSideAdSpots(
            AdswizzZoneIdsData adswizzZoneIdsData,
            KonsolePlayer konsolePlayer,
            @NonNull PlaybackData playbackData);

    void clearServerSideCompanionConfig();

    boolean isAdswizzEnabled();

    void setServerSideCompanionZone(
            String adZoneId,
            View player);

    void setCompanionBannerLayout(@Nullable View layout);

    void prepareServerSidePlayer(KonsolePlayer konsolePlayer);

    /**
     * Marked deprecated, while setUserConsent below passes the consent choice as an explicit
     * boolean.
     */
    @Deprecated
    void updateAdswizzConsent(Context context);

    void setUserConsent(Context context, boolean agree);

    void cleanUp();

    void onVolumeChanged(Double newVolume);

    String getAdswizzAdServer(Context context);
}
