/*
 * Adapter for memo lists: every item uses MemoViewHolder, the layout type chooses between the row
 * and box layouts, and a footer is enabled.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;

import co.selrinex.android.R;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.ui.selection2.PositionListener;

public class MemoAdapter extends SelectionAdapter<BasicMemoData> {
	
	public MemoAdapter(PositionListener displayOptions, LayoutType layoutType) {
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
		return new MemoViewHolder(this, displayOptions, view);
	}

	@Override
	protected boolean hasFooter() {
		return true;
	}

	@Override
	protected int getLayoutResId(int viewType) {
		switch (viewType) {
		case 1:
			return R.layout.recycler_view_item_memo_row;
		case 2:
			return R.layout.recycler_view_item_memo_box;
		// Either of these two values gets the footer layout.
		case Integer.MIN_VALUE:
		case -Integer.MAX_VALUE:
			return R.layout.recycler_view_item_footer;
		default:
			// Any other view type maps to 0.
			return 0;		
		}
	}
}
