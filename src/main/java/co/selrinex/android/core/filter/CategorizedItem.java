package co.selrinex.android.core.filter;

import android.os.Parcel;

import co.selrinex.android.core.PrioritySchema;

/**
 * Adds a PrioritySchema to the parceled fields.
 */
public abstract class CategorizedItem extends ScheduledItem {

	private PrioritySchema prioritySchema;
	
	public CategorizedItem(int filterFlags, int sortType, PrioritySchema prioritySchema) {
		super(filterFlags, sortType);
		this.prioritySchema = prioritySchema;
	}
	
	public void setPrioritySchema(PrioritySchema prioritySchema) {
		this.prioritySchema = prioritySchema;
	}

	public PrioritySchema getPrioritySchema() {
		return prioritySchema;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// Parent fields go first, and the Parcel constructor reads them back in the same order.
		super.writeToParcel(out, flags);
		
		// Stored by ordinal, so reordering PrioritySchema constants changes how parcels are read.
		// A null prioritySchema throws.
		out.writeInt(prioritySchema.ordinal());
		
	}
	
	public CategorizedItem(Parcel parcel) {
		super(parcel);
		prioritySchema = PrioritySchema.values()[parcel.readInt()];
	}
}
