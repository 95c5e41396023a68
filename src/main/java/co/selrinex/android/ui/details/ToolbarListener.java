/*
 * Forwards bottom toolbar item clicks to the pager's current details fragment; a click is dropped
 * when no current fragment exists.
 */
package co.selrinex.android.ui.details;

import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment;
import co.selrinex.android.ui.layouts.MyBottomToolbar;

class ToolbarListener implements MyBottomToolbar.ToolbarListener {
    final DetailsPagerFragment pager;

    ToolbarListener(DetailsPagerFragment pager) {
        this.pager = pager;
    }

    @Override
    public void onToolbarItemClicked(int id) {
        AbstractEntityDetailsFragment fragment = pager.adapter.getCurrentFragment();

        if (fragment != null) {
            fragment.handleMenuAction(id);
        }
    }
}
