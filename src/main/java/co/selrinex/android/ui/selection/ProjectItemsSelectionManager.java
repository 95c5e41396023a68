/*
 * Selection manager that lets newly created project items become the selection.
 */
package co.selrinex.android.ui.selection;

import co.selrinex.android.ui.ListType;

public class ProjectItemsSelectionManager extends SelectionManager<ListType> {
    public ProjectItemsSelectionManager(String prefix) {
        super(prefix);
    }

    @Override
    protected boolean isSelectable(ListType listType) {
        // Only PROJECT_ITEMS passes; null and other list types are skipped on creation.
        return listType == ListType.PROJECT_ITEMS;
    }
}
