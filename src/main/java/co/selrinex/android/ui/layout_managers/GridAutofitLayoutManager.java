package co.selrinex.android.ui.layout_managers;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutofitLayoutManager  extends GridLayoutManager {

    private int columnWidth;
    private boolean recalcRequired;


    /**
     * Passes a null context and a span count of 1. The span count is set later, when the column
     * count is worked out.
     */
    protected GridAutofitLayoutManager()
    {
        super(null, 1);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The column count is worked out once and then reused until recalcRequired is set again. A
        // non-positive columnWidth skips this step and keeps the current span count.
        if(recalcRequired && columnWidth > 0)
        {
            int orientation = getOrientation();

            int totalSpaceWidth;
            int padding;

            // fit as many columns as the available space minus padding allows
            if(orientation == 1)
            {
                totalSpaceWidth = getWidth() - getPaddingRight();
                padding = getPaddingLeft();
            }
            else
            {
                totalSpaceWidth = getHeight() - getPaddingTop();
                padding = getPaddingBottom();
            }

            // Integer division rounds down, and there is never less than one column. Example:
            // (1080 - 32) / 300 = 3. If the space is narrower than a column, the result is 1.
            int spanCount = Math.max(1, (totalSpaceWidth - padding) / columnWidth);

            setSpanCount(spanCount);

            recalcRequired = false;
        }

        // Runs after the span count is updated, so the superclass call sees the new value.
        super.onLayoutChildren(recycler, state);
    }
}
