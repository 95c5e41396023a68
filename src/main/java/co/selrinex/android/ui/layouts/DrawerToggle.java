/*
 * Extends the action bar drawer toggle so that the owning MyDrawerLayout's navigationListener is
 * told each time the drawer opens or closes, after the standard toggle handling has run.
 */
package co.selrinex.android.ui.layouts;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

class DrawerToggle extends ActionBarDrawerToggle
{

    final MyDrawerLayout drawerLayout;

    DrawerToggle(MyDrawerLayout owner, Activity activity, DrawerLayout drawer, int openDescription, int closeDescription)
    {
        super(activity, drawer, openDescription, closeDescription);
        drawerLayout = owner;
    }

    @Override
    public void onDrawerOpened(View view)
    {
        // The superclass runs first so the toggle's own state is updated before navigationListener
        // is called; the same order holds on close.
        super.onDrawerOpened(view);
        drawerLayout.navigationListener.onDrawerOpened(); 
    } 

    @Override
    public void onDrawerClosed(View view)
    {
        super.onDrawerClosed(view);
        drawerLayout.navigationListener.onDrawerClosed(); 
    }
}
