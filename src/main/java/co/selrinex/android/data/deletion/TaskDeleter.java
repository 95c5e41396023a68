/*
 * Task variant of the deletion base. After tasks are marked or unmarked, it updates the doability
 * of the items related to them through the relations table.
 */
package co.selrinex.android.data.deletion;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.RelationsTable;

import java.util.HashSet;
import java.util.List;

public class TaskDeleter extends ItemDeletionBase
{
    private RelationsTable doability;

    public TaskDeleter(SQLiteDatabase database, AttachmentDao purger, RelationsTable doability)
    {
        super(database, purger);
        this.doability = doability;
    }

    @Override
    protected void onItemsMarked(List<Long> items, List<Long> extendedItems, boolean mark)
    {
        // Runs only when extended item ids were collected. The relations table returns the
        // destination ids linked to those task extended ids.
        if (extendedItems != null && extendedItems.size() > 0)
        {
            HashSet<Long> dependents = doability.getDestinationIds(extendedItems, true);
            if (dependents != null && dependents.size() > 0)
            {
                // Marking applies the ONLY_DOABLE policy to those ids and unmarking applies
                // ONLY_NOT_DOABLE, so each direction of the flag change triggers its own update.
                if (mark)
                    doability.updateDoability(dependents, RelationsTable.DoabilityPolicy2.UPDATE_DOABILITY_POLICY_ONLY_DOABLE);
                else
                    doability.updateDoability(dependents, RelationsTable.DoabilityPolicy2.UPDATE_DOABILITY_POLICY_ONLY_NOT_DOABLE);
            }
        }
    }

    @Override
    protected String getItemTable()
    {
        return "basic_items INNER JOIN extended_items ON basic_items._id = extended_items.basic_item_id INNER JOIN tasks ON extended_items._id=tasks.extended_item_id";
    }

    @Override
    protected String getItemIdColumn()
    {
        return "tasks._id";
    }

    @Override
    protected boolean hasExtendedItems()
    {
        return true;
    }
}
