/*
 * A card that lists labels under a caption, or shows an add-or-select button when the list is
 * empty, with an optional any/all radio group for matching labels. Child views are looked up in
 * onFinishInflate, so setLabels, setEnableAnyAllRadios and setFilterLabelsAny need inflation to
 * have finished. setLabels and setInEditMode both rerun updateLabelsVisibility and then
 * updateClickListener, so child visibility and card clickability follow the current labels and
 * edit mode. Card and button clicks in edit mode, and label toggles coming up from the row layout,
 * are passed on to the LabelsCardListener.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import co.selrinex.android.R;
import co.selrinex.android.model.Label;
import co.selrinex.android.ui.recyclerview.ViewStateListener;

import java.util.List;

public class LabelsCardView extends CardView implements View.OnClickListener, EditableLabelsRowLayout.EditableLabelsRowLayoutListener {
    private Button addLabelsButton = null;
    private EditableLabelsRowLayout labelsRowLayout = null;
    private RadioGroup anyAllRadioGroup = null;
    private TextView labelsCaption = null;
    /**
     * Null until setLabels runs; every check here treats null and an empty list alike.
     */
    private List<Label> labels = null;

    /**
     * Package-private; while null, clicks and label toggles are dropped.
     */
    LabelsCardListener listener = null;

    private boolean editMode = false;
    private boolean anyAllEnabled = false;
    /**
     * -1 means no custom text; a value set before inflation is applied in onFinishInflate.
     */
    private int buttonTextResId = -1;

    private RadioButton anyRadioButton = null;
    private RadioButton allRadioButton = null;

    public interface LabelsCardListener {
        void onAddOrSelectClicked();
        void onLabelsClicked();
        void onLabelToggled(long labelId, boolean active);
        void onAnyAllChanged(boolean isAny);
    }

    /**
     * Built lazily on the first enable and reused afterwards.
     */
    private RadioGroup.OnCheckedChangeListener anyAllListener = null;

    private ViewStateListener detailsViewTunnel = null;

    public LabelsCardView(Context context) {
        super(context);
    }

    public void setDetailsViewTunnel(ViewStateListener detailsViewTunnel) {
        this.detailsViewTunnel = detailsViewTunnel;
    }

    /**
     * Returns true in edit mode or when labels is non-empty. In that case the radio group is
     * refreshed and the button is shown only for an empty list; for example, edit mode with no
     * labels gives true, button visible, row and caption gone. When false, the children keep
     * whatever visibility they had.
     */
    private boolean updateLabelsVisibility() {
        boolean hasLabels = editMode || (labels != null && labels.size() > 0);

        if(hasLabels) {
            updateAnyAllVisibility();
            if(labels == null || labels.size() == 0) {
                addLabelsButton.setVisibility(VISIBLE);
                labelsRowLayout.setVisibility(GONE);
                labelsCaption.setVisibility(GONE);
            } else {
                addLabelsButton.setVisibility(GONE);
                labelsRowLayout.setVisibility(VISIBLE);
                labelsCaption.setVisibility(VISIBLE);
            }
        }

        if(detailsViewTunnel != null) {
            if(hasLabels) {
                detailsViewTunnel.onViewHidden(this);
            }
            else {
                detailsViewTunnel.onViewShown(this);
            }
        }

        return hasLabels;
    }

    private void updateClickListener() {
        // the card is clickable only in edit mode and when labels exist.
        setOnClickListener(!editMode || labels == null || labels.size() <= 0 ? null : this);
    }

    /**
     * Applied at once if the button exists, otherwise kept for onFinishInflate.
     */
    public void setButtonTextResId(int buttonTextResId) {
        this.buttonTextResId = buttonTextResId;
        if(addLabelsButton != null) {
            addLabelsButton.setText(buttonTextResId);
        }
    }

    /**
     * Dereferences anyAllRadioGroup, so the view must be inflated; the group carries no
     * checked-change listener while disabled.
     */
    public void setEnableAnyAllRadios(boolean enabled) {
        anyAllEnabled = enabled;
        updateAnyAllVisibility();
        if(anyAllEnabled) {
            if(anyAllListener == null) {
                anyAllListener = new LabelsRadioListener(this);
            }
            anyAllRadioGroup.setOnCheckedChangeListener(anyAllListener);
        }
        else {
            anyAllRadioGroup.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Checking one button in a RadioGroup unchecks the other and fires the group's checked-change
     * listener, if one is attached.
     */
    public void setFilterLabelsAny(boolean any) {
        if(any) {
            anyRadioButton.setChecked(true);
        } else {
           allRadioButton.setChecked(true);
        }
    }

    private void updateAnyAllVisibility() {
        // Example: enabled with one label gives GONE; enabled with two or more gives VISIBLE;
        // disabled is always GONE.
        boolean anyAllVisible = anyAllEnabled && labels != null && labels.size() > 1;
        if(anyAllRadioGroup != null) {
            anyAllRadioGroup.setVisibility(anyAllVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Does nothing when the mode is unchanged, but still reports the card's own visibility, which
     * this method never alters.
     */
    public boolean setInEditMode(boolean editModeOn) {
        if(editMode != editModeOn) {
            editMode = editModeOn;
            if(labelsRowLayout != null) {
                labelsRowLayout.setEditMode(editMode);
            }

            updateLabelsVisibility();
            updateClickListener();
        }

        return getVisibility() == VISIBLE;
    }

    public void setListener(LabelsCardListener listener) {
        this.listener = listener;
    }

    /**
     * The result comes from updateLabelsVisibility, so it is also true in edit mode with no
     * labels.
     */
    public boolean setLabels(List<Label> labels) {
        this.labels = labels;
        labelsRowLayout.setLabels(this.labels);
        boolean atLeastOneLabel = updateLabelsVisibility();
        updateClickListener();

        return atLeastOneLabel;
    }

    @Override
    public void onClick(View v) {
        if(listener != null && editMode) { // editMode changes this onClick behavior. be careful w/ changes!
            long viewId = v.getId();
            // The button is matched only while visible; the card itself is matched by comparing
            // with this view's own id.
            if(addLabelsButton.getVisibility() == VISIBLE && viewId == addLabelsButton.getId()) {
                listener.onAddOrSelectClicked();
            }
            else if(viewId == getId()) {
                listener.onLabelsClicked();
            }
        }
    }

    public List<Label> getLabels() {
        return labels;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        addLabelsButton = (Button) findViewById(R.id.clickable_add_or_select_labels_button);
        labelsRowLayout = (EditableLabelsRowLayout) findViewById(R.id.labels_row_layout);
        // Pushes edit mode and labels set before inflation into the row layout.
        labelsRowLayout.setEditMode(editMode);
        labelsRowLayout.setEditableLabelsRowLayoutListener(this);
        labelsRowLayout.setLabels(labels);
        labelsCaption = (TextView) findViewById(R.id.labels_caption);
        addLabelsButton.setOnClickListener(this);
        anyAllRadioGroup = (RadioGroup) findViewById(R.id.any_all_radio_group);
        anyRadioButton = (RadioButton) anyAllRadioGroup.findViewById(R.id.any_radio_button);
        allRadioButton = (RadioButton) anyAllRadioGroup.findViewById(R.id.all_radio_button);

        // Applies text stored by setButtonTextResId before the button existed.
        if(buttonTextResId != -1) {
            addLabelsButton.setText(buttonTextResId);
        }
    }

    public LabelsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelsCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLabelToggled(long labelId, boolean checked) {
        if(listener != null) {
            listener.onLabelToggled(labelId, checked);
        }
    }
}
