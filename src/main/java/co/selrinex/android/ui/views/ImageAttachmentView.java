package co.selrinex.android.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import co.selrinex.android.R;

/**
 * Grid cell of an image attachment: the image, a missing-file mark and the delete check box.
 */
public class ImageAttachmentView extends FrameLayout {

    public ImageAttachmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.image_attachment_view_layout, this, true);
    }
}
