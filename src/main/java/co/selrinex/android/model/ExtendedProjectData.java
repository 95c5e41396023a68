/*
 * Project item that keeps a hidden expiry time, -1 by default, and a list of child items. toString
 * reports the expiry and the item count.
 */
package co.selrinex.android.model;

import java.util.ArrayList;
import java.util.List;

public class ExtendedProjectData extends AdvancedItemDataExtended
{
	long hiddenExpiryDate = -1L;
	/**
	 * getItems returns this list itself, so additions made through it change the project.
	 */
	protected List<AdvancedItemDataBasic> items = new ArrayList<AdvancedItemDataBasic>();
	
	public List<AdvancedItemDataBasic> getItems()
	{
		return items;
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(super.toString());
		
		result.append("\nProjectDataExtended{");
		result.append("mHiddenExpiryDate=").append(hiddenExpiryDate);
		result.append(", num of project items=").append(items.size());
		result.append('}');
		
		return result.toString();
	}
}
