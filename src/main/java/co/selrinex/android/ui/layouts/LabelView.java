/*
 * A colored chip for one Label. Child 0 shows the label name and child 1 is a remove control, and
 * the layout must keep that order. setLabel sets the text, the background color, a text color that
 * contrasts with it, and stores the label's entry id as the tag. In edit mode the name becomes
 * clickable and the remove control is shown, and a click on either reports the id with a flag
 * saying whether removal was asked for.
 */
package co.selrinex.android.ui.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.selrinex.android.model.Label;
import co.selrinex.android.ui.helpers.UiUtils;

public class LabelView extends LinearLayout implements View.OnClickListener {

    public interface LabelClickListener {
        void onLabelClicked(long labelId, boolean remove);
    }

    /**
     * Starts false, matching the disabled, unclickable name and hidden remove control set up in
     * onFinishInflate.
     */
    private boolean editMode = false;
    private LabelClickListener listener = null;

    @Override
    public void onClick(View v) {
        TextView labelTextView = getLabelTextView();
        if(v == labelTextView) {
            if(listener != null) {
                // The tag is the entry id set by setLabel, so setLabel must run before a click
                // arrives.
                listener.onLabelClicked((Long) labelTextView.getTag(), false);
            }
        } else if((v == getRemoveTextView())) {
            if(listener != null) {
                listener.onLabelClicked((Long) labelTextView.getTag(), true);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int id;
        // View.generateViewId exists from API 17, so older versions use UiUtils.nextId instead.
        if(Build.VERSION.SDK_INT < 17) {
            id = UiUtils.nextId();
        } else {
            id = View.generateViewId();
        }
        TextView labelTextView = getLabelTextView();
        TextView removeTextView = getRemoveTextView();
        labelTextView.setId(id);
        labelTextView.setEnabled(false);
        labelTextView.setClickable(false);
        removeTextView.setVisibility(View.GONE);
        // Enlarges the tap area of the small remove control by 10.
        UiUtils.expandTouchArea(removeTextView, getResources(), 10);
        labelTextView.setOnClickListener(this);
        removeTextView.setOnClickListener(this);
    }

    public void setEditMode(boolean editMode) {
        // A repeat call with the same mode returns early and changes nothing.
        if(editMode == this.editMode) {
            return;
        }
        this.editMode = editMode;
        TextView labelTextView = getLabelTextView();
        labelTextView.setEnabled(editMode);
        labelTextView.setClickable(editMode);
        getRemoveTextView().setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    public void setLabel(Label label) {
        TextView labelTextView = getLabelTextView();
        TextView removeTextView = getRemoveTextView();
        labelTextView.setText(label.getName());
        setBackgroundColor(label.getColor());
        labelTextView.setTag(label.getEntryId());
        // One contrasting color serves both texts, so they stay readable on the label's
        // background.
        int contrastingColor = UiUtils.contrastingColor(label.getColor());
        labelTextView.setTextColor(contrastingColor);
        removeTextView.setTextColor(contrastingColor);
    }

    public void setLabelViewListener(LabelClickListener listener) {
        this.listener = listener;
    }

    public LabelView(Context context) {
        super(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public LabelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private TextView getLabelTextView() {
        return (TextView) getChildAt(0);
    }

    private TextView getRemoveTextView() {
        return (TextView) getChildAt(1);
    }
}
