/*
 * Receives an item's position and id from a list, optionally with its on-screen bounds.
 */
package co.selrinex.android.ui.selection2;

import android.graphics.Rect;

public interface PositionListener
{
    void onPositionSelected(int position, long id);

    void onPositionSelectedWithBounds(int position, long id, Rect bounds);
}
