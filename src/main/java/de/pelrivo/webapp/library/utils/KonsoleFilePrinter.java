/*
 * Print adapter that streams a file fetched from a URL straight to the print framework without
 * rendering pages itself. onLayout reports only the title, with unknown content type and page
 * count. onWrite then copies the URL's bytes into the destination descriptor on a background
 * thread and reports the outcome through the write callback.
 */
package de.pelrivo.webapp.library.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class KonsoleFilePrinter extends PrintDocumentAdapter {

    private static final String TAG = "de.pelrivo.webapp.library.utils.KonsoleFilePrinter";

    private final String fileUrl;
    private final String title;

    public KonsoleFilePrinter(@NonNull String fileUrl, @NonNull String title) {
        super();
        this.fileUrl = fileUrl;
        this.title = title;
    }

    /**
     * Cancellation is checked once, before the info is built; the layout counts as changed only
     * when the new print attributes differ from the old ones.
     */
    @Override
    public void onLayout(PrintAttributes oldAttr, PrintAttributes newAttr,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle extras) {
        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // Return print information to print framework
        PrintDocumentInfo info = new PrintDocumentInfo
                .Builder(this.title)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_UNKNOWN)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // Content layout reflow is complete
        callback.onLayoutFinished(info, !newAttr.equals(oldAttr));

    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {


        // Work runs off the calling thread so the network read does not block it; pageRanges are
        // ignored, and success is reported as ALL_PAGES.
        AsyncTask.execute(() -> {
            InputStream input = null;
            OutputStream output = null;
            try {
                input = new URL(this.fileUrl).openStream();
                output = new FileOutputStream(destination.getFileDescriptor());
                byte[] buf = new byte[1024];
                int bytesRead;
                // Copies in 1024-byte chunks until read returns -1 at end of stream or the job is
                // cancelled; cancellation is then checked again to choose which callback fires.
                while ((bytesRead = input.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                    output.write(buf, 0, bytesRead);
                }
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                } else {
                    callback.onWriteFinished(new PageRange[]{ PageRange.ALL_PAGES });
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL or a network error, reports onWriteFailed
                // with the exception message, which may be null.
                callback.onWriteFailed(e.getMessage());
                Log.e(TAG, String.valueOf(e.getMessage()));
            } finally {
                // Both streams are closed however the copy ended, and a close error is only
                // logged.
                try {
                    if (input != null) {
                        input.close();
                    }

                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        });
    }
}
