package co.selrinex.android.actions;

import android.content.Context;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ItemList;

import java.util.List;

/**
 * Trash operations on projects. Unlike ItemTrashOps, the mutating methods here also take an extra
 * object.
 */
public interface TaskTrashOps {
	
	List<Long> getProjectIds(Context context, CategorizedItem criteria);
	ItemList<BasicProjectData> getProjects(Context context, CategorizedItem criteria);
	/**
	 * The three ReminderItem arguments share a type, so swapping overdue, current and pinned
	 * compiles without error.
	 */
	ExtendedProjectData getProject(Context context, long projectId, ReminderItem overdue, ReminderItem current, ReminderItem pinned);
	void update(Context context, boolean committed, ExtendedProjectData project, Object extra);
	void update(Context context, boolean committed, ExtendedProjectData project, List<Long> removedAttachmentIds, List<Long> removedLabelIds, long deletedReminderEventId, Object extra);

}
