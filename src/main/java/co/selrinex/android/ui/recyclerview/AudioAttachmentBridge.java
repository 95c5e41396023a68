package co.selrinex.android.ui.recyclerview;

import co.selrinex.android.ui.layouts.AudioAttachmentView;

/**
 * Forwards audio attachment events to the details view's attachment adapter. Each forward passes
 * holder.f(), evaluated when the event fires rather than when the bridge was built.
 */
class AudioAttachmentBridge implements AudioAttachmentView.AudioAttachmentListener {
    final DetailsRecyclerView.AudioViewHolder holder;

    AudioAttachmentBridge(DetailsRecyclerView.AudioViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onPlayPauseClicked() {
        holder.detailsView.attachmentAdapter.onAttachmentToggled(holder.f());
    }

    @Override
    public void onDeleteClicked() {
        holder.detailsView.attachmentAdapter.onAttachmentDeleted(holder.f());
    }

    @Override
    public void onDescriptionChanged(String text) {
        holder.detailsView.attachmentAdapter.onAttachmentDescriptionChanged(holder.f(), text);
    }

    @Override
    public void onSeekRequested(int percent) {
        holder.detailsView.attachmentAdapter.onAttachmentSeek(holder.f(), percent);
    }
}
