/*
 * Describes a media attachment by MIME type and URI string, along with a description, added date,
 * duration and an internal-creation flag. The factories build an Attachment from a file path or a
 * Uri and look up the MIME type through MimeTypes. The attachment's kind is derived from the MIME
 * type each time it is asked for. Parcelling writes the TableEntry fields first, then this class's
 * fields in the order the Parcel constructor reads them.
 */
package co.selrinex.android.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import co.selrinex.android.util.MimeTypes;

import java.io.File;

public class Attachment extends TableEntry implements Parcelable, Cloneable
{
    public enum AttachmentType
    {
        ATTACHMENT_TYPE_INVALID,
        ATTACHMENT_TYPE_IMAGE,
        ATTACHMENT_TYPE_AUDIO;

        /**
         * Looks only at the part before the first slash. "image/png" gives IMAGE, "audio/mpeg"
         * gives AUDIO, and "video/mp4" gives INVALID. A null or empty string also gives INVALID.
         */
        public static AttachmentType fromMimeType(String mimeType)
        {
            AttachmentType mediaType = ATTACHMENT_TYPE_INVALID;
            if (!TextUtils.isEmpty(mimeType))
            {
                String[] mimeParts = mimeType.split("/");
                if (mimeParts[0].equals("image"))
                    mediaType = ATTACHMENT_TYPE_IMAGE;
                else if (mimeParts[0].equals("audio"))
                    mediaType = ATTACHMENT_TYPE_AUDIO;
            }

            return mediaType;
        }

        public boolean isAudio() {
            return (this == ATTACHMENT_TYPE_AUDIO);
        }
    }

    /**
     * The Parcelable creator that Android looks up by this field name. It calls the
     * package-private Parcel constructor.
     */
    public static final Parcelable.Creator<Attachment> CREATOR = new AttachmentCreator();

    private String mimeType;
    private String uri;
    private long addedDate = -1;
    private long duration = -1;
    private boolean createdInternally;
    private String description;

    /**
     * uri must be non-null. addedDate and duration stay -1.
     */
    private static Attachment createAttachment(Uri uri, String mime, String description, boolean internal)
    {
        // The URI is stored as its string form. The added date and duration stay -1.
        Attachment attachment = new Attachment(mime, uri.toString());
        attachment.setDescription(description);
        attachment.setCreatedInternally(internal);
        return attachment;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setUri(String uriStr) {
        this.uri = uriStr;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setUriFromPath(String path) {
        // Turns a file system path into a file-scheme URI string through Uri.fromFile.
        this.uri = Uri.fromFile(new File(path)).toString();
    }

    public String getMimeType() {
        return mimeType;
    }

    public AttachmentType getAttachmentType() {
        // Not cached: the type is parsed from mimeType on every call, so it follows setMimeType at
        // once.
        return AttachmentType.fromMimeType(mimeType);
    }

    public String getUri() {
        return uri;
    }

    public boolean isCreatedInternally() {
        return createdInternally;
    }

    public String toString()
    {
        return super.toString() + "\nAttachment{" +
                "mimeType='" + mimeType + '\'' +
                ", URI='" + uri + '\'' +
                ", description='" + ((description == null) ? "null" : description) + '\'' +
                ", addedDate=" + addedDate +
                ", createdInternally=" + (createdInternally ? "true" : "false") +
                '}';
    }
    
	/**
	 * The order must match Attachment(Parcel): TableEntry fields, mime type, uri, description,
	 * added date, the flag as an int, then the duration.
	 */
	public void writeToParcel(Parcel out, int flags)
	{
        super.writeToParcel(out, flags);
		out.writeString(mimeType);
		out.writeString(uri);
        out.writeString(description);
        out.writeLong(addedDate);
		out.writeInt(createdInternally ? 1 : 0);
        out.writeLong(duration);
	}

    public int describeContents() {
        return 0;
    }

	public Attachment() {
        // The placeholder type "undef/undef" maps to ATTACHMENT_TYPE_INVALID, and the URI starts
        // as an empty string.
        this("undef/undef", "");
	}

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        // Parses the stored string each time and returns only the path part of the URI, so for a
        // file URI this is the file's path.
        return  Uri.parse(uri).getPath();
    }

    /**
     * The added date and the duration stay -1 until they are set.
     */
    public Attachment(String mimeType, String uri) {
        this.mimeType = mimeType;
        this.uri = uri;

        // by default
        createdInternally = false;
    }

    public void setAddedDate(long addedDate) {
        this.addedDate = addedDate;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public static Attachment createFromFile(String path, String description,
                                             boolean internal)
    {
        // The path is used twice, once to build the file URI and once to find the MIME type.
        return createAttachment(Uri.fromFile(new File(path)), MimeTypes.getMimeTypeForUrl(path), description, internal);
    }

    public static Attachment createFromUri(Uri uri, String description,
                                            boolean internal)
    {
        return createAttachment(uri, MimeTypes.getMimeTypeForUri(uri), description, internal);
    }

	Attachment(Parcel in) {
        super(in);
		mimeType = in.readString();
		uri = in.readString();
        description = in.readString();
        addedDate = in.readLong();
		// Only the value 1 reads back as true, matching the 1 or 0 that writeToParcel stores.
		createdInternally = (in.readInt() == 1);
        duration = in.readLong();
	}

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreatedInternally(boolean createdInternally) {
        this.createdInternally = createdInternally;
    }
}
