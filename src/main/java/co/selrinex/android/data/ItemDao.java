/*
 * Declares the item data-access contract as an interface with no state and no default behaviour.
 * Most methods take two to four parallel lists of Long ids. The read methods return an ArrayList
 * of ReminderItem, a SelectionIndex or a SelectionState. Others take a CategorizedItem,
 * DefaultItem filters or a SelectionBundle and return either bare Long ids or an ItemList. Four
 * methods return nothing and only write, and every method declares AttachmentDaoException.
 */
package co.selrinex.android.data;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.DefaultItem;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderData;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.core.ops.SelectionBundle;
import co.selrinex.android.core.ops.SelectionIndex;
import co.selrinex.android.core.ops.SelectionState;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface for querying and modifying items.
 */
public interface ItemDao {
    /**
     * Takes the same three id lists as findMatch and findConflictDeep, but yields a SelectionState
     * rather than a SelectionIndex.
     */
    SelectionState computeDiff(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    void applyChangeSet(SelectionBundle selection) throws AttachmentDaoException;

    /**
     * Paired with selectIds: both take a CategorizedItem, this one returning an ItemList of
     * ReminderData and the other only the Long ids.
     */
    ItemList<ReminderData> querySummary(CategorizedItem filter) throws AttachmentDaoException;

    List<Long> selectIds(CategorizedItem items) throws AttachmentDaoException;

    /**
     * Like every fetch method in this interface, returns a mutable ArrayList rather than a List.
     */
    ArrayList<ReminderItem> fetchItemsByIds(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchDescendants(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchSiblings(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    void removeLinks(List<Long> memoIds, List<Long> taskIds, List<Long> attachmentIds) throws AttachmentDaoException;

    SelectionIndex findMatch(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    /**
     * Unlike findMatch and findConflictDeep, this variant takes no memo id list.
     */
    SelectionIndex findConflict(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    SelectionIndex findConflictDeep(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchNewItems(SelectionBundle selection) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchChangedItems(SelectionBundle selection) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchDeleted(List<Long> memoIds, List<Long> taskIds) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchChildren(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchParents(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    void updateLinks(List<Long> taskIds, List<Long> projectIds, List<Long> attachmentIds) throws AttachmentDaoException;

    /**
     * The only method taking four id lists: attachment ids are added to the memo, task and project
     * lists used elsewhere.
     */
    void updateAll(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds, List<Long> attachmentIds) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchOverdue(List<Long> memoIds, List<Long> taskIds) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchUpcoming(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchCompleted(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchArchived(List<Long> memoIds, List<Long> taskIds) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchScheduled(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    /**
     * Takes exactly the same arguments as queryReminders, so the bare id list and the ItemList of
     * BasicItemData can be requested for the same filters and maxId.
     */
    List<Long> selectReminderIds(DefaultItem items, DefaultItem basic, DefaultItem extended, long maxId) throws AttachmentDaoException;

    ItemList<BasicItemData> queryReminders(DefaultItem items, DefaultItem basic, DefaultItem extended, long maxId) throws AttachmentDaoException;

    /**
     * The three filter arguments are co.selrinex.android.core.filter.ReminderItem, a different
     * type from the model ReminderItem returned by the fetch methods, hence the fully qualified
     * names here and in queryPlacements.
     */
    List<Long> selectIdsInRange(long maxId, co.selrinex.android.core.filter.ReminderItem minReminder, co.selrinex.android.core.filter.ReminderItem maxReminder, co.selrinex.android.core.filter.ReminderItem interval) throws AttachmentDaoException;

    ItemList<AdvancedItemDataBasic> queryPlacements(long maxId, co.selrinex.android.core.filter.ReminderItem minReminder, co.selrinex.android.core.filter.ReminderItem maxReminder, co.selrinex.android.core.filter.ReminderItem interval) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchShared(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchTagged(List<Long> memoIds, List<Long> taskIds) throws AttachmentDaoException;

    ArrayList<ReminderItem> fetchPinned(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException;

}
