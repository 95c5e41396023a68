/*
 * Forwards the second toggle's checked state straight to the filter dialog's setShowNonDoable
 * setting.
 */
package co.selrinex.android.ui.dialogs;

import android.widget.CompoundButton;

class ToggleSecondListener implements CompoundButton.OnCheckedChangeListener
{
    final FilterDialogFragment owner;

    ToggleSecondListener(final FilterDialogFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        owner.setShowNonDoable(isChecked);
    }
}
