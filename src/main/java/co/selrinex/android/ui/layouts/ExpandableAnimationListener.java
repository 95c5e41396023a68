/*
 * Marks the expandable text layout as animating when an animation starts;
 * ExpandableAnimationRunnable, not this listener's empty end callback, clears the flag.
 */
package co.selrinex.android.ui.layouts;

import android.view.animation.Animation;

class ExpandableAnimationListener
  implements Animation.AnimationListener
{
    final ExpandableTextLayout layout;

    ExpandableAnimationListener(ExpandableTextLayout expandableTextLayout)
    {
        layout = expandableTextLayout;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        layout.animating = true;
    }
}
