/*
 * Shows the task list, loads it with a ProjectListLoader for the tasks view spec, and selects rows
 * through a TasksSelectionManager. It offers one floating action button that asks the listener to
 * create a task. It accepts task and project operations except finalized deletes, and
 * applySelectionToLoader feeds new selections to the loader.
 */
package co.selrinex.android.ui.selection2;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.adapters.SelectionAdapter;
import co.selrinex.android.ui.adapters.TaskListAdapter;
import co.selrinex.android.ui.loader.ProjectListLoader;
import co.selrinex.android.ui.selection.TasksSelectionManager;

public class TasksFragment extends MenuSelectionFragment<BasicTaskData>
{
    public TasksFragment()
    {
        super(3, new TasksSelectionManager("TASK_RECYCLER_SELECTOR"));
    }

    @Override
    protected SelectionAdapter<BasicTaskData> createAdapter()
    {
        return new TaskListAdapter(this, layoutType);
    }

    @Override
    protected FabSpec[] getFabSpecs()
    {
        // onActionButtonClicked does not look at viewId, so every FAB listed here starts task
        // creation.
        return new FabSpec[] { new FabSpec(R.id.fab, R.drawable.ic_task_white_24dp) };
    }

    @Override
    protected ListType getEntityList()
    {
        return ListType.TASKS;
    }

    @Override
    protected androidx.loader.content.Loader<ItemList<BasicTaskData>> configureLayoutManager()
    {
        // Built from the tasks view spec; the loader's operation is later replaced through
        // applySelectionToLoader.
        return new ProjectListLoader(getActivity(),
            ViewSpecManager.getInstance().findSpec(ViewSpecManager.FLAG_SPEC_TASKS));
    }

    @Override
    protected boolean acceptsOperation(PendingOperation operation)
    {
        // Operations that are neither task nor project are rejected, and a finalized delete is
        // rejected for tasks and projects too.
        return (operation.isTask() || operation.isProject()) &&
            operation.getOperationType() != OperationType.OPERATION_TYPE_DELETE_FINALIZED;
    }

    @Override
    protected void onActionButtonClicked(int viewId)
    {
        listener.onEntityTypeSelected(getEntityList(), ItemType.TASK, null);
    }

    @Override
    protected int computeOpenedItemRect()
    {
        return 4;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.fab_recycler_view;
    }

    @Override
    protected int getEmptyTextResId()
    {
        return R.string.tasks_empty_recycler_text;
    }

    @Override
    protected int getSelectionTitleRes()
    {
        return R.plurals.contextual_tasks_selection;
    }

    /**
     * The index is unused, and the loader must be the ProjectListLoader built by
     * configureLayoutManager, or the cast throws ClassCastException.
     */
    @Override
    protected void applySelectionToLoader(int index, ScheduledItem selection, androidx.loader.content.Loader<ItemList<BasicTaskData>> loader)
    {
        ((ProjectListLoader) loader).setOperation(selection);
    }

}
