/*
 * Scrolls the labels dialog's recycler view to the position given at construction each time it
 * runs.
 */
package co.selrinex.android.ui.dialogs;

class PositionRunnable implements Runnable {
    final LabelsDialogFragment labelsDialog;
    final int position;
    PositionRunnable(LabelsDialogFragment dialog, int pos) {
        labelsDialog = dialog;
        position = pos;
    }

    @Override
    public void run() {
        labelsDialog.recyclerView.scrollToPosition(position);
    }
}
