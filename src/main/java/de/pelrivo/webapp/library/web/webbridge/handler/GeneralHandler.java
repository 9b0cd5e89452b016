/*
 * A Handler bound to the given Looper and optional callback that keeps its Context in a public
 * field, so message-handling code can reach it.
 */
package de.pelrivo.webapp.library.web.webbridge.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GeneralHandler extends Handler {
    public final Context mContext;

    public GeneralHandler(Context context, @NonNull Looper looper, @Nullable Callback callback) {
        super(looper, callback);
        mContext = context;
    }
}
