package co.selrinex.android.ui.details;

class AdapterSwapTask implements Runnable {
    final DetailsPagerFragment pager;
    final boolean empty;

    AdapterSwapTask(DetailsPagerFragment pager, boolean empty) {
        this.pager = pager;
        this.empty = empty;
    }

    @Override
    public void run() {
        // not empty?  then show our adapter, unless it is already set
        if (!empty) {
            // Skipping when the adapter is already set avoids rebuilding its pages. After a swap,
            // currentPosition is applied again so the pager returns to the same page.
            if (pager.viewPager.getAdapter() != pager.adapter) {
                pager.viewPager.setAdapter(pager.adapter);
                pager.viewPager.setCurrentItem(pager.currentPosition);
            }
        }

        // empty?  then switch to the fragment pager adapter
        else {
            // Unlike the non-empty branch, this resets the adapter every time.
            pager.viewPager.setAdapter(pager.fragmentPagerAdapter);
        }
    }
}
