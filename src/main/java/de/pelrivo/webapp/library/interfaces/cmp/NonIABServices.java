package de.pelrivo.webapp.library.interfaces.cmp;

/**
 * The NON-IAB Services mentioned inside the usercentrics dashboard of the project.
 */
public interface NonIABServices {

    /**
     * Non-IAB services are matched by this key string, not by a numeric vendor ID, so the spelling
     * must match the dashboard exactly.
     */
    String MATOMO_SERVICE_KEY = "matomo";
}
