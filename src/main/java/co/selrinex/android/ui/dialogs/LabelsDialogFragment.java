/*
 * Shows a dialog that lists labels in a grid, filled by the loader with id 21, and lets the user
 * create, rename, recolor and delete labels. A ViewSwitcher toggles between its two children, and
 * index 1 is reported to the host activity as edit mode through LabelsDialogCallbacks. Create,
 * update and delete requests go to the cache's file manager. Their results come back as
 * LabelsOperation events over EventBus (registered in onCreate, unregistered in onDestroy), which
 * re-enable the operation button, show a toast and mark the loader's content changed so
 * onLoadFinished refills the adapter. Color, switcher index, edited label and both scroll
 * positions survive recreation through the saved Bundle.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;

import co.selrinex.android.R;
import co.selrinex.android.model.Label;
import co.selrinex.android.operation.LabelsOperation;
import co.selrinex.android.operation.LabelsOperationType;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.adapters.LabelsAdapter;
import co.selrinex.android.ui.details.TabVisibilityListener;
import co.selrinex.android.ui.helpers.AnimationHelper;
import co.selrinex.android.ui.helpers.DrawerAnalytics;
import co.selrinex.android.ui.helpers.UiUtils;
import co.selrinex.android.ui.loader.PersonListLoader;
import co.selrinex.android.ui.recyclerview.EmptyRecyclerView;
import co.selrinex.android.ui.views.ColorsGridView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.acra.ACRA;

public class LabelsDialogFragment extends DialogFragment implements
        TabVisibilityListener, LoaderManager.LoaderCallbacks<List<Label>>, LabelsAdapter.LabelActionListener,
        ColorsGridView.OnColorSelectedListener, View.OnClickListener,
        InterceptingDialog.BackPressGuard, DeleteLabelDialogFragment.DeleteLabelListener {
    private TextView captionView = null;
    EmptyRecyclerView recyclerView = null;
    private View addLabelLayout = null;
    private ImageView operationButton = null;
    private TextView colorButton = null;
    EditText labelEditText = null;
    private ViewSwitcher viewSwitcher = null;
    private LabelsAdapter labelsAdapter = null;
    /**
     * Label ids handed in by setPendingSelection before the view exists; onViewCreated passes them
     * to the adapter only on a fresh start and then clears the field in either case.
     */
    private List<Long> pendingLabelIds = null;
    LabelSelectionListener selectionListener = null;
    /**
     * Grid scroll state, either captured in onPause or read from the saved Bundle; it is the
     * fallback when saving without a recycler view, and it is applied once after the first load
     * that follows recreation.
     */
    private Parcelable layoutManagerState = null;
    /**
     * Set only when the fragment is rebuilt from a Bundle, so the next onLoadFinished restores the
     * old scroll state instead of scrolling to pendingSelectedId.
     */
    private boolean restoringLayoutState = false;
    /**
     * Color for the label being created or renamed; it goes back to defaultColor on leaving edit
     * mode and after a successful create.
     */
    int currentColor;
    private int defaultColor;
    /**
     * Bounds for the fragment's own enter and exit animation, supplied through setAnimationRects
     * and read in onCreateAnimation.
     */
    private Rect inRect = null;
    private Rect outRect = null;
    /**
     * -1 means no target; any other value is the id of a label to scroll to after the next load,
     * set by setPendingSelection or by a successful create.
     */
    private long pendingSelectedId = -1L;
    /**
     * Non-null while an existing label is being renamed; it selects the hint, the button icon and
     * whether onClick sends an update or a create.
     */
    private Label editingLabel = null;
    private ColorsGridView colorsGridView = null;

    /**
     * Stored in the arguments by ordinal, so reordering these constants changes how existing
     * arguments decode.
     */
    public enum DialogType {LABELS_DIALOG_TYPE_SELECTION, LABELS_DIALOG_TYPE_EDITING}

    public interface LabelSelectionListener {
        boolean isSelectable();

        void onLabelSelectionChanged(Label label, boolean selected);
    }

    public interface LabelsDialogCallbacks {
        void onEditModeChanged(boolean editing);

        void onLabelInfo(ItemState itemState, Rect rect);
    }

    /**
     * Requires the arguments written by newInstance; the stored int is used directly as an index
     * into values().
     */
    private DialogType getDialogType() {
        return DialogType.values()[getArguments().getInt("dialogType")];
    }

    /**
     * Returns null while recyclerView is unassigned; the cast assumes the grid uses a
     * GridLayoutManager.
     */
    private Parcelable getLayoutManagerState() {
        if (this.recyclerView != null) {
            return ((GridLayoutManager) this.recyclerView.getLayoutManager()).onSaveInstanceState();
        }
        return null;
    }

    /**
     * No-op unless a label is being edited; otherwise restores the create state: default color,
     * empty text, add icon, new-label hint and the non-editing caption.
     */
    private void exitEditMode() {
        if (this.editingLabel != null) {
            this.editingLabel = null;
            this.currentColor = this.defaultColor;
            updateColorPreview();
            updateEditTextColors();
            this.labelEditText.setText("");
            updateOperationButton();
            updateHint();
            this.captionView.setText(R.string.labels_dialog_caption_editing_not_editing_mode);
        }
    }

    private void updateHint() {
        this.labelEditText.setHint(this.editingLabel == null ? R.string.new_label_hint : R.string.rename_label_hint);
    }

    private void updateColorPreview() {
        UiUtils.applyOvalStyle(this.colorButton, this.currentColor);
        this.colorButton.setTextColor(UiUtils.contrastingColor(this.currentColor));
    }

    private void updateEditTextColors() {
        this.labelEditText.setBackgroundColor(this.currentColor);
        this.labelEditText.setTextColor(UiUtils.contrastingColor(this.currentColor));
        this.labelEditText.setHintTextColor(UiUtils.readableTextColor(this.currentColor));
    }

    private void updateOperationButton() {
        this.operationButton.setBackgroundResource(this.editingLabel == null ? R.drawable.ic_add_label : R.drawable.ic_update_label);
    }

    /**
     * The host activity must implement LabelsDialogCallbacks or the cast throws; a detached
     * fragment (null activity) skips the call, and only index 1 counts as editing.
     */
    private void notifyModeChanged(int displayedChild) {
        LabelsDialogCallbacks dialogCallbacks = (LabelsDialogCallbacks) getActivity();
        if (dialogCallbacks != null) {
            dialogCallbacks.onEditModeChanged(displayedChild == 1);
        }
    }

    /**
     * Prefers the live grid state and falls back to the copy taken in onPause when no live state
     * can be read.
     */
    private void saveLayoutManagerState(Bundle outState) {
        Parcelable manager = getLayoutManagerState();
        if (manager == null && this.layoutManagerState != null) {
            manager = this.layoutManagerState;
        }
        outState.putParcelable("layoutManagerState", manager);
    }

    /**
     * Builds two transitions over the switcher's bounds in the window, one tied to a zero-height
     * rect on its bottom edge and one on its top edge. For bounds (0,100,400,500) these are
     * (0,500,400,500) and (0,100,400,100). Going forward uses the bottom-edge set for the incoming
     * child; going back swaps the two sets. Callers run this before showNext or showPrevious so
     * the switch uses the new animations.
     */
    private void animateViewSwitch(boolean isSwithingNext) {
        Rect switcherRect = UiUtils.getRectInWindow(this.viewSwitcher);
        int switcherTop = switcherRect.top;
        AnimationSet inAnimation = AnimationHelper.createRectTransition(isSwithingNext, new Rect(switcherRect.left, switcherRect.bottom, switcherRect.right, switcherRect.bottom), switcherRect, 300);
        AnimationSet outAnimation = AnimationHelper.createRectTransition(!isSwithingNext, new Rect(switcherRect.left, switcherTop, switcherRect.right, switcherTop), switcherRect, 300);
        if (isSwithingNext) {
            this.viewSwitcher.setInAnimation(inAnimation);
            this.viewSwitcher.setOutAnimation(outAnimation);
            return;
        }
        this.viewSwitcher.setInAnimation(outAnimation);
        this.viewSwitcher.setOutAnimation(inAnimation);
    }

    /**
     * Loader 21 is kept across configuration changes so reloaded labels survive rotation, and it
     * is destroyed otherwise; the activity must implement ConfigChangeAware.
     */
    public void onDestroy() {
        super.onDestroy();
        if (!((ConfigChangeAware) getActivity()).isChangingConfigs()) {
            getLoaderManager().destroyLoader(21);
        }
        EventBus.getDefault().unregister(this);
        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: LABELS");
    }

    /**
     * Each key written here is read back in onCreateView or onViewCreated, and the adapter saves
     * its own state into the same Bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.labelsAdapter != null) {
            this.labelsAdapter.saveState(outState);
        }
        outState.putInt("editableLabelColor", this.currentColor);
        outState.putInt("labelsViewSwitcherDisplayedIndex", this.viewSwitcher.getDisplayedChild());
        boolean isEditExistingLabelMode = this.editingLabel != null;
        outState.putBoolean("editExistingLabelMode", isEditExistingLabelMode);
        // The label is stored only when editing, and the boolean tells the restore code whether to
        // read it.
        if (isEditExistingLabelMode) {
            outState.putParcelable("editExistingLabel", this.editingLabel);
        }
        outState.putInt("colorsGridViewScrollPosition", this.colorsGridView.getFirstVisiblePosition());
        saveLayoutManagerState(outState);
    }

    /**
     * Keeps a copy of the grid state so saveLayoutManagerState has one when no live state is
     * available.
     */
    public void onPause() {
        super.onPause();
        this.layoutManagerState = getLayoutManagerState();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * On child 1 this returns to child 0, tells the activity edit mode ended, clears any edit, and
     * returns true; on child 0 nothing changes and it returns false.
     */
    public boolean isBackBlocked() {
        boolean isEditExistingLabelMode;
        if (this.viewSwitcher.getDisplayedChild() == 1) {
            isEditExistingLabelMode = true;
        } else {
            isEditExistingLabelMode = false;
        }
        if (isEditExistingLabelMode) {
            animateViewSwitch(false);
            this.viewSwitcher.showPrevious();
            notifyModeChanged(0);
            exitEditMode();
        }
        return isEditExistingLabelMode;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: LABELS");
        // Passes this fragment as the dialog's BackPressGuard, the role in which isBackBlocked is
        // implemented.
        Dialog dialog = new InterceptingDialog(getActivity(), this);
        dialog.getWindow().getAttributes().windowAnimations = R.style.LabelsDialogStyle;
        dialog.getWindow().requestFeature(1);
        dialog.getWindow().setSoftInputMode(3);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * The color button toggles the switcher in either direction and always leaves rename mode. The
     * operation button sends the trimmed name as a create or an update.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.label_color_button) {
            boolean toAdding;
            if (this.viewSwitcher.getDisplayedChild() == 0) {
                toAdding = true;
            } else {
                toAdding = false;
            }
            if (toAdding) {
                // The keyboard is hidden only when moving from child 0 to child 1.
                DrawerAnalytics.hideKeyboard(getView());
            }
            notifyModeChanged(toAdding ? 1 : 0);
            animateViewSwitch(toAdding);
            this.viewSwitcher.showNext();
            exitEditMode();
        } else if (id == R.id.label_operation_button) {
            // Trimming makes a name of only spaces count as empty, so "  Work " is sent as "Work"
            // and "   " is rejected with a toast.
            String labelName = this.labelEditText.getText().toString().trim();
            boolean isCreatingLabel = this.editingLabel == null;
            boolean emptyLabelName;
            int msgId;
            if (labelName.length() == 0) {
                emptyLabelName = true;
            } else {
                emptyLabelName = false;
            }
            if (emptyLabelName) {
                if (isCreatingLabel) {
                    msgId = R.string.empty_label_on_add;
                } else {
                    msgId = R.string.empty_label_on_update;
                }
                Toast.makeText(getActivity(), getResources().getString(msgId), 0).show();
                return;
            }
            // A fresh Label is sent in both cases; for an update only the entry id is copied from
            // the edited label, alongside the new name and color.
            Label label = new Label();
            label.setName(labelName);
            label.setColor(this.currentColor);
            if (isCreatingLabel) {
                CacheManager.getInstance().getFileManager().createLabel(getActivity(), true, label);
            } else {
                label.setEntryId(this.editingLabel.getEntryId());
                CacheManager.getInstance().getFileManager().updateLabel(getActivity(), true, label);
            }
            // The button stays disabled until onEvent handles the outcome, which blocks duplicate
            // submissions while a request is pending.
            this.operationButton.setClickable(false);
            this.operationButton.setEnabled(false);
            DrawerAnalytics.hideKeyboard(this.labelEditText);
        }
    }

    /**
     * Ignores id and args and always returns a PersonListLoader; only id 21 is ever initialized.
     */
    public Loader<List<Label>> onCreateLoader(int id, Bundle args) {
        return new PersonListLoader(getActivity());
    }

    /**
     * EventBus handler for label operation results. Every event re-enables the operation button.
     * Create and update choose between success, "already exists" (when not sync but
     * isNotifyListeners is set) and error messages; delete has only success and error; a synced
     * order change reloads without a toast. messageId -1 means no toast.
     */
    public void onEvent(LabelsOperation labelsOperation) {
        final int messageId;
        boolean reloadList = false;
        this.operationButton.setClickable(true);
        this.operationButton.setEnabled(true);
        LabelsOperationType operationType = labelsOperation.getType();
        if (operationType == LabelsOperationType.LABELS_OPERATION_TYPE_CREATE) {
            if (labelsOperation.isSync()) {
                this.labelEditText.setText("");
                this.currentColor = this.defaultColor;
                updateColorPreview();
                updateEditTextColors();
                // The first returned id is remembered so the reloaded grid scrolls to the new
                // label.
                this.pendingSelectedId = labelsOperation.getIds().get(0).longValue();
                messageId = R.string.label_added;
                reloadList = true;
            } else if (labelsOperation.isNotifyListeners()) {
                messageId = R.string.label_exists_add;
            } else {
                messageId = R.string.label_add_error;
            }
            if (this.viewSwitcher.getDisplayedChild() == 1) {
                animateViewSwitch(false);
                this.viewSwitcher.showPrevious();
                notifyModeChanged(0);
            }
        } else if (operationType == LabelsOperationType.LABELS_OPERATION_TYPE_UPDATE) {
            if (labelsOperation.isSync()) {
                messageId = R.string.label_updated;
                reloadList = true;
            } else if (labelsOperation.isNotifyListeners()) {
                messageId = R.string.label_exists_update;
            } else {
                messageId = R.string.label_update_error;
            }
            if (this.viewSwitcher.getDisplayedChild() == 1) {
                animateViewSwitch(false);
                this.viewSwitcher.showPrevious();
                notifyModeChanged(0);
            }
            // Rename mode ends whatever the update's outcome, unlike create, which clears the
            // input only on success.
            exitEditMode();
        } else if (operationType == LabelsOperationType.LABELS_OPERATION_TYPE_DELETE) {
            if (labelsOperation.isSync()) {
                messageId = R.string.label_deleted;
                reloadList = true;
            } else {
                messageId = R.string.label_delete_error;
            }
        } else if (operationType == LabelsOperationType.LABELS_OPERATION_TYPE_CHANGE_ORDER && labelsOperation.isSync()) {
            reloadList = true;
            messageId = -1;
        } else {
            messageId = -1;
        }
        if (messageId != -1) {
            Toast.makeText(getActivity(), messageId, 0).show();
        }
        // onContentChanged makes loader 21 deliver fresh data to onLoadFinished; nothing happens
        // if the loader does not exist.
        if (reloadList) {
            Loader theLabelsLoader = getLoaderManager().getLoader(21);
            if (theLabelsLoader != null) {
                theLabelsLoader.onContentChanged();
            }
        }
    }

    /**
     * With confirmation enabled the decision comes back through onResult; otherwise the label is
     * deleted at once.
     */
    public void deleteLabel(Label label) {
        if (AppPreferences.getInstance().isConfirmDeletingLabel()) {
            DeleteLabelDialogFragment dialogFragment = DeleteLabelDialogFragment.newInstance();
            dialogFragment.setListener((DeleteLabelDialogFragment.DeleteLabelListener) this);
            dialogFragment.setLabel(label);
            dialogFragment.show(getFragmentManager(), "deleteLabelDialogFragmentTag");
            return;
        }
        removeLabel(label);
    }

    /**
     * A confirmation dialog found by tag after recreation is re-linked to this fragment so its
     * answer still reaches onResult.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeleteLabelDialogFragment dialogFragment = (DeleteLabelDialogFragment) getFragmentManager().findFragmentByTag("deleteLabelDialogFragmentTag");
        if (dialogFragment != null) {
            dialogFragment.setListener((DeleteLabelDialogFragment.DeleteLabelListener) this);
        }
        // Registration is paired with the unregister call in onDestroy, so events reach onEvent
        // only in between.
        EventBus.getDefault().register(this);
    }

    /**
     * Has effect on the adapter's selection only if called before onViewCreated on a fresh start;
     * the id is consumed by the next load.
     */
    public void setPendingSelection(List<Long> selectedLabels, long pendingSelectedId) {
        this.pendingLabelIds = selectedLabels;
        this.pendingSelectedId = pendingSelectedId;
    }

    /**
     * A caption id of -1 makes onCreateView hide the caption and its spacer.
     */
    public static LabelsDialogFragment newInstance(DialogType type, int labelsDialogCaptionResId) {
        LabelsDialogFragment fragment = new LabelsDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialogCaptionStringResId", labelsDialogCaptionResId);
        args.putInt("dialogType", type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public void onColorSelected(int color) {
        this.currentColor = color;
        updateColorPreview();
        updateEditTextColors();
    }

    /**
     * Builds the views, wires the listeners and restores the saved color, color-grid position,
     * switcher index and edited label before the first load arrives.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.labels_dialog_layout, container, false);
        this.recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        this.recyclerView.setColumnWidth(UiUtils.dpToPx(120));
        this.recyclerView.setSpacing(getResources().getDimensionPixelSize(R.dimen.labelCardSpacing));
        this.recyclerView.setSpinnerLoadingProgressBar((ProgressBar) view.findViewById(R.id.loading_progress_bar));
        TextView emptyView = (TextView) view.findViewById(R.id.empty_recycler_textview);
        emptyView.setText(R.string.empty_labels_view);
        this.recyclerView.setEmptyView(emptyView);
        // The grid starts in its loading state until onLoadFinished reports the first result.
        this.recyclerView.setLoading(true, false);
        this.captionView = (TextView) view.findViewById(R.id.labels_dialog_caption);
        int layoutLabelsDialogCaptionString = getArguments().getInt("dialogCaptionStringResId");
        if (layoutLabelsDialogCaptionString == -1) {
            View widthSpaceHolder = view.findViewById(R.id.width_space_holder);
            if (widthSpaceHolder != null) {
                widthSpaceHolder.setVisibility(View.GONE);
            }
            this.captionView.setVisibility(View.GONE);
        } else {
            this.captionView.setText(layoutLabelsDialogCaptionString);
        }
        this.addLabelLayout = view.findViewById(R.id.add_label_layout);
        this.operationButton = (ImageView) view.findViewById(R.id.label_operation_button);
        this.operationButton.setOnClickListener(this);
        this.colorButton = (TextView) view.findViewById(R.id.label_color_button);
        // Only the selection dialog shows the OK button, which applies the selection through
        // ApplyLabelsClickListener.
        if (getDialogType() == DialogType.LABELS_DIALOG_TYPE_SELECTION) {
            View okayButton = view.findViewById(R.id.label_dialog_okay_button);
            okayButton.setVisibility(View.VISIBLE);
            okayButton.setOnClickListener(new ApplyLabelsClickListener(this));
        }
        this.colorButton.setOnClickListener(this);
        this.labelEditText = (EditText) view.findViewById(R.id.new_label_text_view);
        this.labelEditText.addTextChangedListener(new LabelTextWatcher(this));
        this.defaultColor = getResources().getColor(R.color.default_label_color);
        // The default color is read in both cases so exitEditMode and a successful create can
        // return to it later.
        if (savedInstanceState == null) {
            this.currentColor = this.defaultColor;
        } else {
            this.currentColor = savedInstanceState.getInt("editableLabelColor");
        }
        updateColorPreview();
        updateEditTextColors();
        this.colorsGridView = (ColorsGridView) view.findViewById(R.id.colors_grid);
        this.colorsGridView.setListener(this);
        if (savedInstanceState != null) {
            this.colorsGridView.setSelection(savedInstanceState.getInt("colorsGridViewScrollPosition"));
        }
        this.viewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher2);
        if (savedInstanceState != null) {
            this.viewSwitcher.setDisplayedChild(savedInstanceState.getInt("labelsViewSwitcherDisplayedIndex"));
        }
        // The edited label is restored before the button icon and hint are refreshed, so both
        // match rename mode after recreation.
        if (savedInstanceState != null && savedInstanceState.getBoolean("editExistingLabelMode")) {
            this.editingLabel = (Label) savedInstanceState.getParcelable("editExistingLabel");
        }
        updateOperationButton();
        updateHint();
        return view;
    }

    /**
     * On becoming inactive while child 1 is shown, the switcher returns to child 0 and rename mode
     * ends; becoming active changes nothing.
     */
    public void setActive(boolean isActive) {
        if (!isActive && this.viewSwitcher.getDisplayedChild() == 1) {
            animateViewSwitch(false);
            this.viewSwitcher.showPrevious();
            notifyModeChanged(0);
            exitEditMode();
        }
    }

    /**
     * The adapter takes the selection from the pending ids on a fresh start, or its own saved
     * state after recreation. initLoader then creates loader 21 or reconnects to the one kept
     * across a configuration change.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            this.labelsAdapter = new LabelsAdapter(this.recyclerView, getDialogType(), this, this.pendingLabelIds);
        } else {
            this.labelsAdapter = new LabelsAdapter(this.recyclerView, getDialogType(), this, savedInstanceState);
            this.layoutManagerState = savedInstanceState.getParcelable("layoutManagerState");
            this.restoringLayoutState = true;
        }
        // Cleared in both branches so a stale list is never applied to a later view.
        this.pendingLabelIds = null;
        this.recyclerView.setAdapter(this.labelsAdapter);
        this.recyclerView.setHasFixedSize(true);
        getLoaderManager().initLoader(21, null, this);
    }

    /**
     * Must be set before the fragment animates, since onCreateAnimation reads these rects.
     */
    public void setAnimationRects(Rect inRect, Rect outRect) {
        this.inRect = inRect;
        this.outRect = outRect;
    }

    /**
     * Both enter and exit use the same pair of rects; only the enter flag changes direction.
     */
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return AnimationHelper.createRectTransition(enter, this.inRect, this.outRect, 300);
    }

    /**
     * Each toggle reaches the selection listener at once; without a listener the change is
     * ignored.
     */
    public void onLabelChecked(Label label, boolean isChecked) {
        if (this.selectionListener != null) {
            this.selectionListener.onLabelSelectionChanged(label, isChecked);
        }
    }

    /**
     * The activity receives an ItemState built from the label's id, name and color, plus the rect
     * the adapter supplied.
     */
    public void onLabelInfoRequested(Label label, Rect rect) {
        LabelsDialogCallbacks dialogCallbacks = (LabelsDialogCallbacks) getActivity();
        if (dialogCallbacks != null) {
            dialogCallbacks.onLabelInfo(new ItemState(label.getEntryId(), label.getName(), label.getColor()), rect);
        }
    }

    /**
     * Switches to child 1 and loads the label's name and color into the editor, with the edit
     * caption.
     */
    public void startEditing(Label label) {
        this.editingLabel = label;
        animateViewSwitch(true);
        this.viewSwitcher.showNext();
        notifyModeChanged(1);
        updateOperationButton();
        updateHint();
        UiUtils.bindLabel(this.editingLabel, this.labelEditText);
        this.currentColor = this.editingLabel.getColor();
        updateColorPreview();
        updateEditTextColors();
        this.captionView.setText(R.string.labels_dialog_caption_editing_edit_mode);
    }

    /**
     * Only loader 21 is handled. A null list puts the grid into its empty state.
     */
    public void onLoadFinished(Loader<List<Label>> loader, List<Label> labels) {
        switch (loader.getId()) {
            case 21:
                this.recyclerView.setLoading(false, labels == null);
                this.addLabelLayout.setVisibility(View.VISIBLE);
                this.labelsAdapter.setItems((List<Label>) labels);
                // Restoring the old scroll position takes priority over scrolling to a pending
                // label, and happens only once.
                if (this.restoringLayoutState) {
                    if (this.layoutManagerState != null) {
                        ((GridLayoutManager) this.recyclerView.getLayoutManager()).onRestoreInstanceState(this.layoutManagerState);
                    }
                    this.restoringLayoutState = false;
                } else if (this.pendingSelectedId != -1) {
                    int position = this.labelsAdapter.getPositionForId(this.pendingSelectedId);
                    if (position >= 0) {
                        View dialogContentView = getView();
                        if (dialogContentView != null) {
                            dialogContentView.post(new PositionRunnable(this, position));
                        }
                    }
                    this.pendingSelectedId = -1L;
                    return;
                }
            default:
        }
    }

    /**
     * Clears the adapter so it no longer shows the loader's released list.
     */
    public void onLoaderReset(Loader<List<Label>> loader) {
        switch (loader.getId()) {
            case 21:
                this.labelsAdapter.setItems((List<Label>) null);
            default:
        }
    }

    /**
     * Called by the confirmation dialog; the label is deleted only when the user confirmed.
     */
    public void onResult(boolean result, Label object) {
        if (result) {
            removeLabel(object);
        }
    }

    /**
     * The single id is wrapped in a one-element list for deleteLabels; the outcome arrives later
     * as a delete event in onEvent.
     */
    private void removeLabel(Label label) {
        List<Long> labelIDs= new ArrayList<Long>(1);
        labelIDs.add(Long.valueOf(label.getEntryId()));
        CacheManager.getInstance().getFileManager().deleteLabels(getActivity(), labelIDs);
    }

    /**
     * The selection reaches the listener as each label is toggled, so applying only closes the
     * dialog.
     */
    void applySelection() {
        dismiss();
    }

    /**
     * A null listener makes onLabelChecked ignore toggles.
     */
    public void setSelectionListener(LabelSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
