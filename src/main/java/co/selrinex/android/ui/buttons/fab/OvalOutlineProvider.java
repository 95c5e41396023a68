/*
 * Gives the platform a fixed oval outline, built from the bounds passed at construction, to shape
 * the view's elevation shadow.
 */
package co.selrinex.android.ui.buttons.fab;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Provides the outline for elevation to use.
 */
class OvalOutlineProvider extends ViewOutlineProvider {

    final ActionButton button;
    final int left, top, right, bottom;

    OvalOutlineProvider(ActionButton button, int left, int top, int right, int bottom) {
        this.button = button;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The bounds are fixed at construction and the view's current size is not read, so a
        // resized button needs a new provider.
        outline.setOval(left, top, right, bottom);
    }

}
