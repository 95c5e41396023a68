/*
 * Runs on each global layout pass. It records the layout's height in the static cachedHeight,
 * which all instances share. Once a positive height is known, it hides the layout.
 */
package co.selrinex.android.ui.layouts;

import android.view.View;
import android.view.ViewTreeObserver;

import co.selrinex.android.util.LogUtils;

class DiscardDoneLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
    final DiscardDoneLayout layout;

    DiscardDoneLayoutListener(DiscardDoneLayout discardDoneLayout)
    {
        layout = discardDoneLayout;
    }

    @Override
    public void onGlobalLayout()
    {
        // A value of zero or less means no height has been recorded yet; once a positive height is
        // stored, later passes and other instances reuse it.
        if (DiscardDoneLayout.cachedHeight <= 0)
        {
            DiscardDoneLayout.cachedHeight = layout.getHeight();
            LogUtils.logDebug(DiscardDoneLayout.TAG, "got the height on global layout listener. height: %d, this %s", Integer.valueOf(DiscardDoneLayout.cachedHeight), LogUtils.identityHashString(this));
        }

        // A pass where getHeight still returns 0 leaves cachedHeight at 0, so hiding waits for a
        // later layout pass.
        if (DiscardDoneLayout.cachedHeight > 0)
        {
            if (layout.hideAfterMeasure)
            { 
                layout.setVisibility(View.GONE);
            } 

            layout.hideLayout();
        }
    }
}
