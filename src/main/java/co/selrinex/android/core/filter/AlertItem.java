/*
 * A concrete CategorizedItem that Android can parcel through CREATOR. clone copies it by writing
 * it into a pooled Parcel, rewinding, and reading a new AlertItem back.
 */
package co.selrinex.android.core.filter;

import android.os.Parcel;
import android.os.Parcelable;

import co.selrinex.android.core.PrioritySchema;

public class AlertItem extends CategorizedItem 
{
	public static final Parcelable.Creator<AlertItem> CREATOR = new AlertItemCreator();
	
	public AlertItem(int filterFlags, int sortType, PrioritySchema prioritySchema) {
		super(filterFlags, sortType, prioritySchema);
	}
	
	/**
	 * Copies via Parcel write and read. The copy gets its own labelIds list.
	 */
	@Override
	public Object clone() {
		
		Parcel temp = Parcel.obtain();
		
		writeToParcel(temp, 0);
		// Writing leaves the position at the end, so without this rewind the read would start past
		// the data.
		temp.setDataPosition(0);
		
		AlertItem item = CREATOR.createFromParcel(temp);
		
		temp.recycle();
		
		return item;
	}
	
	public AlertItem(Parcel parcel) {
		super(parcel);
	}
}
