/*
 * Removes deleted items and closes out the events of archived items. cleanupItems deletes the
 * given memo items, then finds basic_items rows marked for deletion that no attachments row
 * references. It removes them, clears the priorities of their extended ids and deletes marked
 * relations, all in one transaction that rolls back on any exception without reporting it.
 * cleanupEvents scans events joined to their items and marks each not-done event of an archived
 * item as done, recording the archived reason where none was set, and rethrows failures as
 * AttachmentDaoException.
 */
package co.selrinex.android.backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.Reminder.NotificationGoneReason;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.AttachmentDaoException;
import co.selrinex.android.data.BasicItemDeleter;
import co.selrinex.android.data.MemoDataSourceImpl;
import co.selrinex.android.data.ProjectExtendedItemsTable;
import co.selrinex.android.data.RelationsTable;

import java.util.ArrayList;
import java.util.List;

/**
 * DeletedItemsCleaner: implements clean-up of deleted items
 *
 */
public class DeletedItemsCleaner implements CleanupTask {

    private final SQLiteDatabase         database;
    private final AttachmentDao          notifier;
    private final MemoDataSourceImpl basicItemTable;
    final         ProjectExtendedItemsTable attachmentCleaner;
    final         RelationsTable            doability;

    public DeletedItemsCleaner(final SQLiteDatabase db, final MemoDataSourceImpl notifiableBasicItemTable,
                               final AttachmentDao notifyingTable, final ProjectExtendedItemsTable projectExtendedItemsTable, final RelationsTable relationsTable) {
        database = db;
        basicItemTable = notifiableBasicItemTable;
        notifier = notifyingTable;
        attachmentCleaner = projectExtendedItemsTable;
        doability = relationsTable;
    }

