package co.selrinex.android.actions;

import android.content.Context;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.ItemList;

import java.util.List;

/**
 * Trash operations on memos. Each mutating method takes the committed flag and an extra object,
 * while the lookups take neither.
 */
public interface MemoTrashOps {
	
	List<Long> queryMemoIds(Context context, CategorizedItem criteria);
	ItemList<BasicTaskData> queryMemos(Context context, CategorizedItem criteria);
	ExtendedTaskData getMemo(Context context, long memoId);
	void moveMemos(Context context, boolean committed, List<Long> memoIds, Object extra);
	void copyMemos(Context context, boolean committed, List<Long> memoIds, Object extra);
	void archiveMemos(Context context, boolean committed, List<Long> memoIds, Object extra);
	void unarchiveMemos(Context context, boolean committed, List<Long> memoIds, Object extra);
	void deleteMemo(Context context, boolean committed, ExtendedTaskData memo, Object extra);
	void deleteMemos(Context context, boolean committed, List<Long> memoIds, Object extra);
	/**
	 * reassignId is a primitive long, so callers cannot pass null to leave it out.
	 */
	void deleteMemoWithRefs(Context context, boolean committed, ExtendedTaskData memo, List<Long> taskIds, List<Long> advancedIds, long reassignId, Object extra);
	void undoDeleteMemos(Context context, boolean committed, List<Long> memoIds, Object extra);
	void finishDeleteMemos(Context context, boolean committed, List<Long> memoIds, Object extra);
	/**
	 * This interface undoes restores, while ItemTrashOps declares restoreItems instead.
	 */
	void undoRestoreMemos(Context context, boolean committed, List<Long> memoIds, Object extra);
	void purgeMemos(Context context, boolean committed, List<Long> memoIds, Object extra);
	

}
