/*
 * Shows the reminders list, loads it with a MemoListLoader for the reminders view spec, and adds
 * snooze and dismiss to the contextual menu. A reminder id passed to requestReminderAction is held
 * until restoreLayoutState, which selects its row. Whether that selection notifies depends on
 * whether the request arrived while the fragment was added. Snooze and dismiss report the
 * adapter's selected ids to the ListSelectionListener.
 */
package co.selrinex.android.ui.selection2;

import android.view.Menu;
import android.view.MenuItem;

import co.selrinex.android.R;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderData;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.adapters.ReminderListAdapter;
import co.selrinex.android.ui.adapters.SelectionAdapter;
import co.selrinex.android.ui.loader.MemoListLoader;
import co.selrinex.android.ui.selection.NoneSelectionManager;
import co.selrinex.android.ui.selection.SelectionManager;

import java.util.List;

public class RemindersFragment extends MenuSelectionFragment<ReminderData>
{
    /**
     * -1 means no request is pending; restoreLayoutState applies any other value once and resets
     * it to -1.
     */
    private long pendingReminderId = -1;
    /**
     * Set when a request arrives while isAdded() is false; read by applyReminderAction and cleared by
     * supportsOpenItem or by a request that arrives while isAdded() is true.
     */
    private boolean suppressNotify = false;

    public RemindersFragment()
    {
        super(7, new NoneSelectionManager("REMINDER_RECYCLER_SELECTOR"));
    }

    @Override
    protected SelectionAdapter<ReminderData> createAdapter()
    {
        return new ReminderListAdapter(this, layoutType);
    }

    @Override
    protected ListType getEntityList()
    {
        return ListType.REMINDERS;
    }

    @Override
    protected void restoreLayoutState()
    {
        super.restoreLayoutState();

        // The pending id is applied once and then cleared, so a later restore does not reselect
        // the same row.
        if (pendingReminderId != -1)
        {
            applyReminderAction(pendingReminderId);
            pendingReminderId = -1;
        }
    }

    @Override
    protected boolean supportsOpenItem()
    {
        // This consumes the flag: the first call after an unnotified request returns true without
        // asking the base, and later calls defer to the base again.
        if (suppressNotify)
        {
            suppressNotify = false;
            return true;
        }

        return super.supportsOpenItem();
    }

    /**
     * Builds the loader from the reminders view spec; applySelectionToLoader later replaces its
     * operation.
     */
    @Override
    protected androidx.loader.content.Loader<ItemList<ReminderData>> configureLayoutManager()
    {
        return new MemoListLoader(getActivity(),
            ViewSpecManager.getInstance().findSpec(ViewSpecManager.FLAG_SPEC_REMINDERS));
    }

    @Override
    protected boolean applyAction(int actionId, List<Long> selectedIds)
    {
        // Base actions run first; snooze and dismiss are handled only when the base did not apply
        // the action.
        boolean applied = super.applyAction(actionId, selectedIds);

        if (!applied)
        {
            // Both branches send the adapter's current selection rather than the selectedIds
            // argument; dismiss reports the ids as moved and snooze reports them as deleted.
            if (actionId == R.id.dismiss_reminders)
            {
                applied = true;

                ((ListSelectionListener) listener).onItemsMoved(getEntityList(),
                    ((ReminderListAdapter) adapter).getSelectedIds());
            }
            else if (actionId == R.id.snooze_reminders)
            {
                applied = true;
                ((ListSelectionListener) listener).onItemsDeleted(getEntityList(),
                    ((ReminderListAdapter) adapter).getSelectedIds());
            }
        }

        return applied;
    }

    @Override
    protected int computeOpenedItemRect()
    {
        return 2;
    }

    public void requestReminderAction(long reminderId)
    {
        // Clearing suppressNotify first keeps a flag from an earlier request from carrying over
        // when the fragment is now added.
        pendingReminderId = reminderId;
        suppressNotify = false;

        // With isAdded() true the slave FABs collapse and selection will notify; otherwise the pending
        // selection is made without notification.
        if (isAdded())
            collapseSlaveFabs();
        else
            suppressNotify = true;
    }

    @Override
    protected boolean prepareContextualMenu(Menu menu)
    {
        // The super result is ignored and true is always returned, with both items made visible
        // whenever the menu has them.
        super.prepareContextualMenu(menu);

        MenuItem snooze = menu.findItem(R.id.snooze_reminders);
        MenuItem dismiss = menu.findItem(R.id.dismiss_reminders);

        if (snooze != null)
            snooze.setVisible(true);

        if (dismiss != null)
            dismiss.setVisible(true);

        return true;
    }

    private void applyReminderAction(long reminderId)
    {
        int position = ((ReminderListAdapter) adapter).findPositionById(reminderId);
        long targetId = adapter.getItemId(position);

        // The choice follows suppressNotify: a request made while the fragment was not added
        // selects silently, and one made while it was added always notifies.
        if (targetId != -1)
        {
            if (suppressNotify)
                selectionManager.setSelection(targetId, position, SelectionManager.NotifyCondition.NOTIFY_CONDITION_DONT_NOTIFY);
            else
                selectionManager.setSelection(targetId, position, SelectionManager.NotifyCondition.NOTIFY_CONDITION_NOTIFY_ALWAYS);
        }
    }

    @Override
    protected boolean acceptsOperation(PendingOperation operation)
    {
        // Operations that are neither task nor project are rejected, and so is a finalized delete.
        return (operation.isProject() || operation.isTask()) &&
            operation.getOperationType() != OperationType.OPERATION_TYPE_DELETE_FINALIZED;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.no_fab_recycler_view;
    }

    @Override
    protected int getEmptyTextResId()
    {
        return R.string.reminders_empty_recycler_text;
    }

    @Override
    protected int getSelectionTitleRes()
    {
        return R.plurals.contextual_advanced_items_selection;
    }

    /**
     * The index argument is unused; the loader must be the MemoListLoader built by
     * configureLayoutManager, or the cast throws.
     */
    @Override
    protected void applySelectionToLoader(int index, ScheduledItem selection, androidx.loader.content.Loader<ItemList<ReminderData>> loader)
    {
        ((MemoListLoader) loader).setOperation(selection);
    }
}