    /**
     * The LEFT JOIN against the distinct basic_item_id values in attachments yields NULL for items
     * no attachment points to, so IS NULL keeps only unreferenced items. An item marked for
     * deletion with two attachments is kept; one with none is returned. Returns null rather than
     * an empty list when nothing matches.
     */
    private List<Long> findDeletableItemIds() {
        List<Long> result = null;
        Cursor cursor = null;

        final StringBuilder columns = new StringBuilder();
        columns.append("basic_items" + "." + "_id").append(" AS basic_item_full_id");

        final StringBuilder tablesSql = new StringBuilder();
        tablesSql.append("basic_items").append(" LEFT JOIN ");
        tablesSql.append("(SELECT DISTINCT ").append("basic_item_id").append(" FROM ").append("attachments").append(") ");
        tablesSql.append("AS dist_attach_item_ids").append(" ON ").append("basic_items" + "." + "_id").append(" = ");
        tablesSql.append("dist_attach_item_ids").append(".").append("basic_item_id");

        final StringBuilder whereClause = new StringBuilder();
        whereClause.append("marked_for_deletion").append(" = 1");
        whereClause.append(" AND ");
        whereClause.append("dist_attach_item_ids").append(".").append("basic_item_id").append(" IS NULL");

        final String sql = SqlUtils.buildSelect(columns.toString(), tablesSql.toString(), whereClause.toString());
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<>();
                final int idColumn = cursor.getColumnIndex("basic_item_full_id");
                long id;
                while (cursor.moveToNext()) {
                    id = cursor.getLong(idColumn);
                    result.add(id);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * This method removes items from the database that are marked for deletion
     * and are not referenced by attachments.
     */
    @Override
    public void cleanupItems(final List<Long> idMemoItems) {
        database.beginTransaction();
        try {
            if ((idMemoItems != null) && (idMemoItems.size() > 0)) {
                // Runs first and in the same transaction, so the search below sees whatever these
                // deletions change.
                notifier.deleteItems(idMemoItems);
            }
            final List<Long> deletableIds = findDeletableItemIds();
            if ((deletableIds != null) && (deletableIds.size() > 0)) {
                // Looked up before deleteBasicItems runs, while the basic items still exist.
                final List<Long> projectIds = attachmentCleaner.getFullExtendedItemIds(deletableIds);
                BasicItemDeleter.deleteBasicItems(database, deletableIds);
                if ((projectIds != null) && (projectIds.size() > 0)) {
                    SqlUtils.clearPriorities(database, projectIds);
                }
            }
            // Runs even when nothing was deletable.
            doability.deleteMarkedRelations();
            database.setTransactionSuccessful();

        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void cleanupEvents() throws AttachmentDaoException {
        final StringBuilder columns = new StringBuilder();
        columns.append("events" + "." + "_id").append(" AS event_full_id").append(", ");
        columns.append("archived_date").append(", ");
        columns.append("notification_gone_reason").append(", ");
        columns.append("event_done");

        final StringBuilder tablesSql = new StringBuilder();
        tablesSql.append("events").append(" INNER JOIN ");
        tablesSql.append("extended_items").append(" ON ").append("events" + "." + "extended_item_id").append(" = ").append("extended_items" + "." + "_id");
        tablesSql.append(" INNER JOIN ").append("basic_items").append(" ON ").append("extended_items" + "." + "basic_item_id").append(" = ").append("basic_items" + "." + "_id");

        final StringBuilder whereClause = new StringBuilder();
        // The query returns rows matching either test, but the loop updates only those with a non
        // -1 archived_date and event_done 0, such as an archived item's pending event.
        whereClause.append("event_done").append(" = ").append(0);
        whereClause.append(" OR ");
        whereClause.append("archived_date").append(" != ").append(String.valueOf(-1L));

        final String sql = SqlUtils.buildSelect(columns.toString(), tablesSql.toString(), whereClause.toString());

        Cursor cursor = null;

        try {
            database.beginTransaction();
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                final int eventIdColumn = cursor.getColumnIndex("event_full_id");
                final int archivedDateColumn = cursor.getColumnIndex("archived_date");
                final int notificationGoneReasonColumn = cursor.getColumnIndex("notification_gone_reason");
                final int eventDoneColumn = cursor.getColumnIndex("event_done");
                // One ContentValues is reused for every row, which is why the reason key is
                // removed when it is not set below; otherwise a reason put for an earlier row
                // would be written again.
                final ContentValues contentValues = new ContentValues();
                long archivedDate;
                long eventId;
                long isDone;
                while (cursor.moveToNext()) {
                    archivedDate = cursor.getLong(archivedDateColumn);
                    if (archivedDate != -1L) {   // archived
                        isDone = cursor.getLong(eventDoneColumn);
                        if (isDone == 0) {
                            eventId = cursor.getLong(eventIdColumn);
                            // The stored reason is an ordinal into
                            // NotificationGoneReason.values(); a value outside that range throws,
                            // and the catch turns that into AttachmentDaoException.
                            final NotificationGoneReason gone = NotificationGoneReason.values()[(int) cursor.getLong(notificationGoneReasonColumn)];
                            contentValues.put("event_done", true);
                            // Only an event whose reason is still NOT_GONE gets ARCHIVED; any
                            // other reason is kept as stored.
                            if (gone == NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE) {
                                contentValues.put("notification_gone_reason", NotificationGoneReason.NOTIFICATION_GONE_REASON_ARCHIVED.ordinal());
                            } else {
                                contentValues.remove("notification_gone_reason");
                            }
                            final String eventSelection = "events" + "." + "_id" + " = ?";
                            final String[] eventSelectionArgs = {String.valueOf(eventId)};
                            database.update("events", contentValues, eventSelection, eventSelectionArgs);
                        }
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (final Exception e) {
            e.printStackTrace();
            // The failure is printed and rethrown wrapped. The transaction then ends without
            // success, so updates already made are rolled back, and the cursor is closed
            // afterwards in finally.
            throw new AttachmentDaoException("cleanupEventTable() failed", e);
        } finally {
            database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
