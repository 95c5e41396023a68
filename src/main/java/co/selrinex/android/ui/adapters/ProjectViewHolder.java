package co.selrinex.android.ui.adapters;

import android.view.View;

import co.selrinex.android.R;
import co.selrinex.android.ui.selection2.PositionListener;

/**
 * This is a task holder tinted with the projects color. The big flag is passed through unchanged.
 */
public class ProjectViewHolder extends TaskItemViewHolder {
	
	public ProjectViewHolder(SelectionAdapter adapter, PositionListener displayOptions,
			View view, boolean big) {
		super(adapter, displayOptions, view, big, R.color.projects_specific_color);
	}
}
