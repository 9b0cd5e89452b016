/*
 * Supplies fallback database settings: no encryption, no cipher key, fixed relative directory
 * names, enabled, and initialize, migrate and reset that do nothing. Each method ignores its
 * DatabaseConfig argument, so it returns the same result for any config, including null.
 */
package de.pelrivo.webapp.library.datasources;

import android.content.Context;

public abstract class DatabaseConfigDefaults
{
  public static boolean isEncrypted(final DatabaseConfig databaseConfig)
  {
    return false;
  }

  public static String getCipherKey(final DatabaseConfig databaseConfig)
  {
    // A null key goes with isEncrypted returning false, meaning there is no key to open the store
    // with.
    return null;
  }

  public static String getDataFilesDirectory(final DatabaseConfig databaseConfig)
  {
    return "data_files";
  }

  public static String getImagesDirectory(final DatabaseConfig databaseConfig)
  {
    return "images";
  }

  public static String getLocalDataDirectory(final DatabaseConfig databaseConfig)
  {
    return "local_data";
  }

  public static void initialize(final DatabaseConfig databaseConfig, final Context context)
  {
    // Empty by default.
  }

  public static boolean isEnabled(final DatabaseConfig databaseConfig)
  {
    return true;
  }

  public static void migrate(final DatabaseConfig databaseConfig, final Context context)
  {
    // Empty by default.
  }

  public static void reset(final DatabaseConfig databaseConfig)
  {
    // Empty by default.
  }
}
