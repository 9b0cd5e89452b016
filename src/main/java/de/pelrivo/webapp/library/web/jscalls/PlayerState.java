/*
 * Lists player states; PlayerJSCalls sends their names to the web content as state and oldstate.
 */
package de.pelrivo.webapp.library.web.jscalls;

public enum PlayerState {
    UNKNOWN,
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    STOPPED,
    FINISHED,
    ERROR
}
