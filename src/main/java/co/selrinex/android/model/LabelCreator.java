/*
 * Rebuilds Label instances from a Parcel for Label.CREATOR and allocates Label arrays of the
 * requested size.
 */
package co.selrinex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class LabelCreator implements Parcelable.Creator<Label>
{
	@Override
	public Label createFromParcel(Parcel source)
	{
		return new Label(source);
	}
	
	@Override
	public Label[] newArray(int size)
	{
		return new Label[size];
	}
}
