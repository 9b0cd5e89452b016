/*
 * Empty abstract class with no members.
 */
package de.pelrivo.webapp.library;

public abstract class PlaceholderSupport {
}
