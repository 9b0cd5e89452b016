/*
 * Empty abstract base class with no fields, constructors or methods of its own.
 */
package de.pelrivo.webapp.library.activity;

public abstract class ActivityHolderBase {}
