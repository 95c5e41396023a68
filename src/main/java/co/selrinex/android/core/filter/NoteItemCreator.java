/*
 * Parcelable.Creator for NoteItem: createFromParcel hands the Parcel to the NoteItem(Parcel)
 * constructor.
 */
package co.selrinex.android.core.filter;

import android.os.Parcel;
import android.os.Parcelable;

final class NoteItemCreator implements Parcelable.Creator<NoteItem> {

	@Override
	public NoteItem createFromParcel(Parcel source) {
		return new NoteItem(source);
	}

	@Override
	public NoteItem[] newArray(int size) {
		return new NoteItem[size];
	}
}
