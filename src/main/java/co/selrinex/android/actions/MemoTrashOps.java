/*
 * Declares the task side of the trash operations: id and list lookups by a CategorizedItem filter,
 * loading one extended task by id, and saving a task or its changes. It also covers archive,
 * delete and complete actions with their undo methods, plus a finish step for deletes. Two
 * methods, undoDeleteMemos and finishDeleteMemos, take memo ids instead of task ids.
 */
package co.selrinex.android.actions;

import android.content.Context;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.ItemList;

import java.util.List;

/**
 * Trash operations on tasks. Each mutating method takes the committed flag and an extra object,
 * while the lookups take neither.
 */
public interface MemoTrashOps {
	
	List<Long> loadIds(Context context, CategorizedItem criteria);
	ItemList<BasicTaskData> loadBasicTasks(Context context, CategorizedItem criteria);
	ExtendedTaskData loadExtendedTask(Context context, long taskId);
	void finishDeleteTasks(Context context, boolean committed, List<Long> taskIds, Object extra);
	void undoArchiveTasks(Context context, boolean committed, List<Long> taskIds, Object extra);
	void archiveTasks(Context context, boolean committed, List<Long> taskIds, Object extra);
	void undoDeleteTasks(Context context, boolean committed, List<Long> taskIds, Object extra);
	/**
	 * saveTask takes only the task, while saveTaskChanges below also receives removed attachment
	 * and label ids and a deleted reminder event id.
	 */
	void saveTask(Context context, boolean committed, ExtendedTaskData task, Object extra);
	void undoCompleteTasks(Context context, boolean committed, List<Long> taskIds, Object extra);
	/**
	 * deletedReminderEventId is a primitive long, so callers cannot pass null to leave it out.
	 */
	void saveTaskChanges(Context context, boolean committed, ExtendedTaskData task, List<Long> removedAttachmentIds, List<Long> removedLabelIds, long deletedReminderEventId, Object extra);
	void undoDeleteMemos(Context context, boolean committed, List<Long> memoIds, Object extra);
	void finishDeleteMemos(Context context, boolean committed, List<Long> memoIds, Object extra);
	void deleteTasks(Context context, boolean committed, List<Long> taskIds, Object extra);
	void completeTasks(Context context, boolean committed, List<Long> taskIds, Object extra);
	

}
