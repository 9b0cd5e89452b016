package de.pelrivo.webapp.library.interfaces.tracking;

/**
 * Below enum is defined to pass relevant data to respective analytics player.
 */
public enum QuantumCastStreamEvent {
    /**
     * Quantum cast stream start event.
     */
    STREAM_START,
    /**
     * Stream stop event.
     */
    STREAM_STOPPED,
    /**
     * Stream player seek forward.
     */
    SEEK_FWD,
    /**
     * Stream player seek backward.
     */
    SEEK_BWD,
    /**
     * Stream player skip forward.
     */
    SKIP_FWD,
    /**
     * Stream player skip backward.
     */
    SKIP_BWD,
}
