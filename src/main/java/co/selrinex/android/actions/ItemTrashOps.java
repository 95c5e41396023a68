package co.selrinex.android.actions;

import android.content.Context;

import co.selrinex.android.core.filter.BasicItem;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ItemList;

import java.util.List;

/**
 * Trash operations on items, each taking the context explicitly. Every method that changes items
 * also takes the committed flag, while the lookups take neither.
 */
public interface ItemTrashOps {
	
	List<Long> queryItemIds(Context context, BasicItem criteria);
	ItemList<BasicMemoData> queryItems(Context context, BasicItem criteria);
	ExtendedMemoData getItem(Context context, long itemId);
	void moveItems(Context context, boolean committed, List<Long> itemIds);
	void copyItems(Context context, boolean committed, List<Long> itemIds);
	void archiveItems(Context context, boolean committed, List<Long> itemIds);
	void unarchiveItems(Context context, boolean committed, List<Long> itemIds);
	void deleteItem(Context context, boolean committed, ExtendedMemoData item);
	void deleteItems(Context context, boolean committed, List<Long> itemIds);
	/**
	 * Receives the item together with the task and advanced ids that refer to it.
	 */
	void deleteItemWithRefs(Context context, boolean committed, ExtendedMemoData item, List<Long> taskIds, List<Long> advancedIds);
	void undoDeleteItems(Context context, boolean committed, List<Long> itemIds);
	void finishDeleteItems(Context context, boolean committed, List<Long> itemIds);
	void restoreItems(Context context, boolean committed, List<Long> itemIds);
	void purgeItems(Context context, boolean committed, List<Long> itemIds);

}
