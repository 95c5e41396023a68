/*
 * Keeps an image row's missing-file placeholder in step with the Fresco image load. The
 * placeholder is hidden once an intermediate or final image arrives and shown when loading fails.
 * ExpandToggleListener reads this visibility to choose which view to pass on a click.
 */
package co.selrinex.android.ui.recyclerview;

import android.graphics.drawable.Animatable;
import android.view.View;

class ImageLoadListener extends com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> {
    final DetailsRecyclerView.ImageViewHolder holder;

    ImageLoadListener(DetailsRecyclerView.ImageViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim) {
        holder.missingFileView.setVisibility(View.GONE);
    }

    @Override
    public void onIntermediateImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo) {
        holder.missingFileView.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        holder.missingFileView.setVisibility(View.VISIBLE);
    }
}
