/*
 * Holds the reminder state for one table entry: event and repeat type, start date, notification
 * times, time window, snooze, expiry, repeat end and archive time. writeToParcel and the Parcel
 * constructor move these fields in identical order, and copy uses that round trip to duplicate a
 * reminder. getLowerBound and getUpperBound place a time relative to the start date, and
 * isReminderDue compares reminderTime with them. updateNotifyTime derives notifyTime from the gone
 * reason, the notified flag and either the dismiss time or the reminder time.
 */
package co.selrinex.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import co.selrinex.android.core.OperationType;

public class Reminder extends TableEntry implements Parcelable
{
	public static final Parcelable.Creator<Reminder> CREATOR = new ReminderCreator();
	
	/**
	 * These are per-instance constants fixed at construction and are never written to or read from
	 * a Parcel.
	 */
	public final long baseTime = 0L, createdTime = -1L, modifiedTime = -1L;
	
	/**
	 * The Parcel holds enum ordinals, so reordering or inserting constants changes how existing
	 * parcels decode. An ordinal past the end throws ArrayIndexOutOfBoundsException when read.
	 */
	public static enum EventType
	{
		EVENT_TYPE_INVALID, EVENT_TYPE_REGULAR_REMINDER,
		EVENT_TYPE_REOCCURRING_REMINDER, EVENT_TYPE_REGULAR_CALENDAR_EVENT,
		EVENT_TYPE_REOCCURRING_CALENDAR_EVENT
	}
	
	public static enum ReoccurringEventType
	{
		REOCCURRING_EVENT_TYPE_INVALID, REOCCURRING_EVENT_TYPE_WEEK_DAYS, REOCCURRING_EVENT_TYPE_MONTH_DAYS
	}
	
	public static enum NotificationGoneReason
	{
		NOTIFICATION_GONE_REASON_INVALID,
		NOTIFICATION_GONE_REASON_NEVER_SHOWN,
		NOTIFICATION_GONE_REASON_NOT_GONE,
		
		NOTIFICATION_GONE_REASON_DISMISS,
		NOTIFICATION_GONE_REASON_SNOOZE,
		NOTIFICATION_GONE_REASON_ARCHIVED,
		NOTIFICATION_GONE_REASON_COMPLETED,
		NOTIFICATION_GONE_REASON_RESTORE_UNDONE,
		NOTIFICATION_GONE_REASON_DELETED;
		
		public static NotificationGoneReason
		fromOperationType(final OperationType type)
		{
			// Starting as INVALID means any operation type without a case below maps to INVALID. A
			// null type throws NullPointerException at the switch.
			NotificationGoneReason result = NOTIFICATION_GONE_REASON_INVALID;
	
			switch (type)
			{
			case OPERATION_TYPE_DELETE:
				result = NOTIFICATION_GONE_REASON_DELETED;
				break;
	
			case OPERATION_TYPE_ARCHIVE:
				result = NOTIFICATION_GONE_REASON_ARCHIVED;
				break;
	
			case OPERATION_TYPE_COMPLETE:
				result = NOTIFICATION_GONE_REASON_COMPLETED;
				break;
	
			case OPERATION_TYPE_RESTORE_UNDO:
				result = NOTIFICATION_GONE_REASON_RESTORE_UNDONE;
				break;
			}
			
			return result;
		}
	}
	
	private EventType eventType = EventType.EVENT_TYPE_REGULAR_REMINDER;
	private long startDate = -1L;
	private long shownTime = -1L;
	private long dismissTime = -1L;
	private long reminderTime = -1L;
	private long notifyTime = -1L;
	private boolean notified = false;
	private int locationId = -1;
	private NotificationGoneReason
	goneReason = NotificationGoneReason.NOTIFICATION_GONE_REASON_NEVER_SHOWN;
	private ReoccurringEventType reoccurringType = ReoccurringEventType.REOCCURRING_EVENT_TYPE_WEEK_DAYS;
	private long reminderOffset = 32400000L; // 9 hours
	private long windowStart = 0L;
	/**
	 * With windowStart at 0, this default window covers every non-negative time.
	 */
	private long windowEnd = Long.MAX_VALUE;
	private long snoozeMillis = 0L;
	private long expiryTime = -1L;
	private long repeatEnd = -1L;
	private long archiveTime = -1L;
	
	// About 100 years in milliseconds
	private static long offsetMillis = 3155690880000L;
	
