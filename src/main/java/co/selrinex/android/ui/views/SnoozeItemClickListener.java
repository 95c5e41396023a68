/*
 * Turns a tap on a snooze grid into a time and a message and passes both to the grid's listener,
 * doing nothing while that listener is null.
 */
package co.selrinex.android.ui.views;

import android.view.View;
import android.widget.AdapterView;

import co.selrinex.android.R;

class SnoozeItemClickListener implements AdapterView.OnItemClickListener {
    final SnoozeGridView gridView;

    SnoozeItemClickListener(SnoozeGridView snoozeGridView) {
        this.gridView = snoozeGridView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (gridView.listener != null) {
            long when = gridView.computeSnoozeTime(i);

            // The position indexes the toast array, which therefore needs at least as many entries
            // as the options array, or this lookup throws.
            String msg = gridView.getResources().getStringArray(R.array.snooze_options_toasts)[i];
            gridView.listener.onSnoozeSelected(when, msg);
        }
    }
}
