package co.selrinex.android.core.filter;

import android.os.Parcel;

import co.selrinex.android.core.PrioritySchema;

/**
 * Adds a PrioritySchema category to the parceled fields.
 */
public abstract class CategorizedItem extends ScheduledItem {

	private PrioritySchema category;
	
	public CategorizedItem(int filterFlags, int sortType, PrioritySchema category) {
		super(filterFlags, sortType);
		this.category = category;
	}
	
	public void setCategory(PrioritySchema category) {
		this.category = category;
	}

	public PrioritySchema getCategory() {
		return category;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// Parent fields go first, and the Parcel constructor reads them back in the same order.
		super.writeToParcel(out, flags);
		
		// Stored by ordinal, so reordering PrioritySchema constants changes how parcels are read.
		// A null category throws.
		out.writeInt(category.ordinal());
		
	}
	
	public CategorizedItem(Parcel parcel) {
		super(parcel);
		category = PrioritySchema.values()[parcel.readInt()];
	}
}
