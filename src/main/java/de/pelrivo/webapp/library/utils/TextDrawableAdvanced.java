/*
 * Starts with empty text and changes the inherited text and paint in place, each setter calling
 * invalidateSelf so the host redraws.
 */
package de.pelrivo.webapp.library.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

/**
 * A {@link TextDrawable} whose text, size (sp), colour and typeface are set after creation.
 */
public class TextDrawableAdvanced extends TextDrawable {

    public TextDrawableAdvanced(Context context) {
        super(context.getResources(), "");
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        // Bounds are not changed here, so new text is centred in the bounds set before.
        invalidateSelf();
    }

    public void setTextSize(float textSizeSp) {
        // Converted from sp with the current display metrics, as in the constructor.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                resources.getDisplayMetrics()));
        invalidateSelf();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }
}
