/*
 * Static helpers used across the library: converting Bundles to JSON or maps and back, reading
 * streams into bytes, hashing and reshaping URLs into document ids and file names, sorting files
 * by extension, and reading a free-storage threshold from manifest metadata. The methods share no
 * state of their own; the listener id persists through SettingsHelper, and verifyThread guards
 * code that must run on the main thread.
 */
package de.pelrivo.webapp.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.pelrivo.webapp.library.activity.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Values go through JSONObject.wrap, so nested collections, arrays and maps become JSON types;
     * a key whose put throws JSONException is dropped instead of failing the whole conversion.
     */
    public static JSONObject bundleToJSON(Bundle bundle) {
        JSONObject json = new JSONObject();

        if (bundle != null && bundle.size() > 0) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    // do nothing here
                }
            }
        }

        return json;
    }

    /**
     * Copies values as stored, untyped; a null or empty bundle yields an empty mutable map.
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null && bundle.size() > 0) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }

        return map;
    }

    /**
     * True when free external storage exceeds the metadata threshold in megabytes; the default 128
     * becomes 128 * 1024 * 1024 = 134,217,728 bytes, with the cast to long keeping large
     * thresholds from overflowing int.
     */
    public static boolean checkDeviceMemory(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        long availableBytes = stat.getAvailableBytes(); // available space in your EXTERNAL storage
        long thresholdInBytes = ((long)getMemoryThresholdFromMetadata(context)) * 1024l *1024l;

        return availableBytes > thresholdInBytes;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 and collects everything in memory; the
     * stream is left open for the caller to close.
     */
    public static byte[] consumeInputStream(final InputStream stream) throws IOException {
        final ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        int i = 1024;
        final byte[] buffer = new byte[i];
        int n;

        while ((n = stream.read(buffer)) != -1)
            byteOutputStream.write(buffer, 0, n);

        return byteOutputStream.toByteArray();
    }

    /**
     * bundle.getString yields null for values that are not strings, so such keys map to null.
     */
    public static Map<String, String> convertBundleToMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();

        if(bundle != null && bundle.size()>0) {
            for (String key : bundle.keySet()) {
               map.put(key, bundle.getString(key));
            }
        }

        return map;
    }

    /**
     * A null map gives an empty bundle; every entry is stored with putString.
     */
    public static Bundle convertMapToBundle(Map<String, String> data) {
        Bundle bundle = new Bundle();

        if(data != null) {
            for (Map.Entry<String, String> e : data.entrySet()) {
               bundle.putString(e.getKey(), e.getValue());
            }
        }

        return bundle;
    }

    /**
     * Replaces every slash with '|', e.g. 'a/b/c' becomes 'a|b|c'.
     */
    public static String convertUrlToDocId(String urlOrDocId) {
        return urlOrDocId.replace("/", "|");
    }

    /**
     * Returns a lowercase hex MD5 of the ASCII bytes, or null for empty input or when hashing
     * throws.
     */
    public static String convertUrlToMD5(String urlOrFileName) {
        if (StringUtils.isEmpty(urlOrFileName)) return null;

        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(urlOrFileName.getBytes(StandardCharsets.US_ASCII), 0, urlOrFileName.length());
            byte[] mdByte = md.digest();

            //convert the byte to hex format
            BigInteger bi = new BigInteger(1, mdByte);
            // BigInteger drops leading zero bytes, so the format pads to twice the digest length:
            // 16 bytes << 1 gives '%032x'.
            return String.format("%0" + (mdByte.length << 1) + "x", bi);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Silences the 'com.cloudant' logger by setting it to Level.OFF and attaching a console
     * handler that is also OFF.
     */
    public static void disableLogging() {
        Handler conHdlr = new ConsoleHandler();
        conHdlr.setLevel(Level.OFF);

        Logger log = Logger.getLogger("com.cloudant");

        log = Logger.getLogger("com.cloudant");

        log.addHandler(conHdlr);
        log.setLevel(Level.OFF);
    }

    /**
     * Returns the text before the first '-', e.g. 'ep42-3' gives 'ep42'; split skips empty tokens,
     * so '-ep42-3' also gives 'ep42'. Empty input returns an empty string.
     */
    public static String extractEpisodeIdFromDownloadID(String downloadId) {
        if (StringUtils.isEmpty(downloadId)) return "";

        return StringUtils.split(downloadId, "-")[0];
    }

    /**
     * Only the extension comes from the URL: '.../a.mp3' maps to audio/mpeg and back to '.mp3',
     * appended to a random lowercase UUID; an unknown type adds no suffix.
     */
    public static String generateFileNameFromUrl(String url) {

        String mimeType = getMimeType(url);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        extension = StringUtils.isEmpty(extension) ? "" : ("." + extension);

        String fileName = StringUtils.lowerCase(UUID.randomUUID().toString());

        return fileName + extension;
    }

    public static InputStream getByteStream(String stringData) {
        byte[] xmlBytes = stringData.getBytes(StandardCharsets.UTF_8);
        return new ByteArrayInputStream(xmlBytes);
    }

    public static File getCloudantStoreFile(Context context) {
        return context.getDir("cloudant_store", Context.MODE_PRIVATE);
    }

    public static String getDocIdFromAssetsUrl(String url) {
        String remoteURL = StringUtils.startsWith(url, "file:///") ? url.substring(url.lastIndexOf("file:///") + 7) : url;

        return convertUrlToDocId(remoteURL);
    }

    /**
     * Takes the text after the last dot: 'a.tar.gz' gives 'gz', 'name.' gives '' and no dot gives
     * null.
     */
    public static String getExtension(String filename) {
        if (filename.contains(".")) {
            return filename.substring(filename.lastIndexOf(".") + 1);
        }

        return null;
    }

    public static String getFolderNameForFile(String file) {

        // FilenameUtils returns '' when there is no extension, which falls to 'others';
        // lowercasing lets 'MP3' match.
        String extension = FilenameUtils.getExtension(file).toLowerCase();

        switch (extension) {

            case "mp3":
            case "m4a":
            case "aac":
            case "wav":
            case "ogg":
            case "wma":
            case "flac":
            case "mp4":
                return "audio";

            default:
                return "others";
        }
    }

    /**
     * Creates a random UUID on the first call and saves it, so later calls return the same stored
     * id.
     */
    public static String getListenerId(Context context) {
        String listenerId = SettingsHelper.getString(context, "pelrivo.user.listenerId", null);

        if (StringUtils.isNotEmpty(listenerId)) return listenerId;

        listenerId = UUID.randomUUID().toString();

        SettingsHelper.set(context, "pelrivo.user.listenerId", listenerId);

        return listenerId;
    }

    public static int getMemoryThresholdFromMetadata(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData can be null when the manifest declares none, which also falls back.
            Bundle bundle = app.metaData;
            // Zero or negative values, and a missing key, fall back to 128 MB.
            int response = bundle != null ? bundle.getInt("com.pelrivo.library.MEMORY_CHECK_THRESHOLD", 0) : 0;

            return response > 0 ? response : 128;

        } catch (PackageManager.NameNotFoundException ex) {

            ex.printStackTrace();
        }

        return 128;
    }

    /**
     * Returns null when the URL has no recognizable extension or the extension has no known type.
     */
    public static String getMimeType(String url) {

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (StringUtils.isNotEmpty(extension)) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return null;
    }

    public static Map<String, String> getResponseHeaders() {

        Map<String, String> r = new HashMap<>();
        r.put("content-type", "application/json");
        return r;
    }

    // seconds passed since 00:00:00 (UTC), January 1, 1970
    public static int getUnixTimestamp() {
        // Integer division floors milliseconds to whole seconds before the int cast.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static void hideSoftInput(Activity activity) {
        // Does nothing for other activities or when no view holds focus.
        if(activity instanceof MainActivity) {
            View view = activity.getCurrentFocus();

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if(view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

    }

    public static boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS, including ones the user could resolve, counts as
        // unavailable.
        return result == ConnectionResult.SUCCESS;
    }

    public static boolean isQueryParamExists(Uri uri, String param) {

        // Same test as UriUtils.isQueryParamExists: an empty value counts as absent, and uri must
        // be non-null.
        if (param == null) return false;

        return StringUtils.isNotEmpty(uri.getQueryParameter(param));
    }

    public static void verifyThread() {

        // Throws unless called on the thread of the main Looper.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Yooo!!! Player handling should always be done on Main Thread!");
        }
    }
}
