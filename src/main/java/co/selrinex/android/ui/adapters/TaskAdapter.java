/*
 * Adapter for tasks and projects. getItemType derives a view type from the item id and the layout
 * type, and createViewHolder picks TaskRowViewHolder or ProjectViewHolder, with primary priority
 * hidden in every case. Both kinds use the task row and box layouts. Memos and items without an id
 * fall back to the task layout that matches the layout type.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.ui.selection2.PositionListener;

public class TaskAdapter extends SelectableListAdapter<AdvancedItemDataBasic> {

	public TaskAdapter(PositionListener displayOptions, LayoutType layoutType) {
		super(displayOptions, layoutType);
	}

	@Override
	protected int getItemType(int position) {
		long id = getItemId(position);
		
		int result;
		
		// memos and items without an id are shown with the task layout
		boolean useTaskLayout = false; 
		// An id equal to NO_POSITION counts as no id.
		if (id != RecyclerView.NO_POSITION) {
			ItemType type = ItemType.fromId(id);
			switch (type) {
			// The flag below replaces this result, so a memo becomes TASK_ROW (1) in the list
			// layout and TASK_BOX (3) in the box layout.
			case MEMO:
				result = TaskAdapter.TASK_ROW;			
				useTaskLayout = true;
				break;
			case TASK:
				result = layoutType == LayoutType.LIST ? TaskAdapter.TASK_ROW : TaskAdapter.TASK_BOX;
				break;		
			case PROJECT:
				result = layoutType == LayoutType.LIST ? TaskAdapter.PROJ_ROW : TaskAdapter.PROJ_BOX;
				break;			
			default:
				// An unknown type stays TASK_ROW even in the box layout, because useTaskLayout
				// remains false on this path.
				result = TaskAdapter.TASK_ROW;
				break;
			}
		} else {
			useTaskLayout = true; 
			result = TaskAdapter.TASK_ROW;			
		}
		
		if (useTaskLayout) {
			if (layoutType == LayoutType.LIST) {
				result = TaskAdapter.TASK_ROW;
			} else {
				result = TaskAdapter.TASK_BOX;
			}
		} 
		
		return result; 
	}

	@Override
	protected ItemViewHolder createViewHolder(View view, int viewType) {
		switch (viewType) {
		case TaskAdapter.TASK_ROW:
			// Passes false for showPrimaryPriority, whereas MultiTypeAdapter passes true.
			return new TaskRowViewHolder(this, displayOptions, view, false);
		case TaskAdapter.TASK_BOX:
			return new TaskRowViewHolder(this, displayOptions, view, false);
		case TaskAdapter.PROJ_ROW:
			return new ProjectViewHolder(this, displayOptions, view, false);
		case TaskAdapter.PROJ_BOX:
			return new ProjectViewHolder(this, displayOptions, view, false);
		default:			
			// An unknown view type yields a null holder.
			return null;
		}
	}

	@Override
	protected boolean hasFooter() {
		return true;
	}

	@Override
	protected int getLayoutResId(int viewType) {
		switch (viewType) {
		case TaskAdapter.TASK_ROW:
			return R.layout.recycler_view_item_task_row;
		case TaskAdapter.TASK_BOX:
			return R.layout.recycler_view_item_task_box;
		case TaskAdapter.PROJ_ROW:
			return R.layout.recycler_view_item_task_row;
		case TaskAdapter.PROJ_BOX:
			return R.layout.recycler_view_item_task_box;			
		case TaskAdapter.FOOTER_1:
		case TaskAdapter.FOOTER_2:
			return R.layout.recycler_view_item_footer;
		default:
			return 0;		
		}
	}

	/**
	 * This numbering differs from MultiTypeAdapter's, so these values mean something only within
	 * this class.
	 */
	static final private int TASK_ROW = 1;
	static final private int PROJ_ROW = 2;
	static final private int TASK_BOX = 3;
	static final private int PROJ_BOX = 4;
	static final private int FOOTER_1 = Integer.MIN_VALUE;
	static final private int FOOTER_2 = - Integer.MAX_VALUE;
}
