package de.pelrivo.webapp.library.web.jscalls;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Contains a queue to handle unsent messages for the web view.
 */
public class JSCallsHandler extends Handler {

    @SuppressWarnings("unused")
    private static final String TAG = "JavaScriptDispatcher";

    /**
     * Declared limit; the queue methods below do not enforce it.
     */
    private static final int MAX_QUEUE_SIZE = 10;

    /**
     * Concurrent queue so messages can be queued from other threads while the handler's looper
     * drains it.
     */
    private final Queue<Message> messageQueue = new ConcurrentLinkedQueue<>();

    /**
     * Ctor.
     * @param looper Looper to handle events
     * @param callback the callback
     */
    JSCallsHandler(@NonNull Looper looper, @Nullable Callback callback) {
        super(looper, callback);
    }

    /**
     * Clears the messageQueue.
     */
    void clearQueue() {
        messageQueue.clear();
    }

    /**
     * Dispatches messages in the messageQueue and clears the list.
     */
    void dispatchIfAnyPendingQueueMessages() {
        // Drains in insertion order, so queued JavaScript calls reach the page in the order they
        // were queued.
        while (!messageQueue.isEmpty()) {
            sendMessage(messageQueue.remove());
        }
    }

    void queueMessage(Message message) {
        messageQueue.add(message);
    }
}
