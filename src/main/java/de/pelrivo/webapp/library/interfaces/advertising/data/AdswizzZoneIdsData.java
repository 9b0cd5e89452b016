/*
 * Holds an immutable record of an insertion-ordered set of ad zone ids, one banner zone id and an
 * ad server string, all built through the nested Builder. The Builder starts with an empty
 * LinkedHashSet and empty strings, ignores null or empty input, and runs zone ids and the banner
 * id through cleanZoneId. build() hands the Builder's own set to the new instance, so later
 * addZoneId calls on the same Builder also show up in objects already built.
 */
package de.pelrivo.webapp.library.interfaces.advertising.data;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AdswizzZoneIdsData {

    @NonNull
    public final Set<String> zoneIds;

    @NonNull
    public final String bannerZoneId;

    @NonNull
    public final String adServer;

    @NonNull
    @Override
    public String toString() {
        return "AdswizzZoneIdsData{" +
                "zoneIds=" + zoneIds +
                ", bannerZoneId='" + bannerZoneId + '\'' +
                ", adServer='" + adServer + '\'' +
                '}';
    }

    private AdswizzZoneIdsData(@NonNull Set<String> zoneIds, @NonNull String bannerZoneId, @NonNull String adServer) {
        this.zoneIds = zoneIds;
        this.bannerZoneId = bannerZoneId;
        this.adServer = adServer;
    }

    public static class Builder {

        private Set<String> zoneIds;

        private String bannerZoneId;

        private String adServer;

        public Builder() {
            zoneIds = new LinkedHashSet<>();
            bannerZoneId = "";
            adServer = "";
        }

        /**
         * Null and empty ids are dropped here. Ids that are equal after cleaning collapse into one
         * set entry, e.g. "5.0" and "5" both become "5".
         */
        private void addZoneIdToSet(String zoneId) {
            if (StringUtils.isEmpty(zoneId)) {
                return;
            }
            zoneIds.add(cleanZoneId(zoneId));
        }

        /**
         * Every "id" substring is removed, not just a prefix or suffix. Trailing zeros and then a
         * trailing dot are stripped only when a dot is present, so "7.000" becomes "7" but "1200"
         * keeps its zeros. Trimming runs last, so "7.0 " keeps its zero: the regex sees the space
         * at the end, and the result is "7.0".
         */
        private String cleanZoneId(String zoneId) {
            if (zoneId.contains("id")) {
                zoneId = zoneId.replace("id", "");
            }
            if (zoneId.contains(".")) {
                //remove all trailing zeros
                zoneId = zoneId.replaceAll("0*$", "");
                //remove all trailing dot
                zoneId = zoneId.replaceAll("\\.$", "");
            }
            return zoneId.trim();
        }

        public Builder addZoneId(String zoneId) {
            addZoneIdToSet(zoneId);
            return this;
        }

        public Builder addZoneIds(Set<String> zoneIds) {
            if (zoneIds == null || zoneIds.isEmpty()) {
                return this;
            }
            for (String id : zoneIds) {
                addZoneIdToSet(id);
            }
            return this;
        }

        @NonNull
        public AdswizzZoneIdsData build() {
            if (zoneIds == null) {
                zoneIds = new LinkedHashSet<>();
            }
            return new AdswizzZoneIdsData(zoneIds,
                    bannerZoneId,
                    adServer);
        }

        /**
         * A null or empty value leaves the earlier value in place, which defaults to "". The
         * server string is stored as given, without cleaning.
         */
        public Builder setAdServer(String adServer) {
            if (StringUtils.isNotEmpty(adServer)) {
                this.adServer = adServer;
            }
            return this;
        }

        /**
         * The banner id is cleaned like a zone id but is not added to the zoneIds set.
         */
        public Builder setBannerZoneId(String bannerZoneId) {
            if (StringUtils.isNotEmpty(bannerZoneId)) {
                this.bannerZoneId = cleanZoneId(bannerZoneId);
            }
            return this;
        }
    }
}
