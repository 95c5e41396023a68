/*
 * Fresco controller listener that switches an AttachmentImageFragment between its image and its
 * placeholder as loading proceeds. Intermediate and final images both go through showLoadedImage,
 * so it can run more than once per load, while a failure shows the placeholder. Every outcome
 * registers the transition-start listener and reports success or failure to the host when one is
 * attached.
 */
package co.selrinex.android.ui.details;

import android.graphics.drawable.Animatable;
import android.util.Log;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class ImageLoadListener extends BaseControllerListener<ImageInfo> {
    final AttachmentImageFragment fragment;

    ImageLoadListener(AttachmentImageFragment fragment) {
        super();

        this.fragment = fragment;
    }

    /**
     * The image must be visible before registerTransitionOnDraw, so that getTransitionView later
     * picks imageView.
     */
    private void showLoadedImage() {
        fragment.missingView.setVisibility(View.GONE);
        fragment.imageView.setVisibility(View.VISIBLE);

        fragment.registerTransitionOnDraw();

        // Set before the host is told, so that isImageLoaded already returns true inside
        // onImageLoaded.
        fragment.imageLoaded = true;

        if (fragment.listener != null) {
            fragment.listener.onImageLoaded(true);
        }
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        Log.i(AttachmentImageFragment.TAG, "ImageViewHolder#bind#DraweeController#onIntermediateImageSet():");
        showLoadedImage();
    }

    @Override
    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
        Log.i(AttachmentImageFragment.TAG, "ImageViewHolder#bind#DraweeController#onIntermediateImageSet():");
        showLoadedImage();
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        // load the missing placeholder
        Log.i(AttachmentImageFragment.TAG, "ImageViewHolder#bind#DraweeController#onIntermediateImageSet(): Image failed to load: " + throwable.getMessage());

        // The placeholder still takes part in the transition, so the postponed enter transition is
        // resumed even after a failure.
        fragment.missingView.setVisibility(View.VISIBLE);
        fragment.imageView.setVisibility(View.GONE);

        // register the listener that listen if this view will be displayed so that
        // we can kick the transition mechanics
        fragment.registerTransitionOnDraw();

        if (fragment.listener != null) {
            fragment.listener.onImageLoaded(false);
        }
    }
}
