/*
 * Supplies the item ordering and a completion filter whose priority mode each subclass chooses.
 */
package co.selrinex.android.items.idlists;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.data.EventSqlBuilder;
import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.OrderClauses;
import co.selrinex.android.data.SqliteLabelStore;

public abstract class PriorityFilterBase extends FilterQueryBase {
    PriorityFilterBase(SQLiteDatabase db, SqliteLabelStore filter) {
        super(db, filter);
    }

    abstract FilterPriorityMode getPriorityCriteria();

    @Override
    protected String getExtraSelection(ScheduledItem sel) {
        // Because of the cast, every selection passed to queryIds must be a CategorizedItem, or a
        // ClassCastException is thrown.
        return OrderClauses.getItemOrder((CategorizedItem) sel);
    }

    @Override
    protected String getCriteriaSelection(ScheduledItem sel) {
        // The completion mode is fixed here; only the priority mode varies between subclasses.
        return EventSqlBuilder.buildCompletionFilterClause(
                (CategorizedItem) sel,
                getPriorityCriteria(),
                EventSqlBuilder.FilterCompleteMode.FILTER_COMPLETE_NON_COMPLETE_ITEM_ONLY_WHEN_FILTERING_ARCHIVED
        );
    }
}
