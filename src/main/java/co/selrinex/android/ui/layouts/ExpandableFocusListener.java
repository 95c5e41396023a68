/*
 * Treats gaining focus as a click on the text view, unless the layout was touched within the last
 * second.
 */
package co.selrinex.android.ui.layouts;

import android.view.View;

class ExpandableFocusListener
  implements View.OnFocusChangeListener
{
    final ExpandableTextLayout layout;

    ExpandableFocusListener(ExpandableTextLayout expandableTextLayout)
    {
        layout = expandableTextLayout;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // For example, focus arriving 400 ms after lastTouchTime does nothing, while focus 1500 ms
        // later triggers onClick.
        if (hasFocus && (System.currentTimeMillis() - layout.lastTouchTime > 1000L))
        {
            layout.onClick(layout.getTextView());
        }
    }
}
