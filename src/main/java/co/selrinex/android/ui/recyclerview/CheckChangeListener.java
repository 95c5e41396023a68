/*
 * Removes an image row's attachment from the details adapter when its check box is unchecked in
 * edit mode.
 */
package co.selrinex.android.ui.recyclerview;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final DetailsRecyclerView.ImageViewHolder holder;

    CheckChangeListener(DetailsRecyclerView.ImageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Changes made while the holder is binding are ignored, so setting the state during
        // binding removes nothing.
        if(holder.detailsView.editMode && !checked && !holder.binding) {
            holder.detailsView.attachmentAdapter.removeAttachment(holder.getAdapterPosition());
        }
    }
}
