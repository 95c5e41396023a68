package co.selrinex.android.ui.undo;

/**
 * Runnable that clears the current operation state
 *
 */
class UndoRefreshRunnable implements Runnable {

    /** The owning controller */
    final UndoOperationController owner;

    /**
     * Constructor
     *
     * @param owner The owning controller
     */
    UndoRefreshRunnable(UndoOperationController owner) {
        // Save our owner
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // Reset the current operation
        owner.clearOperationState();
    }
}
