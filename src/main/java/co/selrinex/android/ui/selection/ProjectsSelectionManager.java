/*
 * Selection manager that lets newly created projects become the selection.
 */
package co.selrinex.android.ui.selection;

import co.selrinex.android.ui.ListType;

public class ProjectsSelectionManager extends SelectionManager<ListType> {
    public ProjectsSelectionManager(String prefix) {
        super(prefix);
    }

    @Override
    protected boolean isSelectable(ListType listType) {
        // Only PROJECTS passes; null and other list types are skipped on creation.
        return listType == ListType.PROJECTS;
    }
}
