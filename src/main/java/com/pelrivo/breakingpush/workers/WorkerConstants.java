/*
 * Shared Data keys and timing values for the console workers and their scheduling.
 */
package com.pelrivo.breakingpush.workers;

interface WorkerConstants {

    String CONFIGURATION_KEY_APP_SECRET = "as";
    String CONFIGURATION_KEY_DEVICE_KEY = "dk";

    String DATA_KEY_IMAGE_LOAD_STATUS = "image_load_status";

    String DATA_KEY_APP_ID = "app_id";
    String DATA_KEY_NOTIFICATION_ID = "notif_id";
    String DATA_KEY_IMAGE_URL = "image_url";
    String DATA_KEY_REQUEST_PARAM_KEYS = "request_keys";

    String CONSOLE_KEY_PUSH_ID = "pid";
    String CONSOLE_KEY_STATE = "state";

    String IMAGE_LOAD_STATUS_SUCCESS = "Success";
    String IMAGE_LOAD_STATUS_FAILED = "Failed";

    /**
     * The push-state start delay falls between 10 and 289 seconds, retries back off from 600
     * seconds, and attempts after the 12th stop retrying.
     */
    int PUSH_STATE_MAX_DELAY = 290;
    int PUSH_STATE_MIN_DELAY = 10;
    long PUSH_STATE_RETRY_DELAY = 600;
    int PUSH_STATE_MAX_RETRY_COUNT = 12;
}
