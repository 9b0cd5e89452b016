package de.pelrivo.radiob;

public final class BuildConfig {
  public static final String APPLICATION_ID = "de.pelrivo.radiob";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "mobile";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "3.2.0";
}
