/*
 * Base for dialogs that list memos, tasks and projects in an expandable list and return the ids
 * the user leaves selected. The constructor stores the three starting id lists as long arrays in
 * the fragment arguments. onCreateDialog builds the view and starts loader 22, whose
 * OperationLoader reads those arguments together with the subclass's collection type, and
 * onLoadFinished then fills the list. Subclasses supply the texts, log name, collection type and
 * selection lock. On dismiss, a confirmed dialog collects the selected ids from the list for the
 * weakly held listener; otherwise the listener's onCancel is called.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import co.selrinex.android.R;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.core.ops.SelectionIndex;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.ui.layouts.ExpandableListViewA;
import co.selrinex.android.ui.loader.OperationLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

public abstract class ExpandableListDialogFragment extends DialogFragment
implements LoaderManager.LoaderCallbacks<SelectionIndex>
{
    public ExpandableListDialogFragment()
    {
    }

    /**
     * The ids are kept in the arguments rather than in fields so they survive the fragment being
     * recreated. onCreateLoader reads them, so instances must be built with this constructor.
     */
    public ExpandableListDialogFragment(final List<Long> selectedMemoIds,
                                        final List<Long> selectedTaskIds,
                                        final List<Long> selectedProjectIds)
    {
        final Bundle arguments = new Bundle();

        arguments.putLongArray("memo_ids", CollectionConverters.toLongArray(selectedMemoIds));
        arguments.putLongArray("task_ids", CollectionConverters.toLongArray(selectedTaskIds));
        arguments.putLongArray("project_ids", CollectionConverters.toLongArray(selectedProjectIds));

        setArguments(arguments);
    }

    public interface ExpandableListDialogListener
    {
        void onConfirm(final List<Long> memoIds, final List<Long> taskIds, final List<Long> projectIds);
        void onCancel();
    }

    /**
     * Each subclass fills in these hooks. getLogName only labels the crash-report entries.
     * isSelectionLocked both locks the list view and, inverted, decides in buildEntries whether
     * entries are selectable.
     */
    protected abstract String getLogName();
    protected abstract int getTitleResId();
    protected abstract int getMessageResId();
    protected abstract int getPositiveResId();
    protected abstract int getCancelResId();
    protected abstract OperationType getCollectionType();
    protected abstract boolean isSelectionLocked();

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The loader survives only while the activity is being recreated
        if (((ConfigChangeAware)getActivity()).isChangingConfigs() == false)
        {
            // Id 22 must match the id passed to initLoader and checked in the callbacks. The cast
            // above requires the host activity to implement ConfigChangeAware.
            getLoaderManager().destroyLoader(22);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        // The dialog returned by the base call is discarded; the AlertDialog built below is the
        // one that is shown.
        super.onCreateDialog(savedInstanceState);

        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: EXPANDABLE_LIST " + getLogName());

        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);

        builder.setTitle(getTitleResId());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.expandable_list_type_a_layout, null);

        final TextView messageView = (TextView)view.findViewById(R.id.expandle_list_message_text_view);
        messageView.setText(getMessageResId());
        listView = (ExpandableListViewA)view.findViewById(R.id.expandable_list_view_type_a);
        listView.setSelectionLocked(isSelectionLocked());
        builder.setView(view);

        builder.setPositiveButton(getPositiveResId(), new ExpandableListClickListener(this));
        builder.setNegativeButton(getCancelResId(), null);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        // initLoader reuses a loader kept across a configuration change, so a recreated dialog
        // receives the existing result. On a fresh start it calls onCreateLoader. The list view is
        // assigned above, so the callbacks find it already set.
        getLoaderManager().initLoader(22, null, this);

        return dialog;
    }

    @Override
    public Loader<SelectionIndex> onCreateLoader(final int id, final Bundle args)
    {
        // The arrays are turned back into lists and passed in the same memo, task, project order
        // in which they were stored.
        final Bundle arguments = getArguments();
        final long[] selectedMemoIds = arguments.getLongArray("memo_ids");
        final long[] selectedTaskIds = arguments.getLongArray("task_ids");
        final long[] selectedProjectIds = arguments.getLongArray("project_ids");

        return new OperationLoader(getActivity(),
                CollectionConverters.toLongList(selectedMemoIds),
                CollectionConverters.toLongList(selectedTaskIds),
                CollectionConverters.toLongList(selectedProjectIds),
                getCollectionType());
    }

    @Override
    public void onLoadFinished(Loader<SelectionIndex> loader, SelectionIndex set)
    {
        switch (loader.getId())
        {
            case 22:
            {
                // Entries are built as selectable unless the subclass locks selection, and are
                // then handed to the list view.
                set.buildEntries(isSelectionLocked() == false);
                listView.setAdvancedItemDataCollectionTypeA(set);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<SelectionIndex> loader)
    {
        switch (loader.getId())
        {
            case 22:
            {
                // Clears the list so it keeps no data from the reset loader.
                listView.setAdvancedItemDataCollectionTypeA(null);
                break;
            }
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
        final ExpandableListDialogListener listener = listenerRef != null? listenerRef.get() : null;
        if (listener != null)
        {
            // The selected ids are read from the list at dismiss time, so they reflect the user's
            // final choices. Fresh lists are filled on each confirm.
            if (confirmed == true)
            {
                final List<Long> memoIds = new ArrayList<>();
                final List<Long> taskIds = new ArrayList<>();
                final List<Long> projectIds = new ArrayList<>();
                listView.collectSelectedIds(memoIds, taskIds, projectIds);
                listener.onConfirm(memoIds, taskIds, projectIds);
            }
            else
            {
                listener.onCancel();
            }
        }
        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: EXPANDABLE_LIST " + getLogName());
    }

    /**
     * Set by ExpandableListClickListener; it is protected so subclasses can read it.
     */
    protected boolean confirmed = false;
    private WeakReference<ExpandableListDialogListener> listenerRef;
    protected ExpandableListViewA listView = null;

    public void setListener(final ExpandableListDialogListener listener)
    {
        this.listenerRef = new WeakReference<>(listener);
    }
}
