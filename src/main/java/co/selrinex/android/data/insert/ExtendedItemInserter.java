/*
 * Adds the extended_items layer on top of the basic item insert. insertSpecific is called by the
 * base insert inside its transaction. It writes the extended_items row linked to the basic item,
 * links it to a parent when there is one, and stores its reminder when there is one. It returns
 * the new extended item id, which the task and project inserters pass on to add their own rows.
 */
package co.selrinex.android.data.insert;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.Priority;
import co.selrinex.android.model.AdvancedItemDataExtended;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.backup.TableType;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.ProjectExtendedItemsTable;
import co.selrinex.android.data.SqliteLabelStore;

public class ExtendedItemInserter extends BaseItemInserter {

	private final ProjectExtendedItemsTable linkStore;
	private final EventDao reminderStore;
	
	/**
	 * Package-private, so outside this package it is reached only through subclasses such as
	 * TaskInserter and ProjectInserter.
	 */
	ExtendedItemInserter(final SQLiteDatabase db,
   		                 RowIdGenerator rowIdGen,
   		                 AttachmentDao attachmentStore,
   		                 SqliteLabelStore labelStore,
   		                 ProjectExtendedItemsTable linkStore,
   		                 EventDao reminderStore) {
		
		super(db, rowIdGen, attachmentStore, labelStore);
		
		this.linkStore = linkStore;
		this.reminderStore = reminderStore;
	}
	
	private long insertExtendedItem(final AdvancedItemDataExtended advancedItem, final long basicItemId) {
		
		final long itemId = idGenerator.nextRowId(TableType.EXTENDED_ITEM);
		
		final ContentValues values = new ContentValues();
		
		// insert row into extended item table
		values.put("_id", itemId);
		values.put("basic_item_id", basicItemId);
		
		// store primary & secondary priorities
		Priority priority = advancedItem.getPrimaryPriority();
		// Each priority is stored twice: its own ordinal in the _5 column, and the ordinal of
		// Priority.normalize applied to it in the _3 column.
		values.put("primary_priority_5", priority.ordinal());
		values.put("primary_priority_3", Priority.normalize(priority).ordinal());
		
		priority = advancedItem.getSecondaryPriority();
		values.put("secondary_priority_5", priority.ordinal());
		values.put("secondary_priority_3", Priority.normalize(priority).ordinal());
		
		// store hide until reminded and doable values
		values.put("hide_until_reminded", advancedItem.isHideUntilRemindTime());
		// The two booleans are stored through ContentValues' Boolean overload.
		values.put("is_doable", advancedItem.isDoable());

		return database.insertOrThrow("extended_items", null, values);
	}
	
	@Override
	protected long insertSpecific(final ExtendedItemData extendedItem, final long basicItemId) {
		
		// The cast throws ClassCastException for any other data type, and that rolls back the
		// whole insert because this runs inside the base transaction.
		final AdvancedItemDataExtended advancedItem = (AdvancedItemDataExtended)extendedItem;
		
		// insert row for the new extended item
		final long id = insertExtendedItem(advancedItem, basicItemId);
		
		// link new extended item to parent item, if necessary
		final long parentId = SqlUtils.getParentId(advancedItem);
		// A parent id of -1 means no parent, so no link row is written.
		if (parentId != -1) linkStore.addExtendedItem(parentId, id);
		
		// insert a reminder, if necessary
		final Reminder reminderItem = advancedItem.getReminder();
		if (reminderItem != null) {
			long reminderId = reminderStore.insertEvent(reminderItem, id);
			// Writes the new event id back into the caller's Reminder object so it matches the
			// stored row.
			reminderItem.setEntryId(reminderId);
		}
		
		return id;
	}

	
}
