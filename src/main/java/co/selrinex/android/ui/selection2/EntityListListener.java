/*
 * Callbacks from the list fragments to their host: an entity id, a requested item type with its
 * context, an item opened with bounds, and selection-mode changes.
 */
package co.selrinex.android.ui.selection2;

import android.graphics.Rect;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;

public interface EntityListListener
{
    void onEntitySelected(ListType entityList, long id);

    void onEntityTypeSelected(ListType entityList, ItemType entityType, ItemState itemState);

    void onItemSelectedWithBounds(ListType entityList, ItemState itemState, int position, long id, boolean animate, Rect bounds);

    void onSelectionModeChanged(boolean enabled);
}
