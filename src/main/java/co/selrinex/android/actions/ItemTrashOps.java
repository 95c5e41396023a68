/*
 * Declares memo operations that each take a Context: id and list lookups by a BasicItem filter,
 * loading one full memo, saving it, and actions on lists of memo ids. Every mutating method takes
 * a committed flag. Archive, delete and restore each have an undo method, completeItems pairs with
 * uncompleteItems, and delete also has a separate finish step.
 */
package co.selrinex.android.actions;

import android.content.Context;

import co.selrinex.android.core.filter.BasicItem;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ItemList;

import java.util.List;

public interface ItemTrashOps {
	
	List<Long> getMemoIds(Context context, BasicItem criteria);
	ItemList<BasicMemoData> getMemos(Context context, BasicItem criteria);
	ExtendedMemoData getMemo(Context context, long itemId);
	void update(Context context, boolean committed, ExtendedMemoData item);
	/**
	 * An overload that also receives the ids of attachments and labels removed from the memo.
	 */
	void update(Context context, boolean committed, ExtendedMemoData item, List<Long> removedAttachmentIds, List<Long> removedLabelIds);
	void archiveMemos(Context context, boolean committed, List<Long> itemIds);
	void undoArchiveMemos(Context context, boolean committed, List<Long> itemIds);
	void deleteMemos(Context context, boolean committed, List<Long> itemIds);
	void undoDeleteMemos(Context context, boolean committed, List<Long> itemIds);
	void finishDeleteMemos(Context context, boolean committed, List<Long> itemIds);
	void restoreMemos(Context context, boolean committed, List<Long> itemIds);
	void undoRestoreMemos(Context context, boolean committed, List<Long> itemIds);
	void completeItems(Context context, boolean committed, List<Long> itemIds);
	void uncompleteItems(Context context, boolean committed, List<Long> itemIds);

}
