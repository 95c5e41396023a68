/*
 * Click handler that asks the labels dialog to apply its selection, but only when the dialog has a
 * selection listener and that listener reports it is selectable.
 */
package co.selrinex.android.ui.dialogs;

import android.view.View;

class ApplyLabelsClickListener implements View.OnClickListener {
    final LabelsDialogFragment labelsDialog;
    ApplyLabelsClickListener (LabelsDialogFragment dialog) {
        labelsDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (labelsDialog.selectionListener != null && labelsDialog.selectionListener.isSelectable()) {
            labelsDialog.applySelection();
        }
    }
}
