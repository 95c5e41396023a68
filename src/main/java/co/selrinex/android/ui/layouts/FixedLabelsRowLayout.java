/*
 * Shows a row of labels through ItemListLayout. Each item is a plain TextView built in code, sized
 * at 10sp, single-line and ellipsized at the end, then filled in by UiUtils.bindLabel. The
 * inflater passed to createItemView is not used.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.selrinex.android.model.Label;
import co.selrinex.android.ui.helpers.UiUtils;

public class FixedLabelsRowLayout extends ItemListLayout<Label> {

    public FixedLabelsRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createItemView(LayoutInflater inflater) {
        TextView nextTextView = new TextView(getContext());
        // 3 dp converted to pixels for the current screen, used as left and right padding only.
        int padding = UiUtils.dpToPixels(getResources(), 3);
        nextTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        nextTextView.setPadding(padding, 0, padding, 0);
        nextTextView.setSingleLine();
        nextTextView.setEllipsize(TextUtils.TruncateAt.END);
        return nextTextView;
    }

    @Override
    protected void bindItem(Label item, View itemView) {
        TextView textView = (TextView)itemView;
        UiUtils.bindLabel(item, textView);
    }
}
