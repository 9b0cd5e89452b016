/*
 * Keeps one application-wide sensor listener that maps raw device angles to portrait or landscape
 * and calls the single registered listener only when that class changes. The first reading always
 * fires, because the stored orientation starts undefined. As with any OrientationEventListener,
 * readings arrive only while it is enabled.
 */
package de.pelrivo.webapp.library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Follows the device sensor and reports each change between portrait and landscape as
 * Configuration.ORIENTATION_PORTRAIT or Configuration.ORIENTATION_LANDSCAPE.
 */
public class OrientationManager extends OrientationEventListener {

    private static OrientationManager instance;

    private OrientationChangeListener listener;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    private OrientationManager(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public static synchronized OrientationManager getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from retaining an activity;
            // later calls ignore the context they pass.
            instance = new OrientationManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setOrientationChangedListener(OrientationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }

        // portrait within 45 degrees of upright or upside down, landscape otherwise
        boolean portrait = degrees >= 315 || degrees < 45 || (degrees >= 135 && degrees < 225);
        // For example, 100 degrees is landscape, 200 is portrait (upside down), and exactly 45
        // already counts as landscape.
        int newOrientation = portrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;

        if (newOrientation != orientation) {
            orientation = newOrientation;
            if (listener != null) {
                listener.onOrientationChanged(newOrientation);
            }
        }
    }

    public interface OrientationChangeListener {
        void onOrientationChanged(int orientation);
    }
}
