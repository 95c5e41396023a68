/*
 * Handles a label checkbox toggle in LabelsAdapter by adding the label's entry id to, or removing
 * it from, the adapter's selected ids, and then telling the adapter's action listener.
 */
package co.selrinex.android.ui.adapters;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.model.Label;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	
	final LabelsAdapter.LabelViewHolder holder;
	final LabelsAdapter adapter;
	
	CheckedChangeListener(LabelsAdapter.LabelViewHolder holder, LabelsAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Changes fired while the holder is being bound are ignored, so restoring a checkbox
		// during binding neither alters the selection nor notifies anyone.
		if (holder.bound) {
			return;
		}
		
		int position = holder.getAdapterPosition();
		
		// With no listener, or with the holder no longer at a position, nothing changes, not even
		// the selected ids.
		if (adapter.actionListener == null || 
				position == RecyclerView.NO_POSITION) {
			return;
		}
		
		Label item = (Label) adapter.items.get(position);
		
		if (isChecked) {
			adapter.selectedIds.add(item.getEntryId());	
		} else {
			adapter.selectedIds.remove(item.getEntryId());
		}
		
		// The listener is told only after the selection has been updated.
		adapter.actionListener.onLabelChecked(item, isChecked);
	}
}
