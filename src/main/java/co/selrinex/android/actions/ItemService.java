/*
 * Declares bulk operations over memos, tasks and projects. It covers selection queries built from
 * separate id lists, date-based id and list queries taking three filter objects, and reminder
 * dismiss and snooze with matching undo calls. It also covers delete, archive, complete and
 * restore groups. Most write operations come as families sharing one argument list: an action plus
 * an undo, and for delete and restore a finish step too. A caller therefore passes the same ids
 * and payload to each member of a family. Only signatures are declared here, so results depend on
 * the implementing class.
 */
package co.selrinex.android.actions;

import android.content.Context;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.DefaultItem;
import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderData;
import co.selrinex.android.core.ops.SelectionBundle;
import co.selrinex.android.core.ops.SelectionIndex;
import co.selrinex.android.core.ops.SelectionState;

import java.util.List;

/**
 * Operations on several item kinds at once, the reminders operations and the list queries. The
 * write operations take context, committed flag, the id lists, then the payload last.
 */
public interface ItemService {

    /**
     * This overload takes an extra memoIds list and returns a SelectionState. The other overload
     * returns a SelectionIndex.
     */
    SelectionState queryItems(Context context, List<Long> memoIds, List<Long> taskIds, List<Long> projectIds);
    /**
     * This overload has no memo id list.
     */
    SelectionIndex queryItems(Context context, List<Long> taskIds, List<Long> projectIds);
    /**
     * queryItemGroups and countItems take the same three id lists as the SelectionState overload
     * but return a SelectionIndex.
     */
    SelectionIndex queryItemGroups(Context context, List<Long> memoIds, List<Long> taskIds, List<Long> projectIds);
    SelectionIndex countItems(Context context, List<Long> memoIds, List<Long> taskIds, List<Long> projectIds);

    /**
     * Argument order differs between these two queries. queryItemIds takes the date first and
     * three ReminderItem filters. queryItemIdsByDate takes three DefaultItem filters and the date
     * last.
     */
    List<Long> queryItemIds(Context context, long date, ReminderItem op1, ReminderItem op2, ReminderItem op3);
    List<Long> queryItemIdsByDate(Context context, DefaultItem ids1, DefaultItem ids2, DefaultItem ids3, long date);
    /**
     * Returns an ItemList of AdvancedItemDataBasic built from a reference time and three
     * ReminderItem filters, not a plain number.
     */
    ItemList<AdvancedItemDataBasic> countItemsInRange(Context context, long now, ReminderItem label, ReminderItem status, ReminderItem scopeA);
    ItemList<BasicItemData> queryItemGroupsByDate(Context context, DefaultItem a, DefaultItem b, DefaultItem c, long date);
    /**
     * loadTaskIds and loadReminders are both driven by a single CategorizedItem query.
     */
    List<Long> loadTaskIds(Context context, CategorizedItem toFind);
    ItemList<ReminderData> loadReminders(Context context, CategorizedItem query);

    /**
     * The reminder operations take event ids rather than item ids, and each has an undo taking the
     * same list; only snooze needs the extra snoozeUntil time.
     */
    void dismissReminders(Context context, List<Long> eventIds);
    void undoDismissReminders(Context context, List<Long> eventIds);
    void snoozeReminders(Context context, List<Long> eventIds, long snoozeUntil);
    void undoSnoozeReminders(Context context, List<Long> eventIds);

    /**
     * Delete family for tasks and advanced items: delete, undo and finish share one argument list.
     */
    void deleteAdvancedItems(Context context, boolean singleOperation, List<Long> tasks, List<Long> advanced, Object payload);
    void undoDeleteAdvancedItems(Context context, boolean singleOperation, List<Long> tasks, List<Long> advanced, Object payload);
    void finishDeleteAdvancedItems(Context context, boolean singleOperation, List<Long> tasks, List<Long> advanced, Object payload);
    /**
     * Same delete, undo and finish family for memos and tasks.
     */
    void deleteMemosAndTasks(Context context, boolean singleOperation, List<Long> memos, List<Long> tasks, Object payload);
    void undoDeleteMemosAndTasks(Context context, boolean singleOperation, List<Long> memos, List<Long> tasks, Object payload);
    void finishDeleteMemosAndTasks(Context context, boolean singleOperation, List<Long> memos, List<Long> tasks, Object payload);
    /**
     * Three-list form of the delete family, covering memos, tasks and advanced items together.
     */
    void deleteMemosAndAdvancedItems(Context context, boolean singleOperation, List<Long> memos, List<Long> tasks, List<Long> advanced, Object payload);
    void undoDeleteMemosAndAdvancedItems(Context context, boolean singleOperation, List<Long> memos, List<Long> tasks, List<Long> advanced, Object payload);
    void finishDeleteMemosAndAdvancedItems(Context context, boolean singleOperation, List<Long> memos, List<Long> tasks, List<Long> advanced, Object payload);

    /**
     * Archive families have an undo but no finish step.
     */
    void archiveAdvancedItems(Context context, boolean singleOperation, List<Long> tasks, List<Long> advanced, Object payload);
    void undoArchiveAdvancedItems(Context context, boolean singleOperation, List<Long> tasks, List<Long> advanced, Object payload);
    void archiveMemosAndTasks(Context context, boolean singleOperation, List<Long> memos, List<Long> tasks, Object payload);
    void undoArchiveMemosAndTasks(Context context, boolean singleOperation, List<Long> memos, List<Long> tasks, Object payload);
    void archiveMemosAndAdvancedItems(Context context, boolean singleOperation, List<Long> memos, List<Long> tasks, List<Long> advanced, Object payload);
    void undoArchiveMemosAndAdvancedItems(Context context, boolean singleOperation, List<Long> memos, List<Long> tasks, List<Long> advanced, Object payload);

    /**
     * Only the two-list complete operation has an undo declared; completeMemosAndAdvancedItems has
     * none.
     */
    void completeAdvancedItems(Context context, boolean singleOperation, List<Long> tasks, List<Long> advanced, Object payload);
    void undoCompleteAdvancedItems(Context context, boolean singleOperation, List<Long> tasks, List<Long> advanced, Object payload);
    void completeMemosAndAdvancedItems(Context context, boolean singleOperation, List<Long> memos, List<Long> tasks, List<Long> advanced, Object payload);

    /**
     * Restore takes its selection as a SelectionBundle instead of id lists, and has undo and
     * finish steps.
     */
    void restoreAdvancedItems(Context context, boolean singleOperation, SelectionBundle changes, Object payload);
    void undoRestoreAdvancedItems(Context context, boolean singleOperation, SelectionBundle changes, Object payload);
    void finishRestoreAdvancedItems(Context context, boolean singleOperation, SelectionBundle changes, Object payload);

    /**
     * These three share a primary/secondary id list shape and have no undo counterparts.
     */
    void openItems(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void applyChanges(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    void linkItems(Context context, boolean singleOperation, List<Long> primary, List<Long> secondary, Object payload);
    /**
     * Unlike the other writes, these take neither the singleOperation flag nor a payload.
     */
    void clearItemCounts(Context context, List<Long> ids);
    void deleteItems(Context context, List<Long> itemIds);
}
