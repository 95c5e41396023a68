/*
 * Schedules, cancels and receives reminder alarms through AlarmManager. Each alarm PendingIntent
 * comes from buildAlarmIntent, with one fixed action and the event id as an extra. Scheduling and
 * cancelling with the same id therefore rebuild a matching PendingIntent. When the alarm fires,
 * onReceive reads the id back and hands it to RemindersManager.
 */
package co.selrinex.android.engine.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class RemindersAlarmReceiver extends BroadcastReceiver {

    public static void cancelReminder(Context context, long reminderId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = buildAlarmIntent(context, reminderId);

        alarmManager.cancel(pendingIntent);
    }

    private static PendingIntent buildAlarmIntent(Context context, long taskId) {
        Intent intent = new Intent(context, RemindersAlarmReceiver.class);
        intent.setAction("co.selrinex.android.ALARM");
        intent.putExtra("co.selrinex.android.event_id", taskId);

        // Uses the id cast to int as the request code. cancelReminder relies on rebuilding an
        // equal intent here to reach the scheduled alarm.
        return PendingIntent.getBroadcast(context, (int) taskId, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is returned when the extra is missing, and that value is passed on unchanged.
        long eventId = intent.getLongExtra("co.selrinex.android.event_id", -1);
        RemindersManager.INSTANCE.onAlarmPoppedUp(context, eventId);
    }

    public static void scheduleAlarm(Context context, long eventTimeInMillis, long eventId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = buildAlarmIntent(context, eventId);

        // API 19 to 22 use a one-second delivery window starting at the event time. From API 23,
        // setExactAndAllowWhileIdle fires even in Doze. Older versions use set, which was exact on
        // those releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <Build.VERSION_CODES.M) {
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, eventTimeInMillis, 1000, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, eventTimeInMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, eventTimeInMillis, pendingIntent);
        }
    }

    public static void scheduleRepeatingAlarm(Context context, long alarmId, long initial, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = buildAlarmIntent(context, alarmId);

        // Inexact repeating, so delivery may drift from initial plus multiples of interval. Both
        // values are wall-clock milliseconds.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, initial, interval, pendingIntent);
    }
}
