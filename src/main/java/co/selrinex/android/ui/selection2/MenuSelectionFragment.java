/*
 * Extends the base list with a priority schema, a complete action and contextual-menu logic tied
 * to reordering. The adapter must implement PrioritizedAdapter and its ReorderChecker, and the
 * listener must be a ListSelectionListener, since both are cast without checks. The schema is set
 * in onCreate and again on each spec change, before the base class forces the reload. An
 * ItemSelection event delivered on the main thread also forces a reload.
 */
package co.selrinex.android.ui.selection2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import co.selrinex.android.R;
import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.operation.ItemSelection;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.adapters.PrioritizedAdapter;
import co.selrinex.android.ui.selection.SelectionManager;

public abstract class MenuSelectionFragment<T extends BasicItemData> extends BaseSelectionFragment<T>
{
    public MenuSelectionFragment(int loaderId, SelectionManager selectionManager)
    {
        super(loaderId, selectionManager);
    }

    private void setEntityFilter(int spec)
    {
        ViewSpecManager specManager = ViewSpecManager.getInstance();
        int[] splitFlags = ViewSpecManager.splitFlags(spec);
        // Only the first split flag's spec is used, and it must be a CategorizedItem.
        CategorizedItem viewSpec = (CategorizedItem) specManager.findSpec(splitFlags[0]);
        ((PrioritizedAdapter) adapter).setPrioritySchema(viewSpec.getPrioritySchema());
    }

    @Override
    protected boolean applyAction(int action, List<Long> keys)
    {
        switch (action)
        {
            case R.id.complete_entities:
                ListSelectionListener changeApplicable = (ListSelectionListener) listener;
                // Passes the adapter's chosen ids, not the keys argument.
                changeApplicable.onItemsSelected(getEntityList(), adapter.getChosenIds());
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int spec = computeOpenedItemRect();
        setEntityFilter(spec);
    }

    @Override
    protected boolean prepareContextualMenu(Menu menu)
    {
        boolean reorderable = ((PrioritizedAdapter.ReorderChecker) adapter).isReorderable();
        final MenuItem completeItem = menu.findItem(R.id.complete_entities);
        if (completeItem != null)
        {
            boolean completeVisible = completeItem.isVisible();
            // The item changes only when its visibility differs from reorderable: a visible item
            // with no reordering is hidden and true is returned; a visible item with reordering
            // returns false.
            if (completeVisible && !reorderable || !completeVisible && reorderable)
            {
                completeItem.setVisible(reorderable);
                return true;
            }
        }
        return false;
    }

    public void onEventMainThread(ItemSelection selection)
    {
        collapseSlaveFabs();
    }

    @Override
    public void onSpecsChanged(int spec)
    {
        int openedItemRect = computeOpenedItemRect();
        // The spec is masked first, so the schema comes from a flag this list depends on.
        setEntityFilter(openedItemRect & spec);
        super.onSpecsChanged(spec);
    }
}
