package com.pelrivo.breakingpush.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Does its own end-of-text truncation on draw, because the built-in ellipsize is turned off in
 * setEllipsize.
 */
public class EllipsizingTextView extends TextView {
    private static final String ELLIPSIS = "...";

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
    private boolean isEllipsized;
    /**
     * Set when the text, max lines or line spacing change, and cleared once resetText has run on
     * the next draw.
     */
    private boolean isStale;
    /**
     * True while resetText sets the shortened text, so onTextChanged does not overwrite fullText
     * with it.
     */
    private boolean programmaticChange;
    /**
     * The untruncated text as the caller last set it. Truncation always starts from this, never
     * from the text on screen.
     */
    private String fullText;
    private int maxLines = -1;
    private float lineSpacingMultiplier = 1.0f;
    private float lineAdditionalVerticalPadding = 0.0f;

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        ellipsizeListeners.add(listener);
    }

    /**
     * Sets the max line count and marks the text for a new truncation on the next draw.
     * {@inheritDoc}
     *
     * @param maxLines the max line count
     */
    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        isStale = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            super.setEllipsize(null);
            resetText();
        }
        super.onDraw(canvas);
    }

    /**
     * 1. Measure and detect ellipsize by the rules.
     * 2. If ellipsize state is different from the previous one, notify the listeners.
     */
    private void resetText() {
        boolean ellipsized;

        String workingText;
        /// Get the index of the last line that shows in the visible height of this view.
        int maxLinesEllipseIndex = getLayout().getLineForVertical(getHeight() - getPaddingTop() - getPaddingBottom() + getScrollY() - 1);

        /// Text that spans more than three lines is cut at the end of the third line.
        if (getLineCount() > 3) {
            // This is the end offset of the third line. The cut keeps room for the three ellipsis
            // characters before it.
            int ellipsizePosition = getLayout().getLineEnd(3 - 1);
            programmaticChange = true;
            try {
                setText(getText().subSequence(0, ellipsizePosition - ELLIPSIS.length()) + ELLIPSIS);
            } finally {
                programmaticChange = false;
            }
        }

        ellipsized = false;
        workingText = fullText;

        /// Check if the ellipsize exceeds the maximum allowed line
        if (maxLinesEllipseIndex != -1) {

            /// There is less space for producing text, than the maxLine index set.
            /// This means that there will be ellipses! So we have to shorten the current
            /// working text.
            Layout workingLayout = createWorkingLayout(workingText);
            // getLineForVertical gives a line index, so a working layout with more lines than that
            // index plus one overflows the visible area.
            if (workingLayout.getLineCount() > maxLinesEllipseIndex + 1) {

                // keep the text up to the end of the last visible line
                String trimmedText = fullText.substring(0, workingLayout.getLineEnd(maxLinesEllipseIndex)).trim();

                // Drop trailing words until the text with the ellipsis fits
                while (createWorkingLayout(trimmedText + ELLIPSIS).getLineCount() > maxLinesEllipseIndex + 1) {
                    int lastSpace = trimmedText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        // A single word with no spaces is kept whole even if it still overflows.
                        break;
                    }
                    trimmedText = trimmedText.substring(0, lastSpace);
                }

                // Add the ellipsis to the final working text
                workingText = trimmedText + ELLIPSIS;

                // We now have the final working text.
                ellipsized = true;
            }
        }

        // Setting identical text would only fire onTextChanged again, so the text is set only when
        // it differs.
        if (!StringUtils.equalsIgnoreCase(workingText, String.valueOf(getText()))) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        isStale = false;

        /// Notify interested listeners about the ellipses state change.
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }


    }

    /**
     * Creates a new {@link Layout} with the current properties of the view, and the specified
     * input String.
     *
     * @return [Layout] A new {@link Layout} instance with the current properties of the view,
     * and the specified input String.
     */
    private Layout createWorkingLayout(String workingText) {
        // Laid out with the view's current paint, inner width and spacing, so its line count
        // matches what will be drawn.
        return new StaticLayout(workingText,
                this.getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineAdditionalVerticalPadding,
                false /* includepad */);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if (!programmaticChange) {
            fullText = text.toString();
            isStale = true;
        }
    }

    /**
     * Left empty so the framework's ellipsizing cannot clash with the truncation done in
     * resetText.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsizing is always handled by this view itself.
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Kept here because StaticLayout in createWorkingLayout needs the same values as the real
        // layout.
        this.lineAdditionalVerticalPadding = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    public boolean isEllipsized() {
        return isEllipsized;
    }

    public void removeEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.remove(listener);
    }
}
