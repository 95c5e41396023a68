/*
 * Turns a click on a drawer row into a section selection on the drawer layout, using the row
 * holder's current position.
 */
package co.selrinex.android.ui.layouts;

import android.view.View;

class DrawerItemClickListener
  implements View.OnClickListener
{
    final MyDrawerLayout.RowViewHolder item;
    final MyDrawerLayout layout;

    DrawerItemClickListener(MyDrawerLayout.RowViewHolder holder, MyDrawerLayout drawerLayout)
    {
        item = holder;
        layout = drawerLayout;
    }

    @Override
    public void onClick(View view)
    {
        int position = item.getPosition();

        // -1 means the holder has no position, so the click is ignored; otherwise position 3
        // selects section 2.
        if (position != -1)
        { 
            layout.selectSection(position - 1);
        } 
    }
}
