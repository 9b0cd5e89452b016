package app.camera.filter;

import androidx.camera.camera2.internal.concurrent.Camera2CameraCoordinator;
import androidx.camera.core.CameraFilter;
import androidx.camera.core.impl.Identifier;
import androidx.camera.core.o_2;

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
     * The identifier is derived by o_2.a from this filter.
     */
    @Override
    public Identifier getIdentifier() {
        return o_2.a(this);
    }

    /**
     * Selection by ID is done in Camera2CameraCoordinator.a; the list is not touched here.
     */
    @Override
    public List filter(List cameraList) {
        return Camera2CameraCoordinator.a(cameraId,
                cameraList);
    }
}
