/*
 * Parcelable.Creator for AlertItem: createFromParcel hands the Parcel to the AlertItem(Parcel)
 * constructor.
 */
package co.selrinex.android.core.filter;

import android.os.Parcel;
import android.os.Parcelable;

final class AlertItemCreator implements Parcelable.Creator<AlertItem> {

	@Override
	public AlertItem createFromParcel(Parcel source) {
		return new AlertItem(source);
	}

	@Override
	public AlertItem[] newArray(int size) {
		return new AlertItem[size];
	}
}
