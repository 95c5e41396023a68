/*
 * Loads projects by project id and returns them in the order of the given id list. It uses fixed
 * filter values and overrides both the priority and completion modes used by the clause that
 * sortClause builds.
 */
package co.selrinex.android.data.query;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.core.filter.AlertItem;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.EventSqlBuilder.FilterCompleteMode;
import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.Collections;
import java.util.List;

public class ProjectIdQuery extends ProjectQuery {

    public ProjectIdQuery(SQLiteDatabase db, RowIdGenerator basicItem,
            AttachmentDao rules, SqliteLabelStore appPrefs,
            EventDao reminderPreferences) {
        super(db, basicItem, rules, appPrefs, reminderPreferences);
    }

    public ItemList<BasicProjectData> queryByIds(List<Long> ids, int flags) {
        setItemIds(ids);
        // The AlertItem goes through queryWithFlags with maxDate -1, while the IN clause on
        // projects._id does the actual selection.
        ItemList<BasicProjectData> list = super.queryWithFlags(
                new AlertItem(
                        512,
                        0,
                        PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES),
                flags);
        // ItemIdOrderComparator matches project ids, which ProjectQuery sets as entry ids, against
        // their positions in ids.
        Collections.sort(list, new ItemIdOrderComparator());
        return list;
    }

    @Override
    protected FilterPriorityMode priorityFilterMode() {
        return FilterPriorityMode.FILTER_PRIORITY_CRITERIA_DONT;
    }

    @Override
    protected FilterCompleteMode completeFilterMode() {
        return FilterCompleteMode.FILTER_COMPLETE_NON_COMPLETE_ITEM_DONT;
    }
}
