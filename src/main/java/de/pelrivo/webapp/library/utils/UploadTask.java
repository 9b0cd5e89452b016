/*
 * Sends string form fields and at most one local file to a URL as a multipart/form-data POST on an
 * AsyncTask, with an ongoing notification that shows percent progress. onPreExecute creates the
 * notification and sets inProgress. doInBackground streams the body and reports progress through
 * publishProgress, and onProgressUpdate hands that to progressUpdate, which informs the listeners
 * and rewrites the notification text. When the task ends, onPostExecute or onCancelled calls
 * completed to remove the notification and then calls the result listeners. completed and
 * progressUpdate use the manager and builder that createNotification sets, so createNotification
 * must run first.
 */
package de.pelrivo.webapp.library.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import de.pelrivo.webapp.library.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UploadTask extends AsyncTask<UploadTask.UploadData, Integer, UploadTask.UploadResult> {

    private static final String TAG = UploadTask.class.getSimpleName();
    private List<IUploadResult> resultListener = null;
    private List<IUploadProgress> progressListener = null;

    private Context context;
    private boolean inProgress = false;
    private int NOTIFICATION_ID = 0;
    private NotificationCompat.Builder nBuilder = null;
    private NotificationManager mNotificationManager = null;
    private PendingIntent contentIntent = null;
    private CharSequence  contentTitle = null;


    private String uploadType;
    private Map<String, String> params;
    private String uploadUrl;

    public UploadTask(Context context, String uploadType, Map<String, String> params,
                      String uploadUrl) {
        this.context = context;
        this.uploadType = uploadType;
        this.params = params;
        this.uploadUrl = uploadUrl;

        // The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative,
        // and two tasks constructed in the same millisecond get the same id.
        this.NOTIFICATION_ID = (int)new Date().getTime();

        this.progressListener = new ArrayList<>();
        this.resultListener = new ArrayList<>();
    }

    /**
     * Runs from both onPostExecute and onCancelled, and fails if createNotification has not yet
     * set mNotificationManager.
     */
    public void completed() {
        this.inProgress = false;
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Builds an ongoing notification on channel "10002" that starts at "0% complete", so the user
     * cannot swipe it away until completed cancels it. Tapping it fires an immutable PendingIntent
     * around an empty Intent.
     */
    public void createNotification() {
        // Gets an instance of the NotificationManager service
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        contentTitle = context.getString(R.string.app_name);

        nBuilder = new NotificationCompat.Builder(context, "10002")
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(contentTitle)
                .setContentText("0% complete");
        Intent contentIntent = new Intent();

        this.contentIntent = PendingIntent.getActivity(context, 0,
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        nBuilder.setContentIntent(this.contentIntent);
        nBuilder.setOngoing(true);

        mNotificationManager.notify(NOTIFICATION_ID, nBuilder.build());
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * AsyncTask calls this on the main thread, in place of onPostExecute, once a cancelled task's
     * doInBackground returns, so the listeners receive onUploadCanceled rather than a failure.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.completed();
        for (IUploadResult iUploadResult : resultListener) {
            iUploadResult.onUploadCanceled(this.uploadType);
        }
    }

    @Override
    protected void onPreExecute() {
        // Create notification for upload process
        this.createNotification();

        this.inProgress = true;
    }

    /**
     * Calls the listeners first and then rewrites the notification text; for example, 42 becomes
     * "42% complete".
     */
    public void progressUpdate(int value) {
        for (IUploadProgress iUploadProgress : progressListener) {
            iUploadProgress.onUploadProgress(value);
        }
        String percent = value + "% complete";

        // Shows the progress as notification text
        nBuilder.setContentText(percent);
        mNotificationManager.notify(NOTIFICATION_ID, nBuilder.build());
    }

    /**
     * The contains check, based on equals, keeps each listener in the list once, so it is called
     * once per event.
     */
    public void registerProgressListener(IUploadProgress progressListener) {
        if (!this.progressListener.contains(progressListener)) {
            this.progressListener.add(progressListener);
        }
    }

    public void registerResultListener(IUploadResult resultListener) {
        if (!this.resultListener.contains(resultListener)) {
            this.resultListener.add(resultListener);
        }
    }

    /**
     * Removes only the first element equal to the argument; an absent listener is ignored.
     */
    public void unregisterProgressListener(IUploadProgress progressListener) {
        if (this.progressListener.contains(progressListener)) {
            this.progressListener.remove(progressListener);
        }
    }

    public void unregisterResultListener(IUploadResult resultListener) {
        if (this.resultListener.contains(resultListener)) {
            this.resultListener.remove(resultListener);
        }
    }

    @Override
    protected UploadTask.UploadResult doInBackground(UploadData... uploadDatas) {
        UploadTask.UploadResult uploadResult = null;
        HttpURLConnection httpConnection = null;
        // The random UUID makes it unlikely that the boundary appears inside a field value or the
        // file bytes.
        String boundary = "0x" + UUID.randomUUID();

        // A null or empty varargs array means no file part.
        double bytesToReadExact = uploadDatas == null || uploadDatas.length == 0
                ? 0.0
                : uploadDatas[0].getBytesToRead();
        // The double drives the zero test and the progress ratio, while this int copy feeds the
        // declared fixed length.
        int bytesToRead = (int) bytesToReadExact;

        try {
            // Set up HTTPUrlConnection
            URL url = new URL(this.uploadUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setUseCaches(false);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);
            httpConnection.setRequestProperty("Connection", "Keep-Alive");

            // Build multipart body
            StringBuffer content = new StringBuffer();
            DataOutputStream dataOutputStream = null;
            int response;

            // Each entry becomes its own part: "--boundary", a Content-Disposition line with the
            // key, a blank line, then the value, all with bare "\n" line ends. If params is null,
            // this line throws, the exception is caught below and the upload ends as a failure.
            for (Map.Entry<String, String> param : this.params.entrySet()) {
                String key = param.getKey();
                String value = param.getValue();
                content.append("--").append(boundary).append('\n');
                content.append("Content-Disposition: form-data; name=\"" + key + "\"");
                // Here goes the value of your parameter
                content.append('\n').append('\n').append(value).append('\n');
            }

            // A zero length skips the file part entirely; File.length returns 0 for a missing file
            // too, so such an upload sends only the form fields.
            if (bytesToReadExact != 0.0) {
                content.append("--").append(boundary).append('\n');
                content.append("Content-Disposition: form-data; name=\"file\"; filename=\""
                        + uploadDatas[0].getFileName() + "\"");
                content.append('\n');
                content.append("Content-Type: application/octet-stream");
                content.append('\n');
                content.append('\n');
                // The leading "\n" ends the line of file bytes before the closing boundary.
                String content_end = "\n--" + boundary + "--\n";

                // The declared length must match the bytes written exactly: header text, file
                // bytes and closing boundary. The header text is sent as UTF-8 bytes.
                byte[] contentBytes = content.toString().getBytes(StandardCharsets.UTF_8);
                // For example, 200 header bytes plus a 5000-byte file plus a 44-character closing
                // line (3 + the 38-character "0x"+UUID boundary + 3) gives 5244. The closing line
                // is ASCII, so its character count equals the byte count writeBytes sends.
                httpConnection.setFixedLengthStreamingMode(
                        bytesToRead + contentBytes.length + content_end.length());

                dataOutputStream = new DataOutputStream(
                        httpConnection.getOutputStream());
                dataOutputStream.write(contentBytes);

                // as we don't know the actual writing progress we add +1 here
                double progressTotal = bytesToReadExact + 1.0;

                // Read file
                InputStream fileInputStream = uploadDatas[0].getInputStream();
                // Each read is capped at 10 KiB, or at the bytes the stream reports as available
                // if that is fewer.
                int bufferSize = Math.min(fileInputStream.available(), 10 * 1024);
                byte buffer[] = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                long totalRead = 0;

                // The loop stops once cancel() has been called or a read returns no bytes. After
                // each write it publishes the share of the file read so far.
                while (!isCancelled() && bytesRead > 0) {
                    dataOutputStream.write(buffer, 0, bufferSize);
                    totalRead += bytesRead;
                    // Progress is passed through publishProgress, so listeners and the
                    // notification are updated on the main thread.
                    publishProgress((int) (((double) totalRead / progressTotal) * 100));
                    bufferSize = Math.min(fileInputStream.available(), 10 * 1024);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // A cancelled upload leaves out the closing boundary, and the response check below
                // is also skipped.
                if (!isCancelled()) {
                    dataOutputStream.writeBytes(content_end);
                }
            } else {
                // With no file part, the closing boundary follows the fields directly, and the
                // declared length is exactly these UTF-8 bytes.
                content.append("--" + boundary + "--\n");

                byte[] contentBytes = content.toString().getBytes(StandardCharsets.UTF_8);
                httpConnection.setFixedLengthStreamingMode(
                        contentBytes.length);

                dataOutputStream = new DataOutputStream(
                        httpConnection.getOutputStream());
                dataOutputStream.write(contentBytes);
            }

            // Send
            dataOutputStream.flush();
            dataOutputStream.close();

            // HttpURLConnection's getInputStream throws IOException for error statuses, which
            // sends 4xx and 5xx responses to the catch blocks with the result still null.
            if (!isCancelled()) {
                InputStream is = httpConnection.getInputStream();
                response = httpConnection.getResponseCode();
                publishProgress(100);

                // Only 200 and 204 create a result, and its error and result are both null. Any
                // other code, such as 201, leaves the result null, so onPostExecute reports a
                // failure.
                if (response == HttpURLConnection.HTTP_OK
                        || response == HttpURLConnection.HTTP_NO_CONTENT) {
                    // everything ok!
                    uploadResult = new UploadTask.UploadResult(null, null);
                }
            }
        } catch (MalformedURLException e) {
            // Every caught exception leaves uploadResult null, which onPostExecute reports through
            // onUploadFailure with "neq 200".
            e.getMessage();
        } catch (IOException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Runs on every path, including cancellation and exceptions.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        return uploadResult;
    }

    @Override
    protected void onPostExecute(UploadResult result) {
        ((result == null)
                ? "false"
                : Boolean.valueOf(!result.hasError())
        ).toString();

        // The notification is removed before the listeners run, whatever the outcome.
        completed(); // finish notification

        // A null result or a non-blank error message counts as failure; a null result is reported
        // with the fixed text "neq 200".
        if (result == null || result.hasError()) {
            for (IUploadResult iUploadResult : resultListener) {
                iUploadResult.onUploadFailure(this.uploadType,
                        result == null
                                ? "neq 200"
                                : (result.getErrorMsg())
                );
            }
        } else {
            // Results built in doInBackground carry a null result string, so success listeners
            // receive null here.
            for (IUploadResult iUploadResult : resultListener) {
                iUploadResult.onUploadSuccess(this.uploadType, result.getResult());
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is used; doInBackground publishes one value per call.
        progressUpdate(values[0]);
    }

    /**
     * Wraps one local file path; the File is built eagerly in the constructor.
     */
    public static class UploadData {
        private String filePath = null;
        private File file;

        public UploadData(String filePath) {
            this.filePath = filePath;
            this.file = new File(filePath);
        }

        /**
         * Each call opens a new FileInputStream on the file.
         */
        private InputStream getInputStream() throws FileNotFoundException {
           return new FileInputStream(this.file);
        }

        /**
         * Returned as a double because doInBackground uses it in a floating-point progress ratio;
         * a missing file yields 0.
         */
        public double getBytesToRead() {
            return file.length(); //todo: something different when filepath is an uri
        }

        /**
         * Returns the last path segment, so "/sdcard/a/b.jpg" gives "b.jpg", which is sent as the
         * part's filename.
         */
        public String getFileName() {
            if (this.file == null) {
                return "camera.jpg";
            }
            return this.file.getName();
        }

        public String getFilePath() {
            return this.filePath;
        }

        /**
         * Returns 0 when the file does not exist; otherwise it returns the file's length in bytes.
         */
        public long getFileSize() {
            long size = 0;
            if(file.exists()){
                size = file.length();
            }
            else {
                TAG.toString();
                file.getAbsolutePath();
            }

            return size;
        }
    }

    /**
     * For each task that ends, either onPostExecute or onCancelled runs, and it calls one of these
     * three methods on every registered listener with the uploadType given to the constructor.
     */
    public interface IUploadResult {
        void onUploadSuccess(String uploadType, String result);
        void onUploadFailure(String uploadType, String msg);
        void onUploadCanceled(String uploadType);
    }

    public interface IUploadProgress {
        void onUploadProgress(int progress);
    }

    /**
     * An inner class rather than a static one, so instances exist only through an UploadTask
     * instance.
     */
    public class UploadResult {
        private String errorMsg;
        private String result;

        public UploadResult(String errorMsg, String result) {
            this.errorMsg = errorMsg;
            this.result = result;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getResult() {
            return result;
        }

        /**
         * StringUtils.isNotBlank is false for null, empty or whitespace-only text, so an error
         * message of "  " does not count as an error.
         */
        public boolean hasError() {
            return StringUtils.isNotBlank(errorMsg);
        }
    }
}
