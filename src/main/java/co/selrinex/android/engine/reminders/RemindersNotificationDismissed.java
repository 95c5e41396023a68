/*
 * Builds the PendingIntent fired when a reminder notification is dismissed. On receipt it hands
 * the event id to a DismissRescheduleThread and keeps the broadcast pending through goAsync until
 * that thread finishes it.
 */
package co.selrinex.android.engine.reminders;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemindersNotificationDismissed extends BroadcastReceiver {

    public static PendingIntent buildDismissIntent(Context context, long taskId) {
        Intent intent = new Intent(context, RemindersNotificationDismissed.class);
        intent.putExtra("co.selrinex.android.event_id", taskId);
        intent.setAction("co.selrinex.android.NOTIFICATIONS_DISMISSED");
        // Uses the same request-code scheme as the alarm intent, but a different action and target
        // class keep the two PendingIntents apart.
        return PendingIntent.getBroadcast(context, (int) taskId, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long eventId = intent.getLongExtra("co.selrinex.android.event_id", -1);

        final PendingResult result = goAsync();
        DismissRescheduleThread thread = new DismissRescheduleThread(this, context, eventId, result);
        thread.start();
    }
}
