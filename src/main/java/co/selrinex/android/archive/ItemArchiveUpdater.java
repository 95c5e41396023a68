/*
 * Archives or unarchives a selection of projects, tasks and memos by swapping current and saved
 * date columns, flagging relations and recomputing doability. Two id lists are shared state: the
 * collect methods append to them from a SelectionBundle, swapDates reads them, and applyChanges
 * and applySource clear them, so a finished call leaves nothing behind. applyChanges fixes the
 * order: project ids are collected and their doability set first, then memo and task ids join the
 * lists. The date swap, relation update, doability pass and attachment reload then run in one
 * transaction, and the bundle's attachments come back with their pinned flag set by direction.
 */
package co.selrinex.android.archive;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.core.ops.SelectionBundle;
import co.selrinex.android.core.ops.SelectionState;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.data.AttachmentDaoException;
import co.selrinex.android.data.AttachmentStore;
import co.selrinex.android.data.RelationsTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ItemArchiveUpdater {

    private final SQLiteDatabase database;
    private final RelationsTable doability;
    /**
     * Ids of basic_items rows whose archived_date and old_archived_date are swapped; project, task
     * and memo ids all land here.
     */
    private final List<Long> arcIdList     = new ArrayList<>();
    /**
     * Ids of extended_items rows whose completion_date and old_completion_date are swapped; only
     * project and task extended ids land here.
     */
    private final List<Long> complIdList   = new ArrayList<>();
    /**
     * Used only on unarchive, to reload the bundle's attachments by entry id after the dates have
     * changed.
     */
    private       AttachmentStore relationResolver     = null;

    public ItemArchiveUpdater(final SQLiteDatabase db, final RelationsTable relationsTable, final AttachmentStore observer) {
        this.database = db;
        this.doability = relationsTable;
        relationResolver = observer;
    }

    /**
     * Builds at most two UPDATE statements, one per non-empty list, with the ids inlined through
     * SqlUtils.joinIds. Archiving moves the current date into the old_ column and sets the current
     * one to -1; unarchiving moves the saved date back and sets the old_ column to -1. SQLite
     * reads the SET expressions from the pre-update row, so the copy survives the reset in the
     * same statement. Whatever the lists hold is swapped, so they must be filled before and
     * cleared after each call.
     */
    private void swapDates(final boolean toArchive) {
        if (arcIdList.size() > 0) {
            final String arcIdValues = SqlUtils.joinIds(arcIdList, false);

            final StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ");
            sql.append("basic_items");
            sql.append(" SET ");

            if (toArchive) {
                sql.append("old_archived_date").append(" = ").append("archived_date").append(", ");
                sql.append("archived_date").append(" = ").append(String.valueOf(-1L)).append(" WHERE ");
            } else { // unarchive
                sql.append("archived_date").append(" = ").append("old_archived_date").append(", ");
                sql.append("old_archived_date").append(" = ").append(String.valueOf(-1L)).append(" WHERE ");
            }

            sql.append("_id").append(" IN (").append(arcIdValues).append(")");
            database.execSQL(sql.toString());
        }

        if (complIdList.size() > 0) {
            final String complIdValues = SqlUtils.joinIds(complIdList, false);

            final StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ");
            sql.append("extended_items");
            sql.append(" SET ");

            if (toArchive) {
                sql.append("old_completion_date").append(" = ").append("completion_date").append(", ");
                sql.append("completion_date").append(" = ").append(String.valueOf(-1L)).append(" WHERE ");
            } else { // unarchive
                sql.append("completion_date").append(" = ").append("old_completion_date").append(", ");
                sql.append("old_completion_date").append(" = ").append(String.valueOf(-1L)).append(" WHERE ");
            }

            sql.append("_id").append(" IN (").append(complIdValues).append(")");
            database.execSQL(sql.toString());
        }
    }

    /**
     * Same as collectProjectIds, but reads the set-valued getters. Ids already in the lists are
     * not de-duplicated.
     */
    private void collectItemIdSets(final SelectionBundle deselected) {
        HashSet<Long> idSet = deselected.getProjectIdSet();
        if (idSet != null) {
            arcIdList.addAll(idSet);
        }
        idSet = deselected.getProjectExtendedIdSet();
        if (idSet != null) {
            complIdList.addAll(idSet);
        }
    }

    /**
     * Takes lists of ids from the selection bundle
     * @param selectBundle Selection bundle
     */
    private void collectProjectIds(final SelectionBundle selectBundle) {
        List<Long> idList = selectBundle.getProjectIds();
        if (idList != null) {
            arcIdList.addAll(idList);
        }
        idList = selectBundle.getProjectExtendedIds();
        if (idList != null) {
            complIdList.addAll(idList);
        }
    }

    /**
     * Takes lists of ids from the selection bundle
     * @param selectBundle Selection bundle
     */
    private void collectTaskIds(final SelectionBundle selectBundle) {
        List<Long> idList = selectBundle.getTaskIds();
        if (idList != null) {
            arcIdList.addAll(idList);
        }
        idList = selectBundle.getTaskExtendedIds();
        if (idList != null) {
            complIdList.addAll(idList);
        }
    }

    /**
     * Memo ids go only into the basic_items list, so they take part in the archived-date swap
     * alone.
     */
    private void collectMemoIds(final SelectionBundle selectBundle) {
        final List<Long> idList = selectBundle.getMemoIds();
        if (idList != null) {
            arcIdList.addAll(idList);
        }
    }

    public ArrayList<ReminderItem> archive(final SelectionBundle selectBundle) throws AttachmentDaoException {
        return applyChanges(true, selectBundle);
    }

    public ArrayList<ReminderItem> unarchive(final SelectionBundle selectBundle) throws AttachmentDaoException {
        return applyChanges(false, selectBundle);
    }

    private ArrayList<ReminderItem> applyChanges(final boolean toArchive, final SelectionBundle bundle) throws AttachmentDaoException {
        // Only project ids are collected before the doability step below, so that step covers project
        // extended ids only. Memo and task ids are added afterwards.
        collectProjectIds(bundle);
        collectItemIdSets(bundle);

        // The unarchive condition old_completion_date != -1 is evaluated here, before swapDates
        // moves the saved completion dates back and resets that column to -1 inside the
        // transaction below.
        if ((complIdList != null) && (complIdList.size() > 0)) {
            if (toArchive) {
                SqlUtils.setDoable(database, complIdList, true, null);
            } else {
                SqlUtils.setDoable(database, complIdList, false, "old_completion_date" + " != " + String.valueOf(-1L));
            }
        }
        collectMemoIds(bundle);
        collectTaskIds(bundle);

        // getSelectedIds supplies the relations rows to flag; a null list counts as empty, and
        // then no relations update runs.
        List<Long> idList = bundle.getSelectedIds();
        final int size = idList == null ? 0 : idList.size();
        // Update relations
        ContentValues values = null;
        String where      = "";
        if (size > 0) {
            final String idStr = SqlUtils.joinIds(idList, false);
            values = new ContentValues();
            // Archiving sets relation_marked_for_deletion to 1 and unarchiving resets it to 0 on
            // the relations rows whose _id is in the selection.
            values.put("relation_marked_for_deletion", toArchive ? 1 : 0);
            where = "_id"+" IN ("+idStr+")";
        }
        ArrayList<ReminderItem> attachments = bundle.getAttachments();

        try {
            database.beginTransaction();

            // Dates are swapped before applyDoability because, on unarchive, splitByCompletion
            // reads completion_date after the saved value has been moved back.
            swapDates(toArchive);

            if (size > 0) {
                database.update("relations", values, where, null);
            }
            applyDoability(bundle, toArchive);

            if (!toArchive) {
                // Reload the items by their ids
                if ((attachments != null) && (attachments.size() > 0)) {
                    final ArrayList<Long> ids = new ArrayList<>();
                    for (final ReminderItem attachment : attachments) {
                        ids.add(attachment.getEntryId());
                    }
                    // The reload runs after the swap and inside the transaction, so the returned
                    // items carry their restored dates; the result is cast to ArrayList, so the
                    // store must return one or a ClassCastException ends the call.
                    attachments = (ArrayList<ReminderItem>) relationResolver.getAttachmentsByIds(ids);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Cleared in finally, so even a failed call leaves no ids that the next archive,
            // unarchive or applySource would swap again.
            arcIdList.clear();
            complIdList.clear();
        }

        // Archiving unpins each returned attachment and unarchiving pins it; the list is the
        // bundle's own, or the reloaded one on unarchive, and may be null.
        if ((attachments != null) && (attachments.size() > 0)) {
            final boolean pinned = !toArchive;
            for (final ReminderItem attachment : attachments) {
                attachment.setPinned(pinned);
            }
        }

        return attachments;
    }

    /**
     * Sorts the given extended ids by their current completion_date: -1 goes to outNotArchivedIds,
     * any other value to outArchivedIds, and ids with no extended_items row go to neither. For
     * example, after unarchiving an item whose old_completion_date was 5000, completion_date is
     * 5000 and the id lands in outArchivedIds, which applyDoability treats as completed. Its only
     * caller passes a non-empty list.
     */
    private void splitByCompletion(final List<Long> inIds, final List<Long> outArchivedIds, final List<Long> outNotArchivedIds) {
        final StringBuilder columns = new StringBuilder();
        columns.append("extended_items" + "." + "_id").append(", ");
        columns.append("completion_date");
        String selection = "extended_items" + "." + "_id" + " IN (" + SqlUtils.joinIds(inIds, false) + ")";
        final String sql = SqlUtils.buildSelect(columns.toString(), "extended_items", selection);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                final int idColumn = cursor.getColumnIndex("extended_items" + "." + "_id");
                final int completionColumn = cursor.getColumnIndex("completion_date");
                long id;
                long completionDateVal;
                while (cursor.moveToNext()) {
                    id = cursor.getLong(idColumn);
                    completionDateVal = cursor.getLong(completionColumn);
                    if (completionDateVal == -1L) {
                        outNotArchivedIds.add(id);
                    } else {
                        outArchivedIds.add(id);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works on the tasks' extended ids only; parents are looked up before any doability change.
     * Archiving updates the children under both policies and marks every parent not doable.
     * Unarchiving marks completed children not doable, then recomputes only the doable side for
     * the remaining children and for the parents.
     */
    private void applyDoability(final SelectionBundle bundle, final boolean toArchive) {
        final List<Long> idList = bundle.getTaskExtendedIds();
        if ((idList != null) && (idList.size() > 0)) {

            final HashSet<Long> parentids = doability.getDestinationIds(idList, true);

            if (toArchive) {
                doability.updateDoability(idList, RelationsTable.DoabilityPolicy2.UPDATE_DOABILITY_POLICY_BOTH);
            } else { // UnArchive
                final List<Long> completed = new ArrayList<>();
                final List<Long> uncompleted = new ArrayList<>();
                splitByCompletion(idList, completed, uncompleted);

                if (completed.size() > 0) {
                    final String condition = null;
                    SqlUtils.setDoable(database, completed, false, condition);
                }
                if (uncompleted.size() > 0) {
                    doability.updateDoability(uncompleted, RelationsTable.DoabilityPolicy2.UPDATE_DOABILITY_POLICY_ONLY_DOABLE);
                }
            }

            if ((parentids != null) && (parentids.size() > 0)) {

                if (toArchive) {
                    final String condition = "";
                    SqlUtils.setDoable(database, parentids, false, condition);
                } else {
                    doability.updateDoability(parentids, RelationsTable.DoabilityPolicy2.UPDATE_DOABILITY_POLICY_ONLY_DOABLE);
                }
            }
        }
    }


    /**
     * Swaps dates in the archive direction for the task and project ids of a SelectionBundle built
     * from sourceState. Memo ids, relations and doability are left alone, and no transaction is
     * opened here, so the updates run inside whatever transaction the caller holds.
     */
    public void applySource(final SelectionState sourceState) {
        final SelectionBundle src = new SelectionBundle(sourceState);
        collectTaskIds(src);
        collectProjectIds(src);
        swapDates(true);

        arcIdList.clear();
        complIdList.clear();
    }

    /**
     * Hands the selected ids to RelationsTable.deleteRelations; a null or empty selection does
     * nothing.
     */
    public void deleteRelations(final SelectionBundle selectBundle) {
        final List<Long> idList = selectBundle.getSelectedIds();
        if ((idList != null) && (idList.size() > 0)) {
            doability.deleteRelations(idList);
        }
    }
}
