/*
 * Stand-in for net.gotev:uploadservice 4.x (the registry serves only 3.3, whose API differs):
 * a multipart/form-data POST of parameters and files (paths or content:// URIs), handed on to OkHttp
 * on a background thread, retried on network failures, shown in a notification and reported to its
 * observer on the main thread (progress, then success with the server's response or error, then
 * completed).
 */
package net.gotev.uploadservice.protocols.multipart;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.jvm.functions.Function2;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadServiceConfig;
import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.data.UploadNotificationConfig;
import net.gotev.uploadservice.data.UploadNotificationStatusConfig;
import net.gotev.uploadservice.exceptions.UploadError;
import net.gotev.uploadservice.exceptions.UserCancelledUploadException;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class MultipartUploadRequest {

    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;
    private final String serverUrl;
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private final Request.Builder request = new Request.Builder();
    private final List<String> files = new ArrayList<>();
    private String uploadId = UUID.randomUUID().toString();
    private int maxRetries = 3;
    private Function2<Context, String, UploadNotificationConfig> notificationConfig;

    public MultipartUploadRequest(Context context, String serverUrl) {
        this.context = context.getApplicationContext();
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest setNotificationConfig(Function2<Context, String, UploadNotificationConfig> notificationConfig) {
        this.notificationConfig = notificationConfig;
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public MultipartUploadRequest setUploadID(String uploadId) {
        this.uploadId = uploadId;
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        body.addFormDataPart(name, value);
        return this;
    }

    public MultipartUploadRequest addHeader(String name, String value) {
        request.addHeader(name, value);
        return this;
    }

    /** A file path, or a content:// URI read through the content resolver (its name and type from the provider). */
    public MultipartUploadRequest addFileToUpload(String filePath, String parameterName) throws FileNotFoundException {
        if (filePath.startsWith("content://")) {
            Uri uri = Uri.parse(filePath);
            ContentResolver resolver = context.getContentResolver();
            String name = uri.getLastPathSegment();
            long size = -1;
            try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                    size = cursor.isNull(1) ? -1 : cursor.getLong(1);
                }
            }
            String type = resolver.getType(uri);
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            long length = size;
            body.addFormDataPart(parameterName, name, new RequestBody() {
                @Override public MediaType contentType() { return mediaType; }

                @Override public long contentLength() { return length; }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    try (InputStream in = resolver.openInputStream(uri)) {
                        sink.writeAll(Okio.source(in));
                    }
                }
            });
            files.add(filePath);
            return this;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(filePath);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        body.addFormDataPart(parameterName, file.getName(),
                RequestBody.create(file, MediaType.parse(type != null ? type : "application/octet-stream")));
        files.add(filePath);
        return this;
    }

    /** Starts the upload; the delegate hears it while the lifecycle owner isn't destroyed. */
    public void subscribe(Context context, LifecycleOwner lifecycleOwner, RequestObserverDelegate delegate) {
        Observer observer = new Observer(context, lifecycleOwner, delegate,
                notificationConfig != null ? notificationConfig.invoke(context, uploadId) : null);
        // The upload runs on a plain thread in the app's process, unlike uploadservice 4.x, which
        // runs uploads in its own foreground service, so nothing here keeps the upload going once
        // the process ends.
        new Thread(() -> upload(observer), "upload-" + uploadId).start();
    }

    private void upload(Observer observer) {
        MultipartBody multipart;
        try {
            multipart = body.build();
        } catch (IllegalStateException noParts) {
            observer.error(new UploadInfo(uploadId, 0, 0), noParts);
            return;
        }
        long total;
        try {
            total = multipart.contentLength();
        } catch (IOException e) {
            total = -1;
        }
        RequestBody counting = new ProgressBody(multipart, total, observer);
        Request post = request.url(serverUrl).post(counting).build();
        UploadInfo info = new UploadInfo(uploadId, 0, total);
        // A failed attempt is sent again at once, with no wait between attempts, unlike
        // uploadservice 4.x, whose retry policy waits longer after each failure; with the default
        // maxRetries of 3, attempts 0 to 3 run, so the upload is tried at most 4 times.
        for (int attempt = 0; ; attempt++) {
            Call call = client.newCall(post);
            UploadService.started(uploadId, call);
            try (Response response = call.execute()) {
                ServerResponse serverResponse = new ServerResponse(response.code(), response.body() != null ? response.body().bytes() : new byte[0]);
                info = new UploadInfo(uploadId, total, total);
                if (response.isSuccessful()) observer.success(info, serverResponse);
                else observer.error(info, new UploadError(serverResponse));
                break;
            } catch (IOException e) {
                if (call.isCanceled()) {
                    observer.error(info, new UserCancelledUploadException());
                    break;
                }
                if (attempt >= maxRetries) {
                    observer.error(info, e);
                    break;
                }
            } finally {
                UploadService.finished(uploadId, call);
            }
        }
    }

    /** Counts the bytes written and reports each new percent. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final long total;
        private final Observer observer;

        ProgressBody(RequestBody delegate, long total, Observer observer) {
            this.delegate = delegate;
            this.total = total;
            this.observer = observer;
        }

        @Override public MediaType contentType() { return delegate.contentType(); }

        @Override public long contentLength() { return total; }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;
                int percent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    UploadInfo info = new UploadInfo(observer.uploadId, written, total);
                    if (info.getProgressPercent() != percent) {
                        percent = info.getProgressPercent();
                        observer.progress(info);
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }

    /** Hands each event to the main thread: the notification, then the delegate. */
    private class Observer {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Context context;
        private final LifecycleOwner owner;
        private final RequestObserverDelegate delegate;
        private final UploadNotificationConfig notification;
        private final String uploadId = MultipartUploadRequest.this.uploadId;

        Observer(Context context, LifecycleOwner owner, RequestObserverDelegate delegate, UploadNotificationConfig notification) {
            this.context = context;
            this.owner = owner;
            this.delegate = delegate;
            this.notification = notification;
        }

        private boolean observing() {
            return owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
        }

        void progress(UploadInfo info) {
            main.post(() -> {
                notify(notification != null ? notification.progress : null, info, true);
                if (observing()) delegate.onProgress(context, info);
            });
        }

        void success(UploadInfo info, ServerResponse response) {
            main.post(() -> {
                notify(notification != null ? notification.success : null, info, false);
                if (!observing()) {
                    delegate.onCompletedWhileNotObserving();
                    return;
                }
                delegate.onSuccess(context, info, response);
                delegate.onCompleted(context, info);
            });
        }

        void error(UploadInfo info, Throwable exception) {
            main.post(() -> {
                boolean cancelled = exception instanceof UserCancelledUploadException;
                notify(notification == null ? null : cancelled ? notification.cancelled : notification.error, info, false);
                if (!observing()) {
                    delegate.onCompletedWhileNotObserving();
                    return;
                }
                delegate.onError(context, info, exception);
                delegate.onCompleted(context, info);
            });
        }

        private void notify(UploadNotificationStatusConfig status, UploadInfo info, boolean ongoing) {
            if (status == null) {
                return;
            }
            String channel = notification.notificationChannelId != null
                    ? notification.notificationChannelId : UploadServiceConfig.getDefaultNotificationChannel();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MultipartUploadRequest.this.context, channel)
                    .setSmallIcon(ongoing ? android.R.drawable.stat_sys_upload : android.R.drawable.stat_sys_upload_done)
                    .setContentTitle(status.title)
                    .setContentText(status.message)
                    .setOngoing(ongoing)
                    .setOnlyAlertOnce(!notification.isRingToneEnabled)
                    .setSilent(!notification.isRingToneEnabled);
            if (ongoing) {
                builder.setProgress(100, info.getProgressPercent(), false);
            }
            NotificationManager manager = (NotificationManager) MultipartUploadRequest.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(uploadId.hashCode(), builder.build());
        }
    }
}
