/*
 * Shows the items of one project, given by the ItemState context, through a
 * TripleCollectionLoader. The loader is built from three reminder view specs (active, archived,
 * completed) and the context's entity id. Project and task operations other than finalized deletes
 * force a reload. While the project is not archived, a single FAB reports the task type to the
 * listener with the same context. A changed spec that overlaps the mask from computeOpenedItemRect
 * is handed to the loader through setEntity.
 */
package co.selrinex.android.ui.selection2;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.loader.content.Loader;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.loader.TripleCollectionLoader;
import co.selrinex.android.ui.adapters.SelectionAdapter;
import co.selrinex.android.ui.adapters.TaskAdapterWrapper;
import co.selrinex.android.ui.selection.ProjectItemsSelectionManager;

public class ProjectItemsSelectionFragment extends ContextSelectionFragment<AdvancedItemDataBasic>
{
    public ProjectItemsSelectionFragment()
    {
        // Leaves entityContext null, and configureLayoutManager and getFabSpecs dereference it, so
        // this works only when onCreate restores the context; each instance draws a new loader id.
        super(TripleCollectionLoader.nextRequestCode(), new ProjectItemsSelectionManager("PROJECT_ITEMS_SELECTOR"), null);
    }

    @Override
    protected SelectionAdapter<AdvancedItemDataBasic> createAdapter()
    {
        return new TaskAdapterWrapper(this, layoutType);
    }

    @Override
    protected FabSpec[] getFabSpecs()
    {
        // An archived context gets no FABs at all; entityContext must already be set when this
        // runs.
        if (entityContext.isArchived()) return null;
        return new FabSpec[]
                {
                        new FabSpec(R.id.fab, R.drawable.ic_task_white_24dp)
                };
    }

    @Override
    protected ListType getEntityList()
    {
        return ListType.PROJECT_ITEMS;
    }

    @Override
    protected Loader<ItemList<AdvancedItemDataBasic>> configureLayoutManager()
    {
        ViewSpecManager viewSpecManager = ViewSpecManager.getInstance();
        // Specs are passed in the order active, archived, completed, then the project's entity id;
        // each is cast to ReminderItem.
        return new TripleCollectionLoader(getActivity(), (ReminderItem) viewSpecManager.findSpec(ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_ACTIVE),
                (ReminderItem) viewSpecManager.findSpec(ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_ARCHIVED),
                (ReminderItem) viewSpecManager.findSpec(ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_COMPLETED),
                entityContext.getEntityId());
    }

    @Override
    protected boolean acceptsOperation(PendingOperation operation)
    {
        return (operation.isProject() || operation.isTask()) &&
                operation.getOperationType() != OperationType.OPERATION_TYPE_DELETE_FINALIZED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActionButtonClicked(int fabId)
    {
        // The FAB id is not checked: every click reports a task under this project's context.
        listener.onEntityTypeSelected(getEntityList(), ItemType.TASK, entityContext);
    }

    @SuppressLint("ValidFragment")
    public ProjectItemsSelectionFragment(ItemState entityContext)
    {
        // Used when the context is known up front; a recreated fragment gets it back from the
        // saved bundle instead.
        super(TripleCollectionLoader.nextRequestCode(), new ProjectItemsSelectionManager("PROJECT_ITEMS_SELECTOR"), entityContext);
    }

    @Override
    protected void applySelectionToLoader(int position, ScheduledItem entity, Loader<ItemList<AdvancedItemDataBasic>> loader)
    {
        TripleCollectionLoader specificLoader = (TripleCollectionLoader) loader;
        // position is the spec flag chosen in onSpecsChanged, passed through unchanged.
        specificLoader.setEntity(position, (ReminderItem) entity);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.fab_recycler_view;
    }

    @Override
    protected int getEmptyTextResId()
    {
        return R.string.project_items_empty_recycler_text;
    }

    @Override
    protected int getSelectionTitleRes()
    {
        return R.plurals.contextual_advanced_items_selection;
    }

    @Override
    protected int computeOpenedItemRect()
    {
        // onSpecsChanged updates the loader only for flags sharing a bit with this mask, and the
        // priority schema comes from its first split flag.
        return 112;
    }
}
