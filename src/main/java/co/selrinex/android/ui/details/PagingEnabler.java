/*
 * Turns swiping back on for a TabsFragment's view pager when run, and does nothing if the pager is
 * null at that moment.
 */
package co.selrinex.android.ui.details;

class PagingEnabler implements Runnable {
    final TabsFragment fragment;
    PagingEnabler(TabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.viewPager != null)
            fragment.viewPager.setPagingEnabled(true);
    }
}
