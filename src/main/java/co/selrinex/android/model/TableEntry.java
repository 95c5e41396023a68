/*
 * Abstract base holding a long entry ID, -1 by default. writeToParcel puts the ID first and the
 * Parcel constructor reads it first, so subclasses call these before handling their own fields.
 */
package co.selrinex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class TableEntry implements Parcelable
{
	private long entryId;
	
	public TableEntry()
	{
		super();
		entryId = -1L;
	}
	
	public long getEntryId()
	{
		return entryId;
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		
		result.append("TableEntry{");
		// The ID prints in hex as two's complement, so 255 shows as ff and the default -1 as
		// ffffffffffffffff.
		result.append("id=").append(Long.toHexString(entryId));
		result.append('}');
		
		return result.toString();
	}
	
	@Override
	public void
	writeToParcel(Parcel inOutParcel, int inFlags)
	{
		inOutParcel.writeLong(entryId);
	}
	
	public void setEntryId(long inEntryId)
	{
		entryId = inEntryId;
	}
	
	public TableEntry(Parcel inSource)
	{
		super();
		entryId = inSource.readLong();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
}
