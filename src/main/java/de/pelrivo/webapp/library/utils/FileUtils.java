/*
 * Helpers for the Cloudant document store folders kept under the directory from
 * Utils.getCloudantStoreFile, plus a file name sanitizer. Errors are printed and swallowed, so
 * callers get no signal of failure.
 */
package de.pelrivo.webapp.library.utils;

import android.content.Context;

import com.cloudant.sync.documentstore.DocumentStore;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FileUtils {

    /**
     * Deletes the store at newDBPath first so the copy starts from an empty target, then copies
     * the whole oldDBPath directory into it.
     */
    public static void copySyncDB (Context context, String oldDBPath, String newDBPath) {
        File storeDirectory = Utils.getCloudantStoreFile(context);
        File cloudantDB = new File(storeDirectory,oldDBPath);
        deleteSyncDB(context, newDBPath);
        File userCloudantDB = new File(storeDirectory,newDBPath);

        try {
            org.apache.commons.io.FileUtils.copyDirectory(cloudantDB, userCloudantDB);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If decoding fails, the raw input is sanitized instead; for example, "my%20file.pdf" decodes
     * to "my file.pdf" and becomes "my_file_pdf", since dots are replaced too.
     */
    public static String createValidFileName (String filename) {
        // Decode URL-encoded input first
        try {
            filename = URLDecoder.decode(filename, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Replace every character that is not a letter, digit or hyphen
        return filename.replaceAll("[^a-zA-Z0-9\\-]", "_");
    }

    public static void deleteSyncDB (Context context,String dbPath) {
        File storeDirectory = Utils.getCloudantStoreFile(context);

        try {
            DocumentStore ds = DocumentStore.getInstance(new File(storeDirectory,dbPath));
            if (ds != null) {
                ds.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
