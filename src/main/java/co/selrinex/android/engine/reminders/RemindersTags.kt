/*
 * Supplies the name passed to IntentService, which uses it for its worker thread.
 */
package co.selrinex.android.engine.reminders

object RemindersTags {

    val tag: String
        get() {
            return TAG
        }

    private val TAG = "RemindersService"
}
