/*
 * Sends form data to a URL in one of two ways: a multipart file upload through the gotev upload
 * service, or, when no file path is given, a plain POST through SendMessageTask. sendRequest
 * stores the progress bar and UploadListener, then builds the multipart request with notification
 * texts taken from string resources. The delegate turns the service's callbacks into
 * UploadListener calls and progress bar updates. The id of the running multipart upload is kept so
 * cancelUpload can stop it, and it is cleared on success or error. The POST path reports to
 * resultListener, so registerResultListener must be called before sendRequest.
 */
package de.pelrivo.webapp.library.media.upload.helper;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import de.pelrivo.webapp.library.R;
import de.pelrivo.webapp.library.activity.MainActivity;
import de.pelrivo.webapp.library.media.upload.task.SendMessageTask;
import de.pelrivo.webapp.library.utils.UploadTask;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.data.UploadNotificationConfig;
import net.gotev.uploadservice.data.UploadNotificationStatusConfig;
import net.gotev.uploadservice.exceptions.UploadError;
import net.gotev.uploadservice.exceptions.UserCancelledUploadException;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest;

import org.apache.commons.lang3.StringUtils;

public class UploadRequest implements UploadTask.IUploadProgress {

    private static final String TAG = UploadRequest.class.getSimpleName();
    /**
     * Optional bar updated both by the service's progress callback and by onUploadProgress; when
     * null, the updates are skipped.
     */
    ProgressBar progressBar;
    /**
     * Passed to setMaxRetries for every multipart request.
     */
    private static final int UPLOAD_MAX_RETRIES = 2;
    /**
     * Replaced on each sendRequest; the delegate calls it without a null check, so a multipart
     * upload needs a non-null listener.
     */
    private UploadListener listener;
    /**
     * Only handed to SendMessageTask on the path without a file.
     */
    UploadTask.IUploadResult resultListener;
    /**
     * Id of the current multipart upload; null before any upload and after success or any error,
     * cancellation included.
     */
    private String multipartUploadID = null;

    /**
     * Passed to subscribe, so the service's callbacks for the running upload arrive here.
     */
    RequestObserverDelegate uploadStatusDelegate = new RequestObserverDelegate() {
        @Override
        public void onError(@NonNull Context context, @NonNull UploadInfo uploadInfo, @NonNull Throwable exception) {
            // Cleared first, so a later cancelUpload does nothing for an upload that has already
            // ended.
            multipartUploadID= null;
            // Only an upload error carries a server response; other failures, such as a network
            // failure, reach the listener without one.
            if(exception instanceof UploadError){
                UploadError error = (UploadError) exception;
                listener.onError(context, uploadInfo, error.getServerResponse(), exception);
            }else if(exception instanceof UserCancelledUploadException){
                // A user cancellation also arrives through the service's onError; it is reported
                // as onCancelled instead of onError.
                listener.onCancelled(context, uploadInfo);
            }else{
                listener.onError(context, uploadInfo, null, exception);
            }

        }

        @Override
        public void onProgress(@NonNull Context context, @NonNull UploadInfo uploadInfo) {
            listener.onProgress(context, uploadInfo);
            if (progressBar != null) {
                // The percentage is set directly, so the bar fills completely only when its max is
                // 100.
                progressBar.setProgress(uploadInfo.getProgressPercent());
            }
        }

        @Override
        public void onSuccess(@NonNull Context context, @NonNull UploadInfo uploadInfo, @NonNull ServerResponse serverResponse) {
            multipartUploadID= null;
            listener.onCompleted(context, uploadInfo, serverResponse);
        }

        // Left empty because the outcome has already reached the listener through onSuccess or
        // onError.
        @Override
        public void onCompleted(@NonNull Context context, @NonNull UploadInfo uploadInfo) {

        }

        @Override
        public void onCompletedWhileNotObserving() {

        }
    };

    /**
     * Every status uses appName as its title with its own message; a cancelled upload shows the
     * same message as an error.
     */
    private UploadNotificationConfig getNotificationConfig(String appName, String progressMessage, String errorMessage, String successMessage) {
        final UploadNotificationStatusConfig config = new UploadNotificationStatusConfig(appName, successMessage);
        UploadNotificationStatusConfig progessConfig = new UploadNotificationStatusConfig(appName, progressMessage);
        UploadNotificationStatusConfig errorConfig = new UploadNotificationStatusConfig(appName, errorMessage);
        UploadNotificationStatusConfig cancelledConfig = new UploadNotificationStatusConfig(appName, errorMessage);

        return new UploadNotificationConfig("10003", false, progessConfig, config, errorConfig, cancelledConfig);
    }

