/*
 * Passes each checked change of the reminder layout's switch to its listener as the new hide-until
 * state, and does nothing while no listener is set.
 */
package co.selrinex.android.ui.layouts;

import android.widget.CompoundButton;

class ReminderCheckedListener
  implements CompoundButton.OnCheckedChangeListener
{
    final OneTimeReminderInCardLayout layout;

    ReminderCheckedListener(OneTimeReminderInCardLayout reminderLayout)
    {
        layout = reminderLayout;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (layout.listener != null)
        {
            layout.listener.onHideUntilChanged(isChecked); 
        } 
    } 
}
