/*
 * Applies a view's final visibility once its animation ends. The view becomes VISIBLE when the
 * listener was built with visible true, and GONE otherwise, which also removes it from the layout.
 */
package co.selrinex.android.ui.dialogs;

import android.view.View;
import android.view.animation.Animation;

class VisibilityAnimationListener implements Animation.AnimationListener
{
    final FilterDialogFragment owner;
    final boolean visible;
    final View view;

    VisibilityAnimationListener(final FilterDialogFragment owner, final boolean visible, final View view)
    {
        this.owner = owner;
        this.visible = visible;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Visibility changes only at the end, so the view keeps its current state while the
        // animation runs. Start and repeat do nothing.
        if (visible == true)
        {
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
