/*
 * Loads memos by memo id with a fixed BasicItem filter and returns them in the order of the given
 * id list.
 */
package co.selrinex.android.data.query;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.BasicItem;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.Collections;
import java.util.List;

public class MemoIdQuery extends MemoQuery {
    public MemoIdQuery(SQLiteDatabase db, RowIdGenerator basicItem,
            AttachmentDao rules, SqliteLabelStore appPrefs) {
        super(db, basicItem, rules, appPrefs);
    }

    public ItemList<BasicMemoData> queryByIds(List<Long> ids, int flags) {
        // Ids missing from the table are simply absent from the result; the sort then restores the
        // callers' id order.
        setItemIds(ids);
        ItemList<BasicMemoData> list = super.queryPage(new BasicItem(0, 0),
                flags);
        Collections.sort(list, new ItemIdOrderComparator());
        return list;
    }

}
