/*
 * Builds a camera2 MultiResolutionStreamInfo by passing a stream's width, height and physical
 * camera id straight to its constructor.
 */
package app.camera.multires;

import android.hardware.camera2.params.MultiResolutionStreamInfo;

public abstract class MultiResolutionStreamFactory {
  public static MultiResolutionStreamInfo createStreamInfo(int width, int height, String physicalCamId) {
    return new MultiResolutionStreamInfo(width, height, physicalCamId);
  }
}
