/*
 * Selection manager for lists where created entities never become a selection option.
 */
package co.selrinex.android.ui.selection;

import co.selrinex.android.ui.ListType;

/**
 * Placeholder for non-selectable lists
 */
public class NoneSelectionManager extends SelectionManager<ListType> {
    public NoneSelectionManager(String prefix) {
        super(prefix);
    }

    @Override
    protected boolean isSelectable(ListType listType) {
        // Creations are ignored, but the base class still runs its neighbour and stored-selection
        // handling.
        return false;
    }
}
