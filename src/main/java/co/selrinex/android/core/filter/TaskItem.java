/*
 * A concrete CategorizedItem that Android can parcel through CREATOR, whose clone copies it by
 * writing to a pooled Parcel and reading a new TaskItem back.
 */
package co.selrinex.android.core.filter;

import android.os.Parcel;
import android.os.Parcelable;

import co.selrinex.android.core.PrioritySchema;

public class TaskItem extends CategorizedItem {

	public static final Parcelable.Creator<TaskItem> CREATOR = new TaskItemCreator();
	
	public TaskItem(int filterFlags, int sortType, PrioritySchema prioritySchema) {
		super(filterFlags, sortType, prioritySchema);
	}

	/**
	 * Copies via Parcel write and read. The copy gets its own labelIds list.
	 */
	@Override
	public Object clone() {
		
		Parcel temp = Parcel.obtain();
		
		writeToParcel(temp, 0);
		// Rewinds to the start, since writing leaves the position after the last field.
		temp.setDataPosition(0);
		
		TaskItem item = CREATOR.createFromParcel(temp);
		
		temp.recycle();
		
		return item;
	}
	
	public TaskItem(Parcel parcel) {
		super(parcel);
	}
}
