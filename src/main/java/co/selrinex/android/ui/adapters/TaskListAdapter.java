/*
 * Adapter for tasks that has a footer. Every holder it creates is a TaskRowViewHolder showing the
 * primary priority. Item view types depend only on the layout type, and each type maps to a row,
 * box or footer layout.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;

import co.selrinex.android.R;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.ui.selection2.PositionListener;

public class TaskListAdapter extends SelectableListAdapter<BasicTaskData> {

    public TaskListAdapter(final PositionListener positionListener, final LayoutType layoutType) {
        super(positionListener, layoutType);
    }

    @Override
    protected boolean hasFooter() {
        return true;
    }

    @Override
    protected ItemViewHolder createViewHolder(View itemView, int viewType) {
        // viewType is not consulted, so every type gets the same holder class, with true selecting
        // the primary priority.
        return new TaskRowViewHolder(this, displayOptions, itemView, true);
    }

    /**
     * View types: 1 task row, 2 task box.
     */
    @Override
    protected int getItemType(int position) {
        // All positions share one type, so a layout change alone switches every item between row
        // and box.
        if (layoutType == LayoutType.LIST) {
            return 1;
        }
        return 2;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        // Stays 0 for any view type not listed below.
        int layoutResId = 0;
        switch ((viewType)) {
            case 2:
                layoutResId = R.layout.recycler_view_item_task_box;
                break;
            case 1:
                layoutResId = R.layout.recycler_view_item_task_row;
                break;
            // footer view types
            case Integer.MIN_VALUE:
            // -2147483647 is Integer.MIN_VALUE + 1.
            case -2147483647:
                layoutResId = R.layout.recycler_view_item_footer;
                break;
        }
        return layoutResId;
    }
}
