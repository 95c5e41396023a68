/*
 * Holds one touch position: base coordinates as recorded, plus x and y for drawing, which only
 * accept positive values.
 */
package co.selrinex.android.ui.buttons.fab;

/**
 * The singular touch event.
 */
public final class TouchPoint {

    private float x, y;
    private float baseX, baseY;

    TouchPoint(float baseX, float baseY) {
        setBaseX(baseX);
        setBaseY(baseY);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getBaseX() {
        return baseX;
    }

    public float getBaseY() {
        return baseY;
    }

    /**
     * Only the bases drop to 0. x and y keep their last positive values because setX and setY
     * ignore 0.
     */
    void reset() {
        setBaseX(0);
        setBaseY(0);
    }

    final void setX(float x) {
        if(x > 0) this.x = x;
    }

    final void setY(float y) {
        if(y > 0) this.y = y;
    }

    final void setBaseX(float baseX) {
        this.baseX = baseX;
        setX(baseX);
    }

    final void setBaseY(float baseY) {
        this.baseY = baseY;
        setY(baseY);
    }

    /**
     * Compares squared distances from the base point. For example, base (3,4), point (0,0) and
     * radius 5 give 25 <= 25, which is true.
     */
    boolean isWithin(float x, float y, float radius) {
        return (Math.pow(getBaseX() - x, 2) + Math.pow(getBaseY() - y, 2)) <=
                Math.pow(radius, 2);
    }

}
