/*
 * Checked exception thrown when onApplicationCreate finds missing or invalid manifest
 * configuration.
 */
package com.pelrivo.breakingpush;

public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }
}
