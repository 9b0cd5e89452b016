/*
 * Implements Adswizz without effect: every method body is empty, isAdswizzEnabled reports false,
 * and getAdswizzAdServer returns an empty string.
 */
package de.pelrivo.webapp.library.interfaces.advertising;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrivo.media.library.service.abstraction.KonsolePlayer;

import de.pelrivo.webapp.library.interfaces.advertising.data.AdswizzZoneIdsData;
import de.pelrivo.webapp.library.interfaces.advertising.data.PlaybackData;

public class AdswizzImpl implements Adswizz {

    @Override
    public void init(Context context) {

    }

    @Override
    public void cleanUp() {

    }

    @Override
    public void requestClientSideAdSpots(AdswizzZoneIdsData zoneIds, KonsolePlayer konsolePlayer, @NonNull PlaybackData playbackData) {

    }

    @Override
    public String getAdswizzAdServer(Context context) {
        return "";
    }

    @Override
    public void clearServerSideCompanionConfig() {
    }

    @Override
    public void onVolumeChanged(Double newVolume) {

    }

    @Override
    public boolean isAdswizzEnabled() {
        // Reports Adswizz as disabled whatever has been called before.
        return false;
    }

    @Override
    public void setServerSideCompanionZone(String zoneId, View player) {

    }


    @Override
    public void setCompanionBannerLayout(@Nullable View adLayout) {

    }

    @Override
    public void prepareServerSidePlayer(KonsolePlayer konsolePlayer) {
    }

    /**
     * The deprecated consent update is accepted and ignored, as is setUserConsent below.
     */
    @Override
    public void updateAdswizzConsent(Context context) {

    }

    @Override
    public void setUserConsent(Context context, boolean agree) {

    }
}
