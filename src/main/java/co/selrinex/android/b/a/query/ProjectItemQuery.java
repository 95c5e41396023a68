/*
 * Narrows the shared item query and update to items that have a projects row.
 */
package co.selrinex.android.b.a.query;

import android.database.sqlite.SQLiteDatabase;

public class ProjectItemQuery extends ItemQueryBase
{
	public ProjectItemQuery(SQLiteDatabase database)
	{
		super(database);
	}

	@Override	
	protected String getItemTable()
	{		
		return "basic_items INNER JOIN extended_items ON basic_items._id = extended_items.basic_item_id"//
				+ " INNER JOIN projects ON extended_items._id=projects.extended_item_id"//
				;
	}
	
	@Override
	protected String getItemIdColumn()
	{
		// Ids given to fetchItems must therefore be projects row ids.
		return "projects._id";
	}
}
