/*
 * Lists memos, tasks and projects that can be restored, and returns the user's restoration
 * choices. The constructor stores the three id lists as long arrays in the arguments.
 * onCreateDialog builds the view and starts loader 23, whose TripleIdListLoader reads those ids.
 * onLoadFinished then fills the list and builds the message from the number of dependent tasks.
 * The positive button only sets confirmed; onDismiss then passes the list view's restoration
 * changes to the weakly held listener, or calls onRestoreCancelled.
 */
package co.selrinex.android.ui.dialogs;

import android.annotation.SuppressLint;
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
import co.selrinex.android.core.ops.SelectionState;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.ui.layouts.ExpandableListViewForRestore;
import co.selrinex.android.ui.loader.TripleIdListLoader;

import java.lang.ref.WeakReference;
import java.util.List;

import org.acra.ACRA;

public class RestoreExpandableListDialogFragment extends DialogFragment
implements LoaderManager.LoaderCallbacks<SelectionState>
{
    public RestoreExpandableListDialogFragment()
    {
        messageView = null;
    }

    /**
     * The ids are kept in the arguments so they survive recreation. onCreateLoader reads them, so
     * instances must be built with this constructor.
     */
    @SuppressLint("ValidFragment")
    public RestoreExpandableListDialogFragment(final List<Long> memoIds,
                                               final List<Long> taskIds,
                                               final List<Long> projectIds)
    {
        final Bundle arguments = new Bundle();

        arguments.putLongArray("memo_ids", CollectionConverters.toLongArray(memoIds));
        arguments.putLongArray("task_ids", CollectionConverters.toLongArray(taskIds));
        arguments.putLongArray("project_ids", CollectionConverters.toLongArray(projectIds));

        setArguments(arguments);
    }

    public interface RestoreExpandableListListener
    {
        void onRestoreChanges(final SelectionState changes);
        void onRestoreCancelled();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The loader survives only while the activity is being recreated
        if (((ConfigChangeAware)getActivity()).isChangingConfigs() == false)
        {
            // Id 23 must match the id passed to initLoader and checked in the callbacks. The cast
            // above requires the host activity to implement ConfigChangeAware.
            getLoaderManager().destroyLoader(23);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: EXPANDABLE_LIST_RESTORE");

        // The dialog returned by the base call is discarded; the AlertDialog built below is the
        // one that is shown.
        super.onCreateDialog(savedInstanceState);

        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);

        builder.setTitle(R.string.restore_expandable_list_dialog_caption);

        final View view = getActivity().getLayoutInflater().inflate(R.layout.expandable_list_restore_layout, null);

        messageView = (TextView)view.findViewById(R.id.expandle_list_message_text_view);
        restoreListView = (ExpandableListViewForRestore)view.findViewById(R.id.expandable_list_view_for_restore);
        builder.setView(view);

        builder.setPositiveButton(R.string.restore_expandable_list_dialog_positive_button, new RestoreClickListener(this));
        builder.setNegativeButton(R.string.restore_expandable_list_dialog_negative_button, null);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        // Both view fields are assigned above, before initLoader, so the callbacks find them set.
        // A loader kept across a configuration change delivers its existing result instead of
        // reloading.
        getLoaderManager().initLoader(23, null, this);

        return dialog;
    }

    @Override
    public Loader<SelectionState> onCreateLoader(final int id, final Bundle args)
    {
        final Bundle arguments = getArguments();
        final long[] memoIds = arguments.getLongArray("memo_ids");
        final long[] taskIds = arguments.getLongArray("task_ids");
        final long[] projectIds = arguments.getLongArray("project_ids");
        return new TripleIdListLoader(getActivity(),
                CollectionConverters.toLongList(memoIds),
                CollectionConverters.toLongList(taskIds),
                CollectionConverters.toLongList(projectIds));
    }

    @Override
    public void onLoadFinished(Loader<SelectionState> loader, SelectionState set)
    {
        switch (loader.getId())
        {
            case 23:
            {
                // A null result leaves the list and the message view untouched.
                if (set != null)
                {
                    restoreListView.setAdvancedItemDataCollectionRestorationChanges(set);
                    final List<ItemList<BasicTaskData>> group = set.getChildGroups();
                    // Dependent tasks are counted across all child groups; with none, only the base
                    // message is shown. Example: groups of 2 and 3 tasks give 5, which selects the
                    // plural text and fills in its number.
                    final int taskCount = group == null? 0 : getTaskCount(group);
                    // The base message comes first. A plural line is appended after a newline only
                    // when there is at least one dependent task.
                    String actionText = this.getResources().getString(R.string.restore_items_expandable_dialog_message);
                    if (taskCount > 0)
                    {
                        // The count is passed twice: once to pick the plural form, and once as the
                        // number filled into the text.
                        final String taskText = this.getResources().getQuantityString(
                                R.plurals.restore_items_expandable_dialog_message_dependencies,
                                taskCount,
                                taskCount);
                        actionText += "\n" + taskText;
                    }
                    messageView.setText(actionText);
                }
                break;
            }
        }
    }

    /**
     * Sums the sizes of all non-null groups. Null groups add nothing, and an empty list gives 0.
     */
    private int getTaskCount(final List<ItemList<BasicTaskData>> selectionState)
    {
        int total = 0;
        for(final ItemList<BasicTaskData> taskGroup: selectionState)
        {
            if (taskGroup != null)
            {
                total += taskGroup.size();
            }
        }
        return total;
    }

    @Override
    public void onLoaderReset(Loader<SelectionState> loader)
    {
        switch (loader.getId())
        {
            case 23:
            {
                // Clears the list when the loader is reset, while the message text stays as it
                // was.
                restoreListView.setAdvancedItemDataCollectionRestorationChanges(null);
                break;
            }
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
        final RestoreExpandableListListener listener = listenerRef != null? listenerRef.get() : null;
        if (listener != null)
        {
            // The changes are read from the list view at dismiss time, so they reflect what the
            // user did in the dialog.
            if (confirmed == true)
            {
                listener.onRestoreChanges(restoreListView.getRestorationChanges());
            }
            else
            {
                listener.onRestoreCancelled();
            }
        }
        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: EXPANDABLE_LIST_RESTORE");
    }

    /**
     * Set by RestoreClickListener and read in onDismiss.
     */
    protected boolean confirmed = false;
    private WeakReference<RestoreExpandableListListener> listenerRef;
    protected ExpandableListViewForRestore restoreListView = null;
    private TextView messageView;

    public void setListener(final RestoreExpandableListListener listener)
    {
        this.listenerRef = new WeakReference<>(listener);
    }
}
