/*
 * Abstract item data holding a remind date, a future remind date and an event ID, each -1 until
 * set. toString appends all three to the inherited text.
 */
package co.selrinex.android.model;

public abstract class ReminderData extends AdvancedItemDataCommon
{
	private long remindDate = -1L;
	/**
	 * Has a setter but no getter here; toString is the only place in this class that reads it.
	 */
	private long futureRemindDate = -1L;
	private long eventId = -1L;
	
	public void setEventId(long inEventId)
	{
		eventId = inEventId;
	}
	
	public void setFutureRemindDate(long inFutureRemindDate)
	{
		futureRemindDate = inFutureRemindDate;
	}
	
	public void setRemindDate(long inRemindDate)
	{
		remindDate = inRemindDate;
	}
	
	public long getEventId()
	{
		return eventId;
	}
	
	public long getRemindDate()
	{
		return remindDate;
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(super.toString());
		
		result.append("\nReminderData{");
		result.append("eventId='").append(eventId);
		result.append("'remindDate='").append(remindDate);
		result.append("'futureRemindDate='").append(futureRemindDate);
		result.append("'}");
		
		return result.toString();
	}
}
