/*
 * Adds a package-visible ceReminder flag, false by default, to ReminderData and appends it to the
 * inherited toString output.
 */
package co.selrinex.android.model;

public class TaskReminderData extends ReminderData
{
    boolean ceReminder = false;

    public String toString()
    {
        return super.toString() + "\nTaskReminderData{" +
                ", isCeReminder='" + ceReminder + '\'' +
                '}';
    }
}
