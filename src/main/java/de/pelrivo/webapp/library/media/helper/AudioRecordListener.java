/*
 * Callbacks AudioRecordHelper sends when playback or recording starts and stops, with duration in
 * milliseconds.
 */
package de.pelrivo.webapp.library.media.helper;

public interface AudioRecordListener {

    void onPlayerStarted();

    void onPlayerStopped();

    void onRecorderStarted();

    void onRecorderStopped(long duration);

}
