/*
 * Keeps podcast episode downloads run by Android's DownloadManager in step with records in a local
 * document store. downloadPodcastEpisode enqueues a download and writes a local_downloads record,
 * keyed by k, holding the file path, the DownloadManager id and a pending status.
 * updatePendingDownloadsStatusInLocalDB later copies DownloadManager's status back into those
 * records, and deletePodcastEpisode removes the file, the DownloadManager entry and the record.
 * saveNewAutoDownloadsInfo stores a separate autoDl record per podcast. Each method returns at
 * once when the store passed in is null, though several reads and writes go to the store from
 * DocumentStoreManager.getLocalDataStore().
 */
package de.pelrivo.webapp.library.podcasts;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.datasources.DocumentStoreManager;
import de.pelrivo.webapp.library.datasources.LocalDocumentStore;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Manager Class to store podcast related data
 */
public class PodcastsManager {

    private static final String TAG = PodcastsManager.class.getSimpleName();

    private static PodcastsManager instance;

    /**
     * Created on the first call and reused after that; the instance holds no state.
     */
    public static PodcastsManager getInstance() {
        if (instance == null) {
            instance = new PodcastsManager();
        }
        return instance;
    }

    public void deletePodcastEpisode(Context context, String downloadId, LocalDocumentStore localDataStore) {
        if (localDataStore == null) {
            return;
        }

        Map<String, Object> conditions = new HashMap<>();

        // Matches the record written by downloadPodcastEpisode, whose k holds a downloadID such as
        // 42-7.
        conditions.put("k", downloadId);
        conditions.put("typ", "local_downloads");

        Map<String, Object> entries = DocumentStoreManager.getLocalDataStore().queryData(conditions);

        if (entries != null && entries.containsKey("data") && entries.get("data") instanceof List) {
            List entriesData = (List) entries.get("data");

            if (entriesData != null && entriesData.size() > 0) {
                // Only the first matching record is handled; with no match, nothing is deleted.
                Map entry = (Map) entriesData.get(0);

                // The store returns numbers as Double, so the value is unboxed as double and
                // narrowed to long; any other boxed type throws ClassCastException, which this
                // method does not catch.
                long downloadManagerID = (long) ((double) entry.get("downloadManagerId"));
                String filePath = (String) entry.get("filePath");

                // delete file

                if (StringUtils.isNotEmpty(filePath)) {
                    File file = new File(filePath);

                    // The file is removed only if it exists and is not a directory, and the result
                    // of delete is not checked; an empty path skips this step.
                    if (file.exists() && !file.isDirectory()) {
                        file.delete();
                    }
                }

                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                if (downloadManager != null) {
                    // Uses the id saved at enqueue time, even when the file step was skipped.
                    downloadManager.remove(downloadManagerID);
                }

                // delete entry
                DocumentStoreManager.getLocalDataStore().deleteData((String) entry.get("id"));
            }
        }

    }

    public void downloadPodcastEpisode(Context context, Map<String, Object> episode, LocalDocumentStore localDataStore) {
        if (localDataStore == null) {
            return;
        }

        // app download id
        String downloadID = (String) episode.get("id") + "-" + (String) episode.get("podcastId");
        String url = (String) episode.get("url");

        // The download id joins the episode id and the podcast id with a dash, e.g. id 42 and
        // podcastId 7 give 42-7; nothing is enqueued or stored when url is null or empty.
        if (!StringUtils.isEmpty(downloadID) && !StringUtils.isEmpty(url)) {
            List<Map<String, Object>> configs = localDataStore.getConfig("cfgDownloadWlanOnly");
            // Wi-Fi only is the default; if the first cfgDownloadWlanOnly entry has v below 1,
            // e.g. 0.0, mobile networks are also allowed, and a missing config keeps Wi-Fi only.
            int networkType = DownloadManager.Request.NETWORK_WIFI; // wlan only

            if (configs != null && configs.size() > 0 && (double) configs.get(0).get("v") < 1) {
                networkType = DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE;
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)
                    .setAllowedNetworkTypes(networkType);

            // we have to generate a file name and path for internal download
            String fileName = Utils.generateFileNameFromUrl(url).toLowerCase();
            // The same folder and file name build both the absolute path stored in the record and
            // the relative destination given to DownloadManager, so filePath points to where the
            // download is written.
            String fileParentName = Utils.getFolderNameForFile(fileName);
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) , "/" + fileParentName + "/" + fileName);
            request.setDestinationInExternalFilesDir(context.getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, fileParentName + "/" + fileName);
            String filePath = file.getAbsolutePath();

            String title = (String) episode.get("pTitle");

            // nr arrives as a Double and is narrowed to int; pTitle Talk with nr 12.0 becomes Talk
            // - 12, while a missing or zero nr leaves the title as it is.
            int nr = 0;

            if (episode.containsKey("nr")) {
                nr = (int) ((double) episode.get("nr"));
            }

            if (nr > 0) {
                title += " - " + nr; // show episode nr. if exists in episodes notification
            }

            request.setTitle(title);

            if (episode.containsKey("title")) {
                request.setDescription((String) episode.get("title"));
            }

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Stays 0 when no DownloadManager service is available, and the record is still
            // written with that id.
            long downloadManagerID = 0;

            if (downloadManager != null) {
                downloadManagerID = downloadManager.enqueue(request);
            }

            // create download record in local document store
            Map<String, Object> item = new HashMap<>();

