/*
 * Immutable set of endpoint strings, a platform string, bonus-event tuning numbers and a raw
 * configuration map, assembled by the nested Builder. The has methods let callers test whether an
 * optional endpoint was supplied before using it, and getBonusEventUrl joins the API base with the
 * bonus-event path. Fields are public and final; only the map goes through a getter, which
 * substitutes an empty map for null.
 */
package de.pelrivo.webapp.library.datasources;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AppBaseConfig {

  public final String altImgUrl;
  public final String purchaseNotifyUrl;
  public final String podcastEpisodesUrl;
  public final String appPlatform;
  public final String qyPlatformTokenUrl;
  public final String apiUrl;
  public final String bonusEventApiPath;
  public final String metadataUrl;
  public final int bonusEventBundleSize;
  public final int bonusEventStreamOnGoingIntervalInSec;
  public final int bonusEventPodcastOnGoingIntervalInSec;

  /**
   * Kept private so reads go through getBaseCfg and its null fallback.
   */
  private final Map<String, Object> baseCfg;

  public AppBaseConfig(Map<String, Object> baseCfg, String altImgUrl,
      String purchaseNotifyUrl, String podcastEpisodesUrl, String appPlatform, String qyPlatformTokenUrl,
      String apiUrl, String bonusEventApiPath, int bonusEventBundleSize,
      int bonusEventStreamOnGoingIntervalInSec, int bonusEventPodcastOnGoingIntervalInSec, String metadataUrl) {
    this.baseCfg = baseCfg;
    this.altImgUrl = altImgUrl;
    this.purchaseNotifyUrl = purchaseNotifyUrl;
    this.podcastEpisodesUrl = podcastEpisodesUrl;
    this.appPlatform = appPlatform;
    this.qyPlatformTokenUrl = qyPlatformTokenUrl;
    this.apiUrl = apiUrl;
    this.bonusEventApiPath = bonusEventApiPath;
    this.bonusEventBundleSize = bonusEventBundleSize;
    this.bonusEventStreamOnGoingIntervalInSec = bonusEventStreamOnGoingIntervalInSec;
    this.bonusEventPodcastOnGoingIntervalInSec = bonusEventPodcastOnGoingIntervalInSec;

    this.metadataUrl = metadataUrl;
  }

  public Map<String, Object> getBaseCfg() {
    // Builder.setBaseCfg(null) is the shown way to reach null here; callers then get a new empty
    // map, and writes to it are not kept.
    return (this.baseCfg == null) ? new HashMap<>() : this.baseCfg;
  }

  public String getBonusEventUrl() {
    // Plain concatenation with no separator added: "api/" plus "events" gives "api/events", while
    // "api" plus "events" gives "apievents". A null part becomes the text "null", so check
    // hasBonusEventUrl first.
    return this.apiUrl + this.bonusEventApiPath;
  }

  public boolean hasAltImgUrl() {
    // isNotEmpty is true for any non-null, non-empty string, including one of only spaces.
    return StringUtils.isNotEmpty(this.altImgUrl);
  }

  public boolean hasBonusEventUrl() {
    // Both parts must be non-empty, matching the two inputs getBonusEventUrl joins.
    return StringUtils.isNotEmpty(this.apiUrl) && StringUtils.isNotEmpty(
        this.bonusEventApiPath);
  }

  public boolean hasPodcastEpisodesUrl() {
    return StringUtils.isNotEmpty(this.podcastEpisodesUrl);
  }

  public boolean hasPurchaseNotifyUrl() {
    return StringUtils.isNotEmpty(this.purchaseNotifyUrl);
  }

  public boolean hasQyPlatformTokenUrl() {
    return StringUtils.isNotEmpty(this.qyPlatformTokenUrl);
  }

  public static class Builder {

    /**
     * Starts as an empty map so an unset builder gives a non-null map.
     */
    private Map<String, Object> baseCfg = new HashMap<>();
    private String altImgUrl;
    private String apiUrl;
    private String bonusEventApiPath;
    private String metadataUrl;
    /**
     * The three int settings default to 0 when their setters are never called.
     */
    private int bonusEventBundleSize;
    private int bonusEventStreamOnGoingIntervalInSec;
    private int bonusEventPodcastOnGoingIntervalInSec;

    private String purchaseNotifyUrl;
    private String podcastEpisodesUrl;
    private String appPlatform;
    private String qyPlatformTokenUrl;

    public Builder() {
    }

    public AppBaseConfig build() {
      // Arguments are positional and must follow the constructor's order, which differs from the
      // field order: metadataUrl comes last and bundle size precedes the two intervals. Swapping
      // two String or two int arguments still compiles.
      return new AppBaseConfig(this.baseCfg, this.altImgUrl, this.purchaseNotifyUrl, this.podcastEpisodesUrl,
          this.appPlatform, this.qyPlatformTokenUrl, this.apiUrl, this.bonusEventApiPath,
          this.bonusEventBundleSize, this.bonusEventStreamOnGoingIntervalInSec,
          this.bonusEventPodcastOnGoingIntervalInSec, this.metadataUrl);
    }

    public Builder setAltImgUrl(String altImgUrl) {
      this.altImgUrl = altImgUrl;
      return this;
    }

    public Builder setApiUrl(String apiUrl) {
      this.apiUrl = apiUrl;
      return this;
    }

    public Builder setAppPlatform(String appPlatform) {
      this.appPlatform = appPlatform;
      return this;
    }

    public Builder setBaseCfg(Map<String, Object> baseCfg) {
      this.baseCfg = baseCfg;
      return this;
    }

    public Builder setBonusEventApiPath(String bonusEventApiPath) {
      this.bonusEventApiPath = bonusEventApiPath;
      return this;
    }

    public Builder setBonusEventBundleSize(int size) {
      this.bonusEventBundleSize = size;
      return this;
    }

    public Builder setBonusEventPodcastOnGoingIntervalInSec(int bonusEventPodcastOnGoingIntervalInSec) {
      this.bonusEventPodcastOnGoingIntervalInSec = bonusEventPodcastOnGoingIntervalInSec;
      return this;
    }

    /**
     * Despite the parameter name, this sets the stream interval, not the podcast one.
     */
    public Builder setBonusEventStreamOnGoingIntervalInSec(int bonusEventIntervalInSec) {
      this.bonusEventStreamOnGoingIntervalInSec = bonusEventIntervalInSec;
      return this;
    }

    public Builder setMetadataUrl(String metadataUrl) {
      this.metadataUrl = metadataUrl;
      return this;
    }

    public Builder setPodcastEpisodesUrl(String podcastEpisodesUrl) {
      this.podcastEpisodesUrl = podcastEpisodesUrl;
      return this;
    }

    public Builder setPurchaseNotifyUrl(String purchaseNotifyUrl) {
      this.purchaseNotifyUrl = purchaseNotifyUrl;
      return this;
    }

    public Builder setQyPlatformTokenUrl(String qyPlatformTokenUrl) {
      this.qyPlatformTokenUrl = qyPlatformTokenUrl;
      return this;
    }
  }
}
