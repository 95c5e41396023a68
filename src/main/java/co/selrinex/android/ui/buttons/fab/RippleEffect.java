/*
 * Draws a press ripple as a filled circle centred on the touch point and clipped to the button's
 * circle. Each draw updates the radius, paints it, then marks the button's Invalidator so the next
 * frame gets scheduled.
 */
package co.selrinex.android.ui.buttons.fab;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

/**
 * Emits a click ripple.
 */
class RippleEffect extends ButtonEffect {

    private int radius;

    RippleEffect(ActionButton button) {
        super(button);
    }

    private void drawRipple(Canvas canvas) {
        canvas.save();
        canvas.clipPath(createClipPath(), Region.Op.INTERSECT);
        TouchPoint t = getButton().getTouchPoint();
        canvas.drawCircle(t.getX(), t.getY(), radius, ripplePaint());
        canvas.restore();
    }

    private Path createClipPath() {
        Path clipPath = new Path();
        clipPath.addCircle(getButton().calculateCenterX(),
                getButton().calculateCenterY(), getButton().calculateCircleRadius(), Path.Direction.CW);
        return clipPath;
    }

    /**
     * This is twice the circle radius, so a ripple from any point inside the disc covers the whole
     * disc.
     */
    private int maxRadius() {
        return (int)(2 * getButton().calculateCircleRadius());
    }

    private Paint ripplePaint() {
        getButton().resetPaint();
        Paint paint = getButton().getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getButton().getButtonColorRipple());
        return paint;
    }

    /**
     * With circle radius 28 (max 56), a press runs the radius 0, 5, …, 55, 60 and then stops. A
     * release during growth jumps to 56, and the next unpressed draw at full size drops it to 0.
     */
    private void updateRadius() {
        if(isPressed()) {
            if(radius <= maxRadius()) { radius += 5; }
        } else if(isExpanding()) {
            radius = maxRadius();
        } else if(isFull()) {
            radius = 0;
        }
    }

    @Override
    void draw(Canvas canvas) {
        updateRadius();
        drawRipple(canvas);

        // After release, a full ripple stays for 100 ms until the delayed redraw clears it. While
        // the button is pressed and the ripple is full, nothing is scheduled.
        Invalidator invalidator = getButton().getInvalidator();
        if(isExpanding()) {
            invalidator.markInvalidateNow();
        } else if(isFull() && !isPressed()) {
            invalidator.markInvalidateDelayed();
            invalidator.setDelay(100);
        }
    }

    boolean isFull() {
        return radius >= maxRadius();
    }

    boolean isExpanding() {
        return radius > 0 && !isFull();
    }

}
