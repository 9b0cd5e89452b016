/*
 * Holds the values of one received notification: id, title, short message, long text, timestamp,
 * image reference, content id and payload. All eight are set once in the constructor and
 * afterwards only read through getters, since the class has no setters.
 */
package com.pelrivo.breakingpush.utils;

public class NotificationData {

    private String notificationId;
    private String title;
    private String message;
    private String txt_long;
    /**
     * The timestamp is stored exactly as passed in; no unit or time zone is applied here.
     */
    private long timestamp;
    private String img;
    private String contentId;
    private String payload;

    public NotificationData(String notificationId, String title, String message, String txt_long, long timestamp, String img, String contentId, String payload) {
        this.notificationId = notificationId;
        this.title = title;
        this.message = message;
        this.txt_long = txt_long;
        this.timestamp = timestamp;
        this.img = img;
        this.contentId = contentId;
        this.payload = payload;
    }

    public String getContentId() {
        return contentId;
    }

    public String getImg() {
        return img;
    }

    public String getMessage() {
        return message;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getPayload() {
        return payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getTxt_long() {
        return txt_long;
    }
}
