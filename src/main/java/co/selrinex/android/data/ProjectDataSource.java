package co.selrinex.android.data;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderItem;

import java.util.List;

public interface ProjectDataSource {

	/**
	 * Writes the project along with the removed attachment and label ids, passing deletedReminderEventId
	 * through. Returns the ReminderItem the writer produces.
	 */
	ReminderItem updateProject(final ExtendedProjectData project, final List<Long> removedAttachmentIds, 
			final List<Long> removedLabelIds, final long deletedReminderEventId) throws AttachmentDaoException;

	/**
	 * Loads one project, handing the single, group and super-group criteria to the query in that
	 * order.
	 */
	ExtendedProjectData getProjectDataExtended(long itemId, co.selrinex.android.core.filter.ReminderItem criterion, 
			co.selrinex.android.core.filter.ReminderItem group, co.selrinex.android.core.filter.ReminderItem superGroup) throws AttachmentDaoException;

	/**
	 * Get the idList for the project items in the DB that match the
	 * filtering criteria
	 * 
	 * @param itemFilter The filtering criteria
	 * @return The list of project items ids
	 */
	List<Long> getProjectIdList(CategorizedItem itemFilter) throws AttachmentDaoException;

	/**
	 * Add an ExtendedProjectData instance to the DB
	 * 
	 * @param project The ExtendedProjectData object to be entered into the DB
	 * @return The ID assigned to the project
	 */
	long addProject(ExtendedProjectData project) throws AttachmentDaoException;

	/**
	 * Get a list of basic items data descriptors for the project items
	 * matching the given filter
	 */
	ItemList<BasicProjectData> getProjectDataBasicList(CategorizedItem filter) throws AttachmentDaoException;

}
