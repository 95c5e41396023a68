package co.selrinex.android.ui.adapters;

import android.view.View;

import co.selrinex.android.model.Label;

class LabelEditClickListener implements View.OnClickListener
{
	final LabelsAdapter.LabelViewHolder holder;
	final LabelsAdapter adapter;
	
	
	LabelEditClickListener(LabelsAdapter.LabelViewHolder holder, LabelsAdapter adapter)
	{
		this.holder = holder;
		this.adapter = adapter;
	}


	@Override
	public void onClick(View v)
	{
		int position = holder.getAdapterPosition();
		
		// Skipped when getAdapterPosition() gives -1 or no listener is set. Otherwise the label at that index goes
		// to startEditing.
		if (adapter.actionListener != null && position != -1)
		{
			Label label = adapter.items.get(position);
			adapter.actionListener.startEditing(label);
		}
	}
}
