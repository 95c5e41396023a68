/*
 * Adds the hide-until-reminded condition to the priority and completion criteria from
 * PriorityFilterBase.
 */
package co.selrinex.android.items.idlists;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.data.EventSqlBuilder;
import co.selrinex.android.data.SqliteLabelStore;

public abstract class CriteriaFilterBase extends PriorityFilterBase {
    public CriteriaFilterBase(SQLiteDatabase db, SqliteLabelStore filter) {
        super(db, filter);
    }

    @Override
    protected String getCriteriaSelection(ScheduledItem sel) {
        StringBuilder selection = new StringBuilder();

        selection.append(super.getCriteriaSelection(sel));

        String rem = EventSqlBuilder.buildHideUntilRemindedClause(sel);

        // An empty clause from EventSqlBuilder adds nothing, so the result is just the inherited
        // criteria.
        if (rem.length() > 0) {
            selection.append(" AND ");
            selection.append(rem);
        }

        return selection.toString();
    }
}
