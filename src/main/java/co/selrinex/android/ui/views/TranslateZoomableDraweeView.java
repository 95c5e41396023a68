/*
 * Extends ZoomableDraweeView without adding behavior: each constructor passes its arguments
 * unchanged to the matching ZoomableDraweeView constructor, so the view acts like its parent,
 * including zoom handling, under its own class name.
 */
package co.selrinex.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

import co.selrinex.android.ui.views.zoomable.ZoomableDraweeView;

public class TranslateZoomableDraweeView extends ZoomableDraweeView {

    public TranslateZoomableDraweeView(Context context) {
        super(context);
    }

    public TranslateZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslateZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TranslateZoomableDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }
}
