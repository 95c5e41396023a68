/*
 * Parcelable.Creator for DefaultItem: createFromParcel passes the Parcel to the
 * DefaultItem(Parcel) constructor.
 */
package co.selrinex.android.core.filter;

import android.os.Parcel;
import android.os.Parcelable;

final class DefaultItemCreator implements Parcelable.Creator<DefaultItem> {

	@Override
	public DefaultItem createFromParcel(Parcel source) {
		return new DefaultItem(source);
	}

	@Override
	public DefaultItem[] newArray(int size) {
		return new DefaultItem[size];
	}
}
