/*
 * Declares the names of configuration documents and storage areas as shared constants, plus the
 * operations an implementation supplies for syncing, copying and deleting local databases.
 * FILES_STORE_PREFIX and IMAGES_STORE_PREFIX hold the same strings as their matching store names.
 */
package de.pelrivo.webapp.library.datasources;

import android.content.Context;

public interface DatabaseConfig {

  String BASE_CONFIG_DOC_ID = "baseCfg";

  String DATA_FILES_STORE_NAME = "data_files";

  String FILES_STORE_PREFIX = "data_files";

  String IMAGES_STORE_NAME = "images";

  String IMAGES_STORE_PREFIX = "images";

  String LOCAL_DATA_STORE_NAME = "local_data";

  String MATOMO_CONFIG_DOC_ID = "baseCfgMatomo";

  String STREAM_AGGREGATORS_DOC_ID = "cfg_aggregators";

  boolean canSkipImageDbFirstSync();

  void deleteOldDatabases(Context context);

  String getDataFilesStoreName();

  String getFileStoreCopyDBName();

  String getImagesStoreName();

  String getLocalDataStoreName();

  boolean isFileStoreCopyEnabled();

  void onSyncSuccess();

  void refreshFileStoreDBCopy(Context context);
}
