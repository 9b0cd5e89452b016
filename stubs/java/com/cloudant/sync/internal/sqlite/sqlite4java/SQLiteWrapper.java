/*
 * Stand-in for Cloudant Sync's plain-JVM SQLite backend (artifact cloudant-sync-datastore-javase, not served by
 * the registry). cloudant-sync-datastore-core 2.0.0 loads this class by name when java.runtime.name is not
 * Android's, as under Robolectric; there android.database.sqlite runs as well, so it opens the same
 * AndroidSQLite stand-in.
 */
package com.cloudant.sync.internal.sqlite.sqlite4java;

import com.cloudant.sync.internal.sqlite.SQLDatabase;
import com.cloudant.sync.internal.sqlite.android.AndroidSQLite;

import java.io.File;

public class SQLiteWrapper {

    public static SQLDatabase open(File path) {
        return AndroidSQLite.open(path);
    }
}
