/*
 * Marker interface that holds only a log tag constant.
 */
package de.pelrivo.webapp.library;

public interface DynamicLoader {
    String TAG = "DynamicLoader";

}
