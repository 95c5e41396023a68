package co.selrinex.android.ui.details;

class AdapterSwapTask implements Runnable {
    final DetailsPagerFragment pager;
    final boolean hidden;

    AdapterSwapTask(DetailsPagerFragment pager, boolean hidden) {
        this.pager = pager;
        this.hidden = hidden;
    }

    @Override
    public void run() {
        // not hidden?  then show our adapter, unless it is already set
        if (!hidden) {
            // Skipping when the adapter is already set avoids rebuilding its pages. After a swap,
            // currentPosition is applied again so the pager returns to the same page.
            if (pager.viewPager.getAdapter() != pager.adapter) {
                pager.viewPager.setAdapter(pager.adapter);
                pager.viewPager.setCurrentItem(pager.currentPosition);
            }
        }

        // hidden?  then switch to the fragment pager adapter
        else {
            // Unlike the non-hidden branch, this resets the adapter every time.
            pager.viewPager.setAdapter(pager.fragmentPagerAdapter);
        }
    }
}
