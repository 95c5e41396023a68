/*
 * Deletes basic_items rows by id with a single DELETE; a null or empty list does nothing, so no
 * empty IN clause is ever built.
 */
package co.selrinex.android.data;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.database.SqlUtils;

import java.util.List;

public class BasicItemDeleter {
	
	public static void deleteBasicItems(SQLiteDatabase database, List<Long> basicItemIds) {
		
		if (basicItemIds != null && basicItemIds.size() > 0) {
		
			String idList = SqlUtils.joinIds(basicItemIds, false);
			database.delete("basic_items", 
					        "_id IN (" + idList + ")", 
						    null);
		}
	}

}
