/*
 * Finishes an expand or collapse of the expandable text layout by clearing its animation and
 * animating flag. With resetHeight set, it removes the height limits so the text and layout grow
 * to their content. With scrollAfter set, it posts a step that scrolls to the top and checks the
 * line count.
 */
package co.selrinex.android.ui.layouts;

import android.view.ViewGroup;

class ExpandableAnimationRunnable
  implements Runnable
{
    final ExpandableTextLayout layout;
    final boolean resetHeight;
    final boolean scrollAfter;

    ExpandableAnimationRunnable(ExpandableTextLayout expandableTextLayout, boolean resetHeightIn, boolean scrollAfterIn)
    {
        layout = expandableTextLayout;
        resetHeight = resetHeightIn;
        scrollAfter = scrollAfterIn;
    }

    @Override
    public void run()
    {
        layout.clearAnimation();
        ExpandableTextLayout.DEBUG_FLAG.booleanValue();

        layout.animating = false;

        if (resetHeight)
        {
            // Integer.MAX_VALUE lifts the text view's height cap, and wrap_content lets the layout
            // match it once the requested layout runs.
            layout.textView.setMaxHeight(Integer.MAX_VALUE);
            layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layout.requestLayout();
        }

        if (scrollAfter)
        {
            // The step is posted instead of run at once so it reads the line count after the
            // pending layout pass.
            layout.post(new ExpandableScrollRunnable(this));
        }
    }
}
