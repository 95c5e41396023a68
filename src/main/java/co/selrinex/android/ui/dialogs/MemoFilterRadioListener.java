/*
 * Maps the memo radio group onto the filter dialog. The active-memos button sets the active sort
 * mode to true, and the archived-memos button sets it to false.
 */
package co.selrinex.android.ui.dialogs;

import android.widget.RadioGroup;

import co.selrinex.android.R;

class MemoFilterRadioListener implements RadioGroup.OnCheckedChangeListener
{
    final FilterDialogFragment owner;

    MemoFilterRadioListener(final FilterDialogFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Any other checked id, including -1 when the group is cleared, leaves the mode unchanged.
        if (checkedId == R.id.radio_active_memos)
        {
            owner.setActiveSortMode(true);
        }
        else if (checkedId == R.id.radio_archived_memos)
        {
            owner.setActiveSortMode(false);
        }
    }
}
