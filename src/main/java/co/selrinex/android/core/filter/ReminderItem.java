package co.selrinex.android.core.filter;

import android.os.Parcel;
import android.os.Parcelable;

import co.selrinex.android.core.PrioritySchema;

public class ReminderItem extends CategorizedItem {

	public static final Parcelable.Creator<ReminderItem> CREATOR = new ReminderItemCreator();
	
	public ReminderItem(int filterFlags, int sortType, PrioritySchema prioritySchema) {
		super(filterFlags, sortType, prioritySchema);
	}

	/**
	 * The copy goes through a Parcel round trip, so prioritySchema, times, matchAnyLabel and labelIds
	 * carry over.
	 */
	@Override
	public Object clone() {
		
		Parcel temp = Parcel.obtain();
		
		writeToParcel(temp, 0);
		// Without this rewind the read would start at the end of the data.
		temp.setDataPosition(0);
		
		ReminderItem item = CREATOR.createFromParcel(temp);
		
		temp.recycle();
		
		return item;
	}
	
	public ReminderItem(Parcel parcel) {
		super(parcel);
	}
}
