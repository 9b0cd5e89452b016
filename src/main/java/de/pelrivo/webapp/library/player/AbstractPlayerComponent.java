/*
 * Declares an empty abstract base type in the player package, with no members.
 */
package de.pelrivo.webapp.library.player;

public abstract class AbstractPlayerComponent {
}
