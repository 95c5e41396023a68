/*
 * Reminder view holder tinted with the projects color resource; it adds nothing else.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;

import co.selrinex.android.R;
import co.selrinex.android.ui.selection2.PositionListener;

public class TaskColoredViewHolder extends ReminderViewHolder {

	public TaskColoredViewHolder(SelectionAdapter adapter,
			PositionListener displayOptions, View view) {
		super(adapter, displayOptions, view, R.color.projects_specific_color);
	}
}
