/*
 * Adds spacing around each grid item, based on the item's span index in the GridLayoutManager.
 * With includeEdge, the outer edges get the full spacing. Otherwise only the gaps between columns
 * get it.
 */
package co.selrinex.android.ui.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean includeEdge;
    GridLayoutManager layoutManager;

    public SpacingItemDecoration(GridLayoutManager layoutManager, int spacing, boolean includeEdge) {
        this.layoutManager = layoutManager;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int columns = layoutManager.getSpanCount();
        GridLayoutManager.SpanSizeLookup spanSize = layoutManager.getSpanSizeLookup();
        int position = parent.getChildAdapterPosition(view);
        int column = spanSize.getSpanIndex(position, columns);
        int itemSpan = spanSize.getSpanSize(position);
        // an item spanning the whole row is spaced as a single column
        int divisor = itemSpan == columns ? 1 : columns;
        // When the first item spans the whole row, columns becomes 1, so only position 0 counts as
        // the first row for the top check. This happens after divisor was computed.
        if (spanSize.getSpanSize(0) == columns)
            columns = 1;
        if (includeEdge) {
            // For example, with 3 columns and spacing 30, columns 0, 1 and 2 get left/right
            // offsets of 30/10, 20/20 and 10/30. Each inner gap therefore sums to 30.
            outRect.left = spacing - column * spacing / divisor;
            outRect.right = (column + 1) * spacing / divisor;
            // Only first-row positions get half the spacing on top.
            if (position < columns)
                outRect.top = spacing / 2;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / divisor;
            outRect.right = spacing - (column + 1) * spacing / divisor;
            // Without edges, only rows after the first get a top offset.
            if (position >= columns)
                outRect.top = spacing / 2;
        }
    }
}
