/*
 * Abstract SelectionAdapter that adds a stored PrioritySchema, starting at
 * ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES, and declares the ReorderChecker callback. Changing the
 * schema does not notify the adapter, so rows that are already bound are not rebound.
 */
package co.selrinex.android.ui.adapters;

import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.ui.selection2.PositionListener;

public abstract class PrioritizedAdapter<T extends BasicItemData> extends SelectionAdapter<T>
{
	public interface ReorderChecker
	{
		boolean isReorderable();
	}
	
	
	private PrioritySchema prioritySchema = PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES;
	
	

	public PrioritizedAdapter(PositionListener listener, LayoutType layoutType)
	{
		super(listener, layoutType);
	}



	public void setPrioritySchema(PrioritySchema prioritySchema)
	{
		this.prioritySchema = prioritySchema;
	}


	public PrioritySchema getPrioritySchema()
	{
		return prioritySchema;
	}


}
