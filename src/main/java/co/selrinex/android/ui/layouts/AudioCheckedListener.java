package co.selrinex.android.ui.layouts;

import android.widget.CompoundButton;

class AudioCheckedListener
  implements CompoundButton.OnCheckedChangeListener
{
    final AudioAttachmentView view;
    final boolean dismissOnUncheck;
    final AudioAttachmentView.AudioAttachmentListener listener;

    AudioCheckedListener(AudioAttachmentView audioView, boolean dismissOnUncheckIn, AudioAttachmentView.AudioAttachmentListener listenerIn)
    {
        view = audioView;
        dismissOnUncheck = dismissOnUncheckIn;
        listener = listenerIn;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Acts only when dismiss-on-uncheck is enabled and the button became unchecked. Checking
        // the button does nothing here.
        if (dismissOnUncheck && !isChecked)
        {
            // Changes made while the view is filled from its binding are not reported, so setting
            // the state in code does not remove the attachment.
            if (!view.updatingFromBinding)
            {
                listener.onDeleteClicked();
            }
        }
    }
}
