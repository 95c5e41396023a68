/*
 * Runnable that, when run, asks the given MainPanesController to navigate to the reminder whose id
 * was fixed at construction.
 */
package co.selrinex.android.ui.details3;

class ScheduledTask implements Runnable {

    final long entityId;
    final MainPanesController controller;

    ScheduledTask(MainPanesController controller, long entityId) {
        this.controller = controller;
        this.entityId = entityId;
    }

    @Override
    public void run() {
        controller.navigateToReminder(entityId);
    }
}
