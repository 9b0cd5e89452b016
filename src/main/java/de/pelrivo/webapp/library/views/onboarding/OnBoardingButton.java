/*
 * Describes an onboarding button: where it sits horizontally and vertically, the image or text it
 * shows, and the listener run on click. All four values come through the single constructor,
 * stored as given, and each can be replaced later through its setter, so the object is mutable.
 */
package de.pelrivo.webapp.library.views.onboarding;

import android.view.View;

public class OnBoardingButton {
    /**
     * Fields are package-private, so same-package code can read them without the getters.
     */
    OnBoardingButtonImage buttonImage;
    View.OnClickListener onClickListener;
    OnBoardingHorizontalButtonPosition horizontalPosition;
    OnBoardingVerticalButtonPosition verticalPosition;


    public OnBoardingButton(OnBoardingHorizontalButtonPosition horizontalPosition, OnBoardingVerticalButtonPosition verticalPosition, OnBoardingButtonImage buttonImage, View.OnClickListener onClickListener) {
        this.horizontalPosition = horizontalPosition;
        this.verticalPosition = verticalPosition;
        this.buttonImage = buttonImage;
        this.onClickListener = onClickListener;
    }

    public OnBoardingButtonImage getButtonImage() {
        return buttonImage;
    }

    public OnBoardingHorizontalButtonPosition getHorizontalPosition() {
        return horizontalPosition;
    }

    /**
     * Returns the listener exactly as stored, which is null if null was passed in.
     */
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public OnBoardingVerticalButtonPosition getVerticalPosition() {
        return verticalPosition;
    }

    public void setButtonImage(OnBoardingButtonImage buttonImage) {
        this.buttonImage = buttonImage;
    }

    public void setHorizontalPosition(OnBoardingHorizontalButtonPosition horizontalPosition) {
        this.horizontalPosition = horizontalPosition;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setVerticalPosition(OnBoardingVerticalButtonPosition verticalPosition) {
        this.verticalPosition = verticalPosition;
    }
}
