/*
 * Adapter for a mixed list of memos, tasks and projects. getItemType turns each item's id and the
 * layout type into one of six view types, and createViewHolder and getLayoutResId map those types
 * back to holders and layouts. Projects share the task layouts. isReorderable allows a reorder
 * only when every chosen item is a doable, non-completed item that is not a memo.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.model.AdvancedItemDataCommon;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.ui.selection2.PositionListener;

public abstract class MultiTypeAdapter extends PrioritizedAdapter<BasicItemData> implements PrioritizedAdapter.ReorderChecker {
	
	public MultiTypeAdapter(PositionListener displayOptions, LayoutType layoutType) {
		super(displayOptions, layoutType);		
	}
	
	@Override
	public boolean isReorderable() {
		// A single offending item blocks reordering, and an empty selection returns true.
		for (Integer position : chosenPositions) {
			BasicItemData i = items.get(position);
			ItemType type = ItemType.fromId(i.getEntryId());
			if (type == ItemType.MEMO) {
				return false;
			} else {
				// Assumes every item that is not a memo is an AdvancedItemDataCommon.
				AdvancedItemDataCommon item = (AdvancedItemDataCommon) i;
				if (item.isCompleted() || !item.isDoable()) {
					return false;
				}
			}
		}
		
		return true;
	}

	@Override
	protected int getItemType(int position) {
		long id = getItemId(position);
		
		int result;
		
		// items without an id are shown with the task layout
		boolean useTaskLayout = false; 
		// An id equal to NO_POSITION counts as no id. For example, a project in the box layout
		// gives PROJ_BOX (6).
		if (id != RecyclerView.NO_POSITION) {
			ItemType type = ItemType.fromId(id);
			switch (type) {
			case MEMO:
				result = layoutType == LayoutType.LIST ? MultiTypeAdapter.MEMO_ROW : MultiTypeAdapter.MEMO_BOX;			
				break;
			case TASK:
				result = layoutType == LayoutType.LIST ? MultiTypeAdapter.TASK_ROW : MultiTypeAdapter.TASK_BOX;
				break;		
			case PROJECT:
				result = layoutType == LayoutType.LIST ? MultiTypeAdapter.PROJ_ROW : MultiTypeAdapter.PROJ_BOX;
				break;			
			default:
				// An unknown type gets TASK_ROW even in the box layout, because useTaskLayout
				// stays false on this path.
				result = MultiTypeAdapter.TASK_ROW;
				break;
			}
		} else {
			useTaskLayout = true; 
			result = MultiTypeAdapter.TASK_ROW;			
		}
		
		// Only the branch for items without an id sets this flag, so such an item in the box
		// layout becomes TASK_BOX (5).
		if (useTaskLayout) {
			if (layoutType == LayoutType.LIST) {
				result = MultiTypeAdapter.TASK_ROW;
			} else {
				result = MultiTypeAdapter.TASK_BOX;
			}
		} 
		
		return result; 	
		}

	@Override
	protected ItemViewHolder createViewHolder(View view, int viewType) {
		ItemViewHolder result; 
		switch (viewType) {
			case MultiTypeAdapter.TASK_ROW:
			case MultiTypeAdapter.TASK_BOX:
				// Row and box share a holder class, and true is passed for showPrimaryPriority.
				result = new TaskRowViewHolder(this, displayOptions, view, true);
				break;
			case MultiTypeAdapter.PROJ_ROW:
			case MultiTypeAdapter.PROJ_BOX:
				result = new ProjectViewHolder(this, displayOptions, view, true);
				break;
			case MultiTypeAdapter.MEMO_ROW:
			case MultiTypeAdapter.MEMO_BOX:
				result = new MemoViewHolder(this, displayOptions, view);
				break;
			default:			
				// An unknown view type yields a null holder.
				result = null;
		}
		
		return result;
	}

	@Override
	protected boolean hasFooter() {
		return true;
	}

	@Override
	protected int getLayoutResId(int viewType) {
		switch (viewType) {		
			case MultiTypeAdapter.MEMO_ROW:
				return R.layout.recycler_view_item_memo_row;
			case MultiTypeAdapter.TASK_ROW:
			case MultiTypeAdapter.PROJ_ROW:
				return R.layout.recycler_view_item_task_row;
			case MultiTypeAdapter.MEMO_BOX:
				return R.layout.recycler_view_item_memo_box;
			case MultiTypeAdapter.TASK_BOX:
			case MultiTypeAdapter.PROJ_BOX:			
				return R.layout.recycler_view_item_task_box;
			case MultiTypeAdapter.FOOTER_1:
			case MultiTypeAdapter.FOOTER_2:
				return R.layout.recycler_view_item_footer;
			default:
				return 0;		
		}
	}
	
	/**
	 * These six values must stay distinct from each other and from the two footer values, or the
	 * mappings below would collide.
	 */
	private static final int MEMO_ROW = 1;
	private static final int TASK_ROW = 2;
	private static final int PROJ_ROW = 3;
	private static final int MEMO_BOX = 4;
	private static final int TASK_BOX = 5;
	private static final int PROJ_BOX = 6;
	static final private int FOOTER_1 = Integer.MIN_VALUE;
	static final private int FOOTER_2 = - Integer.MAX_VALUE;
}
