package co.selrinex.android.ui.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Refreshes the owning list's empty state from the three overridden callbacks only. Other adapter
 * callbacks leave it untouched.
 */
class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
    final EmptyRecyclerView recyclerView;

    EmptyStateObserver(EmptyRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onChanged() {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        recyclerView.updateEmptyState();
    }
}
