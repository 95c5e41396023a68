package co.selrinex.android.ui.layouts;

import android.view.View;

class AudioClickListener
  implements View.OnClickListener
{
    final AudioAttachmentView view;
    final boolean keepOpen;
    final AudioAttachmentView.AudioAttachmentListener listener;

    AudioClickListener(AudioAttachmentView audioView, boolean keepVisible, AudioAttachmentView.AudioAttachmentListener listenerIn)
    {
        view = audioView;
        keepOpen = keepVisible;
        listener = listenerIn;
    }

    @Override
    public void onClick(View v)
    {
        // With keepOpen set, clicks never reach onPlayPauseClicked.
        if (!keepOpen)
        {
            // Clicks during a binding update are ignored.
            if (!view.updatingFromBinding)
            {
                listener.onPlayPauseClicked();
            }
        }
    }
}
