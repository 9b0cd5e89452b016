/*
 * Stand-in for net.gotev:uploadservice 4.x (the registry serves only 3.3, whose API differs):
 * the upload was stopped (UploadService.stopUpload).
 */
package net.gotev.uploadservice.exceptions;

public class UserCancelledUploadException extends Throwable {

    public UserCancelledUploadException() {
        super("User cancelled upload");
    }
}
