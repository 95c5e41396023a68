/*
 * Subclass of TaskAdapter that adds nothing, with the same constructor, view types and holders.
 */
package co.selrinex.android.ui.adapters;

import co.selrinex.android.ui.selection2.PositionListener;

public class TaskAdapterWrapper extends TaskAdapter {

	public TaskAdapterWrapper(PositionListener displayOptions, LayoutType layoutType) {
		super(displayOptions, layoutType);	
	}
}
