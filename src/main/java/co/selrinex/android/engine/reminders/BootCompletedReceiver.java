/*
 * Handles its broadcast by starting a BootRescheduleThread. The thread gets the pending result
 * from goAsync, so the broadcast stays open until that thread finishes it.
 */
package co.selrinex.android.engine.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = BootCompletedReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        final PendingResult result = goAsync();
        BootRescheduleThread thread = new BootRescheduleThread(this, context, result);
        thread.start();
    }

}
