/*
 * Holds an id, a type and a map of string aggregator entries, assembled through the nested Builder
 * and read back by key. The Builder's map is handed to the constructor by reference, so calling
 * addAggregator on the same builder after build also changes the built config. newInstance builds
 * with nothing set, giving null id and type and an empty map.
 */
package de.pelrivo.webapp.library.datasources;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class AppAggregatorConfig {

  public final String id;
  public final String type;
  public final Map<String, String> aggregators;

  private AppAggregatorConfig(String id, String type,
      Map<String, String> aggregators) {
    this.id = id;
    this.type = type;
    this.aggregators = aggregators;
  }

  public static AppAggregatorConfig newInstance() {
    return new AppAggregatorConfig.Builder().build();
  }

  /**
   * A missing key yields the empty string rather than null; a key stored with a null value still
   * returns null.
   */
  public String getAggregatorValue(String aggregatorKey) {
    if (this.aggregators.containsKey(aggregatorKey)) {
      return this.aggregators.get(aggregatorKey);
    }
    else {
      return "";
    }
  }

  /**
   * False for a config from newInstance, since its map starts empty.
   */
  public boolean isAvailable() {
    return (this.aggregators != null && !this.aggregators.isEmpty());
  }

  @NonNull
  @Override
  public String toString() {
    return "AppAggregatorConfig{"
        + "id='" + this.id + '\''
        + ", type='" + this.type + '\''
        + ", aggregators=" + this.aggregators
        + '}';
  }

  public static class Builder {
    private String id;
    private String type;
    private Map<String, String> aggregators = new HashMap<>();

    public Builder() {
    }

    public Builder addAggregator(String aggName, String aggValue) {
      this.aggregators.put(aggName, aggValue);
      return this;
    }

    public AppAggregatorConfig build() {
      return new AppAggregatorConfig(this.id, this.type, this.aggregators);
    }

    /**
     * A null argument is ignored and the current map is kept, despite the NonNull annotation.
     */
    public Builder setAggregators(@NonNull Map<String, String> aggregators) {
      if (aggregators != null) {
        this.aggregators = aggregators;
      }
      return this;
    }

    public Builder setId(String id) {
      this.id = id;
      return this;
    }

    public Builder setType(String type) {
      this.type = type;
      return this;
    }
  }
}
