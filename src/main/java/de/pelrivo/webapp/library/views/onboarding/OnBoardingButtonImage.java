/*
 * Holds what an onboarding button displays, chosen by constructor from six sources: a bitmap, a
 * drawable, a resource id, a URI, a plain string or an OnBoardingText. Each constructor fills only
 * its own field, so the others stay null or 0, and consumers pick the source by checking which
 * getter returns a value. Placeholder and error image ids start at 0 and are set afterwards.
 */
package de.pelrivo.webapp.library.views.onboarding;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Nullable;

public class OnBoardingButtonImage {

    private Bitmap imageBitMap;
    private Drawable imageDrawable;
    private int imageResource;
    private Uri imageURL;
    private String text;
    private OnBoardingText onBoardingText;
    private int placeholderImage;
    private int errorImage;

    public OnBoardingButtonImage(Bitmap imageBitMap) {
        this.imageBitMap = imageBitMap;
    }

    public OnBoardingButtonImage(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    /**
     * A resource id of 0 cannot be told apart from the unset default read by getImageResource.
     */
    public OnBoardingButtonImage(int imageResource) {
        this.imageResource = imageResource;
    }

    public OnBoardingButtonImage(Uri imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * The plain-string and OnBoardingText constructors both give text content, kept in separate
     * fields; getText returns null for the latter.
     */
    public OnBoardingButtonImage(String text) {
        this.text = text;
    }
    public OnBoardingButtonImage(OnBoardingText onBoardingText) {
        this.onBoardingText = onBoardingText;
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

    public int getImageResource() {
        return this.imageResource;
    }

    @Nullable
    public Uri getImageURL() {
        return this.imageURL;
    }

    public OnBoardingText getOnBoardingText() {
        return onBoardingText;
    }

    /**
     * @return the placeholderImage
     */
    public int getPlaceholderImage() {
        return placeholderImage;
    }

    @Nullable
    public String getText() {
        return this.text;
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
