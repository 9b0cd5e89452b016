package de.pelrivo.webapp.library.interfaces.keyboard;

/**
 * Keyboard related interface
 */
public interface KeyBoardInterface {

    /**
     * Invoked when the Enter key is pressed, with no arguments passed.
     */
    void onEnterPress();
}
