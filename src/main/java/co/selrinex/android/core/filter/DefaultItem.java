package co.selrinex.android.core.filter;

import android.os.Parcel;
import android.os.Parcelable;

import co.selrinex.android.core.PrioritySchema;

public class DefaultItem extends CategorizedItem {
	
	public static final Parcelable.Creator<DefaultItem> CREATOR = new DefaultItemCreator();

	public DefaultItem(int filterFlags, int sortType, PrioritySchema prioritySchema) {
		super(filterFlags, sortType, prioritySchema);
	}
	
	/**
	 * Copies by writing to a Parcel and reading it back. The labelIds list is rebuilt rather than
	 * shared.
	 */
	@Override
	public Object clone() {
		
		Parcel temp = Parcel.obtain();
		
		writeToParcel(temp, 0);
		// Rewinds so the read starts at the first written field.
		temp.setDataPosition(0);
		
		DefaultItem item = CREATOR.createFromParcel(temp);
		
		// The Parcel is recycled only after the new item has read everything.
		temp.recycle();
		
		return item;
	}
	
	public DefaultItem(Parcel parcel) {
		super(parcel);
	}
}
