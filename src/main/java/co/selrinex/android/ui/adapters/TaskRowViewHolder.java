/*
 * A task holder whose card bar color is always R.color.tasks_specific_color, with the priority
 * choice passed through unchanged.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;

import co.selrinex.android.R;
import co.selrinex.android.ui.selection2.PositionListener;

public class TaskRowViewHolder extends TaskItemViewHolder {

    public TaskRowViewHolder(SelectionAdapter adapter, PositionListener listener, View itemView, boolean showPrimaryPriority) {
        super(adapter, listener, itemView, showPrimaryPriority, R.color.tasks_specific_color);
    }
}
