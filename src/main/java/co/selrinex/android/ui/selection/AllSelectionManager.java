/*
 * Selection manager that accepts every list type, including null, in isSelectable.
 */
package co.selrinex.android.ui.selection;

import co.selrinex.android.ui.ListType;

public class AllSelectionManager extends SelectionManager<ListType> {

    public AllSelectionManager(String prefix) {
        super(prefix);
    }

    @Override
    protected boolean isSelectable(ListType type) {
        // Any single created entity is queued as a selection candidate.
        return true;
    }
}
