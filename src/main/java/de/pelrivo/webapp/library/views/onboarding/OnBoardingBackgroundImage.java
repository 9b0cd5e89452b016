/*
 * Value holder for an onboarding page background, built from one source: a color, a resource id, a
 * URI, a drawable or a bitmap. Each constructor sets only its own field and leaves the rest null
 * or 0, so readers test each getter to find the source. Placeholder and error image ids start at 0
 * and are set separately through setters.
 */
package de.pelrivo.webapp.library.views.onboarding;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Nullable;

public class OnBoardingBackgroundImage {
    /**
     * Package-private, so classes in this package can read these source fields directly without
     * the getters.
     */
    Color backgroundColor;
    Bitmap imageBitMap;
    Drawable imageDrawable;
    int imageResource;
    Uri imageURL;
    private int errorImage;
    private int placeholderImage;

    public OnBoardingBackgroundImage(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public OnBoardingBackgroundImage(int imageResource) {
        this.imageResource = imageResource;
    }

    public OnBoardingBackgroundImage(Uri imageURL) {
        this.imageURL = imageURL;
    }

    public OnBoardingBackgroundImage(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public OnBoardingBackgroundImage(Bitmap imageBitMap) {
        this.imageBitMap = imageBitMap;
    }

    @Nullable
    public Color getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getErrorImage() {
        return this.errorImage;
    }

    @Nullable
    public Bitmap getImageBitMap() {
        return this.imageBitMap;
    }

    @Nullable
    public Drawable getImageDrawable() {
        return this.imageDrawable;
    }

    /**
     * Returns 0 when the image was built from another source.
     */
    public int getImageResource() {
        return this.imageResource;
    }

    @Nullable
    public Uri getImageURL() {
        return this.imageURL;
    }
    /**
     * @return the placeholderImage
     */
    public int getPlaceholderImage() {
        return placeholderImage;
    }

    public void setErrorImage(int errorImage) {
        this.errorImage = errorImage;
    }
    /**
     * @param placeholderImage the placeholderImage to set
     */
    public void setPlaceholderImage(int placeholderImage) {
        this.placeholderImage = placeholderImage;
    }
}
