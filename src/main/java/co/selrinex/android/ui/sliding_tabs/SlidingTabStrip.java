/*
 * A LinearLayout that gives its tab views equal weights and draws a selection bar along its bottom
 * edge. The pager state arrives through onViewPagerPageChanged, and dispatchDraw then interpolates
 * the bar's edges and color between the selected tab and the next one. Colors come from a custom
 * TabColorizer when one is set, and otherwise from a built-in default. setSelectedIndicatorColors
 * and setDividerColors drop the custom colorizer so their colors take effect. Thicknesses are
 * given in dp and converted to pixels with the display density.
 */
package co.selrinex.android.ui.sliding_tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final int defaultBorderColor;
    private final TabColorizerImpl defaultColorizer;
    private final Paint dividerPaint;
    private final float dividerHeight;

    private int selectedPosition = 0;
    private float scrollOffset;

    private SlidingTabLayout.TabColorizer customColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the will-not-draw flag that LinearLayout sets by default.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // Resolves the theme's foreground color, following references, and takes the color value
        // from the data field.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        // An alpha of 0x26 is 38 of 255, about 15 percent opacity, applied over the foreground
        // color's RGB.
        defaultBorderColor = withAlpha(themeForegroundColor,
                (byte) 0x26);

        defaultColorizer = new TabColorizerImpl();
        // The default indicator has a single color, so every tab uses the same one.
        defaultColorizer.setIndicatorColors(new int[]{0xFF33B5E5});
        defaultColorizer.setDividerColors(new int[]{withAlpha(themeForegroundColor,
                (byte) 0x20)});
        defaultColorizer.setBottomBorderColor(0xFFFFFFFF);
        defaultColorizer.setDividerColor(0xFF8F9779);

        // Converts dp to pixels; at density 2.0, 2 dp becomes 4 px.
        bottomBorderThickness = (int) (2 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBorderColor);

        selectedIndicatorThickness = (int) (4 * density);
        selectedIndicatorPaint = new Paint();

        dividerHeight = 0.5f;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        int childCount = getChildCount();
        // For example, adding a third child gives every child a weight of 1/3. Each child's layout
        // params are replaced on every add.
        float weight = 1f / childCount;
        for(int c = 0; c < childCount; c++) {
            // every tab gets an equal share of the strip
            getChildAt(c).setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        }
    }

    void setSelectedIndicatorColors(int... colors) {
        // Dropping the custom colorizer makes dispatchDraw use the default one, which receives the
        // new colors.
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        customColorizer = null;
        defaultColorizer.setDividerColors(colors);
        invalidate();
    }

    /**
     * dispatchDraw uses the offset as the fraction of the way toward the next tab.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so that the bar appears on top of them.
        super.dispatchDraw(canvas);
        final int height = getHeight();
        final int childCount = getChildCount();

        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null
                ? customColorizer
                : defaultColorizer;

        if (childCount > 0) {
            // selectedPosition must index an existing child.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getSpecificColor(selectedPosition);

            // No interpolation happens at zero offset or on the last tab, since the last tab has
            // no next tab.
            if (scrollOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getSpecificColor(selectedPosition + 1);
                if (color != nextColor) {
                    // Weights the next tab's color by the offset, so an offset of 1 gives the next
                    // color entirely.
                    color = blendColors(nextColor, color, scrollOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                // For example, with an offset of 0.25, a current left of 0 and a next left of 200,
                // the bar's left edge becomes 50.
                left = (int) (scrollOffset * nextTitle.getLeft() +
                        (1.0f - scrollOffset) * left);
                right = (int) (scrollOffset * nextTitle.getRight() +
                        (1.0f - scrollOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // The bar spans the interpolated width and covers the bottom
            // selectedIndicatorThickness pixels.
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }
    }

    /**
     * Keeps the color's RGB and replaces its alpha.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Mixes each channel linearly and truncates the result. For example, red channels of 255 and 0
     * at ratio 0.5 give 127. The result is opaque because alpha is dropped.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * The fallback colorizer, which holds plain arrays and values set by the strip's constructor
     * and setters.
     */
    private static class TabColorizerImpl implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;
        private int bottomBorderColor;
        private int dividerColor;

        @Override public final int getSpecificColor(int position) {
            // Cycles through the array; with two colors, position 3 takes index 1.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override public final int getPrimaryColor() {
            return bottomBorderColor;
        }

        @Override public final int getDividerColor() {
            return dividerColor;
        }

        /**
         * Reports the same single divider color that getDividerColor returns.
         */
        @Override public final int getPrimaryColorDark() {
            return dividerColor;
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setBottomBorderColor(int color) {
            bottomBorderColor = color;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }

        void setDividerColor(int colors) {
            dividerColor = colors;
        }
    }
}
