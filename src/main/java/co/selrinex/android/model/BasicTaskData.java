/*
 * Task item adding three calendar-event flags that start false and are reported by toString after
 * the inherited text.
 */
package co.selrinex.android.model;

public class BasicTaskData extends AdvancedItemDataBasic
{
	/**
	 * These are protected and have no accessors here, so only subclasses and same-package code can
	 * change them.
	 */
	protected boolean calendarEvent = false;
	protected boolean ceNotificationPending = false;
	protected boolean ceFutureInstance = false;
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(super.toString());
		
		result.append("\nTaskDataBasic{");
		result.append("isCalendarEvent=").append(calendarEvent);
		result.append("'mCeNotificationPending=").append(ceNotificationPending);
		result.append("'mCeFutureInstance=").append(ceFutureInstance);
		result.append('}');
		
		return result.toString();
	}
}
