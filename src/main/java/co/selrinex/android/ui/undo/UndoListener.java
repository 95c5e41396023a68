package co.selrinex.android.ui.undo;

/**
 * Receives the message to show in the undo bar once an undo-able operation has started.
 */
public interface UndoListener {
    void showUndoMessage(String message, int actionId);
}
