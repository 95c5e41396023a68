/*
 * Reminder extended with a subtitle, an enabled flag, a sort key and a pinned flag. It is built
 * either from a Parcel, where these four follow the Reminder fields, or from an existing Reminder
 * plus the four values. writeToParcel appends them after the inherited fields, in the order the
 * Parcel constructor reads them.
 */
package co.selrinex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReminderItem extends Reminder implements Parcelable
{
	/**
	 * Hides Reminder.CREATOR, so ReminderItem.CREATOR rebuilds ReminderItem instances.
	 */
	public static final Parcelable.Creator<ReminderItem> CREATOR = new ReminderItemCreator();
	
	public ReminderItem()
	{
		super();
	}
	
	public ReminderItem(Parcel inParcel)
	{
		// The field initializers below run after super(inParcel) returns and before these reads,
		// so the defaults do not overwrite the parsed values.
		super(inParcel);
		
		subtitle = inParcel.readString();
		enabled = (inParcel.readInt() == 1);
		sortKey = inParcel.readLong();
		pinned = (inParcel.readInt() == 1);
	}
	
	public ReminderItem(Reminder inSource, String inSubtitle, boolean inEnabled, long inSortKey, boolean inPinned)
	{
		super();
		
		// Copies every Reminder field that has a setter except notifyTime. notifyTime stays -1
		// until updateNotifyTime or setNotifyTime sets it.
		setEntryId(inSource.getEntryId());
		setEventType(inSource.getEventType());
		setStartDate(inSource.getStartDate());
		setLocationId(inSource.getLocationId());
		setShownTime(inSource.getShownTime());
		setDismissTime(inSource.getDismissTime());
		setReminderTime(inSource.getReminderTime());
		setNotified(inSource.isNotified());
		setGoneReason(inSource.getGoneReason());
		setReoccurringType(inSource.getReoccurringType());
		setReminderOffset(inSource.getReminderOffset());
		setWindowStart(inSource.getWindowStart());
		setWindowEnd(inSource.getWindowEnd());
		setSnoozeMillis(inSource.getSnoozeMillis());
		setExpiryTime(inSource.getExpiryTime());
		setRepeatEnd(inSource.getRepeatEnd());
		setArchiveTime(inSource.getArchiveTime());
		
		subtitle = inSubtitle;
		enabled = inEnabled;
		sortKey = inSortKey;
		pinned = inPinned;
	}
	
	private String subtitle = "";
	private boolean enabled = true;
	private long sortKey = -1;
	private boolean pinned = false;
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public void setSubtitle(String inSubtitle)
	{
		subtitle = inSubtitle;
	}
	
	public void setPinned(boolean inPinned)
	{
		pinned = inPinned;
	}
	
	public void setEnabled(boolean inEnabled)
	{
		enabled = inEnabled;
	}
	
	public void setSortKey(long inSortKey)
	{
		sortKey = inSortKey;
	}
	
	public boolean isPinned()
	{
		return pinned;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public long getSortKey()
	{
		return sortKey;
	}
	
	@Override
	public void writeToParcel(Parcel inOutParcel, int inFlags)
	{
		super.writeToParcel(inOutParcel, inFlags);
		
		inOutParcel.writeString(subtitle);
		inOutParcel.writeInt(enabled ? 1 : 0);
		inOutParcel.writeLong(sortKey);
		inOutParcel.writeInt(pinned ? 1 : 0);
	}
	
	public String getSubtitle()
	{
		return subtitle;
	}
}
