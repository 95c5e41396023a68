/*
 * Handles taps on a label row according to the adapter's mode. In editing mode it looks up the
 * tapped label and passes it, with the row's bounds from UiUtils, to the action listener. In any
 * other mode it flips the row's checkbox.
 */
package co.selrinex.android.ui.adapters;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import co.selrinex.android.model.Label;
import co.selrinex.android.ui.dialogs.LabelsDialogFragment;
import co.selrinex.android.ui.helpers.UiUtils;

class LabelClickListener implements View.OnClickListener
{
	final LabelsAdapter.LabelViewHolder holder;
	final LabelsAdapter adapter;

	
	LabelClickListener(LabelsAdapter.LabelViewHolder holder, LabelsAdapter adapter)
	{
		this.holder = holder;
		this.adapter = adapter;
	}

	
	@Override
	public void onClick(View v)
	{
		if (adapter.mode == LabelsDialogFragment.DialogType.LABELS_DIALOG_TYPE_EDITING)
		{
			if (adapter.actionListener != null)
			{
				int position = holder.getAdapterPosition();
				// -1 is RecyclerView.NO_POSITION, which a holder reports while it has no adapter
				// position.
				if (position != -1)
				{
					Label label = adapter.items.get(position);

					Rect boundsInWindow = UiUtils.getRectInWindowOrContent(holder.itemView, (Activity) null);
					
					adapter.actionListener.onLabelInfoRequested(label, boundsInWindow);
				}
			}
		}
		else
		{
			if (holder.checkBox != null) holder.checkBox.setChecked(!holder.checkBox.isChecked()); 
		}
	}
}
