package co.selrinex.android.ui.adapters;

import android.view.View;

import co.selrinex.android.R;
import co.selrinex.android.ui.selection2.PositionListener;

/**
 * This is a task holder tinted with the projects color. The priority flag is passed through unchanged.
 */
public class ProjectViewHolder extends TaskItemViewHolder {
	
	public ProjectViewHolder(SelectionAdapter adapter, PositionListener displayOptions,
			View view, boolean showPrimaryPriority) {
		super(adapter, displayOptions, view, showPrimaryPriority, R.color.projects_specific_color);
	}
}
