/*
 * Carries a tracking API URL, a numeric site id and a base configuration map, built through the
 * nested Builder. The private constructor reads the builder's fields through static
 * package-visible accessors instead of taking them as arguments. Unset values stay at the
 * builder's defaults: an empty map, a null URL and a site id of -1.
 */
package de.pelrivo.webapp.library.datasources;

import java.util.HashMap;
import java.util.Map;

public class AppTrackingConfig {

  private final Map<String, Object> matomoBaseCfg;
  private final String matomoApiUrl;
  private final int matomoSiteId;

  //
  // –––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
  //    Getter
  // –––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
  public String getMatomoApiUrl() {
    return this.matomoApiUrl;
  }

  public Map<String, Object> getMatomoBaseCfg() {
    return this.matomoBaseCfg;
  }

  public int getMatomoSiteId() {
    return this.matomoSiteId;
  }

  //
  // –––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
  //    Constructor
  // –––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
  private AppTrackingConfig(Builder builder) {
    // The accessor returns a raw Map, so this assignment is an unchecked conversion to Map<String,
    // Object>.
    this.matomoBaseCfg = Builder.getMatomoBaseCfg2(builder);
    this.matomoApiUrl = Builder.getMatomoApiUrl2(builder);
    this.matomoSiteId = Builder.getMatomoSiteId2(builder);
  }

  public static class Builder {

    private Map<String, Object> matomoBaseCfg = new HashMap<>();
    private String matomoApiUrl = null;
    /**
     * Remains -1 unless setMatomoSiteId is called, so callers can tell an unset id from a real
     * one.
     */
    private int matomoSiteId = -1;

    //
    // –––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
    //    Getter
    // –––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
    static String getMatomoApiUrl2(Builder pThis) {
      return pThis.matomoApiUrl;
    }

    static Map getMatomoBaseCfg2(Builder pThis) {
      return pThis.matomoBaseCfg;
    }

    static int getMatomoSiteId2(Builder pThis) {
      return pThis.matomoSiteId;
    }

    //
    // –––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
    //    Build
    // –––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
    public AppTrackingConfig build() {
      return new AppTrackingConfig(this);
    }

    //
    // –––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
    //    Setter
    // –––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
    public Builder setMatomoApiUrl(String matomoApiUrl) {
      this.matomoApiUrl = matomoApiUrl;
      return this;
    }

    public Builder setMatomoBaseCfg(Map<String, Object> matomoBaseCfg) {
      // Null is stored as is, so getMatomoBaseCfg then returns null; there is no empty-map
      // fallback as in AppBaseConfig.
      this.matomoBaseCfg = matomoBaseCfg;
      return this;
    }

    public Builder setMatomoSiteId(int matomoSiteId) {
      this.matomoSiteId = matomoSiteId;
      return this;
    }
  } // Builder
}
