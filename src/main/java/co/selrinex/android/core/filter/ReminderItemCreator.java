/*
 * Parcelable.Creator for ReminderItem: createFromParcel passes the Parcel to the
 * ReminderItem(Parcel) constructor.
 */
package co.selrinex.android.core.filter;

import android.os.Parcel;
import android.os.Parcelable;

final class ReminderItemCreator implements Parcelable.Creator<ReminderItem> {

	@Override
	public ReminderItem createFromParcel(Parcel source) {
		return new ReminderItem(source);
	}

	@Override
	public ReminderItem[] newArray(int size) {
		return new ReminderItem[size];
	}
}
