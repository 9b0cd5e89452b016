package de.pelrivo.webapp.library.workers;

public interface WorkerConstants {
    /**
     * In seconds, because it is used with TimeUnit.SECONDS. This gives a linear backoff of 300 s,
     * 600 s, and so on.
     */
    long PUSH_STATE_RETRY_DELAY = 300L;
    /**
     * The workers retry while getRunAttemptCount() is at most this value, which allows 11 retries
     * after the first run.
     */
    int PUSH_STATE_MAX_RETRY_COUNT = 10;

    /**
     * Default synchronization interval of 3 hours
     */
    long DEFAULT_SYNC_INTERVAL = 3 * 3600000;

    /**
     * Synchronization interval of 9 hours
     */
    long DB_SYNC_INTERVAL_NINE_HOURS = 9 * 3600000;

    /**
     * Synchronization interval of 12 hours
     */
    long DB_SYNC_INTERVAL_TWELVE_HOURS = 12 * 3600000;

    /**
     * Synchronization interval of 3 hours
     */
    long DB_SYNC_INTERVAL_THREE_HOURS = 3 * 3600000;

    /**
     * Synchronization interval of 6 hours
     */
    long DB_SYNC_INTERVAL_SIX_HOURS = 6 * 3600000;

    /**
     * Flex time of 15 minutes
     */
    long DB_SYNC_FLEX_TIME = 15 * 60000;

    /**
     * Initial delay of 1 hour
     */
    long DB_SYNC_INITIAL_DELAY = 60 * 60000;

    /**
     * Key under which the list of parameter keys is stored, so that workers can rebuild the
     * parameter map.
     */
    String DATA_KEY_REQUEST_PARAM_KEYS = "request_keys";

    String DATA_KEY_PODCAST_ID = "podcast-id";
    String DATA_KEY_APP_ID = "app_id";
}
