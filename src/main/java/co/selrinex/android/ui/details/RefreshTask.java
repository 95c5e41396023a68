package co.selrinex.android.ui.details;

class RefreshTask implements Runnable {
    final DetailsPagerFragment pager;

    RefreshTask(DetailsPagerFragment pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        // Assumes pagerStates has at least six entries, and that fragment is non-null wherever
        // content is set.
        for (int i = 0; i < 6; i++) {
            if (pager.pagerStates[i].content != null) {
                pager.pagerStates[i].fragment.refresh();
            }
        }
    }
}
