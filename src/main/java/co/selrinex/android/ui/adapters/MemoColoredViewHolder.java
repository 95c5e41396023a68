/*
 * Reminder view holder tinted with the tasks color resource; it adds nothing else.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;

import co.selrinex.android.R;
import co.selrinex.android.ui.selection2.PositionListener;

public class MemoColoredViewHolder extends ReminderViewHolder {

	public MemoColoredViewHolder(SelectionAdapter adapter,
			PositionListener displayOptions, View view) {
		super(adapter, displayOptions, view, R.color.tasks_specific_color);		
	}
}
