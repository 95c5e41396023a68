package co.selrinex.android.ui.layouts;

import android.view.View;

class ToolbarClickListener
  implements View.OnClickListener
{
    final MyBottomToolbar toolbar;

    ToolbarClickListener(MyBottomToolbar bottomToolbar)
    {
        toolbar = bottomToolbar;
    }

    @Override
    public void onClick(View view)
    {
        // The clicked view's id tells the listener which toolbar item was pressed.
        toolbar.buttonClickListener.onToolbarItemClicked(view.getId()); 
    } 
}
