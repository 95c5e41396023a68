/*
 * Lists memos through an ItemLoader built from the memos view spec, with one FAB that reports the
 * memo type to the listener without a context. It extends BaseSelectionFragment directly, so it
 * has no priority schema or complete action, and applyAction handles nothing. Memo operations
 * other than finalized deletes force a reload. A changed spec that overlaps the mask is handed to
 * the loader through setOperation.
 */
package co.selrinex.android.ui.selection2;

import androidx.loader.content.Loader;

import java.util.List;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.loader.ItemLoader;
import co.selrinex.android.ui.adapters.MemoAdapter;
import co.selrinex.android.ui.adapters.SelectionAdapter;
import co.selrinex.android.ui.selection.AllSelectionManager;

public class MemoSelectionFragment extends BaseSelectionFragment<BasicMemoData>
{
    public MemoSelectionFragment()
    {
        // The loader id is fixed at 1, unlike the context lists, which draw a new id for each
        // instance.
        super(1, new AllSelectionManager("MEMOS_RECYCLER_SELECTOR"));
    }

    public static MemoSelectionFragment newInstance()
    {
        return new MemoSelectionFragment();
    }

    @Override
    protected SelectionAdapter<BasicMemoData> createAdapter()
    {
        return new MemoAdapter(this, layoutType);
    }

    @Override
    protected FabSpec[] getFabSpecs()
    {
        return new FabSpec[]{new FabSpec(R.id.fab, R.drawable.ic_memo_white_24dp)};
    }

    @Override
    protected ListType getEntityList()
    {
        return ListType.MEMOS;
    }

    @Override
    protected Loader<ItemList<BasicMemoData>> configureLayoutManager()
    {
        return new ItemLoader(getActivity(), ViewSpecManager.getInstance().findSpec(ViewSpecManager.FLAG_SPEC_MEMOS));
    }

    @Override
    protected boolean acceptsOperation(PendingOperation operation)
    {
        // Finalized deletes are skipped; every other memo operation can trigger a reload.
        return operation.isMemo() && operation.getOperationType() != OperationType.OPERATION_TYPE_DELETE_FINALIZED;
    }


    @Override
    protected void onActionButtonClicked(int fabId)
    {
        // Memos are created without a context, so null is passed.
        listener.onEntityTypeSelected(getEntityList(), ItemType.MEMO, null);
    }

    @Override
    protected void applySelectionToLoader(int position, ScheduledItem entity, Loader<ItemList<BasicMemoData>> loader)
    {
        ItemLoader specificLoader = (ItemLoader) loader;
        // The flag argument is ignored; only the new spec reaches the loader.
        specificLoader.setOperation(entity);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.fab_recycler_view;
    }

    @Override
    protected int getEmptyTextResId()
    {
        return R.string.memos_empty_recycler_text;
    }

    @Override
    protected int getSelectionTitleRes()
    {
        return R.plurals.contextual_memos_selection;
    }

    @Override
    protected int computeOpenedItemRect()
    {
        // Only flags sharing a bit with 1 cause onSpecsChanged to update this loader.
        return 1;
    }

    @Override
    protected boolean applyAction(int action, List<Long> keys)
    {
        // Reports every action as not applied.
        return false;
    }
}
