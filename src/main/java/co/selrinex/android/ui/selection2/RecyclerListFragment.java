/*
 * Abstract fragment that inflates a layout chosen by the subclass, wires its EmptyRecyclerView to
 * a loading progress bar and an optional empty-state text, and drops the recycler reference when
 * the view is destroyed. getItemRect turns an adapter position into a window rectangle for the row
 * that is shown.
 */
package co.selrinex.android.ui.selection2;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.ui.details.TransitionFragment;
import co.selrinex.android.ui.helpers.UiUtils;
import co.selrinex.android.ui.recyclerview.EmptyRecyclerView;

/**
 * Base for list screens whose layout holds an EmptyRecyclerView with id recyclerView; recycler
 * stays null until onCreateView runs and again after onDestroyView().
 */
public abstract class RecyclerListFragment extends TransitionFragment
{
    protected EmptyRecyclerView recycler = null;

    public EmptyRecyclerView getRecycler()
    {
        return recycler;
    }

    protected abstract int getLayoutResId();

    protected int getEmptyTextResId()
    {
        return R.string.default_empty_recycler_text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(getLayoutResId(), null);

        // Without a view of id recyclerView this is null, and the next call throws
        // NullPointerException.
        recycler = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
        recycler.setSpinnerLoadingProgressBar(progress);
        TextView emptyView = (TextView) view.findViewById(R.id.empty_recycler_textview);

        // The empty text view is optional; without it no empty view is set and setHasFixedSize is
        // not called.
        if (emptyView != null)
        {
            emptyView.setText(getResources().getString(getEmptyTextResId()));
            recycler.setEmptyView(emptyView);
            recycler.setHasFixedSize(true);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clearing the field makes getItemRect fall back to an empty Rect once the view is gone.
        recycler = null;
    }

    protected Rect getItemRect(int position)
    {
        Rect curPosRect = new Rect();

        if (recycler != null)
        {
            RecyclerView.ViewHolder vh = recycler.findViewHolderForAdapterPosition(position);

            // findViewHolderForAdapterPosition gives null for a position that is not laid out,
            // such as one scrolled off screen, and the Rect then stays empty at 0,0,0,0.
            if (vh != null)
                curPosRect = UiUtils.getRectInWindowOrContent(vh.itemView, (Activity) null);
        }

        return curPosRect;
    }
}
