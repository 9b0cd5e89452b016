/*
 * Tracks the ids of downloads the app has queued and, when the system broadcasts that one of them
 * has finished, opens that file in a viewer app. Callers must register an id through addDownloadId
 * before its completion broadcast arrives. onReceive then asks DownloadManager for the file's URI
 * and MIME type, starts an ACTION_VIEW activity and reports the result through Listener.
 * Broadcasts for ids that were never registered are ignored.
 */
package de.pelrivo.webapp.library.receivers;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("WeakerAccess")
/**
 * Opens a completed download if its id has been registered before.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadComplete";

    /**
     * Ids waiting for completion. Because this is a set, adding an id twice keeps one entry, and
     * onReceive removes each id, so a download is handled at most once.
     */
    private final Set<Long> downloadIds = new HashSet<>();
    private final Listener listener;

    public DownloadCompleteReceiver(@NonNull Listener listener) {
        this.listener = listener;
    }

    /**
     * Remembers the id of a queued download so its completion can be handled.
     * @param downloadId of a downloaded file
     */
    public void addDownloadId(long downloadId) {
        // Ids of zero or less are not stored, so the -1 fallback used in onReceive can never match
        // a registered id.
        if (downloadId > 0) {
            downloadIds.add(downloadId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadIds.contains(referenceId)) {
                DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The id is removed before the lookups, so it is dropped even when the service is
                // missing or the file cannot be opened; a repeated broadcast for it is then
                // ignored.
                downloadIds.remove(referenceId);
                // When the service is unavailable, neither listener callback is invoked.
                if (mgr != null) {
                    Uri downloadedFileUri = mgr.getUriForDownloadedFile(referenceId);
                    String type = mgr.getMimeTypeForDownloadedFile(referenceId);
                    if (downloadedFileUri != null && StringUtils.isNotEmpty(downloadedFileUri.toString()) && StringUtils.isNotEmpty(type)) {
                        try {
                            Intent openDownloadedFileIntent = new Intent(Intent.ACTION_VIEW);
                            openDownloadedFileIntent.setDataAndType(downloadedFileUri, type);
                            // NEW_TASK is needed to start an activity from a receiver context, and
                            // the read grant lets the viewer app open the content URI.
                            openDownloadedFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(openDownloadedFileIntent);
                            listener.onFileOpenSuccess();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            listener.onFileOpenFailed();
                        }
                    } else {
                        listener.onFileOpenFailed();
                    }
                }
            }
        }
    }

    public void removeAllDownloadIds() {
        downloadIds.clear();
    }

    public interface Listener {
        void onFileOpenSuccess();

        void onFileOpenFailed();
    }
}
