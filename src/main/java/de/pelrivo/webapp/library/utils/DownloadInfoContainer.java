/*
 * Pairs a Bundle describing a download with a map of extra arguments so both travel as one object;
 * both fields are stored as given and can be replaced through setters, with no null checks.
 */
package de.pelrivo.webapp.library.utils;

import android.os.Bundle;

import java.util.Map;

public class DownloadInfoContainer {

    private Bundle downloadBundle;
    private Map<String, Object> args;

    public DownloadInfoContainer(Bundle downloadBundle, Map<String, Object> args) {
        this.downloadBundle = downloadBundle;
        this.args = args;
    }

    public Map<String, Object> getArgs() {
        return args;
    }

    public Bundle getDownloadBundle() {
        return downloadBundle;
    }

    public void setArgs(Map<String, Object> args) {
        this.args = args;
    }

    public void setDownloadBundle(Bundle downloadBundle) {
        this.downloadBundle = downloadBundle;
    }
}
