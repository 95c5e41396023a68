/*
 * Shows one LabelView per label in a horizontal row and forwards taps on those views to a single
 * listener. setLabels hands the list to ItemListLayout, which builds rows through createItemView
 * and fills them through bindItem. Each new view is wired back to this layout as its LabelView
 * listener, so onLabelClicked is the one path by which taps reach the outside. The editMode flag
 * is pushed to existing children at once and applied again to every view as it is bound.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import co.selrinex.android.R;
import co.selrinex.android.model.Label;

import java.util.List;

/**
 * Row of label views. In edit mode a tap on a label or on its remove control is reported to the
 * listener: checked is true for the remove control.
 */
public class EditableLabelsRowLayout extends ItemListLayout<Label> implements LabelView.LabelClickListener {

    public interface EditableLabelsRowLayoutListener {
        void onLabelToggled(long labelId, boolean checked);
    }

    /**
     * Kept here as well as on the children so that views bound later, in bindItem, take the
     * current mode.
     */
    private boolean editMode = false;
    private EditableLabelsRowLayoutListener listener = null;

    public EditableLabelsRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Every child is cast to LabelView, so this layout must hold only views made by
        // createItemView.
        for (int i = 0; i < getChildCount(); i++) {
            ((LabelView) getChildAt(i)).setEditMode(editMode);
        }
    }

    public void setEditableLabelsRowLayoutListener(EditableLabelsRowLayoutListener listener) {
        this.listener = listener;
    }

    public void setLabels(List<Label> labels) {
        setItems(labels);
    }

    @Override
    protected View createItemView(LayoutInflater inflater) {
        // The view is inflated without being attached (false); the caller adds it to the row.
        LabelView labelView = (LabelView) inflater.inflate(R.layout.editable_label_view, this, false);
        labelView.setLabelViewListener(this);
        return labelView;
    }

    @Override
    protected void bindItem(Label item, View itemView) {
        LabelView labelView = (LabelView) itemView;
        labelView.setLabel(item);
        labelView.setEditMode(editMode);
    }

    @Override
    public void onLabelClicked(long labelId, boolean remove) {
        if (listener != null) {
            listener.onLabelToggled(labelId, remove);
        }
    }
}
