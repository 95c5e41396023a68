/*
 * Creator behind ReminderItem.CREATOR: rebuilds a ReminderItem from a Parcel and allocates
 * ReminderItem arrays of the requested size.
 */
package co.selrinex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ReminderItemCreator implements Parcelable.Creator<ReminderItem>
{
	@Override
	public ReminderItem createFromParcel(Parcel source)
	{
		return new ReminderItem(source);
	}
	
	@Override
	public ReminderItem[] newArray(int size)
	{
		return new ReminderItem[size];
	}
}
