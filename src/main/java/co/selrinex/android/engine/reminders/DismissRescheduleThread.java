/*
 * Runs RemindersManager's dismissal handling for one event id off the main thread, then finishes
 * the receiver's pending broadcast result.
 */
package co.selrinex.android.engine.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;

final class DismissRescheduleThread extends Thread {

    final RemindersNotificationDismissed receiver;
    final Context context;
    final long eventId;
    final BroadcastReceiver.PendingResult result;

    DismissRescheduleThread(RemindersNotificationDismissed receiver, Context context, long eventId, BroadcastReceiver.PendingResult result) {
        this.receiver = receiver;
        this.context = context;
        this.eventId = eventId;
        this.result = result;
    }

    @Override
    public void run() {
        RemindersManager.INSTANCE.onNotificationDismissed(context, eventId);
        // Finishing only after the dismissal call keeps the broadcast alive while it runs. If that
        // call throws, finish is never reached.
        result.finish();
    }
}
