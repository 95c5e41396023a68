/*
 * Forwards a grid tap to the owning grid's listener with the tapped color, reading the listener at
 * click time so a null listener makes the tap a no-op.
 */
package co.selrinex.android.ui.views;

import android.view.View;
import android.widget.AdapterView;

class ColorItemClickListener implements AdapterView.OnItemClickListener {
    final ColorsGridView gridView;

    ColorItemClickListener(ColorsGridView colorsGridView) {
        this.gridView = colorsGridView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (gridView.listener != null) {
            // The adapter's item is a boxed Integer color, which is unboxed here.
            gridView.listener.onColorSelected((Integer) gridView.adapter.getItem(i));
        }
    }
}
