/*
 * Forwards a click to the introduction layout's listener as a start request, and does nothing
 * while no listener is set.
 */
package co.selrinex.android.ui.layouts;

import android.view.View;

class IntroductionClickListener
  implements View.OnClickListener
{
    final IntroductionBottomLayout layout;

    IntroductionClickListener(IntroductionBottomLayout introductionLayout)
    {
        layout = introductionLayout;
    }

    @Override
    public void onClick(View v)
    {
        if (layout.listener != null)
        {
            layout.listener.onStartRequested();
        } 
    } 
}
