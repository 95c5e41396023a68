/*
 * Selection manager that lets newly created label items become the selection.
 */
package co.selrinex.android.ui.selection;

import co.selrinex.android.ui.ListType;

public class LabelSelectionManager extends SelectionManager<ListType> {
    public LabelSelectionManager(String prefix) {
        super(prefix);
    }

    @Override
    protected boolean isSelectable(ListType listType) {
        // Other list types, and null, are not queued when created.
        return listType == ListType.LABEL_ITEMS;
    }
}
