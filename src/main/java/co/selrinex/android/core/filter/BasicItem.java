/*
 * A concrete ScheduledItem with no priority schema, parcelable through CREATOR. clone copies it by
 * a Parcel round trip, so the copy gets its own labelIds list.
 */
package co.selrinex.android.core.filter;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicItem extends ScheduledItem {
	
	public static final Parcelable.Creator<BasicItem> CREATOR = new BasicItemCreator();

	public BasicItem(int filterFlags, int sortType) {
		super(filterFlags, sortType);
	}
	
	@Override
	public Object clone() {
		
		Parcel temp = Parcel.obtain();
		
		writeToParcel(temp, 0);
		temp.setDataPosition(0);
		
		BasicItem item = CREATOR.createFromParcel(temp);
		
		temp.recycle();
		
		return item;
	}
	
	public BasicItem(Parcel parcel) {
		super(parcel);
	}
}