            item.put("downloadID", downloadID);
            item.put("url", url);
            item.put("title", title);
            item.put("typ", "local_downloads");
            item.put("mode", "auto");
            item.put("k", downloadID);
            item.put("filePath", filePath);
            item.put("downloadManagerId", downloadManagerID);
            // downloadStatus uses DownloadManager's status codes, starting at pending; status is
            // the app-level flag, which the sync method sets to 1 on success and -1 on failure.
            item.put("downloadStatus", DownloadManager.STATUS_PENDING);
            item.put("status", 0);

            String customDownloadID = Application.getResourceHelper().getCustomDownloadID(downloadID);

            // Without a custom id, the record goes through checkAndInsertData on the passed store,
            // matched on k; with one, it is inserted under that id in the shared store.
            if (StringUtils.isEmpty(customDownloadID)) {
                localDataStore.checkAndInsertData(JSONUtils.docBodyMapToJSON(item), "k", downloadID);
            } else {
                DocumentStoreManager.getLocalDataStore().insertData(JSONUtils.docBodyMapToJSON(item), customDownloadID);
            }
        }
    }

    // stores the IDs of new auto downloads for a podcast
    public void saveNewAutoDownloadsInfo(Context context, String podcastID, List<String> newAutoDownloads, LocalDocumentStore localDataStore) {
        if (localDataStore == null) {
            return;
        }

        Map<String, Object> item = new HashMap<>();

        // id / typ / ts / autoDl(IDs)
        item.put("id", podcastID);
        item.put("typ", "autoDl");
        item.put("ts", Utils.getUnixTimestamp());
        item.put("autoDl", newAutoDownloads);

        // The record id is the podcast id, so it is the same on every call for that podcast.
        localDataStore.insertData(JSONUtils.mapToJSON(item), podcastID);
    }

    // get all running downloads and update status
    public void updatePendingDownloadsStatusInLocalDB(Context context, LocalDocumentStore localDataStore) {
        if (localDataStore == null) {
            return;
        }

        Map<String, Object> queryFilter = new HashMap<>();
        Map<String, Object> typEQ = new HashMap<>();

        typEQ.put("$eq", "local_downloads");

        Map<String, Object> typCondition = new HashMap<>();

        typCondition.put("typ", typEQ);

        Map<String, Object> statusLT = new HashMap<>();

        // DownloadManager codes are pending 1, running 2, paused 4, successful 8 and failed 16, so
        // unfinished downloads match and records already marked failed or successful are skipped.
        statusLT.put("$lt", DownloadManager.STATUS_SUCCESSFUL); // anything less then 8

        Map<String, Object> statusCondition = new HashMap<>();

        statusCondition.put("downloadStatus", statusLT);

        List andConditionsList = new ArrayList();

        andConditionsList.add(typCondition);
        andConditionsList.add(statusCondition);

        queryFilter.put("$and", andConditionsList);

        Map<String, Object> entries = localDataStore.queryData(queryFilter);

        if (entries != null && entries.containsKey("data") && entries.get("data") instanceof List) {
            List entriesData = (List) entries.get("data");

            if (entriesData != null && entriesData.size() > 0) {
                // Two records with the same DownloadManager id, such as two stored with 0, share
                // one map entry holding the last status read.
                Map<Long, Integer> downloadIDs = new HashMap<>(); // map downloadManagerId to status
                long downloadManagerIDs[] = new long[entriesData.size()];

                for (int cnt = 0; cnt < entriesData.size(); cnt++) {
                    long downloadManagerID = (long) ((double) ((Map) entriesData.get(cnt)).get("downloadManagerId"));
                    int status = (int) ((double) ((Map) entriesData.get(cnt)).get("downloadStatus"));

                    downloadIDs.put(downloadManagerID, status);
                    downloadManagerIDs[cnt] = downloadManagerID;
                }

                // check download status in DownloadManager
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                if (downloadManager != null) {
                    Map<Long, Integer> statusFromQuery = new HashMap<>();

                    DownloadManager.Query query = new DownloadManager.Query();

                    // Only ids that DownloadManager still knows return rows; the loop below treats
                    // the rest as deleted.
                    query.setFilterById(downloadManagerIDs);

                    Cursor cursor = downloadManager.query(query);

                    while (cursor.moveToNext()) {
                        int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int idIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);

                        // A row missing the status or id column is skipped, so its download also
                        // looks deleted below.
                        if (statusIndex >= 0 && idIndex >= 0) {
                            int status = cursor.getInt(statusIndex);

                            statusFromQuery.put(cursor.getLong(idIndex), status);
                        }
                    }

                    cursor.close();

                    // check which items are handled differently up from Android
                    for (Map entry : (List<Map>) entriesData) {
                        long managerId = (long) ((double) entry.get("downloadManagerId"));
                        int statusInALP = downloadIDs.get(managerId);
                        int statusInAndroid = -1; // entry could have been deleted

                        if (statusFromQuery.containsKey(managerId)) {
                            statusInAndroid = statusFromQuery.get(managerId);
                        }

                        // A vanished download is written back as failed with status -1, which also
                        // keeps it out of later runs of this filter.
                        if (statusInAndroid == -1) { // deleted entry in DB
                            entry.put("downloadStatus", DownloadManager.STATUS_FAILED);
                            entry.put("status", -1);

                            DocumentStoreManager.getLocalDataStore().insertData(JSONUtils.mapToJSON(entry), (String) entry.get("id"));
                        } else if (statusInAndroid != statusInALP) {
                            entry.put("downloadStatus", statusInAndroid);

                            if (statusInAndroid == DownloadManager.STATUS_SUCCESSFUL) {
                                entry.put("status", 1);
                            }

                            DocumentStoreManager.getLocalDataStore().insertData(JSONUtils.mapToJSON(entry), (String) entry.get("id"));
                        }
                    }
                }
            }
        }
    }
}
