/*
 * Dialog that edits the item filters kept in ViewSpecManager's view specs: task status, priority,
 * hidden-reminder and non-doable bits go to specs 4 and 8; memo status goes to the FLAG_SPEC_MEMOS
 * spec; label ids and the any/all label mode go to specs 1, 4 and 8. Every change follows the same
 * pattern: clone the affected specs, edit the copies, then hand all of them to setSpecs in one
 * call. onCreateView inflates the controls and calls restoreFilterState before
 * setPriorityListenersEnabled(true), so filling the widgets from the specs does not write back. A
 * ViewSwitcher flips between the filter panel (child 0) and an embedded LabelsDialogFragment
 * tagged "labels_dialog_for_filtering" (child 1). Loader 20 loads the selected labels into the
 * labels card.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import co.selrinex.android.R;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.core.filter.BasicItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.core.filter.TaskItem;
import co.selrinex.android.model.Label;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.preferences.AppPreferences.SortItemsType;
import co.selrinex.android.ui.helpers.UiUtils;
import co.selrinex.android.ui.layouts.LabelsCardView;
import co.selrinex.android.ui.loader.PersonByIdsLoader;
import co.selrinex.android.ui.ViewSpecManager;

import java.util.List;

import org.acra.ACRA;

import static co.selrinex.android.core.PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES;
import static co.selrinex.android.preferences.AppPreferences.SortItemsType.SORT_ITEMS_TYPE_ACTIVE;
import static co.selrinex.android.preferences.AppPreferences.SortItemsType.SORT_ITEMS_TYPE_ARCHIVED;
import static co.selrinex.android.preferences.AppPreferences.SortItemsType.SORT_ITEMS_TYPE_COMPLETED;

public class FilterDialogFragment extends DialogFragment
        implements LabelsCardView.LabelsCardListener, LoaderManager.LoaderCallbacks <List <Label>>
                                    , LabelsDialogFragment.LabelSelectionListener
                                    , InterceptingDialog.BackPressGuard
{
    /**
     * Holds the options that apply only to active tasks. restoreFilterState sets its visibility
     * directly; applySortTypeSelection animates it in or out.
     */
    private View activeOptionsLayout = null;
    /**
     * Under the 3-value priority schema the lowest and highest boxes stay null, so every loop or
     * check over these fields skips nulls.
     */
    private CheckBox lowestPriorityBox   = null;
    private CheckBox lowPriorityBox      = null;
    private CheckBox normalPriorityBox   = null;
    private CheckBox highPriorityBox     = null;
    private CheckBox highestPriorityBox  = null;

    /**
     * These groups have no listener until setPriorityListenersEnabled(true) attaches one.
     */
    RadioGroup activeArchivedCompletedGroup = null;
    RadioGroup activeArchivedMemosGroup     = null;

    RadioButton activeTasksRadio    = null;
    RadioButton archivedTasksRadio  = null;
    RadioButton completedRadio      = null;
    CheckBox    showHiddenFutureRemindBox   = null;
    CheckBox    showNonDoableBox            = null;
    RadioButton activeMemosRadio    = null;
    RadioButton archivedMemosRadio  = null;
    private View prioritiesCardView = null;

    LabelsCardView labelsCard = null;
    private ViewSwitcher viewSwitcher = null;

    /**
     * Each listener is created lazily on the first enable and then reused; disabling only detaches
     * it from its widget and keeps the instance.
     */
    CompoundButton.OnCheckedChangeListener priorityCheckListener            = null;
    RadioGroup.OnCheckedChangeListener     activeArchivedCompletedListener  = null;
    RadioGroup.OnCheckedChangeListener     activeArchivedMemosListener      = null;
    CompoundButton.OnCheckedChangeListener showHiddenFutureRemindListener   = null;
    CompoundButton.OnCheckedChangeListener showNonDoableListener            = null;

    /**
     * The latest result of loader 20; onLoaderReset sets it back to null.
     */
    List <Label> selectedLabels = null;

    //Restore filter controls from the view specs.
    //Flag bits: 0x1 not active, 0x2 active, 0x4 completed, 0x8 archived,
    //0x10..0x100 priorities lowest..highest, 0x200 hidden future reminders, 0x400 non-doable items
    final void restoreFilterState () {
        // Spec 4 keeps the flag bits in its filterFlags field and the any/all label mode in its matchAnyLabel
        // field.
        ScheduledItem spec = (TaskItem)ViewSpecManager.getInstance().findSpec(ViewSpecManager.FLAG_SPEC_TASKS);
        int filterFlags = spec.getFilterFlags();

        showHiddenFutureRemindBox.setChecked(0 != (filterFlags & 0x200));
        showNonDoableBox.setChecked(0 != (filterFlags & 0x400));

        // Completed is tested before archived, so flags 0x5 (not active plus completed) select the
        // completed radio, not archived.
        if ((filterFlags & 4) != 0) {
            activeTasksRadio.setChecked(false);
            archivedTasksRadio.setChecked(false);
            completedRadio.setChecked(true);
            // The active-only options are hidden for both the completed and the archived state.
            activeOptionsLayout.setVisibility(View.GONE);
        } else if ((filterFlags & 1) != 0) {
            activeTasksRadio.setChecked(false);
            archivedTasksRadio.setChecked(true);
            completedRadio.setChecked(false);
            activeOptionsLayout.setVisibility(View.GONE);
        }
        else {
            activeTasksRadio.setChecked(true);
            archivedTasksRadio.setChecked(false);
            completedRadio.setChecked(false);
            activeOptionsLayout.setVisibility(View.VISIBLE);
        }

        // Boxes are only ever checked here, never cleared, so a box stays in whatever state the
        // inflated layout gave it when its bit is 0.
        if (lowestPriorityBox != null && 0 != (filterFlags & 0x10))
            lowestPriorityBox.setChecked(true);
        if (lowPriorityBox != null && 0 != (filterFlags & 0x20))
            lowPriorityBox.setChecked(true);
        if (normalPriorityBox != null && 0 != (filterFlags & 0x40))
            normalPriorityBox.setChecked(true);
        if (highPriorityBox != null && 0 != (filterFlags & 0x80))
            highPriorityBox.setChecked(true);
        if (highestPriorityBox != null && 0 != (filterFlags & 0x100))
            highestPriorityBox.setChecked(true);

        boolean anyBits = spec.isMatchAnyLabel();

        // The card's any/all mode is read from the same task spec as the flags above.
        labelsCard.setFilterLabelsAny(anyBits);

        // The memo radios depend only on bit 0x1 of the memo spec; every other bit there is
        // ignored.
        filterFlags = ((BasicItem)ViewSpecManager.getInstance().findSpec(ViewSpecManager.FLAG_SPEC_MEMOS)).getFilterFlags();

        if ((filterFlags & 1) != 0) {
            activeMemosRadio.setChecked(false);
            archivedMemosRadio.setChecked(true);
        }
        else {
            activeMemosRadio.setChecked(true);
            archivedMemosRadio.setChecked(false);
        }
    }

    /**
     * Rewrites the status bits of clones of specs 4 and 8 so that exactly one of active, archived
     * or completed holds, and looks up a sort for each spec. An unknown radio id leaves the flags
     * as they were and keeps the type at active.
     */
    void applySortTypeSelection (int checkedRadioButtonId) {
        ViewSpecManager specManager = ViewSpecManager.getInstance();
        AppPreferences appPrefs = AppPreferences.getInstance();

        int activeArchivedViewSpecIds[] = { 4, 8 };
        ScheduledItem clonedSpecs[] = new ScheduledItem[activeArchivedViewSpecIds.length];
        int flag = 0;
        SortItemsType type = SORT_ITEMS_TYPE_ACTIVE;

        for (int n = 0; n < activeArchivedViewSpecIds.length; ++n) {
            clonedSpecs[n] = specManager.cloneSpec(activeArchivedViewSpecIds[n]);
            flag = clonedSpecs[n].getFilterFlags();

           // Example for the archived branch: flags 0x42 lose 0x2 to give 0x40, gain 0x1 to give
           // 0x41, lose 0x4 and gain 0x8, ending at 0x49.
           if (checkedRadioButtonId == R.id.radio_active_tasks_and_projects) {
               flag &= ~1;
               flag |= 2;
               flag &= ~(4 | 8);
               type = SORT_ITEMS_TYPE_ACTIVE;
            } else if (checkedRadioButtonId == R.id.radio_archived_tasks_and_projects) {
               flag &= ~2;
               flag |= 1;
               flag &= ~4;
               flag |= 8;
               type = SORT_ITEMS_TYPE_ARCHIVED;
            } else if (checkedRadioButtonId == R.id.radio_completed) {
               flag &= ~2;
               flag |= 1;
               flag &= ~8;
               flag |= 4;
               type = SORT_ITEMS_TYPE_COMPLETED;
            }

            // The sort order depends on both the spec id and the chosen type, and is stored in the
            // sortType field.
            int sort = appPrefs.getSortForFlags(activeArchivedViewSpecIds[n], type);

            clonedSpecs[n].setFilterFlags(flag);
            clonedSpecs [n].setSortType(sort);
        }

        //Show the active-only options for the active selection, hide them otherwise
        if (type == SORT_ITEMS_TYPE_ACTIVE) {
            // The show animation runs even if the layout is already visible, so the slide-down
            // replays.
            animateView(activeOptionsLayout, true);
        } else if (activeOptionsLayout.getVisibility() == View.VISIBLE) {
            // Hides only a layout that is currently visible, so the slide-up does not play on a
            // layout that is already gone.
            animateView(activeOptionsLayout, false);
        }

        // Both edited specs are committed together in a single setSpecs call.
        specManager.setSpecs(clonedSpecs);
    }

    /**
     * With false, every widget loses its listener, so later setChecked calls change only the UI
     * and write nothing to the specs. onCreateView therefore restores the widget state first and
     * enables the listeners afterwards.
     */
    final void setPriorityListenersEnabled (boolean toEnable) {
        if (toEnable) {
            if (priorityCheckListener == null) {
                priorityCheckListener = new ItemCheckedListener(this);
            }
            if (activeArchivedCompletedListener == null) {
                activeArchivedCompletedListener = new FilterRadioListener(this);
            }
            if (activeArchivedMemosListener == null) {
                activeArchivedMemosListener = new MemoFilterRadioListener(this);
            }
            if (showHiddenFutureRemindListener == null) {
                showHiddenFutureRemindListener = new ToggleFirstListener(this);
            }
            if (showNonDoableListener == null) {
                showNonDoableListener = new ToggleSecondListener(this);
            }
        }

        // The array may contain null entries for boxes the 3-value layout lacks; the loop below
        // skips them.
        CheckBox boxes[] = new CheckBox[] {
                lowestPriorityBox
                , lowPriorityBox
                , normalPriorityBox
                , highPriorityBox
                , highestPriorityBox
        };

        for (CheckBox b : boxes) {
            if (b != null) {
               b.setOnCheckedChangeListener (toEnable ? priorityCheckListener : null);
            }
        }

        activeArchivedCompletedGroup.setOnCheckedChangeListener (toEnable ? activeArchivedCompletedListener : null);
        activeArchivedMemosGroup.setOnCheckedChangeListener     (toEnable ? activeArchivedMemosListener : null);

        showHiddenFutureRemindBox.setOnCheckedChangeListener(toEnable ? showHiddenFutureRemindListener: null);
        showNonDoableBox.setOnCheckedChangeListener(toEnable ? showNonDoableListener : null);

        // The card's any/all radios are enabled and disabled together with the other listeners.
        labelsCard.setEnableAnyAllRadios(toEnable);
    }

    /**
     * Touches spec 1 only. It swaps bits 0x1 and 0x2 and stores the matching active or archived
     * sort in the sortType field.
     */
    final void setActiveSortMode(boolean value) {
        ViewSpecManager specManager = ViewSpecManager.getInstance();
        AppPreferences appPrefs = AppPreferences.getInstance();

        ScheduledItem clonedSpec = specManager.cloneSpec(ViewSpecManager.FLAG_SPEC_MEMOS);
        int flags = clonedSpec.getFilterFlags();
        int sort;

        // Example: flags 0x1 become 0x2 when switching to active; the reverse swap happens when
        // switching to archived.
        if (value) {
            flags &= ~1;
            flags |= 2;
            sort = appPrefs.getSortForFlags(1, SORT_ITEMS_TYPE_ACTIVE);
        } else {
            flags &= ~2;
            flags |= 1;
            sort = appPrefs.getSortForFlags(1, SORT_ITEMS_TYPE_ARCHIVED);
        }

        clonedSpec.setFilterFlags(flags);
        clonedSpec.setSortType(sort);

        specManager.setSpecs(new ScheduledItem[] { clonedSpec });
    }

    /**
     * Sets or clears bit 0x200 on clones of specs 4 and 8 and leaves every other bit unchanged.
     */
    final void setShowHiddenFutureRemind (boolean value) {
        ViewSpecManager specManager = ViewSpecManager.getInstance();
        int activeArchivedViewSpecIds[] = { 4, 8 };
        ScheduledItem clonedSpecs[] = new ScheduledItem[activeArchivedViewSpecIds.length];

        int flag = 0;

        for (int n = 0; n < activeArchivedViewSpecIds.length; ++n) {
            clonedSpecs[n] = specManager.cloneSpec(activeArchivedViewSpecIds[n]);
            flag = clonedSpecs[n].getFilterFlags();

            if (value) {
                flag |= 0x200;
            } else {
                flag &= ~0x200;
            }

            clonedSpecs[n].setFilterFlags(flag);
        }

        specManager.setSpecs(clonedSpecs);
    }

    /**
     * Only spec 4 is listed here, so the 0x400 bit is never written to spec 8.
     */
    final void setShowNonDoable (boolean value) {
        ViewSpecManager specManager = ViewSpecManager.getInstance();
        int activeArchivedViewSpecIds[] = { 4 };
        ScheduledItem clonedSpecs[] = new ScheduledItem[activeArchivedViewSpecIds.length];

        int flag = 0;

        for (int n = 0; n < activeArchivedViewSpecIds.length; ++n) {
            clonedSpecs[n] = specManager.cloneSpec(activeArchivedViewSpecIds[n]);
            flag = clonedSpecs[n].getFilterFlags();

            if (value) {
                flag |= 0x400;
            } else {
                flag &= ~0x400;
            }

            clonedSpecs[n].setFilterFlags(flag);
        }

        specManager.setSpecs(clonedSpecs);
    }

    @Override
    public int getTheme () {  return super.getTheme();  }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        // onCreateView reads this index back, so a recreated dialog reopens on the same panel.
        outState.putInt ("view_switcher_displayed_index", viewSwitcher.getDisplayedChild());
    }

    /**
     * Always returns false, so ApplyLabelsClickListener never calls applySelection while this
     * fragment is the listener, because label changes are already written through
     * onLabelSelectionChanged. As a side effect, an open labels panel is closed.
     */
    @Override
    public boolean isSelectable () {
        //If the labels panel is displayed, close it.
        if (viewSwitcher.getDisplayedChild() == 1) {
            toggleLabelsPanel (false, -1);
        }
        return false;
    }


    @Override
    public boolean isBackBlocked() {
        // Child 1 is the labels panel. The embedded labels dialog gets the first chance to consume
        // the back press; if it does not, the panel closes. In both cases true is returned, so the
        // dialog itself stays open. On the filter panel, back is not blocked.
        int childIndex = viewSwitcher.getDisplayedChild();

        if (childIndex == 1) {
            FragmentManager fragmentManager = getChildFragmentManager();
            LabelsDialogFragment labelsDialog = (LabelsDialogFragment)fragmentManager.
                    findFragmentByTag("labels_dialog_for_filtering");

            if (labelsDialog.isBackBlocked())
                return true;

            toggleLabelsPanel (false, -1);
            return true;
        }

        return false;
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        // Tags error reports with this dialog's state; onDismiss overwrites the same key when the
        // dialog goes away.
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: FILTER");

        // Passes this fragment as the dialog's BackPressGuard, which is how isBackBlocked takes
        // part in back handling.
        final Dialog dialog = new InterceptingDialog (getContext(), this);

        dialog.getWindow().getAttributes().windowAnimations = R.style.FilterDialogStyle;
        // Android requires requestFeature before the window's content is set, so it must run here,
        // before the dialog's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Loads the labels whose ids are in spec 1's labelIds list.
     */
    @Override
    public Loader<List <Label>> onCreateLoader(int id, Bundle args) {
        // The loader id is ignored; whichever id is asked for, the loader is seeded with the memo
        // spec's label ids.
        PersonByIdsLoader loader = new PersonByIdsLoader(getContext());
        loader.setIds(ViewSpecManager.getInstance().findSpec(ViewSpecManager.FLAG_SPEC_MEMOS).getLabelIds());
        return loader;
    }

    @Override
    public void onDismiss (DialogInterface dialog) {
        super.onDismiss(dialog);
        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: FILTER");
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        // Reconnects a labels fragment restored by the child fragment manager, so its selection
        // callbacks reach this dialog. If no such fragment exists, nothing is done.
        LabelsDialogFragment labelsDialog = (LabelsDialogFragment)fragmentManager.findFragmentByTag("labels_dialog_for_filtering");
        if (labelsDialog != null)
            labelsDialog.setSelectionListener(this);
    }

    @Override
    public void onLabelsClicked() {
        toggleLabelsPanel(true, -1);
    }


    /**
     * Adds or removes the label id in the label lists of clones of specs 1, 4 and 8, commits them,
     * reloads loader 20 so the labels card refreshes, and refreshes the options menu.
     */
    private void updateLabelSelection (long labelId, boolean checked) {
        ViewSpecManager specManager = ViewSpecManager.getInstance();

        int activeArchivedViewSpecIds[] = { 1, 4, 8 };
        ScheduledItem clonedSpecs[] = new ScheduledItem[activeArchivedViewSpecIds.length];
        List <Long> ids = null;

        for (int n = 0; n < activeArchivedViewSpecIds.length; ++n) {
            clonedSpecs[n] = specManager.cloneSpec(activeArchivedViewSpecIds[n]);
            ids = clonedSpecs[n].getLabelIds();

            // The add does not check for duplicates. The remove boxes the id with Long.valueOf so
            // List.remove(Object) is called rather than remove(int index); a plain long would be
            // treated as an index.
            if (checked)
                ids.add (labelId);
            else
                ids.remove (Long.valueOf(labelId));
        }

        specManager.setSpecs(clonedSpecs);

        // The loader is pointed at the list from the last clone, spec 8. It is null if
        // onViewCreated has not yet run initLoader.
        Loader labelsLoader = getLoaderManager().getLoader(20);

        if (labelsLoader != null) {
            ((PersonByIdsLoader) labelsLoader).setIds(ids);
            labelsLoader.forceLoad();
        }

        UiUtils.refreshOptionsMenu(getActivity());
    }

    /**
     * Stores the any/all mode in the matchAnyLabel field of specs 1, 4 and 8.
     */
    @Override
    public void onAnyAllChanged(boolean anyAll) {
        ViewSpecManager specManager = ViewSpecManager.getInstance();

        int activeArchivedViewSpecIds[] = { 1, 4, 8 };
        ScheduledItem clonedSpecs[] = new ScheduledItem[activeArchivedViewSpecIds.length];

        for (int n = 0; n < activeArchivedViewSpecIds.length; ++n) {
            clonedSpecs[n] = specManager.cloneSpec(activeArchivedViewSpecIds[n]);
            clonedSpecs [n].setMatchAnyLabel(anyAll);
        }

        specManager.setSpecs(clonedSpecs);
    }

    private void animateView (final View v, boolean show) {
        // slide_down is used to show the view and slide_up to hide it. The listener is given the
        // direction and the view.
        Animation a = AnimationUtils.loadAnimation(getContext().getApplicationContext(),
                show ? R.anim.slide_down : R.anim.slide_up);

        a.setAnimationListener(new VisibilityAnimationListener(this, show, v));

        // Cancels any slide still running, so quick toggles restart from a clean state.
        v.clearAnimation();
        v.startAnimation(a);
    }

    /**
     * Maps a checkbox id to its priority bits and sets or clears them on clones of specs 4 and 8.
     * Under the 3-value schema, low covers 0x10|0x20 and high covers 0x80|0x100. An unknown id
     * gives a mask of 0, so the specs are committed unchanged.
     */
    void setPriorityFilter (int checkboxViewId, boolean value) {
        PrioritySchema prioritySchema = AppPreferences.getInstance().getPrioritySchema();
        int flag = 0;
        //The 3-value schema folds lowest into low and highest into high
        switch (checkboxViewId) {
            case R.id.lowest_priority_checkbox:
                flag = 0x10;
                break;
            case R.id.low_priority_checkbox:
                if (prioritySchema == ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES)
                    flag = 0x10 | 0x20;
                else
                    flag = 0x20;
                break;
            case R.id.normal_priority_checkbox:
                flag = 0x40;
                break;
            case R.id.high_priority_checkbox:
                if (prioritySchema == ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES)
                    flag = 0x80 | 0x100;
                else
                    flag = 0x80;
                break;
            case R.id.highest_priority_checkbox:
                flag = 0x100;
                break;
        }

        ViewSpecManager specManager = ViewSpecManager.getInstance();

        int activeArchivedViewSpecIds[] = { 4, 8 };
        ScheduledItem clonedSpecs[] = new ScheduledItem[activeArchivedViewSpecIds.length];

        for (int n = 0; n < activeArchivedViewSpecIds.length; ++n) {
            clonedSpecs[n] = specManager.cloneSpec(activeArchivedViewSpecIds[n]);

            int bits = clonedSpecs[n].getFilterFlags();

            // Example: under the 3-value schema, unchecking low turns flags 0x72 into 0x72 & ~0x30
            // = 0x42.
            if (value)
                bits |= flag;
            else
                bits &= ~flag;

            clonedSpecs[n].setFilterFlags(bits);
        }

        specManager.setSpecs(clonedSpecs);

        UiUtils.refreshOptionsMenu(getActivity());
    }


    @Override
    public void onLabelSelectionChanged(Label label, boolean selected) {
        // Each change made in the labels dialog is written to the specs immediately.
        updateLabelSelection(label.getEntryId(), selected);
    }

    @Override
    public void onAddOrSelectClicked() {
        toggleLabelsPanel(true, -1);
    }



    /**
     * Showing: the container is pinned to its current pixel height so the switch does not resize
     * the dialog, then a selection-mode labels fragment is added under the shared tag, seeded with
     * the memo spec's label ids and labelToUpdate (-1 means none). Hiding: the fragment is removed
     * and the height goes back to wrap content.
     */
    private void toggleLabelsPanel(boolean showLabels, long labelToUpdate) {
        FragmentManager fm = getChildFragmentManager();
        View containerView = getView();

        if (showLabels) {

            if (containerView != null) {
                int viewHeight = containerView.getHeight();
                containerView.getLayoutParams().height = viewHeight;
            }

            viewSwitcher.showNext();

            // The labels card's and container's window rects are passed to the fragment for its
            // animation, but only when the container view exists.
            LabelsDialogFragment labelsDialog = LabelsDialogFragment.newInstance(LabelsDialogFragment.DialogType.LABELS_DIALOG_TYPE_SELECTION, R.string.labels_dialog_caption_selection);
            labelsDialog.setSelectionListener(this);

            if (containerView != null) {
                labelsDialog.setAnimationRects(UiUtils.getRectInWindow(labelsCard), UiUtils.getRectInWindow(containerView));
            }

            ViewSpecManager specManager = ViewSpecManager.getInstance();
            labelsDialog.setPendingSelection(specManager.findSpec(ViewSpecManager.FLAG_SPEC_MEMOS).getLabelIds(), labelToUpdate);

            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add (R.id.all_labels_layout, labelsDialog, "labels_dialog_for_filtering");

            fragmentTransaction.commit();
        }
        else {
            LabelsDialogFragment labelsDialog = (LabelsDialogFragment) fm.findFragmentByTag("labels_dialog_for_filtering");

            int count = fm.getBackStackEntryCount();

            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove (labelsDialog);
            fragmentTransaction.commit();
            // Runs the removal right away, so the fragment is gone before the switcher shows the
            // filter panel again.
            fm.executePendingTransactions();

            count = fm.getBackStackEntryCount();

            for (int i = 0; i < count; ++i) {
                FragmentManager.BackStackEntry stackEntry = fm.getBackStackEntryAt(i);
                String name = stackEntry.getName();
            }

            if (containerView != null) {
                // Undoes the fixed height set when the panel opened, so the dialog can again size
                // to its content.
                containerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            viewSwitcher.showPrevious();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.filter_layout,
                container, false);


        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);

        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        viewSwitcher.setOutAnimation(fadeOut);
        viewSwitcher.setInAnimation(fadeIn);

        // The displayed child from a saved state is restored before the panels are filled in.
        if (savedInstanceState != null) {
            int displayedChild = savedInstanceState.getInt ("view_switcher_displayed_index");
            viewSwitcher.setDisplayedChild(displayedChild);
        }

        prioritiesCardView = view.findViewById(R.id.card_view_priorities);

        PrioritySchema prioritySchema = AppPreferences.getInstance().getPrioritySchema();
        // Devices at API 16 or below get the separate api16 variants of the priority layouts.
        boolean useApi16Layout = Build.VERSION.SDK_INT <= 16;
        int priorityPanelRid = (prioritySchema == ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES) ?
                ((useApi16Layout) ? R.layout.priorities_filter_layout_3_schema_api16 : R.layout.priorities_filter_layout_3_schema) :
                ((useApi16Layout) ? R.layout.priorities_filter_layout_5_schema_api16 : R.layout.priorities_filter_layout_5_schema);

        View priorityControls = inflater.inflate(priorityPanelRid, container, false);
        ViewGroup prioritiesLayout = (ViewGroup)view.findViewById(R.id.priorities_layout);

        // The priority controls are inserted at index 1, right after the first child of the
        // priorities layout.
        prioritiesLayout.addView(priorityControls, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        activeArchivedCompletedGroup = (RadioGroup) view.findViewById (R.id.active_archived_completed_radio_group);

        activeTasksRadio = (RadioButton) view.findViewById (R.id.radio_active_tasks_and_projects);
        activeOptionsLayout = view.findViewById (R.id.active_options_layout);

        showHiddenFutureRemindBox = (CheckBox) view.findViewById (R.id.show_hidden_future_remind_checkbox);
        showNonDoableBox = (CheckBox) view.findViewById (R.id.show_non_doable_items);

        archivedTasksRadio  = (RadioButton) view.findViewById (R.id.radio_archived_tasks_and_projects);
        completedRadio      = (RadioButton) view.findViewById (R.id.radio_completed);

        activeArchivedMemosGroup = (RadioGroup) view.findViewById (R.id.active_archived_memos_radio_group);
        activeMemosRadio    = (RadioButton) view.findViewById (R.id.radio_active_memos);
        archivedMemosRadio  = (RadioButton) view.findViewById (R.id.radio_archived_memos);

        // The 3-value layouts have no lowest or highest checkbox, so these fields are left null.
        lowestPriorityBox   = (prioritySchema == ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES) ? null : (CheckBox) view.findViewById (R.id.lowest_priority_checkbox);
        lowPriorityBox      = (CheckBox) view.findViewById (R.id.low_priority_checkbox);
        normalPriorityBox   = (CheckBox) view.findViewById (R.id.normal_priority_checkbox);
        highPriorityBox     = (CheckBox) view.findViewById (R.id.high_priority_checkbox);
        highestPriorityBox  = (prioritySchema == ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES) ? null : (CheckBox) view.findViewById (R.id.highest_priority_checkbox);

        labelsCard = view.findViewById (R.id.labels_card);
        labelsCard.setButtonTextResId(R.string.select_labels);
        labelsCard.setListener(this);

        // restoreFilterState must run before setPriorityListenersEnabled(true); in the other
        // order, restoring the controls would trigger spec writes.
        restoreFilterState();
        setPriorityListenersEnabled(true);

        view.findViewById (R.id.reset_filter_button).setOnClickListener(new ResetClickListener(this));
        view.findViewById (R.id.filter_dialog_ok_button).setOnClickListener(new CancelClickListener(this));

        return view;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LoaderManager loaderManager = getLoaderManager();
        // Id 20 is the same loader that updateLabelSelection reloads and onLoadFinished accepts.
        loaderManager.initLoader(20, null, this);
    }

    @Override
    public void onLabelToggled(long labelId, boolean checked) {
        // A label reported as checked on the card is removed from the filter. Otherwise, the
        // labels panel opens with that label passed as the one to update.
        if (checked) {
            updateLabelSelection (labelId, false);
        }
        else {
            toggleLabelsPanel(true, labelId);
        }
    }

    @Override
    public void onLoadFinished(Loader <List <Label>> loader, List<Label> data) {
        // Results from any other loader id are ignored. The card is switched to edit mode before
        // it receives the labels.
        if (loader.getId() == 20) {
            selectedLabels = data;
            labelsCard.setInEditMode(true);
            labelsCard.setLabels(selectedLabels);
        }
    }

    @Override
    public void onLoaderReset(Loader <List <Label>> loader) {
        // Drops the reference to the loader's data; the card is not cleared here.
        selectedLabels = null;
    }
}
