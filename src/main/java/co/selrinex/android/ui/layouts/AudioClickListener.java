/*
 * Forwards a click to the attachment listener as a play/pause request. This happens only when the
 * listener was built with checked false and the view is not currently being filled from its
 * binding.
 */
package co.selrinex.android.ui.layouts;

import android.view.View;

class AudioClickListener
  implements View.OnClickListener
{
    final AudioAttachmentView view;
    final boolean checked;
    final AudioAttachmentView.AudioAttachmentListener listener;

    AudioClickListener(AudioAttachmentView audioView, boolean checkedIn, AudioAttachmentView.AudioAttachmentListener listenerIn)
    {
        view = audioView;
        checked = checkedIn;
        listener = listenerIn;
    }

    @Override
    public void onClick(View v)
    {
        // With checked set, clicks never reach onPlayPauseClicked.
        if (!checked)
        {
            // Clicks raised while updatingFromBinding is set are dropped, so state applied in code
            // never counts as a user's play/pause request.
            if (!view.updatingFromBinding)
            {
                listener.onPlayPauseClicked();
            }
        }
    }
}
