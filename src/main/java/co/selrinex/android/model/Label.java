/*
 * Named, colored entry that can be passed through a Parcel and sorted by name. After the inherited
 * entry ID, the Parcel constructor reads the name and then the color, in the same order that
 * writeToParcel writes them.
 */
package co.selrinex.android.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Label extends TableEntry implements Parcelable
{
	public static final Parcelable.Creator<Label> CREATOR = new LabelCreator();
	
	private String name;
	private int color;
	
	public Label()
	{
		this("New label", Color.GRAY);
	}
	
	public Label(String inName, int inColor)
	{
		super();
		
		name = inName;
		color = inColor;
	}
	
	public void setColor(int inColor)
	{
		color = inColor;
	}
	
	public void setName(String inName)
	{
		name = inName;
	}
	
	public int getColor()
	{
		return color;
	}
	
	public String getName()
	{
		return name;
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(super.toString());
		
		result.append("\nLabel{");
		result.append("name='").append(name);
		result.append("', color='").append(color);
		result.append("'}");
		
		return result.toString();
	}
	
	/**
	 * Package-private; LabelCreator reaches it through CREATOR.
	 */
	Label(Parcel inSource)
	{
		super(inSource);
		
		name = inSource.readString();
		color = inSource.readInt();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void
	writeToParcel(Parcel inOutParcel, int inFlags)
	{
		super.writeToParcel(inOutParcel, inFlags);
		
		inOutParcel.writeString(name);
		inOutParcel.writeInt(color);
	}
	
	public static class LabelComparator implements Comparator<Label>
    {
		@Override
		public int compare(Label inLeft, Label inRight)
		{
			// Ordering is case-sensitive, by UTF-16 code unit. "Work" sorts before "home" because
			// 'W' (87) is below 'h' (104). A null name throws NullPointerException.
			return inLeft.getName().compareTo(inRight.getName());
		}		
    }
	
	public static void sortByName(final List<Label> inList)
	{
		// Sorts the given list in place; an unmodifiable list throws
		// UnsupportedOperationException.
		Collections.sort(inList, new LabelComparator());
	}
}
