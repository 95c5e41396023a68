/*
 * Table entry that adds no fields beyond the inherited entry ID.
 */
package co.selrinex.android.model;

public class Location extends TableEntry
{
	@Override
    public String toString()
	{
		throw null;
	}
}
