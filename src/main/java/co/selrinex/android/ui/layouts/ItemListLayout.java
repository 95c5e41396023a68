package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * This abstract class can be used in list-based layouts to represent a set of list elements. The layout
 * is filled from a list containing zero or more elements. Child classes should implement the methods of
 * this class providing the desired views.
 *
 * @param <T> type of items used by children class
 */
public abstract class ItemListLayout<T> extends RowLayout {

    /**
     * True exactly while the last child is the overflow view.
     */
    private boolean overflowShown = false;
    private int maxElements = Integer.MAX_VALUE;

    public ItemListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the items to show in this layout.
     *
     * @param it The items to show, may be null.
     */
    public void setItems(List<T> it) {
        int childCount = getChildCount();
        boolean modified = false;
        boolean rebound = false;
        View more = null;
        LayoutInflater inflater = null;

        // While shown, the overflow view is always the last child. It is detached first so item
        // views can be rebound and added before it, and it is kept in more so it can be re-added
        // without being created again.
        if(overflowShown) {
            more = getChildAt(childCount - 1);
            removeView(more);
            childCount--;
            overflowShown = false;
        }

        // Number of items available and number of items to show
        int total = (it == null) ? 0 : it.size();
        // Items beyond maxElements are cut off. For example, 7 items with a limit of 5 show 5
        // views plus the overflow view.
        int count = (total < maxElements) ? total : maxElements;
        final int commonCount = Math.min(count, childCount);
        int c = 0;

        // Update the views to match the number of items
        for (; c < commonCount; c++) {

            rebound = true;
            View v = getChildAt(c);
            // it cannot be null here: commonCount is above zero only when total is.
            bindItem(it.get(c), v);
        }

        if(childCount > count) {
            for(int i = c; i < childCount; i++) {
                // Children shift left after each removal, so index c is removed every time; i only
                // counts how many removals are left.
                removeView(getChildAt(c));
            }
        }
        else if(childCount < count) {
            inflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (; c < count; c++) {
                T item = it.get(c);
                View view = createItemView(inflater);

                bindItem(item, view);
                addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
        }
        else {
            // Only a same-size rebind needs an explicit layout pass, because addView and
            // removeView already request one.
            modified = rebound;
        }

        if(total > count) {
            if(more == null) {
                LayoutInflater li = (inflater != null) ? inflater :
                        (LayoutInflater) getContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                more = createOverflowView(li);
            }

            // A null overflow view means nothing is added, and overflowShown stays false.
            if(more != null) {
                addView(more, LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                overflowShown = true;
            }
        }

        // Existing views were only rebound, so a new layout has to be requested explicitly
        if (modified) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Sets the maximum number of elements to show before showing the overflow view.
     *
     * @param numElements The maximum number of elements
     */
    public void setMaxNumberOfElementsToShow(int numElements) {
        // Takes effect on the next setItems call; the current children are left as they are.
        maxElements = numElements;
    }

    /**
     * Implementers should use this method to inflate the view needed to represent an item.
     *
     * @param inflater Layout inflater that implementers can use
     * @return the view created to represent an item
     */
    protected abstract View createItemView(LayoutInflater inflater);

    /**
     * Implementers should override this to display a view when there are more items than
     * {@link #maxElements}
     *
     * @param inflater Layout inflater that implementers can use
     * @return the more items info view, or null for none
     */
    protected View createOverflowView(LayoutInflater inflater) {
        return null;
    }

    /**
     * This method will be called when an item view should bind the data of the associated item.
     *
     * @param item          the item containing information to bind to the view
     * @param groupItemView the view used to represent the item
     */
    protected abstract void bindItem(T item, View groupItemView);

}
