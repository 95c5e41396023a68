package co.selrinex.android.ui.details;

import android.view.View;

class MissingFileClickListener implements View.OnClickListener {
    final AttachmentImageFragment fragment;

    MissingFileClickListener(AttachmentImageFragment fragment) {
        this.fragment = fragment;
    }

    // allow the placeholder to change the visibility of the toolbar too
    @Override
    public void onClick(View view) {
        if (fragment.listener != null) {
            // Does nothing once listener has been cleared.
            fragment.listener.setToolbarHidden(true);
        }
    }
}
