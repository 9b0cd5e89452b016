/*
 * Offers four static hooks that each take a ReceiveContentListener and ignore it.
 */
package content;

import androidx.compose.foundation.content.ReceiveContentListener;

/**
 * No-op hooks taking a {@link ReceiveContentListener}.
 */
public abstract class ReceiveContentUtil {

    /**
     * Empty body: the listener is neither stored nor called.
     */
    public static void attachListener(ReceiveContentListener listener) {}

    public static void detachListener(ReceiveContentListener listener) {}

    public static void enableListener(ReceiveContentListener listener) {}

    public static void disableListener(ReceiveContentListener listener) {}
}
