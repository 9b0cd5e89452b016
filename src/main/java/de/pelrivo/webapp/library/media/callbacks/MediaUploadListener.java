/*
 * Forwards upload-service events for one upload (progress, completion, error, cancellation) to the
 * JavaScript dispatcher, tagged with the callback name given at construction. Every method runs
 * the same guard first, and the context argument is not used by any of them.
 */
package de.pelrivo.webapp.library.media.callbacks;

import android.content.Context;

import de.pelrivo.webapp.library.media.upload.helper.UploadRequest;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;

import org.apache.commons.lang3.StringUtils;

public class MediaUploadListener implements UploadRequest.UploadListener {

    String callback;

    public MediaUploadListener(String callback) {
        this.callback = callback;
    }

    @Override public void onCancelled(Context context, UploadInfo uploadInfo) {
        // StringUtils.isNotEmpty rejects both null and the empty string, so a listener built
        // without a callback name, or any event arriving while the dispatcher singleton is absent,
        // is silently dropped.
        if (JavaScriptDispatcher.getInstance() != null && StringUtils.isNotEmpty(callback)) {
            JavaScriptDispatcher.getInstance().dispatchMediaUploadCanceled(callback, uploadInfo);
        }
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        if (JavaScriptDispatcher.getInstance() != null && StringUtils.isNotEmpty(callback)) {
            JavaScriptDispatcher.getInstance()
                    .dispatchMediaUploadCompleted(callback, uploadInfo, serverResponse);
        }
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse,
            Throwable throwable) {
        // The throwable is not forwarded; JavaScript only receives the upload info and server
        // response.
        if (JavaScriptDispatcher.getInstance() != null && StringUtils.isNotEmpty(callback)) {
            JavaScriptDispatcher.getInstance()
                    .dispatchMediaUploadError(callback, uploadInfo, serverResponse);
        }
    }

    @Override public void onProgress(Context context, UploadInfo uploadInfo) {
        if (JavaScriptDispatcher.getInstance() != null && StringUtils.isNotEmpty(callback)) {
            JavaScriptDispatcher.getInstance().dispatchMediaUploadOnProgress(callback, uploadInfo);
        }
    }
}
