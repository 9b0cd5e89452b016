/*
 * Empty abstract base type with no members or behavior of its own.
 */
package de.pelrivo.webapp.library.views.onboarding;

public abstract class OnBoardingBase {
}
