/*
 * Selection manager that lets newly created tasks become the selection.
 */
package co.selrinex.android.ui.selection;

import co.selrinex.android.ui.ListType;

public class TasksSelectionManager extends SelectionManager<ListType> {
    public TasksSelectionManager(String prefix) {
        super(prefix);
    }

    @Override
    protected boolean isSelectable(ListType listType) {
        // Only TASKS passes; null and other list types are never queued on creation.
        return listType == ListType.TASKS;
    }
}
