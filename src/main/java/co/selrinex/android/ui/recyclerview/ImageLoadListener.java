package co.selrinex.android.ui.recyclerview;

import android.graphics.drawable.Animatable;
import android.view.View;

/**
 * Keeps the missing-file placeholder in step with image loading. The two callbacks that receive
 * image info hide it; the one receiving a Throwable shows it.
 */
class ImageLoadListener extends c.a.f.c.f_2<c.a.h.i.e_2> {
    final DetailsRecyclerView.ImageViewHolder holder;

    ImageLoadListener(DetailsRecyclerView.ImageViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void a(String id, c.a.h.i.e_2 imageInfo, Animatable anim) {
        holder.missingFileView.setVisibility(View.GONE);
    }

    @Override
    public void a(String id, c.a.h.i.e_2 imageInfo) {
        holder.missingFileView.setVisibility(View.GONE);
    }

    @Override
    public void a(String id, Throwable throwable) {
        holder.missingFileView.setVisibility(View.VISIBLE);
    }
}
