/*
 * Rebuilds a Reminder through its Parcel constructor and allocates Reminder arrays of the
 * requested size for the Parcelable machinery.
 */
package co.selrinex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

// Parcelable creator
final class ReminderCreator implements Parcelable.Creator<Reminder> {

    @Override
    public Reminder createFromParcel(Parcel in) {
        return new Reminder(in);
    }

    @Override
    public Reminder[] newArray(int size) {
        return new Reminder[size];
    }
}
