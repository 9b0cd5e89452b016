/*
 * Stand-in for net.gotev:uploadservice 4.x (the registry serves only 3.3, whose API differs):
 * keeps the running uploads by id so that one can be stopped.
 */
package net.gotev.uploadservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

public final class UploadService {

    private static final Map<String, Call> running = new ConcurrentHashMap<>();

    private UploadService() {}

    /** Cancels the upload with this id; its observer hears UserCancelledUploadException. */
    public static void stopUpload(String uploadId) {
        Call call = running.remove(uploadId);
        if (call != null) {
            call.cancel();
        }
    }

    public static void started(String uploadId, Call call) {
        running.put(uploadId, call);
    }

    public static boolean finished(String uploadId, Call call) {
        return running.remove(uploadId, call);
    }
}
