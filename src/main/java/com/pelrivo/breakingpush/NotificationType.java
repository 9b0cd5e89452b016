package com.pelrivo.breakingpush;

/**
 * The notification types a push selects with its "typ" value (compared by name, ignoring case).
 */
public enum NotificationType {
    /**
     * Push typ values select these constants by name, so renaming a constant changes which pushes
     * select it.
     */
    SYSTEM,
    TEXT,
    ARTICLE,
    IMAGE,
    COLLAGE,
    VIDEO,
    AUDIO,
    SILENT,
    CUSTOM1
}
