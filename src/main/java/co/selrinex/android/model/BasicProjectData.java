/*
 * Project item with no fields of its own; toString only appends an empty block to the text its
 * superclass builds.
 */
package co.selrinex.android.model;

public class BasicProjectData extends AdvancedItemDataBasic
{
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(super.toString());
		
		result.append("\nProjectDataBasic{");
		result.append('}');
		
		return result.toString();
	}
}
