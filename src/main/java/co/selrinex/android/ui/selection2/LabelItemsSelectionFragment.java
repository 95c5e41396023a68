/*
 * Shows the items filed under one label, given by the ItemState context. They come from a
 * GroupedItemsLoader built from three view specs (active, archived, completed) and the context's
 * entity id. Memo, task and project operations other than finalized deletes force a reload. Each
 * FAB reports an item type to the listener together with the same context. A changed spec that
 * overlaps the mask from computeOpenedItemRect is handed to the loader through setEntity before
 * the reload.
 */
package co.selrinex.android.ui.selection2;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.loader.content.Loader;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.core.filter.DefaultItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.loader.GroupedItemsLoader;
import co.selrinex.android.ui.adapters.BasicAdapter;
import co.selrinex.android.ui.adapters.SelectionAdapter;
import co.selrinex.android.ui.selection.LabelSelectionManager;

public class LabelItemsSelectionFragment extends ContextSelectionFragment<BasicItemData>
{

    public LabelItemsSelectionFragment()
    {
        // Leaves entityContext null, and configureLayoutManager dereferences it, so this
        // constructor works only when onCreate restores the context from saved state; every
        // instance takes a new loader id from nextRequestCode.
        super(GroupedItemsLoader.nextRequestCode(), new LabelSelectionManager("LABEL_ITEMS_SELECTOR"), null);
    }

    @Override
    protected SelectionAdapter<BasicItemData> createAdapter()
    {
        return new BasicAdapter(this, layoutType);
    }

    @Override
    protected FabSpec[] getFabSpecs()
    {
        // The first spec is the main R.id.fab; onActionButtonClicked tells the others apart by id.
        return new FabSpec[]
                {
                        new FabSpec(R.id.fab, R.drawable.ic_fab_control),
                        new FabSpec(R.id.fab_memo, R.drawable.ic_memo_white_24dp),
                        new FabSpec(R.id.fab_task, R.drawable.ic_task_white_24dp),
                        new FabSpec(R.id.fab_project, R.drawable.ic_project_white_24dp)
                };
    }

    @Override
    protected ListType getEntityList()
    {
        return ListType.LABEL_ITEMS;
    }

    @Override
    protected Loader<ItemList<BasicItemData>> configureLayoutManager()
    {
        ViewSpecManager viewSpecManager = ViewSpecManager.getInstance();
        // Specs are passed in the order active, archived, completed, then the label's entity id;
        // each is cast to DefaultItem.
        return new GroupedItemsLoader(getActivity(), (DefaultItem) viewSpecManager.findSpec(ViewSpecManager.FLAG_SPEC_LABEL_ITEM_ACTIVE),
                (DefaultItem) viewSpecManager.findSpec(ViewSpecManager.FLAG_SPEC_LABEL_ITEM_ARCHIVED),
                (DefaultItem) viewSpecManager.findSpec(ViewSpecManager.FLAG_SPEC_LABEL_ITEM_COMPLETED),
                entityContext.getEntityId());
    }

    @Override
    protected boolean acceptsOperation(PendingOperation operation)
    {
        // Memos, projects and tasks all appear in this list, so an operation on any of them
        // reloads it.
        return (operation.isMemo() || operation.isProject() || operation.isTask()) &&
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
        // TASK is the default, so R.id.fab, R.id.fab_task and any other id report a task.
        ItemType type = ItemType.TASK;
        if (fabId == R.id.fab_memo)
        {
            type = ItemType.MEMO;
        } else if (fabId == R.id.fab_project)
        {
            type = ItemType.PROJECT;
        }
        listener.onEntityTypeSelected(getEntityList(), type, entityContext);
    }

    @SuppressLint("ValidFragment")
    public LabelItemsSelectionFragment(ItemState entityContext)
    {
        // Used when the context is known up front; when the system recreates the fragment through
        // the no-argument constructor, the context comes back from the saved bundle.
        super(GroupedItemsLoader.nextRequestCode(), new LabelSelectionManager("LABEL_ITEMS_SELECTOR"), entityContext);
    }

    @Override
    protected void applySelectionToLoader(int position, ScheduledItem entity, Loader<ItemList<BasicItemData>> loader)
    {
        GroupedItemsLoader specificLoader = (GroupedItemsLoader) loader;
        // position is the spec flag chosen in onSpecsChanged, passed through unchanged.
        specificLoader.setEntity(position, (DefaultItem) entity);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.three_fabs_recycler_view;
    }

    @Override
    protected int getEmptyTextResId()
    {
        return R.string.label_items_empty_recycler_text;
    }

    @Override
    protected int getSelectionTitleRes()
    {
        return R.plurals.contextual_advanced_items_selection;
    }

    @Override
    protected int computeOpenedItemRect()
    {
        // The mask is used as it stands: onSpecsChanged reacts only to flags sharing a bit with
        // it, and MenuSelectionFragment takes the priority schema from its first split flag.
        return 896;
    }
}
