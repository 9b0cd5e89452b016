/*
 * Reports activity for an app session opened from a push deep link. It sends APP_OPEN at once,
 * then an ACTIVE state every minute carrying a minute count in "v", and APP_CLOSE when the app
 * closes. Every report goes through ConsoleManager.sendPushState, and one Handler drives the
 * timer. getInstance returns a shared instance, but the constructor is public.
 */
package com.pelrivo.breakingpush.console;

import android.os.Handler;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class UserActivityManager {

    private static UserActivityManager instance;
    private Handler sendActiveStatusHandler;
    private String savedPushID;
    private int countSentActive;
    private HashMap<String, String> additionalParameter;
    /**
     * Interval in ms between ACTIVE reports.
     */
    private final int SENT_ACTIVE_STATE_RATE = 60 * 1000;
    /**
     * The check in run allows counts up to this value, so at most 61 reports are sent, with "v"
     * running from 1 to 61.
     */
    private final int MAX_SENT_ACTIVE_COUNT = 60;
    private final static String CONSOLE_KEY_ACTIVE_MINUTES = "v";
    private String pendingDeepLinkPushID;

    public UserActivityManager() {
        // Uses the creating thread's looper, so the first getInstance call must come from a thread
        // with a Looper.
        sendActiveStatusHandler = new Handler();
        savedPushID = "";
        countSentActive = 0;
        additionalParameter = new HashMap<>();
    }

    public static UserActivityManager getInstance() {

        if (instance == null) {

            instance = new UserActivityManager();
        }
        return instance;
    }

    /**
     * APP_CLOSE goes out only if a deep-link push id is pending. The timer and counters are always
     * reset.
     */
    public void onApplicationClose() {
        if (StringUtils.isNotEmpty(pendingDeepLinkPushID)) {
            ConsoleManager.getInstance()
                    .sendPushState(pendingDeepLinkPushID, PushState.APP_CLOSE.name(), null);

            pendingDeepLinkPushID = null;
        }
        savedPushID = "";
        sendActiveStatusHandler.removeCallbacksAndMessages(null);
        countSentActive = 0;
    }


    /**
     * A null or empty id is ignored. Otherwise any running timer restarts from zero, and the first
     * ACTIVE report comes 60 s after opening.
     */
    public void onApplicationOpenedByDeepLink(String pushID) {
        if (StringUtils.isNotEmpty(pushID)) {
            pendingDeepLinkPushID = pushID;
            ConsoleManager.getInstance().sendPushState(pushID, PushState.APP_OPEN.name(), null);
            savedPushID = pushID;
            sendActiveStatusHandler.removeCallbacksAndMessages(null);
            countSentActive = 0;
            sendActiveStatusHandler.postDelayed(activeStatusRunnable, SENT_ACTIVE_STATE_RATE);
        }
    }

    /**
     * Builds a new parameter map each run and reposts itself after each send. Clearing
     * savedPushID, or passing the count limit, stops the chain.
     */
    final Runnable activeStatusRunnable = new Runnable() {
        @Override
        public void run() {
            if (StringUtils.isNotEmpty(savedPushID) && countSentActive <= MAX_SENT_ACTIVE_COUNT) {
                additionalParameter = new HashMap<>();
                countSentActive++;
                additionalParameter.put(CONSOLE_KEY_ACTIVE_MINUTES, String.valueOf(countSentActive));
                ConsoleManager.getInstance().sendPushState(savedPushID, PushState.ACTIVE.name(), additionalParameter);
                sendActiveStatusHandler.postDelayed(this, SENT_ACTIVE_STATE_RATE);
            }
        }
    };
}
