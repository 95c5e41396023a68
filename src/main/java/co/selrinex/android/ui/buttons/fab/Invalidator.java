/*
 * Collects redraw requests for one view while effects draw, then posts them together. Effects call
 * markInvalidateNow, or markInvalidateDelayed with setDelay, and invalidate() posts whichever
 * requests were marked, then clears all flags and the delay.
 */
package co.selrinex.android.ui.buttons.fab;

import android.view.View;

/**
 * Dedicated view invalidator to simplify animation.
 */
class Invalidator {

    private final View view;
    private long delay;
    private boolean invalidateNow, invalidateDelayed;

    Invalidator(View view) {
        this.view = view;
    }

    private void reset() {
        invalidateNow = false;
        invalidateDelayed = false;
        setDelay(0);
    }

    long getDelay() {
        return delay;
    }

    /**
     * If both flags are set, both requests are posted. The reset means a later call with nothing
     * marked posts nothing.
     */
    void invalidate() {
        if(isInvalidateNow()) {
            view.postInvalidate();
        }

        if(isInvalidateDelayed()) {
            view.postInvalidateDelayed(getDelay());
        }
        reset();
    }

    boolean isInvalidateDelayed() {
        return invalidateDelayed;
    }

    boolean isInvalidateNow() {
        return invalidateNow;
    }

    void markInvalidateDelayed() {
        invalidateDelayed = true;
    }

    void markInvalidateNow() {
        invalidateNow = true;
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

}
