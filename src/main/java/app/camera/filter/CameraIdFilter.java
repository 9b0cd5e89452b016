package app.camera.filter;

import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.CameraFilter;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.Identifier;

import java.util.Collections;
import java.util.List;

// Filters CameraX inputs by the configured Android camera ID.
public final class CameraIdFilter implements CameraFilter {
    /**
     * Public and final, so the ID cannot change after construction; null is not rejected.
     */
    public final String cameraId;
    public CameraIdFilter(String cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * The default identifier of a camera filter.
     */
    @Override
    public Identifier getIdentifier() {
        return CameraFilter.DEFAULT_ID;
    }

    /**
     * Keeps the camera with this ID; the given list is not changed.
     */
    @Override
    public List filter(List cameraList) {
        for (Object info : cameraList) {
            if (cameraId.equals(Camera2CameraInfo.from((CameraInfo) info).getCameraId())) {
                return Collections.singletonList(info);
            }
        }
        throw new IllegalArgumentException("No camera can be find for id: " + cameraId);
    }
}
