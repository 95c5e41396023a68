/*
 * Shows the undo bar for the latest undo-able operation and reports how it ended to the operation
 * controller. showUndoMessage records the message and action id, shows the bar and posts itself as
 * a timeout; onClick and the timeout both end in close, which hides the bar and calls onUndoAction
 * with the recorded action id. A non-null message marks the bar as open, which close and onTouch
 * both check, and saveState plus the constructor carry the message and action id across a
 * recreation.
 */
package co.selrinex.android.ui.undo;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import co.selrinex.android.R;

/**
 * Shows the undo bar for a started operation. Tapping undo reports an undo to the operation
 * controller; a timeout, a touch outside the bar or dismiss() lets the operation go (finalize).
 */
public class UndoBarController implements UndoListener, View.OnClickListener, Runnable {

    /**
     * Timeout of five seconds after which the bar is let go as if dismissed.
     */
    private static final long HIDE_DELAY_MS = 5000;

    private final UndoBarCoordinatorView undoBar;
    private UndoDialogCallbacks operationController = null;
    private String message = null;
    private int actionId = -1;

    public UndoBarController(Bundle savedInstanceState, View coordinatorLayout, WindowManager windowManager) {
        undoBar = (UndoBarCoordinatorView) coordinatorLayout.findViewById(R.id.undobar_coordinator_view);
        // A saved message means the bar was open, so it is shown again and its timeout starts
        // afresh.
        if (savedInstanceState != null && savedInstanceState.getString("UNDO_BAR_MESSAGE") != null) {
            showUndoMessage(savedInstanceState.getString("UNDO_BAR_MESSAGE"), savedInstanceState.getInt("UNDO_BAR_ACTION_ID"));
        }
    }

    public void setOperationController(UndoDialogCallbacks operationController) {
        this.operationController = operationController;
    }

    @Override
    public void showUndoMessage(String message, int actionId) {
        this.message = message;
        this.actionId = actionId;
        // Any earlier timeout is cancelled first, so only one is ever pending; a second message
        // replaces the first, and only the latest action id is reported.
        undoBar.removeCallbacks(this);
        undoBar.show(message, this);
        undoBar.postDelayed(this, HIDE_DELAY_MS);
    }

    /**
     * The undo button.
     */
    @Override
    public void onClick(View v) {
        close(true);
    }

    /**
     * The timeout.
     */
    @Override
    public void run() {
        dismiss();
    }

    public void dismiss() {
        close(false);
    }

    public void onTouch(MotionEvent e) {
        // Reacts only to the start of a touch, and only while the bar is open and the touch lands
        // outside it.
        if (e.getAction() == MotionEvent.ACTION_DOWN && message != null && !undoBar.isInsideBar(e)) {
            dismiss();
        }
    }

    private void close(boolean undone) {
        // Clearing the message first means a second close, such as a timeout racing a tap, reports
        // nothing more.
        if (message != null) {
            message = null;
            undoBar.removeCallbacks(this);
            undoBar.hide();
            if (operationController != null) {
                // Reports once per shown message; with no controller set the bar still hides but
                // the outcome goes nowhere.
                operationController.onUndoAction(undone, actionId);
            }
        }
    }

    public void saveState(Bundle outState) {
        // A null message is saved when the bar is closed, and the constructor then skips showing
        // it; the keys must match the ones read there.
        outState.putString("UNDO_BAR_MESSAGE", message);
        outState.putInt("UNDO_BAR_ACTION_ID", actionId);
    }
}
