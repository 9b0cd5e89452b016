/*
 * Polls the system DownloadManager in the background for one download and reports its progress and
 * outcome to JavaScript. The numeric download ID comes in through execute, while the string ID and
 * callback name given to the constructor only label the messages sent through
 * JavaScriptDispatcher. doInBackground loops until the download succeeds or fails, or until the
 * dispatcher stops allowing JavaScript calls. publishProgress hands percentages to
 * onProgressUpdate, and the final boolean goes to onPostExecute, which reports completion or
 * failure.
 */
package de.pelrivo.webapp.library.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

public class DownloadProgressTask extends AsyncTask<Long, Integer, Boolean> {

    private static final String TAG = "DownloadProgressTask";

    private final String downloadID;
    private final String jsCallback;
    private final Context mContext;

    public DownloadProgressTask(@NonNull Context context, @NonNull String downloadID, @NonNull String jsCallback) {
        this.downloadID = downloadID;
        this.jsCallback = jsCallback;
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Boolean doInBackground(Long... args) {

        // Poll the download status while JavaScript calls are allowed
        if (args.length > 0) {
            DownloadManager.Query query;
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

            if (downloadManager == null)
                return false;

            // Only the first argument is used; any further IDs are ignored.
            long downloadedFileID = args[0];
            // Wait between polls: 3000 ms, raised to 5000 ms once a pending status has been seen
            // and kept at that value from then on.
            long milliseconds = 3000;

            // Leaving the loop because the dispatcher is gone or disallows calls falls through to
            // return false, so onPostExecute reports a failure.
            while (JavaScriptDispatcher.getInstance() != null && JavaScriptDispatcher.getInstance().isAllowJSFuncCalls()) {
                query = new DownloadManager.Query();
                query.setFilterById(downloadedFileID);
                Cursor c = downloadManager.query(query);
                if (c != null && c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    // A missing status column ends polling as a failure.
                    if (columnIndex < 0) {
                        c.close();
                        return false;
                    }

                    int status = c.getInt(columnIndex);
                    if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_SUCCESSFUL) {
                        c.close();
                        return status == DownloadManager.STATUS_SUCCESSFUL;
                    }
                    // Stays 0 when the total size is 0 or negative; for example, 2500 of 10000
                    // bytes gives 250000 / 10000 = 25, and doing the multiplication in long keeps
                    // large files from overflowing int.
                    int progress = 0;
                    int bytesDownloadedColumn = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int bytesTotalColumn = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    if (bytesDownloadedColumn >= 0 && bytesTotalColumn >= 0) {
                        long downloadedBytes = c.getLong(bytesDownloadedColumn);
                        long totalBytes = c.getLong(bytesTotalColumn);
                        if (totalBytes > 0) {
                            progress = (int) ((downloadedBytes * 100L) / totalBytes);
                        }
                    }
                    c.close();
                    publishProgress(progress);

                    if (status == DownloadManager.STATUS_PENDING) {
                        milliseconds = 5000;
                    }
                } else if (c != null) {
                    // No row for this ID means nothing is published and polling goes on.
                    c.close();
                }

                // An interrupted sleep is only logged, and the loop keeps polling.
                try {
                    Thread.sleep(milliseconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            throw new UnsupportedOperationException("AsyncTask#execute must contain at least one download Id");
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (JavaScriptDispatcher.getInstance() != null) {
            if (result) {
                JavaScriptDispatcher.getInstance().dispatchDownloadCompleteFunction(this.jsCallback, this.downloadID);
            } else {
                JavaScriptDispatcher.getInstance().dispatchDownloadFailedFunction(this.jsCallback, this.downloadID);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... downloadProgress) {
        super.onProgressUpdate(downloadProgress);
        int progress = downloadProgress[0];
        if (JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchDownloadProgressFunction(this.jsCallback, this.downloadID, String.valueOf(progress));
        }
    }
}