	public Reminder()
	{
		super();
	}
	
	public Reminder(final Parcel inParcel)
	{
		super(inParcel);
		
		// Reads in exactly the order writeToParcel writes, so a field added on one side must go in
		// at the same position on the other.
		eventType = EventType.values()[inParcel.readInt()];
		startDate = inParcel.readLong();
		shownTime = inParcel.readLong();
		dismissTime = inParcel.readLong();
		reminderTime = inParcel.readLong();
		notified = (inParcel.readInt() == 1);
		goneReason = NotificationGoneReason.values()[inParcel.readInt()];
		locationId = inParcel.readInt();
		notifyTime = inParcel.readLong();
		reoccurringType = ReoccurringEventType.values()[inParcel.readInt()];
		reminderOffset = inParcel.readLong();
		windowStart = inParcel.readLong();
		windowEnd = inParcel.readLong();
		snoozeMillis = inParcel.readLong();
		expiryTime = inParcel.readLong();
		repeatEnd = inParcel.readLong();
		archiveTime = inParcel.readLong();
	}
	
	public void setEventType(final EventType inEventType)
	{
		eventType = inEventType;
	}
	
	/**
	 * Only the two regular event types have a bound. For them, a time before startDate returns
	 * startDate, and any later time returns -1; other types always return -1. Example: startDate
	 * 1000 gives 1000 at time 500 and -1 at time 1500.
	 */
	public long getLowerBound(long inRelativeTimeMillis)
	{
		boolean regular = (eventType == EventType.EVENT_TYPE_REGULAR_REMINDER ||
		eventType == EventType.EVENT_TYPE_REGULAR_CALENDAR_EVENT);
		
		return regular ? (inRelativeTimeMillis < startDate ? startDate : -1L) : -1L;
	}
	
	/**
	 * Mirrors getLowerBound: for regular types it returns -1 before startDate and startDate from
	 * then on, so exactly one of the two bounds is startDate. Example: startDate 1000 gives -1 at
	 * time 500 and 1000 at time 1500.
	 */
	public long getUpperBound(long inRelativeTimeMillis)
	{
		boolean regular = (eventType == EventType.EVENT_TYPE_REGULAR_REMINDER ||
		eventType == EventType.EVENT_TYPE_REGULAR_CALENDAR_EVENT);
		
		return regular ? (inRelativeTimeMillis < startDate ? -1L : startDate) : -1L;
	}
	
	public boolean isReminderDue(long inRelativeTimeMillis)
	{
		boolean result = false;
		
		// A reminderTime of -1 means no reminder time, which is never due.
		if (reminderTime != -1L)
		{
			long lower = getLowerBound(inRelativeTimeMillis);
			
			// With startDate 1000 at time 500, the lower bound is 1000, so a reminderTime of 800
			// is due. At time 1500 the upper bound is 1000, so 1200 is due and 800 is not. For
			// non-regular types both bounds are -1, so any reminderTime above -1 is due.
			result = (lower == -1) ? (reminderTime > getUpperBound(inRelativeTimeMillis)) : (reminderTime < lower);
		}
		
		return result;
	}
	
	/**
	 * @return The type of the event
	 */
	public EventType getEventType()
	{
		return eventType;
	}
	
	/**
	 * Sets the shown time.
	 * 
	 * @param inShownTime
	 *            The shown time
	 */
	public void setShownTime(long inShownTime)
	{
		shownTime = inShownTime;
	}
	
	/**
	 * @return Event shown time
	 */
	public long getShownTime()
	{
		return shownTime;
	}
	
	public long getDismissTime()
	{
		return dismissTime;
	}
	
	/**
	 * Sets the event's start date
	 * 
	 * @param inStartDate
	 *            The start date in milliseconds
	 */
	public void setStartDate(long inStartDate)
	{
		startDate = inStartDate;
	}
	
	/**
	 * @return The event's start date in milliseconds
	 */
	public long getStartDate()
	{
		return startDate;
	}
	
	public void setWindowStart(long inDate)
	{
		windowStart = inDate;
	}
	
	public long getWindowStart()
	{
		return windowStart;
	}
	
	public ReoccurringEventType getReoccurringType()
	{
		return reoccurringType;
	}
	
	public void setSnoozeMillis(long inSnoozeMillis)
	{
		snoozeMillis = inSnoozeMillis;
	}
	
