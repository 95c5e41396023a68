/*
 * Gesture listener for the zoomable image that shows the host's toolbar on a confirmed single tap,
 * then falls back to the default tap handling.
 */
package co.selrinex.android.ui.details;

import android.view.MotionEvent;

import co.selrinex.android.ui.views.zoomable.ZoomableDraweeView;
import co.selrinex.android.ui.views.zoomable.ZoomableGestureListener;

class TapGestureListener extends ZoomableGestureListener {
    final AttachmentImageFragment fragment;

    TapGestureListener(AttachmentImageFragment fragment, ZoomableDraweeView drawee) {
        super(drawee);

        this.fragment = fragment;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // show/hide the toolbar
        if (fragment.listener != null) {
            fragment.listener.setToolbarHidden(false);
        }

        // Returning the superclass result keeps the zoomable view's own tap behaviour.
        return (super.onSingleTapConfirmed(event));
    }
}
