package app.camera.quirks;

import androidx.camera.camera2.internal.compat.quirk.CaptureIntentPreviewQuirk;
import androidx.camera.core.impl.Quirks;

// Helpers for CameraX capture-intent-preview workaround quirks.
public abstract class CaptureIntentPreviewWorkarounds {

    // Always returns true for the given quirk.
    public static boolean supportsCaptureIntentPreview(
            CaptureIntentPreviewQuirk quirk) {
        // The quirk argument is never read, so the answer does not depend on it.
        return true;
    }

    // Checks whether any quirk requires capture-intent preview workaround handling.
    public static boolean hasCaptureIntentPreviewWorkaround(
            Quirks quirks) {
        // Returns on the first quirk needing the workaround; an empty quirk list yields false.
        for (CaptureIntentPreviewQuirk quirk
                : quirks.getAll(CaptureIntentPreviewQuirk.class)) {
            if (quirk.workaroundByCaptureIntentPreview()) {
                return true;
            }
        }
        return false;
    }

}
