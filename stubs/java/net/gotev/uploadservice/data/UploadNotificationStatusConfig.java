/*
 * Stand-in for net.gotev:uploadservice 4.x (the registry serves only 3.3, whose API differs):
 * the title and message of the upload's notification in one state.
 */
package net.gotev.uploadservice.data;

public class UploadNotificationStatusConfig {

    public final String title;
    public final String message;

    public UploadNotificationStatusConfig(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
