/*
 * Consumes every long click on the text by returning true, so the event counts as handled and no
 * other long-click handling runs.
 */
package co.selrinex.android.ui.layouts;

import android.view.View;

class ExpandableTextLongClickListener
  implements View.OnLongClickListener
{
    final ExpandableTextLayout layout;

    ExpandableTextLongClickListener(ExpandableTextLayout expandableTextLayout)
    {
        layout = expandableTextLayout;
    }

    @Override
    public boolean onLongClick(View v)
    {
        return true;
    }
}
