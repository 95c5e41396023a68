/*
 * Forwards a click on an image row to the attachment adapter along with the row's current
 * position. When the missing-file placeholder is visible, that placeholder is passed instead of
 * the image view, together with a flag saying so.
 */
package co.selrinex.android.ui.recyclerview;

import android.view.View;

class ExpandToggleListener implements View.OnClickListener {
    final DetailsRecyclerView.ImageViewHolder holder;
    final DetailsRecyclerView recyclerView;

    ExpandToggleListener(DetailsRecyclerView.ImageViewHolder holder, DetailsRecyclerView recyclerView) {
        this.holder = holder;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        boolean showMissing = holder.missingFileView.getVisibility() == View.VISIBLE;
        recyclerView.attachmentAdapter.onImageClicked(
                holder.getAdapterPosition(),
                showMissing ? holder.missingFileView : holder.imageView,
                showMissing);
    }
}
