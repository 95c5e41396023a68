/*
 * Parcelable.Creator for TaskItem: createFromParcel hands the Parcel to the TaskItem(Parcel)
 * constructor.
 */
package co.selrinex.android.core.filter;

import android.os.Parcel;
import android.os.Parcelable;

final class TaskItemCreator implements Parcelable.Creator<TaskItem> {

	@Override
	public TaskItem createFromParcel(Parcel source) {
		return new TaskItem(source);
	}

	@Override
	public TaskItem[] newArray(int size) {
		return new TaskItem[size];
	}
}
