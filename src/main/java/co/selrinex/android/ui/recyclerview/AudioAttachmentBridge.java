package co.selrinex.android.ui.recyclerview;

import co.selrinex.android.ui.layouts.AudioAttachmentView;

/**
 * Forwards audio attachment events to the details view's attachment adapter. Each forward passes
 * holder.getAdapterPosition(), evaluated when the event fires rather than when the bridge was built.
 */
class AudioAttachmentBridge implements AudioAttachmentView.AudioAttachmentListener {
    final DetailsRecyclerView.AudioViewHolder holder;

    AudioAttachmentBridge(DetailsRecyclerView.AudioViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onPlayPauseClicked() {
        holder.detailsView.attachmentAdapter.onAudioPlayClicked(holder.getAdapterPosition());
    }

    @Override
    public void onDeleteClicked() {
        holder.detailsView.attachmentAdapter.removeAttachment(holder.getAdapterPosition());
    }

    @Override
    public void onDescriptionChanged(String text) {
        holder.detailsView.attachmentAdapter.renameAttachment(holder.getAdapterPosition(), text);
    }

    @Override
    public void onSeekRequested(int percent) {
        holder.detailsView.attachmentAdapter.updatePlaybackPosition(holder.getAdapterPosition(), percent);
    }
}
