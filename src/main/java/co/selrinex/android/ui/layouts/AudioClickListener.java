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
        boolean keepingOpen = keepOpen;

        // With keepOpen set, clicks never reach onPlayPauseClicked.
        if (!keepingOpen)
        {
            // Clicks during a binding update are ignored.
            boolean isNotUpdating = !view.updatingFromBinding;

            if (isNotUpdating)
            {
                listener.onPlayPauseClicked();
            }
        }
    }
}
