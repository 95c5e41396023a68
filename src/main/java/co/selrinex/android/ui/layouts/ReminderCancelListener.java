/*
 * Forwards a click to the reminder layout's listener as a remove request, and does nothing while
 * no listener is set.
 */
package co.selrinex.android.ui.layouts;

import android.view.View;

class ReminderCancelListener
  implements View.OnClickListener
{
    final OneTimeReminderInCardLayout layout;

    ReminderCancelListener(OneTimeReminderInCardLayout reminderLayout)
    {
        layout = reminderLayout;
    }

    @Override
    public void onClick(View v)
    {
        if (layout.listener != null)
        {
            layout.listener.onRemoveRequested(); 
        } 
    } 
}
