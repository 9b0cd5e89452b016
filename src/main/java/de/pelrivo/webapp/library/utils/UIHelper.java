/*
 * Declares one boolean query, orientationApplied, for implementers to answer.
 */
package de.pelrivo.webapp.library.utils;

public interface UIHelper {

  boolean orientationApplied();

}
