/*
 * Rebuilds a DrawerSection from a parcel by reading one int and using it as an index into the
 * enum's values.
 */
package co.selrinex.android.ui.layouts;

import android.os.Parcel;
import android.os.Parcelable;

final class DrawerStateCreator
  implements Parcelable.Creator<MyDrawerLayout.DrawerSection>
{
    @Override
    public MyDrawerLayout.DrawerSection createFromParcel(Parcel source)
    {
        // The int is used as an ordinal, so it must lie between 0 and values().length - 1 or the
        // array lookup throws.
        return MyDrawerLayout.DrawerSection.values()[source.readInt()];
    }

    @Override
    public MyDrawerLayout.DrawerSection[] newArray(int size)
    {
        return new MyDrawerLayout.DrawerSection[size];
    }
}
