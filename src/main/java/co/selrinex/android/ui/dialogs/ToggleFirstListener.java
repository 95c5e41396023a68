/*
 * Forwards the first toggle's checked state straight to the filter dialog's
 * setShowHiddenFutureRemind, so that setting follows the switch.
 */
package co.selrinex.android.ui.dialogs;

import android.widget.CompoundButton;

class ToggleFirstListener implements CompoundButton.OnCheckedChangeListener
{
    final FilterDialogFragment owner;

    ToggleFirstListener(final FilterDialogFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        owner.setShowHiddenFutureRemind(isChecked);
    }
}
