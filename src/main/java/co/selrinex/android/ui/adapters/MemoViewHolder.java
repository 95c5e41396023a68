/*
 * Described-item holder tinted with the memos color, which also shows the archived icon for
 * archived items.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;

import co.selrinex.android.R;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.ui.selection2.PositionListener;

public class MemoViewHolder extends DescribedItemViewHolder {

	public MemoViewHolder(SelectionAdapter adapter,
			PositionListener displayOptions, View view) {
		super(adapter, displayOptions, view, R.color.memos_specific_color);
	}

	@Override
	public void bind(BasicItemData item, ItemList itemList) {
		super.bind(item, itemList);
		
		// Set on every bind, so a recycled view never keeps the icon from its previous item. GONE
		// also frees the icon's space.
		archivedImageView.setVisibility(item.isArchived() ? View.VISIBLE : View.GONE);
	}
}