	public void setReminderOffset(long inOffset)
	{
		reminderOffset = inOffset;
	}
	
	public long getSnoozeMillis()
	{
		return snoozeMillis;
	}
	
	public long getReminderOffset()
	{
		return reminderOffset;
	}
	
	public int getLocationId()
	{
		return locationId;
	}
	
	/**
	 * Returns the notification state to never shown. notifyTime keeps its old value until
	 * updateNotifyTime runs; after that it equals the cleared reminderTime of -1.
	 */
	public void reset()
	{
		goneReason = NotificationGoneReason.NOTIFICATION_GONE_REASON_NEVER_SHOWN;
		reminderTime = dismissTime = shownTime = -1L;
		notified = false;
	}
	
	@Override
	public void writeToParcel(final Parcel inOutParcel, final int inFlags)
	{
		super.writeToParcel(inOutParcel, inFlags);
		
		inOutParcel.writeInt(eventType.ordinal());
		inOutParcel.writeLong(startDate);
		inOutParcel.writeLong(shownTime);
		inOutParcel.writeLong(dismissTime);
		inOutParcel.writeLong(reminderTime);
		inOutParcel.writeInt(notified ? 1 : 0);
		inOutParcel.writeInt(goneReason.ordinal());
		inOutParcel.writeInt(locationId);
		inOutParcel.writeLong(notifyTime);
		inOutParcel.writeInt(reoccurringType.ordinal());
		inOutParcel.writeLong(reminderOffset);
		inOutParcel.writeLong(windowStart);
		inOutParcel.writeLong(windowEnd);
		inOutParcel.writeLong(snoozeMillis);
		inOutParcel.writeLong(expiryTime);
		inOutParcel.writeLong(repeatEnd);
		inOutParcel.writeLong(archiveTime);
	}
	
	public void setNotified(final boolean inNotified)
	{
		notified = inNotified;
	}
	
	public void setReminderTime(final long inTime)
	{
		reminderTime = inTime;
	}
	
	public NotificationGoneReason getGoneReason()
	{
		return goneReason;
	}
	
	public void setDismissTime(long inDismissedDate)
	{
		dismissTime = inDismissedDate;
	}
	
	public void setNotifyTime(long inNotifyTime)
	{
		notifyTime = inNotifyTime;
	}
	
	public long getNotifyTime()
	{
		return notifyTime;
	}
	
	public void setWindowEnd(long inDate)
	{
		windowEnd = inDate;
	}
	
	public long getWindowEnd()
	{
		return windowEnd;
	}
	
	public void setArchiveTime(long inTime)
	{
		archiveTime = inTime;
	}
	
	public void setExpiryTime(long inTime)
	{
		expiryTime = inTime;
	}
	
	public long getArchiveTime()
	{
		return archiveTime;
	}
	
	public void setRepeatEnd(long inEnd)
	{
		repeatEnd = inEnd;
	}
	
	public long getExpiryTime()
	{
		return expiryTime;
	}
	
	public long getRepeatEnd()
	{
		return repeatEnd;
	}
	
	public void setGoneReason(NotificationGoneReason inReason)
	{
		goneReason = inReason;
	}
	
	public void setLocationId(int inId)
	{
		locationId = inId;
	}
	
	public void updateNotifyTime()
	{
		// A notification still on screen is pushed about a century past its dismiss time, so
		// dismissTime 5000 gives 3155690885000. A notified one uses dismissTime, and any other
		// uses reminderTime.
		if (goneReason == NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE)
			notifyTime = dismissTime + offsetMillis;
		
		else if (notified)
			notifyTime = dismissTime;
		
		else
			notifyTime = reminderTime;
	}
	
	public long getReminderTime()
	{
		return reminderTime;
	}
	
	public void setReoccurringType(ReoccurringEventType inType)
	{
		reoccurringType = inType;
	}
	
	public boolean isNotified()
	{
		return notified;
	}
	
	/**
	 * Duplicates a reminder by writing it to a pooled Parcel and reading it back through CREATOR.
	 * setDataPosition(0) rewinds first, because reading would otherwise start after the written
	 * data. recycle then returns the Parcel to the pool.
	 */
	public static Reminder copy(Reminder inReminder)
	{
		Reminder result;
		Parcel parcel = Parcel.obtain();
		
		inReminder.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		result = Reminder.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		
		return result;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
}
