/*
 * Passes seek-bar drags made by the user on to the view's attachment listener as seek requests;
 * the start and stop tracking callbacks do nothing.
 */
package co.selrinex.android.ui.layouts;

import android.widget.SeekBar;

class AudioSeekListener
  implements SeekBar.OnSeekBarChangeListener
{
    final AudioAttachmentView view;

    AudioSeekListener(AudioAttachmentView audioView)
    {
        view = audioView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress set from code arrives with fromUser false, so only touches send a request, and
        // nothing is sent while the view has no listener.
        if (fromUser && view.listener != null)
        {
            view.listener.onSeekRequested(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
