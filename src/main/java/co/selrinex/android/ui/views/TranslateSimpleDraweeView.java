/*
 * Extends SimpleDraweeView without adding behavior: each constructor passes its arguments
 * unchanged to the matching SimpleDraweeView constructor, so the view acts exactly like its parent
 * under its own class name.
 */
package co.selrinex.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class TranslateSimpleDraweeView extends SimpleDraweeView {

    public TranslateSimpleDraweeView(Context context) {
        super(context);
    }

    public TranslateSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslateSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TranslateSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }
}
