package androidx.media;

/**
 * The answer slot a car host hands to MediaBrowserServiceCompat.onLoadChildren (Result's constructor
 * and its onResultSent are package-private, hence this package).
 */
public class CarHostResult<T> extends MediaBrowserServiceCompat.Result<T> {

    /**
     * Volatile, so a test thread sees what the thread that sends the result wrote.
     */
    public volatile T value;
    public volatile boolean sent;

    public CarHostResult() {
        super("car host");
    }

    @Override
    void onResultSent(T result) {
        // The value is written before sent, so a reader that sees sent as true also sees the
        // value.
        value = result;
        sent = true;
    }
}
