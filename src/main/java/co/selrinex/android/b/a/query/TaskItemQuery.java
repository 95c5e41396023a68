/*
 * Narrows the shared item query to items with a tasks row and, after each update, adjusts the
 * doability of items related to the changed ones through the relations table.
 */
package co.selrinex.android.b.a.query;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.data.RelationsTable;

import java.util.HashSet;
import java.util.List;

public class TaskItemQuery extends ItemQueryBase
{
	public TaskItemQuery(SQLiteDatabase database, RelationsTable policy)
	{
		super(database);

		this.policy = policy;
	}

	@Override
	protected void onItemsChanged(boolean to, List<Long> changedItemIds)
	{
		// affected dest extended items ids for updating doability
		HashSet<Long> affectedData;
		// A null or empty result skips both updates.
		affectedData = policy.getDestinationIds(changedItemIds, true);
		if (affectedData != null && affectedData.size() > 0)			
		{
			// With a restore time, the related items are re-evaluated under the only-doable
			// policy; when the date is cleared, they are all set not doable.
			if (to)
			{
				policy.updateDoability(affectedData, RelationsTable.DoabilityPolicy2.UPDATE_DOABILITY_POLICY_ONLY_DOABLE);					
			}
			else
			{
				SqlUtils.setDoable(mDatabase, affectedData, false, null);
			}
		}
	}
	
	@Override
	protected String getItemTable()
	{
		return "basic_items INNER JOIN extended_items ON basic_items._id = extended_items.basic_item_id"//
				+ " INNER JOIN tasks ON extended_items._id=tasks.extended_item_id"//
				;
	}
	
	@Override
	protected String getItemIdColumn()
	{
		return "tasks._id";
	}
	

	
	private RelationsTable policy;
}
