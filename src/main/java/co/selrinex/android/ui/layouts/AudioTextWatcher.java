/*
 * Reports every change to the description text back to the view's attachment listener, skipping
 * changes made while the view applies its binding.
 */
package co.selrinex.android.ui.layouts;

import android.text.Editable;
import android.text.TextWatcher;

class AudioTextWatcher
  implements TextWatcher
{
    final AudioAttachmentView view;

    AudioTextWatcher(AudioAttachmentView audioView)
    {
        view = audioView;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (!view.updatingFromBinding)
        {
            // Only onTextChanged reports, and it sends the whole current text each time rather
            // than just the range given by start and count.
            view.listener.onDescriptionChanged(s.toString());
        }
    }
}
