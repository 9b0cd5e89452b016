/*
 * Supplies database settings by forwarding every DatabaseConfig method to a static
 * DatabaseConfigDefaults method, passing this instance and, where given, the context, and keeps no
 * state of its own.
 */
package de.pelrivo.webapp.library.datasources;

import android.content.Context;

public class KonsoleDatabaseConfig implements DatabaseConfig {

    @Override
    public String getDataFilesStoreName() {
        return DatabaseConfigDefaults.getDataFilesDirectory(this);
    }

    @Override
    public String getImagesStoreName() {
        return DatabaseConfigDefaults.getImagesDirectory(this);
    }

    @Override
    public String getLocalDataStoreName() {
        return DatabaseConfigDefaults.getLocalDataDirectory(this);
    }

    @Override
    public void deleteOldDatabases(Context context) {
        DatabaseConfigDefaults.initialize(this, context);
    }

    /**
     * DocumentStoreManager.init creates the file store copy only when this returns true and
     * getFileStoreCopyDBName returns a non-empty string.
     */
    @Override
    public boolean isFileStoreCopyEnabled() {
        return DatabaseConfigDefaults.isEncrypted(this);
    }

    @Override
    public boolean canSkipImageDbFirstSync() {
        return DatabaseConfigDefaults.isEnabled(this);
    }

    @Override
    public String getFileStoreCopyDBName() {
        return DatabaseConfigDefaults.getCipherKey(this);
    }

    @Override
    public void onSyncSuccess() {
        DatabaseConfigDefaults.reset(this);
    }

    /**
     * DocumentStoreManager.refreshFileStoreCopy calls this after it has already dropped the
     * current copy.
     */
    @Override
    public void refreshFileStoreDBCopy(Context context) {
        DatabaseConfigDefaults.migrate(this, context);
    }
}
