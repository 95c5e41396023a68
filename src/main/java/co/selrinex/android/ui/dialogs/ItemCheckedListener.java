/*
 * Passes each checkbox change to the filter dialog's priority filter, keyed by the checkbox's view
 * id, so one listener can serve several checkboxes.
 */
package co.selrinex.android.ui.dialogs;

import android.widget.CompoundButton;

class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final FilterDialogFragment owner;

    ItemCheckedListener(final FilterDialogFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        owner.setPriorityFilter(buttonView.getId(), isChecked);
    }
}
