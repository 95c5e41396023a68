/*
 * Tracks one animation run on the owner of a DiscardDoneLayout listener. The start callback sets
 * the owner's animating flag. The end callback clears the owner's animation, hides it unless
 * keepVisible is set, and then clears the flag. The repeat callback does nothing.
 */
package co.selrinex.android.ui.layouts;

import android.view.View;
import android.view.animation.Animation;

import co.selrinex.android.util.LogUtils;

class DiscardDoneAnimationListener
  implements Animation.AnimationListener
{
    final DiscardDoneLayout.DiscardDoneListener listener;
    final DiscardDoneLayout layout;

    DiscardDoneAnimationListener(DiscardDoneLayout.DiscardDoneListener discardDoneListener, DiscardDoneLayout discardDoneLayout)
    {
        listener = discardDoneListener;
        layout = discardDoneLayout;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        LogUtils.logDebug(DiscardDoneLayout.TAG, "in onAnimationEnd()");
        // The end work runs only while animating is set, so an end callback arriving after the
        // flag was cleared changes nothing.
        if (listener.owner.animating)
        {
            listener.owner.clearAnimation();
            
            if (!listener.keepVisible)
            {
                // GONE removes the owner from layout as well as from view, so it takes no space
                // once the animation ends.
                listener.owner.setVisibility(View.GONE);
            }

            listener.owner.animating = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        listener.owner.animating = true;
    }
}
