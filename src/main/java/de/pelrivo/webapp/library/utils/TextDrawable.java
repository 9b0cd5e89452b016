/*
 * Draws one line of text with a single anti-aliased paint, black at 16 sp by default, centred both
 * ways in its bounds. The intrinsic width is the measured advance and the height the font line
 * spacing, each rounded up. Alpha and colour filter go to the paint and trigger a redraw.
 */
package de.pelrivo.webapp.library.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A drawable that draws one line of text, centred in its bounds; its intrinsic size is the text's.
 */
public class TextDrawable extends Drawable {

    private static final float DEFAULT_TEXT_SIZE_SP = 16f;

    protected final Resources resources;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String text;

    public TextDrawable(Resources resources, String text) {
        this.resources = resources;
        // Null becomes empty, so measuring and drawing always have a string.
        this.text = text != null ? text : "";
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                resources.getDisplayMetrics()));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // drawText takes a baseline and ascent is negative, so with ascent -15, descent 5 and
        // bounds 0 to 40 the baseline is 20 - (-10)/2 = 25, which centres the glyphs vertically.
        float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(paint.getFontSpacing());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
