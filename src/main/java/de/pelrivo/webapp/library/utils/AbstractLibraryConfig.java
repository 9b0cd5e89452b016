/*
 * Empty abstract base type whose subclasses supply everything, since it declares no members.
 */
package de.pelrivo.webapp.library.utils;

public abstract class AbstractLibraryConfig {
}
