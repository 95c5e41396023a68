package co.selrinex.android.engine.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;

final class BootRescheduleThread extends Thread {

    final BootCompletedReceiver receiver;
    final Context context;
    final BroadcastReceiver.PendingResult result;

    BootRescheduleThread(BootCompletedReceiver receiver, Context context, BroadcastReceiver.PendingResult result) {
        this.receiver = receiver;
        this.context = context;
        this.result = result;
    }

    @Override
    public void run() {
        RemindersManager.INSTANCE.onBootupCompleted(context);
        // finish comes last so the broadcast stays pending until rescheduling ends. It is not
        // reached if onBootupCompleted throws.
        result.finish();
    }
}
