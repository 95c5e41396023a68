/*
 * Consumes every long click on a label row without acting on it; returning true marks the event as
 * handled.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;

class LabelLongClickListener implements View.OnLongClickListener
{
	final LabelsAdapter.LabelViewHolder holder;
	final LabelsAdapter adapter;

	
	LabelLongClickListener(LabelsAdapter.LabelViewHolder holder, LabelsAdapter adapter)
	{
		this.holder = holder;
		this.adapter = adapter;
	}

	
	@Override
	public boolean onLongClick(final View v)
	{
		return true;
	}
}
