package co.selrinex.android.data;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Task storage operations. The list operations return the ReminderItem objects their helper
 * produces for the given task ids.
 */
public interface TaskDataSource {

	ArrayList<ReminderItem> deleteTasksTentatively(List<Long> taskList) throws AttachmentDaoException;

	ArrayList<ReminderItem> undoCompleteTasks(List<Long> uncompletedTaskList) throws AttachmentDaoException;

	/**
	 * Complete provided tasks
	 */
	ArrayList<ReminderItem> completeTasks(List<Long> completedTaskList) throws AttachmentDaoException;

	ArrayList<ReminderItem> undoArchiveTasks(List<Long> archivedTaskList) throws AttachmentDaoException;

	ArrayList<ReminderItem> archiveTasks(List<Long> archivableTaskList) throws AttachmentDaoException;

	ArrayList<ReminderItem> rollbackDeleteTasks(List<Long> taskList) throws AttachmentDaoException;

	/**
	 * Writes the task with the removed attachment and label ids and passes deletedReminderEventId through.
	 * Returns a single ReminderItem.
	 */
	ReminderItem updateTask(final ExtendedTaskData task, final List<Long> removedAttachmentIds, final List<Long> removedLabelIds, 
			final long deletedReminderEventId) throws AttachmentDaoException;

	/**
	 * Loads one task with its extended data by id.
	 */
	ExtendedTaskData getTaskDataExtended(long itemId) throws AttachmentDaoException;

	/**
	 * Get the idList for the task items in the DB that match the filtering
	 * criteria
	 * 
	 * @param itemFilter The filtering criteria
	 * @return The list of task items ids
	 */
	List<Long> getTaskIdList(CategorizedItem itemFilter) throws AttachmentDaoException;

	/**
	 * Takes completed and deleted ids as separate lists and returns nothing, unlike the other bulk
	 * operations.
	 */
	void commitTasksDeletion(List<Long> completedTaskList, final List<Long> deletedTaskList) throws AttachmentDaoException;

	/**
	 * Add an ExtendedTaskData instance to the DB
	 * 
	 * @param task The ExtendedTaskData object to be entered into the DB
	 * @return The ID assigned to the task
	 */
	long addTask(ExtendedTaskData task) throws AttachmentDaoException;

	/**
	 * Get a list of basic items data descriptors for the task items
	 * matching the given filter
	 */
	ItemList<BasicTaskData> getTaskDataBasicList(CategorizedItem filter) throws AttachmentDaoException;

}
