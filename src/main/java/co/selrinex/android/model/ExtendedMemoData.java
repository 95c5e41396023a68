/*
 * Memo item with no fields of its own; toString only appends an empty block to the inherited text.
 */
package co.selrinex.android.model;

public class ExtendedMemoData extends ExtendedItemData
{
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(super.toString());
		
		result.append("\nMemoDataExtended{");
		result.append('}');
		
		return result.toString();
	}
}
