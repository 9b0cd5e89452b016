/*
 * Stand-in for net.gotev:uploadservice 4.x (the registry serves only 3.3, whose API differs):
 * the state of one upload as its observer sees it.
 */
package net.gotev.uploadservice.data;

public class UploadInfo {

    private final String uploadId;
    private final long uploadedBytes;
    private final long totalBytes;

    public UploadInfo(String uploadId, long uploadedBytes, long totalBytes) {
        this.uploadId = uploadId;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
    }

    public int getProgressPercent() {
        return totalBytes > 0 ? (int) (uploadedBytes * 100 / totalBytes) : 0;
    }
}
