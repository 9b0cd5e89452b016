/*
 * Holds the text, size, colour and typeface of one onboarding button; the fields are set once in
 * the constructor and only read back.
 */
package de.pelrivo.webapp.library.views.onboarding;

import android.graphics.Typeface;

/**
 * Styled text that an onboarding button shows instead of an image.
 */
public class OnBoardingText {

    private final String text;
    /**
     * In sp.
     */
    private final float textSize;
    private final int color;
    private final Typeface typeFace;

    /**
     * No argument is checked, so text and typeFace may be null.
     */
    public OnBoardingText(String text, float textSize, int color, Typeface typeFace) {
        this.text = text;
        this.textSize = textSize;
        this.color = color;
        this.typeFace = typeFace;
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getColor() {
        return color;
    }

    public Typeface getTypeFace() {
        return typeFace;
    }
}
