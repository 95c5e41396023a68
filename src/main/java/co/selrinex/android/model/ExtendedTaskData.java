/*
 * Task item with an optional calendar Reminder; toString shows only whether one is attached, not
 * its contents.
 */
package co.selrinex.android.model;

public class ExtendedTaskData extends AdvancedItemDataExtended
{
	protected Reminder calendarEvent = null;
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(super.toString());
		
		result.append("\nTaskDataExtended{");
		result.append("mCalendarEvent=").append(calendarEvent != null);
		result.append('}');
		
		return result.toString();
	}
}
