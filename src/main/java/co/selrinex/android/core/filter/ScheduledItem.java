/*
 * Base for the parcelable filter items: it holds filter flags, a sort type, start and end times
 * that default to -1, a list of label ids and a match-any-label switch. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order. Subclasses call super first
 * and append their own fields after these.
 */
package co.selrinex.android.core.filter;

import android.os.Parcel;
import android.os.Parcelable;

import co.selrinex.android.util.CollectionConverters;

import java.util.ArrayList;
import java.util.List;

public abstract class ScheduledItem implements Parcelable, Cloneable {
	
	private int filterFlags = 0;
	private int sortType = 0;
	private long startMillis = -1;
	private long endMillis = -1;
	private List<Long> labelIds = new ArrayList<Long>();
	private boolean matchAnyLabel = false;

	protected ScheduledItem(int filterFlags, int sortType) {
		this.filterFlags = filterFlags;
		this.sortType = sortType;
	}
	
	public void setFilterFlags(int filterFlags) {
		this.filterFlags = filterFlags;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}
	
	public int getFilterFlags() {
		return filterFlags;
	}

	public int getSortType() {
		return sortType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		out.writeInt(filterFlags);
		out.writeInt(sortType);
		out.writeLong(startMillis);
		out.writeLong(endMillis);
	    // A boolean travels as int 1 or 0, and the reader treats any nonzero value as true.
	    out.writeInt(matchAnyLabel ? 1 : 0);

		int size = labelIds.size();
		out.writeInt(size);
		// The count is always written, but the array only when it is nonempty, so the reader must
		// check the same count.
		if(size > 0)
		{
			out.writeLongArray(CollectionConverters.toLongArray(labelIds));
		}
	}

	public List<Long> getLabelIds() {
		return labelIds;
	}
	
    public boolean isMatchAnyLabel() {
		return matchAnyLabel;
	}

	public void setMatchAnyLabel(boolean matchAnyLabel) {
		this.matchAnyLabel = matchAnyLabel;
	}

	public ScheduledItem(Parcel parcel) {
		// Arguments are evaluated left to right, so the first int becomes the filter flags.
		this(parcel.readInt(), parcel.readInt());
		startMillis = parcel.readLong();
		endMillis = parcel.readLong();
		matchAnyLabel = parcel.readInt() != 0;

		int size = parcel.readInt();
		
		// With a count of zero no array follows, and labelIds keeps its initial empty ArrayList.
		if(size > 0)
		{
			long[] array = new long[size];
			parcel.readLongArray(array);
			labelIds = CollectionConverters.toLongList(array);
		}
	}
	
	@Override
	public Object clone() {
		return null;
	};

	

}
