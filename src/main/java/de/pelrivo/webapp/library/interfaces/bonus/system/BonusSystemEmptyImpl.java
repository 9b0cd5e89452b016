/*
 * Inert BonusSystem in which the lifecycle and event methods do nothing and isEnabled returns
 * false. onBaseConfigDocUpdated and the four getters still delegate to static BonusSystemKeys
 * helpers, each passing this instance.
 */
package de.pelrivo.webapp.library.interfaces.bonus.system;

import android.content.Context;

import de.pelrivo.webapp.library.player.Player;

import app.bonus.BonusSystemKeys;

import java.util.Map;

public class BonusSystemEmptyImpl implements BonusSystem {

    @Override
    public void init(Context context) {

    }

    @Override
    public void clean() {

    }

    @Override
    public void onAppStart() {

    }

    @Override
    public void onAppStop() {

    }

    @Override
    public void onPlaybackStart(Player.BonusSystemData bonusSystemData) {

    }

    @Override
    public void onPlaybackStop() {

    }

    @Override
    public void onPlaybackEnded() {

    }

    /**
     * This is the only method here with an effect: it hands this instance to
     * BonusSystemKeys.clearEvents.
     */
    @Override
    public void onBaseConfigDocUpdated() {
        BonusSystemKeys.clearEvents(this);
    }

    @Override
    public void fireBonusSystemEvent(Map<String, Object> eventData) {

    }

    /**
     * The name comes from BonusSystemKeys, not from the DATA_STORE_NAME constant.
     */
    @Override
    public String getDataStoreName() {
        return BonusSystemKeys.getEventsStorageKey(this);
    }

    @Override
    public long getStreamOnGoingInterval() {
        return BonusSystemKeys.getFallbackTimestamp(this);
    }

    @Override
    public long getPodcastOnGoingInterval() {
        return BonusSystemKeys.getDefaultId(this);
    }

    @Override
    public String getLoginKeyId() {
        return BonusSystemKeys.getChatStorageKey(this);
    }

    /**
     * Returns false even though several methods still delegate to BonusSystemKeys.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }
}
