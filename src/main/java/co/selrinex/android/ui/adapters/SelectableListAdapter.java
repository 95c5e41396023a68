/*
 * Base adapter for items that carry completion and doability state. It answers the reorder check
 * by testing every chosen position.
 */
package co.selrinex.android.ui.adapters;

import co.selrinex.android.model.AdvancedItemDataCommon;
import co.selrinex.android.ui.selection2.PositionListener;

public abstract class SelectableListAdapter<T extends AdvancedItemDataCommon> extends PrioritizedAdapter<T> implements PrioritizedAdapter.ReorderChecker {
    public SelectableListAdapter(final PositionListener positionListener, final LayoutType layoutType) {
        super(positionListener, layoutType);
    }

    /**
     * Reordering is allowed only when every chosen item is open and doable.
     */
    @Override
    public boolean isReorderable() {
        // With no chosen positions the loop never runs, and the result is true.
        for (Integer position : chosenPositions) {
            T taskData = items.get(position);
            if (!taskData.isCompleted() && taskData.isDoable()) {
                continue;
            }
            // The first chosen item that is completed or not doable ends the check with false.
            return false;
        }
        return true;
    }
}
