/*
 * Rebuilds an Attachment through its package-private Parcel constructor and allocates Attachment
 * arrays of the requested size.
 */
package co.selrinex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

// Parcelable creator
final class AttachmentCreator implements Parcelable.Creator<Attachment>
{
    @Override
    public Attachment createFromParcel(Parcel in) {
        return new Attachment(in);
    }

    @Override
    public Attachment[] newArray(int size) {
        return new Attachment[size];
    }
}