    /**
     * Adds dataParams as form fields and headerParams as HTTP headers, then attaches the file
     * under the part name "file". Any exception thrown before the upload is subscribed ends in the
     * catch below.
     */
    private void uploadMultipart(final Context context, final String serverURL, final String filePath, final HashMap<String, String> dataParams, final HashMap<String, String> headerParams, final RequestObserverDelegate statusDelegate, final UploadNotificationConfig uploadNotificationConfig) {

        try {
            // A fresh id for each call replaces any earlier one, so cancelUpload only reaches the
            // latest upload.
            multipartUploadID= UUID.randomUUID().toString();
            // The notification lambda ignores its arguments and returns the same config every
            // time.
            final MultipartUploadRequest multipartUploadRequest =
                    new MultipartUploadRequest(context, serverURL)
                            .setNotificationConfig((c, u) -> uploadNotificationConfig)
                            .setMaxRetries(UPLOAD_MAX_RETRIES)
                            .setUploadID(multipartUploadID);

            for (Map.Entry<String, String> entry : dataParams.entrySet()) {
                multipartUploadRequest.addParameter(entry.getKey(), entry.getValue());

            }

            for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                multipartUploadRequest.addHeader(entry.getKey(), entry.getValue());
            }

            multipartUploadRequest.addFileToUpload(filePath, "file");

            // subscribe starts the upload and attaches the delegate. The context must also be a
            // MainActivity because it is cast for the second argument; a failed cast is caught
            // below and reported as an error.
            multipartUploadRequest.subscribe(context, (MainActivity) context,statusDelegate);
        } catch (Exception exception) {
            // the upload did not start: the listener hears it as an error without upload info
            listener.onError(context, null, null, exception);
        }

    }

    /**
     * Does nothing when no upload is running; a stopped upload is reported through onCancelled.
     */
    public void cancelUpload(){
        if(multipartUploadID != null){
            UploadService.stopUpload(multipartUploadID);
        }
    }

    @Override
    public void onUploadProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void registerProgressListener(UploadTask.IUploadProgress uploadProgress) {
    }

    public void unregisterProgressListener(UploadTask.IUploadProgress uploadProgress) {

    }

    public void registerResultListener(UploadTask.IUploadResult result){
        this.resultListener = result;
    }

    /**
     * Clears whichever listener is set, whatever argument is passed.
     */
    public void unregisterResultListener(UploadTask.IUploadResult result){
        this.resultListener = null;
    }

    public void sendRequest(Context context, HashMap<String, String> params, HashMap<String, String> header, String filePath, UploadListener listener, ProgressBar progressBar, String url){
        this.progressBar = progressBar;
        this.listener = listener;
        // A null or empty filePath takes the plain POST path, which ignores header and progressBar
        // and reports to resultListener instead of listener.
        if(StringUtils.isNotEmpty(filePath)){
            uploadMultipart(context
                    , url
                    , filePath.replace("file://", "")
                    , params
                    , header
                    , uploadStatusDelegate
                    , getNotificationConfig(context.getString(R.string.app_name)
                        , context.getString(R.string.upload_progress)
                        , context.getString(R.string.upload_failed_title) + ". "+context.getString(R.string.upload_retry_message)
                        , context.getString(R.string.upload_successful_message)));

        }else{
            SendMessageTask sendMessageTask = new SendMessageTask(url);
            sendMessageTask.setListener(resultListener);
            // Runs the POST off the main thread with params as its only argument.
            sendMessageTask.execute(params);
        }
    }


    /**
     * Callbacks for multipart uploads. onError receives the server response carried by the upload
     * error, or none for a failure without one.
     */
    public interface UploadListener{
        void onCancelled(Context context, UploadInfo uploadInfo);
        void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse response);
        void onError(Context context, UploadInfo uploadInfo, ServerResponse response, Throwable throwable);
        void onProgress(Context context, UploadInfo uploadInfo);
    }

}
