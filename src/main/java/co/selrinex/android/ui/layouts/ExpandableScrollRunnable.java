/*
 * Scrolls the text back to the top. When the text has no more lines than the collapsed limit, it
 * hides the toggle button and lets both the text and the layout take their full height.
 */
package co.selrinex.android.ui.layouts;

import android.view.View;
import android.view.ViewGroup;

class ExpandableScrollRunnable
  implements Runnable
{
    final ExpandableAnimationRunnable holder;

    ExpandableScrollRunnable(ExpandableAnimationRunnable animationRunnable)
    {
        holder = animationRunnable;
    }

    @Override
    public void run()
    {
        holder.layout.getTextView().scrollTo(0, 0);
        // For example, 3 lines with maxCollapsedLines 4 already fit, so there is nothing left to
        // expand or collapse.
        boolean fullyVisible = holder.layout.textView.getLineCount() <= holder.layout.maxCollapsedLines;

        if (fullyVisible)
        {
            ExpandableTextLayout.DEBUG_FLAG.booleanValue();
            
            holder.layout.toggleButton.setVisibility(View.GONE);
            holder.layout.textView.setMaxHeight(Integer.MAX_VALUE);
            holder.layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.layout.requestLayout();
        }
    }
}
