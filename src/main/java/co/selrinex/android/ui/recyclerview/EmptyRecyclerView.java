/*
 * Extends the auto-column list so it switches between itself, an empty-state view and an optional
 * progress spinner. One shared data observer is moved between adapters in setAdapter, and it calls
 * updateEmptyState when the adapter changes. setEmptyView and setLoading with updateView set to
 * true also refresh the state. While loading, only the spinner is shown. Otherwise the empty view
 * replaces the list when the item count is at or below a threshold. release detaches the adapter.
 */
package co.selrinex.android.ui.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.AttributeIds;

public class EmptyRecyclerView extends AutoColumnRecyclerView {
    private View emptyView = null;
    private boolean emptyWhenSingle = false;
    private boolean loading = false;
    private ProgressBar spinner = null;

    /**
     * A single instance is kept so that the unregister call in setAdapter removes exactly the
     * observer that was registered earlier.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new EmptyStateObserver(this);

    final void updateEmptyState() {
        // Nothing changes until both an empty view and an adapter are present.
        if(emptyView != null && getAdapter() != null) {
            // The threshold is 1 when emptyWhenSingle is set, so one item counts as empty and two
            // show the list. Otherwise the threshold is 0.
            boolean empty = getAdapter().getItemCount() <= (emptyWhenSingle ? 1 : 0);
            if (loading) {
                if(spinner != null)
                    spinner.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                setVisibility(View.GONE);
            } else {
                if(spinner != null)
                    spinner.setVisibility(View.GONE);
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        }
    }

    public EmptyRecyclerView(Context context) {
        super(context);
        readEmptyWhenSingle(context, null);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readEmptyWhenSingle(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readEmptyWhenSingle(context, attrs);
    }

    private void readEmptyWhenSingle(Context context, AttributeSet attrs) {
        // Index 0 of this attribute set is read as the emptyWhenSingle flag, which defaults to
        // false.
        TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.EmptyRecyclerView);

        emptyWhenSingle = a.getBoolean(0, false);

        a.recycle();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // The old adapter is unregistered before the swap so that it stops driving this view's
            // visibility.
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateEmptyState();
    }

    /**
     * Detaches the adapter, so its data observer is unregistered before the view is dropped.
     */
    public void release() {
        setAdapter(null);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    public void setSpinnerLoadingProgressBar(ProgressBar progressBar) {
        // Storing the spinner does not refresh anything, so it is picked up at the next
        // updateEmptyState.
        spinner = progressBar;
    }

    public void setLoading(boolean loading, boolean updateView) {
        this.loading = loading;
        // When updateView is false, the flag is stored but visibility waits for the next refresh.
        if(updateView)
            updateEmptyState();
    }
}
