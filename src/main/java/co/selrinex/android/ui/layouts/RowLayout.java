/*
 * Places children left to right and wraps to a new row when the next child would pass the
 * available width. onMeasure measures each visible child, groups them into Row objects that track
 * used width and tallest child, and saves the list in rows. onLayout then walks the same children
 * again, placing each one and stepping down by the saved row heights. For this reason onLayout
 * depends on rows from the latest measure pass. GONE children are skipped in both passes.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import co.selrinex.android.AttributeIds;

/**
 * Layout that will wrap-flow children.
 */
public class RowLayout extends ViewGroup {

    /**
     * Gap in pixels between neighbours in a row; verticalSpacing is the gap between rows. Both are
     * read once, in the constructor.
     */
    private final int horizontalSpacing;
    private final int verticalSpacing;

    /**
     * Rows from the latest measure pass. It starts empty and each onMeasure replaces the whole
     * list.
     */
    private List<Row> rows = Collections.emptyList();

    public RowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indexes 0 and 1 of the styled attributes give the horizontal and vertical spacing, each
        // 5 px when unset; recycle frees the TypedArray once both are read.
        TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.RowLayout);
        horizontalSpacing = a.getDimensionPixelSize(0, 5);
        verticalSpacing = a.getDimensionPixelSize(1, 5);
        a.recycle();
    }

    /**
     * Keeps child order and leaves out only GONE children, so INVISIBLE children still take space
     * in a row.
     */
    private List<View> getLayoutChildren() {
        List<View> layoutChildren = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                layoutChildren.add(child);
            }
        }
        return layoutChildren;
    }

    protected int getHorizontalPadding() {
        return getPaddingLeft() + getPaddingRight();
    }

    protected int getVerticalPadding() {
        return getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int parentLeft = getPaddingLeft();
        // The right edge of the content area; a child whose right edge would pass it is moved to
        // the next row.
        int parentRight = getMeasuredWidth() - getPaddingRight();

        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();

        Iterator<Row> rowIterator = rows.iterator();
        // Needs onMeasure to have run first, because each measure pass stores at least one Row.
        Row currentRow = rowIterator.next();

        for (View child : getLayoutChildren()) {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (childLeft + childWidth > parentRight) {
                // newline
                childLeft = parentLeft;
                // Moves down by the finished row's height plus the gap; a 40 px row with 5 px
                // spacing places the next row 45 px lower.
                childTop += currentRow.rowHeight + verticalSpacing;
                // The hasNext check keeps the last row current if this pass wraps more often than
                // the measure pass did.
                if (rowIterator.hasNext()) {
                    currentRow = rowIterator.next();
                }
            }

            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            // The gap is added after every child, so the next child's left edge already includes
            // it.
            childLeft += childWidth + horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The spec sizes minus padding give the content area, which both limits each Row and sizes
        // each child.
        int parentWidthSize = MeasureSpec.getSize(widthMeasureSpec)
                            - getHorizontalPadding();

        int parentHeightSize = MeasureSpec.getSize(heightMeasureSpec)
                            - getVerticalPadding();

        List<Row> newRows = new ArrayList<>();
        Row currentRow = new Row(parentWidthSize, widthMode);
        newRows.add(currentRow);

        for (View child : getLayoutChildren()) {
            LayoutParams childLayout = child.getLayoutParams();
            // Every child is measured against the full content area, not against the width left in
            // the current row.
            int childWidthSpec = childMeasureSpec(childLayout.width, parentWidthSize, widthMode);
            int childHeightSpec = childMeasureSpec(childLayout.height, parentHeightSize, heightMode);

            child.measure(childWidthSpec, childHeightSpec);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // With a content width of 100 and spacing of 5, two 40 px children use 85; a 20 px
            // third child would need 110, so it starts a new row.
            if (currentRow.overflows(childWidth)) {
                // newline
                currentRow = new Row(parentWidthSize, widthMode);
                newRows.add(currentRow);
            }
            currentRow.addChild(childWidth, childHeight);
        }

        int requiredWidth = 0;
        int requiredHeight = 0;
        // Height adds up the rows with a gap only between them, so rows of 30 and 20 with spacing
        // 5 need 55; width is that of the widest row.
        for (int i = 0; i < newRows.size(); i++) {
            final Row row = newRows.get(i);
            requiredHeight += row.getRowHeight();
            if (i < newRows.size() - 1) {
                requiredHeight += verticalSpacing;
            }
            requiredWidth = Math.max(requiredWidth, row.getUsedWidth());
        }

        // An EXACTLY spec keeps its size. Other modes report content plus padding with no clamp to
        // an AT_MOST size.
        requiredWidth = (widthMode == MeasureSpec.EXACTLY) ?
                            MeasureSpec.getSize(widthMeasureSpec) :
                            requiredWidth + getHorizontalPadding();

        requiredHeight = (heightMode == MeasureSpec.EXACTLY) ?
                            MeasureSpec.getSize(heightMeasureSpec) :
                            requiredHeight + getVerticalPadding();

        setMeasuredDimension(requiredWidth, requiredHeight);

        // Stored as an unmodifiable list so that onLayout reads exactly the rows built in this
        // pass.
        rows = Collections.unmodifiableList(newRows);
    }

    /**
     * MATCH_PARENT gets the full content size exactly. WRAP_CONTENT gets that size as an AT_MOST
     * limit, or UNSPECIFIED when the parent mode is UNSPECIFIED. A fixed size is used exactly as
     * given.
     */
    private int childMeasureSpec(int childConstraint, int constraintSize, int mode) {
        if (childConstraint == LayoutParams.MATCH_PARENT) {
            // match parent
            return MeasureSpec.makeMeasureSpec(constraintSize, MeasureSpec.EXACTLY);
        } else if (childConstraint == LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(constraintSize,
                    mode == MeasureSpec.UNSPECIFIED ?
                            MeasureSpec.UNSPECIFIED :
                            MeasureSpec.AT_MOST);
        } else {
            return MeasureSpec.makeMeasureSpec(childConstraint,
                    MeasureSpec.EXACTLY);
        }
    }

    /**
     * Tracks one row while measuring: the width used so far, gaps included, and the height of its
     * tallest child.
     */
    private final class Row {

        private final int maxWidth;
        private final int measureMode;
        private int usedWidth;
        private int rowHeight;

        public Row(int maxWidth, int measureMode) {
            this.maxWidth = maxWidth;
            this.measureMode = measureMode;
        }

        public int getUsedWidth() {
            return usedWidth;
        }

        public int getRowHeight() {
            return rowHeight;
        }

        /**
         * Under an UNSPECIFIED width a row never overflows, so every child ends up in a single
         * row.
         */
        public boolean overflows(int childWidth) {
            return measureMode != MeasureSpec.UNSPECIFIED &&
                    widthWith(childWidth) > maxWidth;
        }

        public void addChild(int childWidth, int childHeight) {
            usedWidth = widthWith(childWidth);
            rowHeight = Math.max(rowHeight, childHeight);
        }

        /**
         * The first child adds no gap before it; later children do, so with 40 px used, 5 px
         * spacing and a 30 px child the result is 75.
         */
        private int widthWith(int childWidth) {
            return usedWidth == 0 ?
                    childWidth :
                    usedWidth + horizontalSpacing + childWidth;
        }

    }
}
