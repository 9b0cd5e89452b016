/*
 * Three horizontal slots that OnBoardingButton uses to place a button.
 */
package de.pelrivo.webapp.library.views.onboarding;

public enum OnBoardingHorizontalButtonPosition {
    LEFT, CENTER, RIGHT
}
