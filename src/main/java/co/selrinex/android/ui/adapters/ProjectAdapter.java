/*
 * Project list adapter: every item uses a ProjectViewHolder with primary priority shown, drawn in
 * the task row or box layout by layout type, and a footer is enabled.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;

import co.selrinex.android.R;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.ui.selection2.PositionListener;

public class ProjectAdapter extends SelectableListAdapter<BasicProjectData> {
	
	public ProjectAdapter(PositionListener displayOptions, LayoutType layoutType) {
		super(displayOptions, layoutType);
	}

	@Override
	protected int getItemType(int position) {
		// Returns view type 1 for the list layout and 2 otherwise, the same value for every
		// position.
		return layoutType == LayoutType.LIST ? 1 : 2;
	}

	@Override
	protected ItemViewHolder createViewHolder(View view, int viewType) {
		return new ProjectViewHolder(this, displayOptions, view, true);
	}

	@Override
	protected boolean hasFooter() {
		return true;
	}

	@Override
	protected int getLayoutResId(int viewType) {
		switch (viewType) {
		// Either of these two values gets the footer layout; any other unknown type maps to 0.
		case Integer.MIN_VALUE:
		case -Integer.MAX_VALUE:
			return R.layout.recycler_view_item_footer;
		case 1:
			return R.layout.recycler_view_item_task_row;
		case 2:
			return R.layout.recycler_view_item_task_box;
		default:
			return 0;		
		}
	}
}
