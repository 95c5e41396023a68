/*
 * Draws a rounded vertical color bar near the left edge of a card, painted over the card after its
 * normal drawing. The bar's width and insets are converted from dp in every constructor, and
 * setColor resolves a color resource and requests a redraw.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import co.selrinex.android.ui.helpers.UiUtils;

public class LeftBarCardView extends CardView {
    private int barWidth;
    private int barInsetTop;
    private int barInsetLeft;

    /**
     * A color int of 0 is fully transparent, so no bar shows until setColor is called.
     */
    private int barColor = 0;

    private void loadBarDimensions() {
        barWidth = UiUtils.dpToPixels(getResources(), 3);
        barInsetTop = UiUtils.dpToPixels(getResources(), 4);
        barInsetLeft = UiUtils.dpToPixels(getResources(), 4);
    }

    public LeftBarCardView(Context context) {
        super(context);
        loadBarDimensions();
    }

    public LeftBarCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBarDimensions();
    }

    public LeftBarCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadBarDimensions();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int height = getHeight();
        // The bottom reduces to height - barInsetTop, giving equal top and bottom insets; for a
        // height of 100 px and an inset of 8 px the bar runs from 8 to 92.
        RectF rectF = new RectF(barInsetLeft, barInsetTop, barInsetLeft + barWidth, height - (2 * barInsetTop) + barInsetTop);

        // rx is width / 2 because we want it to be semicircles on each end.
        float rx = barWidth / 2;
        // With a 6 px bar, rx and ry are 3, so each end is a half circle.
        float ry = rx;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(barColor);
        canvas.drawRoundRect(rectF, rx, ry, paint);
    }

    /**
     * The argument is a color resource id, not a color value; it is looked up before storing.
     */
    public void setColor(int color) {
        barColor = getResources().getColor(color);
        invalidate();
    }
}
