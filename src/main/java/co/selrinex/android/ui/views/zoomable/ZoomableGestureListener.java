/*
 * Turns one-finger scrolls into pans of the view it was built with, only while that view is
 * zoomed.
 */
package co.selrinex.android.ui.views.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Pans a zoomed ZoomableDraweeView with one finger. Subclasses add tap handling.
 */
public class ZoomableGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ZoomableDraweeView drawee;

    public ZoomableGestureListener(ZoomableDraweeView drawee) {
        this.drawee = drawee;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (drawee.isZoomed()) {
            // Distances are old minus new position, so negating them moves the image with the
            // finger.
            drawee.pan(-distanceX, -distanceY);
            return true;
        }
        return false;
    }
}
