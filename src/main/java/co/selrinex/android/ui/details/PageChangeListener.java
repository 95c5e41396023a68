/*
 * Keeps DetailsPagerFragment's current page and selection in step with the ViewPager. Only pages
 * reached by dragging update the selection manager and notify the pager's listener.
 */
package co.selrinex.android.ui.details;

import androidx.viewpager.widget.ViewPager;

import co.selrinex.android.ui.selection.SelectionManager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final DetailsPagerFragment pager;

    PageChangeListener(DetailsPagerFragment pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    /**
     * Despite its name, lastPosition receives a scroll state here. SETTLING is ignored, so after a
     * drag the value stays DRAGGING through settling until onPageSelected runs.
     */
    @Override
    public void onPageScrollStateChanged(int i) {
        if ((i == ViewPager.SCROLL_STATE_DRAGGING) || (i == ViewPager.SCROLL_STATE_IDLE)) {
            pager.lastPosition = i;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // set the current position
        pager.currentPosition = position;

        // compute the new selection details
        long newEntityId = pager.idAt(pager.pagingMode, position);

        // After a user swipe this is DRAGGING; a setCurrentItem call made while idle leaves it
        // IDLE, so those page changes don't re-notify anyone.
        if (pager.lastPosition == ViewPager.SCROLL_STATE_DRAGGING) {
            // then update our selection manager to reflect the new selection
            pager.getSelectorForType(pager.pagingMode).setSelection(newEntityId, position, SelectionManager.NotifyCondition.NOTIFY_CONDITION_DONT_NOTIFY);

            pager.listener.onPageSelected(pager.pagingMode, pager.getDetailsForType(pager.pagingMode), position, newEntityId, true);
        }
    }
}
