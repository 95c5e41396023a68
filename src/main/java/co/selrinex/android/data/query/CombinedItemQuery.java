/*
 * Merges tasks, projects and memos into one list in a fixed group order, with the label maps of
 * all three queries combined. Tasks and projects are queried with all three filters, and memos
 * with the first two only, after their sort types are changed for that call. The merge walks each
 * source list with its own index, taking runs from the front of each list in turn, so it relies on
 * each list already being ordered the way those runs expect.
 */
package co.selrinex.android.data.query;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.DefaultItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.List;

public class CombinedItemQuery {
    private SQLiteDatabase database;
    private RowIdGenerator helper;
    private AttachmentDao rules;
    private SqliteLabelStore options;

    private EventDao reminderPreferences;

    public CombinedItemQuery(SQLiteDatabase db, RowIdGenerator basicItem,
            AttachmentDao rules, SqliteLabelStore appPrefs,
            EventDao reminderPreferences) {
        this.database = db;
        this.helper = basicItem;
        this.rules = rules;
        this.options = appPrefs;
        this.reminderPreferences = reminderPreferences;
    }

    public ItemList<BasicItemData> queryAll(DefaultItem filter,
            DefaultItem filter2, DefaultItem filter3, long maxDate) {
        List<BasicTaskData> list = new TaskQuery(database, helper, rules,
                options, reminderPreferences).query(maxDate, new ScheduledItem[] { filter,
                filter2, filter3 });
        List<BasicProjectData> projectList = new ProjectQuery(database, helper,
                rules, options, reminderPreferences).query(
                maxDate,
                new ScheduledItem[] { filter,
                filter2, filter3 });

        // memos are queried with sort type 3 wherever the filter asks for 10
        int sortType1 = filter.getSortType();
        if (sortType1 == 10)
            filter.setSortType(3);
        int sortType2 = filter2.getSortType();
        if (sortType2 == 10)
            filter2.setSortType(3);
        List<BasicMemoData> memoList = new MemoQuery(database, helper, rules,
                options).query(maxDate, new ScheduledItem[] { filter, filter2 });
        // Restores the sort types, so both filters leave this method with the values they came in
        // with.
        filter.setSortType(sortType1);
        filter2.setSortType(sortType2);

        ItemResultList<BasicItemData> result = new ItemResultList<BasicItemData>();

        // Each index only moves forward, so a later loop resumes where the earlier loop on the
        // same list stopped. The runs are: non-archived memos, tasks and projects; then the
        // remaining memos; then tasks and projects up to their first completed entry; then the
        // rest. Example: for tasks [A, B archived but not completed, C completed], the first task
        // loop takes A, the completion loop takes B, and the last loop takes C.
        int memoidx = 0, taskidx = 0, projectidx = 0;

        for (; memoidx < memoList.size() && !memoList.get(memoidx).isArchived(); memoidx++)
            result.add(memoList.get(memoidx));

        for (; taskidx < list.size() && !list.get(taskidx).isArchived(); taskidx++)
            result.add(list.get(taskidx));

        for (; projectidx < projectList.size()
                && !projectList.get(projectidx).isArchived(); projectidx++)
            result.add(projectList.get(projectidx));

        for (; memoidx < memoList.size(); memoidx++)
            result.add(memoList.get(memoidx));

        for (; taskidx < list.size() && !list.get(taskidx).isCompleted(); taskidx++)
            result.add(list.get(taskidx));

        for (; projectidx < projectList.size()
                && !projectList.get(projectidx).isCompleted(); projectidx++)
            result.add(projectList.get(projectidx));

        for (; taskidx < list.size(); taskidx++)
            result.add(list.get(taskidx));

        for (; projectidx < projectList.size(); projectidx++)
            result.add(projectList.get(projectidx));

        // Each result is cast back to ItemResultList to reach its label map. The memo and project
        // labels are added into the task result's map, which then becomes the merged result's map.
        ItemResultList<? extends BasicItemData> resultList = (ItemResultList<? extends BasicItemData>) list;
        resultList.reminders.putAll(((ItemResultList<?>) memoList).reminders);
        resultList.reminders.putAll(((ItemResultList<?>) projectList).reminders);
        result.reminders = resultList.reminders;

        return result;
    }
}
