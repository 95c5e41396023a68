package co.selrinex.android.ui.undo;

/**
 * Receives the user's answer to the undo bar: undone, or let go (finalize). requestCode is the
 * action id the bar was shown with.
 */
public interface UndoDialogCallbacks {
    void onUndoAction(boolean undone, int requestCode);
}
