package co.selrinex.android.ui.layout_managers;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutofitLayoutManager  extends GridLayoutManager {

    private int columnWidth;
    private boolean recalcRequired;


    /**
     * Passes a null context and a span count of 0. The span count is set later, when the column
     * count is worked out.
     */
    protected GridAutofitLayoutManager()
    {
        super(null, 0);
    }

    @Override
    public void e(RecyclerView.p recycler, RecyclerView.u state) {
        // The column count is worked out once and then reused until recalcRequired is set again. A
        // non-positive columnWidth skips this step and keeps the current span count.
        if(recalcRequired && columnWidth > 0)
        {
            int orientation = J();

            int totalSpaceWidth;
            int padding;

            // fit as many columns as the available space minus padding allows
            if(orientation == 1)
            {
                totalSpaceWidth = q() - o();
                padding = n();
            }
            else
            {
                totalSpaceWidth = h() - p();
                padding = m();
            }

            // Integer division rounds down, and there is never less than one column. Example:
            // (1080 - 32) / 300 = 3. If the space is narrower than a column, the result is 1.
            int spanCount = Math.max(1, (totalSpaceWidth - padding) / columnWidth);

            k(spanCount);

            recalcRequired = false;
        }

        // Runs after the span count is updated, so the superclass call sees the new value.
        super.e(recycler, state);
    }
}
