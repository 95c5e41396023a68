/*
 * Resets every view filter to its default, updates the menu and closes the filter dialog.
 */
package co.selrinex.android.ui.dialogs;

import android.view.View;

import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.helpers.UiUtils;

class ResetClickListener implements View.OnClickListener
{
    final FilterDialogFragment owner;

    ResetClickListener(final FilterDialogFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        // The priority listeners are switched off while the filter state is restored, so resetting
        // the controls does not trigger them. They are switched on again before the dialog closes.
        owner.setPriorityListenersEnabled(false);
        ViewSpecManager.getInstance().resetSpecs();
        owner.restoreFilterState();
        owner.selectedLabels = null;
        owner.labelsCard.setLabels(null);
        owner.setPriorityListenersEnabled(true);
        // The options menu is refreshed so it reflects the reset specs.
        UiUtils.refreshOptionsMenu(owner.getActivity());
        (owner.getDialog()).cancel();
    }
}
