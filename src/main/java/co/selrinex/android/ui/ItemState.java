/*
 * Holds one list item's id, title, priority type, archived and expanded flags, sort order and an
 * optional parent (id, name, type), and carries them across Android Parcels. writeToParcel and the
 * package-private Parcel constructor must handle the fields in the same order. Enums travel as
 * ordinals. getResolvedType returns the parent's type instead of the item's own when a parent id
 * is set.
 */
package co.selrinex.android.ui;

import android.os.Parcel;
import android.os.Parcelable;

import co.selrinex.android.core.Priority;

public class ItemState implements Parcelable {

	/**
	 * -1 means "not set". getResolvedType treats a parentId of -1 as "no parent".
	 */
	private long entityId = -1, parentId = -1;
    private int sortOrder = -1;

	private String title = null, parentName = null;
    private boolean archived, expanded;

    /**
     * The own and parent type of the item state.
     */
    private Priority type = Priority.INVALID, parentType = type;

    public int getSortOrder() {
        return sortOrder;
    }

    public long getParentId() {
        return parentId;
    }

    public Priority getParentType() {
        return parentType;
    }

    public String getParentName() {
        return parentName;
    }

	public boolean isArchived() {
		return archived;
	}
	
	public long getEntityId() {
		return entityId;
	}
	
	public Priority getResolvedType() {
		// For example, parentId 7 returns parentType even when it is still INVALID. parentId -1
		// returns the item's own type.
		return parentId == -1 ? this.type : parentType;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
    	return 0;
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(entityId);
		out.writeString(title);
		// Enums are written as ordinals, so reading them back depends on Priority keeping the same
		// constant order.
		out.writeInt(type.ordinal());
		out.writeInt(archived ? 1 : 0);
		out.writeLong(parentId);
		out.writeString(parentName);
		out.writeInt(parentType.ordinal());
		out.writeInt(expanded ? 1 : 0);
		out.writeInt(sortOrder);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param parcel the parcel containing an item state.
	 */
	ItemState(Parcel parcel) {
		// Read the state from a parcel
		entityId = parcel.readLong();
		title = parcel.readString();
		// An ordinal outside Priority.values() makes this throw ArrayIndexOutOfBoundsException.
		type = Priority.values()[parcel.readInt()];
		archived = parcel.readInt() == 1;
		parentId = parcel.readLong();
		parentName = parcel.readString();
		parentType = Priority.values()[parcel.readInt()];
		expanded = parcel.readInt() == 1;
		sortOrder = parcel.readInt();
	}

    /**
     * Leaves both types INVALID, parentId -1, parentName null and both flags false.
     */
    public ItemState(long entityId, String title, int sortOrder) {
        this.entityId = entityId;
        this.title = title;
        this.sortOrder = sortOrder;
    }

	/**
	 * sortOrder stays -1 with this constructor.
	 */
	public ItemState(long entityId, String title, Priority type, boolean archived, long parentId,
                     String parentName, Priority parentType, boolean expanded) {
        this.entityId = entityId;
		this.title = title;
		this.type = type;
		this.archived = archived;
		this.parentId = parentId;
        this.parentName = parentName;
        this.parentType = parentType;
		this.expanded = expanded;
	}

	/**
	 * Android looks up this field by the name CREATOR when unparcelling, so the name must not
	 * change.
	 */
	@SuppressWarnings("unused")
    public static final Parcelable.Creator<ItemState> CREATOR = new ItemStateCreator();
}
