package com.pelrivo.breakingpush.smartnotification.utils;

/**
 * This enum defines the possible gravity options for the images in a collage.
 */
public enum CollageGravity {
    /**
     * Position the images at the bottom of the collage
     */
    BOTTOM,
    /**
     * Position the images at the top of the collage
     */
    TOP,
    /**
     * Position the images at the right of the collage
     */
    RIGHT,
    /**
     * Position the images at the left of the collage
     */
    LEFT
}
