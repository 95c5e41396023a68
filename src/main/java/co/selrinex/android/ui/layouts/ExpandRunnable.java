/*
 * Meant to run after layout. While the toggle button is visible, it records how much of the
 * layout's height lies outside the text view and widens the button's touch area.
 */
package co.selrinex.android.ui.layouts;

import android.view.View;

import co.selrinex.android.ui.helpers.UiUtils;

class ExpandRunnable
  implements Runnable
{
    final ExpandableTextLayout layout;

    ExpandRunnable(ExpandableTextLayout expandableTextLayout)
    {
        layout = expandableTextLayout;
    }

    @Override
    public void run()
    {
        boolean visible = layout.toggleButton.getVisibility() == View.VISIBLE;

        if (visible) {
            // For example, a layout 300 px tall around a 240 px text view gives an extraHeight of
            // 60.
            layout.extraHeight = layout.getHeight() - layout.textView.getHeight();

            UiUtils.expandTouchArea(layout.toggleButton, layout.getResources(), 50);
        } 
    }
}
