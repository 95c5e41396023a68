/*
 * Parcelable.Creator for BasicItem: createFromParcel hands the Parcel to the BasicItem(Parcel)
 * constructor.
 */
package co.selrinex.android.core.filter;

import android.os.Parcel;
import android.os.Parcelable;

final class BasicItemCreator implements Parcelable.Creator<BasicItem> {

	@Override
	public BasicItem createFromParcel(Parcel source) {
		return new BasicItem(source);
	}

	@Override
	public BasicItem[] newArray(int size) {
		return new BasicItem[size];
	}
}
