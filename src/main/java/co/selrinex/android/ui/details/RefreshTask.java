package co.selrinex.android.ui.details;

class RefreshTask implements Runnable {
    final DetailsPagerFragment pager;

    RefreshTask(DetailsPagerFragment pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        // Assumes pagerStates has at least six entries, and that selector is non-null wherever
        // ids are set.
        for (int i = 0; i < 6; i++) {
            if (pager.pagerStates[i].ids != null) {
                pager.pagerStates[i].selector.updateSelection();
            }
        }
    }
}
