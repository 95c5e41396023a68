/*
 * Handles the two buttons of a one-time reminder dialog. The dismiss choice marks the event as
 * excluded and closes the dialog. The other choice first commits the time page (index 1) and the
 * date page (index 0) of the dialog's pager, then marks the event as included and closes the
 * dialog.
 */
package co.selrinex.android.ui.dialogs;

import co.selrinex.android.ui.adapter.FragmentTagPagerAdapter;
import co.selrinex.android.ui.details.DatePickerFragment;
import co.selrinex.android.ui.details.TimePickerFragment;
import co.selrinex.android.ui.layouts.TwoButtonsLayout;

class TwoButtonsClickHandler implements TwoButtonsLayout.ChoiceListener {
    final OneTimeReminderDialog fragment;

    TwoButtonsClickHandler(OneTimeReminderDialog fragment) {
        this.fragment = fragment;
    }

    public void onChoice(boolean dismiss) {
        if (dismiss) {
            this.fragment.includeEvent = false;
            this.fragment.getDialog().dismiss();
            return;
        }
        // The null checks skip a page whose fragment is absent, so confirming still marks the
        // event included and closes the dialog.
        TimePickerFragment timePickerFragment = (TimePickerFragment) ((FragmentTagPagerAdapter) this.fragment.viewPager.getAdapter()).getExistingFragment(1);
        if (timePickerFragment != null) {
            timePickerFragment.commitTime();
        }
        DatePickerFragment datePickerFragment = (DatePickerFragment) ((FragmentTagPagerAdapter) this.fragment.viewPager.getAdapter()).getExistingFragment(0);
        if (datePickerFragment != null) {
            datePickerFragment.commitDate();
        }
        this.fragment.includeEvent = true;
        this.fragment.getDialog().dismiss();
    }
}
