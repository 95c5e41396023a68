/*
 * Forwards the checked id from the filter dialog's radio group unchanged to
 * applySortTypeSelection, which chooses the sort type.
 */
package co.selrinex.android.ui.dialogs;

import android.widget.RadioGroup;

class FilterRadioListener implements RadioGroup.OnCheckedChangeListener
{
    final FilterDialogFragment owner;

    FilterRadioListener(final FilterDialogFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        owner.applySortTypeSelection(checkedId);
    }
}
