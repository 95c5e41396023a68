/*
 * A LinearLayout that paints a thin vertical bar with rounded ends near its left edge, on top of
 * its usual content. Every constructor sets the colour to 0, creates the paint and rect, and calls
 * initBar, which converts the bar sizes from dp and turns drawing on. draw sizes the bar from the
 * current height on every frame, and setColor swaps the paint colour and triggers a redraw.
 */
package co.selrinex.android.ui.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import co.selrinex.android.ui.helpers.UiUtils;

public class RoundedBarLayout extends LinearLayout
{
    private Paint paint;
    private int barWidth;
    private int barMargin;
    private int barLeft;
    private int color;
    /**
     * Reused on every draw so that no new rectangle is allocated per frame.
     */
    RectF rect;


    public RoundedBarLayout(Context context)
    {
        super(context);
        this.color = 0;
        this.paint = new Paint();
        this.rect = new RectF();
        this.initBar();
    }

    private void initBar()
    {
        this.barWidth =  UiUtils.dpToPixels(this.getResources(), 3);
        this.barMargin =  UiUtils.dpToPixels(this.getResources(), 4);
        this.barLeft = UiUtils.dpToPixels(this.getResources(), 4);
        // A ViewGroup skips its own drawing by default, and without this the bar would never be
        // painted.
        this.setWillNotDraw(false);
        this.paint.setStyle(Paint.Style.FILL);
        // Colour 0 is fully transparent, so no bar shows until setColor is called.
        this.paint.setColor(this.color);
    }

    @Override
    public void draw(Canvas canvas) {

        // The bar is drawn after super.draw, so it sits above the background and the children.
        super.draw(canvas);

        int height = this.getHeight();
        int margin = this.barMargin;

        // For example, a height of 48 px with a 4 px margin gives a 40 px bar running from y 4 to
        // y 44.
        int barHeight = height - margin * 2;
        // Integer division happens before the cast, so a width of 5 px gives a radius of 2.
        float radius = (float)(this.barWidth / 2);
        this.rect.left = (float)this.barLeft;
        this.rect.top = (float)margin;
        this.rect.right = this.rect.left + this.barWidth;
        this.rect.bottom = this.rect.top + barHeight;
        canvas.drawRoundRect(this.rect, radius, radius, this.paint);
    }

    public void setColor(int color) {
        // Takes a colour resource id, not a colour value, and resolves it through the resources
        // before invalidating.
        this.color = this.getResources().getColor(color);
        this.paint.setColor(this.color);
        this.invalidate();
    }

    public RoundedBarLayout(Context context, AttributeSet set) {
        super(context, set);
        this.color = 0;
        this.paint = new Paint();
        this.rect = new RectF();
        this.initBar();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RoundedBarLayout(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        this.color = 0;
        this.paint = new Paint();
        this.rect = new RectF();
        this.initBar();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedBarLayout(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
        this.color = 0;
        this.paint = new Paint();
        this.rect = new RectF();
        this.initBar();
    }
}
