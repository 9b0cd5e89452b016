/*
 * Lists the states a cast player can be in, from UNKNOWN through ERROR.
 */
package de.pelrivo.chromecast.utils;

public enum CastPlayerState {
	UNKNOWN,
	IDLE,
	BUFFERING,
	PLAYING,
	PAUSED,
	STOPPED,
	FINISHED,
	ERROR
}
