/*
 * Turns a RecyclerView into a grid whose column count follows its width. A column width comes from
 * the android:columnWidth attribute or from setColumnWidth, and setting one installs a
 * GridLayoutManager that starts with one span. Each measure pass then sets the span count to the
 * measured width divided by that column width, with a minimum of one. setSpacing attaches a
 * SpacingItemDecoration bound to that grid manager, so a column width must be set before spacing
 * is added.
 */
package co.selrinex.android.ui.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoColumnRecyclerView extends RecyclerView {
    private GridLayoutManager gridLayoutManager = null;
    /**
     * A value of -1 means no column width has been configured and no grid manager has been
     * installed.
     */
    private int columnWidth = -1;
    /**
     * Holds the last span count pushed to the grid, and starts at -1 so the first measure always
     * applies its count.
     */
    private int spanCount = -1;

    public AutoColumnRecyclerView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AutoColumnRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoColumnRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void installGridLayoutManager() {
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(gridLayoutManager);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            int[] sizingAttrs = new int[]{
                    android.R.attr.columnWidth
            };
            TypedArray a = context.obtainStyledAttributes(attrs, sizingAttrs);
            // Falls back to -1 when the attribute is absent, which leaves the layout manager
            // unset.
            columnWidth = a.getDimensionPixelSize(0, -1);
            a.recycle();
        }
        if(columnWidth != -1)
            installGridLayoutManager();
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    public int getSpanCount() {
        if(gridLayoutManager != null)
            return gridLayoutManager.getSpanCount();
        return -1;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // For example, a measured width of 1000 px and a column width of 300 px give 3 spans,
        // while a width of 200 px gives max(1, 0) = 1.
        if(columnWidth > 0) {
            // fit as many columns of the configured width as possible, at least one
            int newSpanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            // Acts only on a change; setSpanCount requests the new layout itself.
            if (spanCount != newSpanCount) {
                spanCount = newSpanCount;
                gridLayoutManager.setSpanCount(spanCount);
            }
        }
    }

    public void setColumnWidth(int widthPx) {
        int oldColumnWidth = columnWidth;
        columnWidth = widthPx;
        // Only the first call installs a grid manager. Later calls just store the new width, which
        // the next measure pass turns into a span count.
        if(oldColumnWidth == -1)
            installGridLayoutManager();
    }

    public void setSpacing(int spacingPx) {
        // Precondition: a grid manager must already exist, because the decoration reads its span
        // count and lookup.
        debug.assertions.Assertions.check(gridLayoutManager != null);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(
                gridLayoutManager, spacingPx, true);
        addItemDecoration(itemDecoration);
    }
}
