/*
 * Shrinks its text after each layout until it fits the box inside the padding. The largest size is
 * captured from the view's own text size at construction and whenever a size is set, and the
 * smallest comes from setMinTextSize, both in pixels. onLayout measures the text with a
 * StaticLayout at falling sizes and applies the first that fits, or the minimum.
 */
package co.selrinex.android.ui.textviews;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shrinks its text, down to the minimum size, until the text fits its box. The
 * size set with setTextSize is the largest it uses.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private float minTextSize = 0;
    /**
     * Kept in pixels, the unit that getTextSize returns.
     */
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        // Asks for a new layout so the fitting runs again with the new floor.
        this.minTextSize = minTextSize;
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Only a size set through this override raises the ceiling; the fitting step below calls
        // the parent method directly, so a shrunk size never becomes the new maximum.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Nothing is fitted while the inner box has no area or the text is empty.
        if (width <= 0 || height <= 0 || getText().length() == 0)
            return;

        // A copy of the paint is measured, so trial sizes never touch the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            if (layout.getHeight() <= height)
                break;
            // Steps down one pixel at a time and stops at the floor: from 40 with a floor of 12, a
            // text that fits at 36 is tried at 40, 39, 38, 37 and 36.
            size = Math.max(minTextSize, size - 1);
        }
        // The size is applied only when it changed, since setting it asks for another layout,
        // which runs this loop again.
        if (size != getTextSize())
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
