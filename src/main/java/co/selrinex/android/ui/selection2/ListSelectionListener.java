/*
 * Extends EntityListListener with bulk callbacks carrying chosen ids; MenuSelectionFragment casts
 * its listener to this type and calls onItemsSelected for the complete action.
 */
package co.selrinex.android.ui.selection2;

import java.util.List;

import co.selrinex.android.ui.ListType;

public interface ListSelectionListener extends EntityListListener
{
    void onItemsSelected(ListType entityList, List<Long> keys);

    void onItemsUnselected(ListType entityList, List<Long> keys);

    void onItemsCompleted(ListType entityList, List<Long> keys);

    void onItemsDeleted(ListType entityList, List<Long> keys);

    void onItemsMoved(ListType entityList, List<Long> keys);

    void onItemsArchived(ListType entityList, List<Long> keys);
}
