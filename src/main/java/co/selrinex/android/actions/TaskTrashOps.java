package co.selrinex.android.actions;

import android.content.Context;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.ReminderFilter;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ItemList;

import java.util.List;

/**
 * Trash operations on tasks. Unlike ItemTrashOps, the mutating methods here also take an extra
 * object.
 */
public interface TaskTrashOps {
	
	List<Long> queryTaskIds(Context context, CategorizedItem criteria);
	ItemList<BasicProjectData> queryTasks(Context context, CategorizedItem criteria);
	/**
	 * The three ReminderFilter arguments share a type, so swapping overdue, current and pinned
	 * compiles without error.
	 */
	ExtendedProjectData getTask(Context context, long taskId, ReminderFilter overdue, ReminderFilter current, ReminderFilter pinned);
	void deleteTask(Context context, boolean committed, ExtendedProjectData task, Object extra);
	void deleteTaskWithRefs(Context context, boolean committed, ExtendedProjectData task, List<Long> memoIds, List<Long> advancedIds, long reassignId, Object extra);

}
