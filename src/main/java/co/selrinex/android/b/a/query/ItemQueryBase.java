package co.selrinex.android.b.a.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.data.BaseEventLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks or clears items and collects their events. Subclasses choose the rows through getItemTable
 * and getItemIdColumn; the table must join basic_items and extended_items because the select names
 * their columns.
 */
public abstract class ItemQueryBase extends BaseEventLoader
{
	/**
	 * Called after the given extended items were updated.
	 */
	protected void onItemsChanged(boolean to, List<Long> changedItemIds)
	{}

	public ItemQueryBase(SQLiteDatabase database)
	{
		super(database);
	}



	/**
	 * Fetches the states and events of the items with the given ids.
	 * 
	 * @param projectExtendedIds ids of the items to query.
	 * @param extendedForPin collects the extended ids of items whose state
	 *            changes.
	 * @param items collects the basic ids of the other items.
	 * @param tasks collects the extended ids of the other items.
	 * @param isToBePinned selects the state check and marks all events.
	 * 
	 * @return the events of the queried items.
	 */
	private ArrayList<ReminderItem> queryItems(
			List<Long> projectExtendedIds, List<Long> extendedForPin
			, List<Long> items, List<Long> tasks
			, boolean isToBePinned)
	{
		String extendedIdString;
		ReminderItem entry;
		String statement;
		Cursor cursor;
		ArrayList<ReminderItem> results;
		int idxFullBasicItemId, idxFullExtendedItemId;
		int idxArchivedDate;
		int idxCompletionDate;
		int idxTitle;
		int idxEventId, idxEventType, idxStartDate, idxLocation;
		int idxNotifyTime, idxAcked, idxNextShownTime, idxNextDismissTime, idxEventOrder;
		int idxGoneReason, idxRepeatTime, idxRepeatEnableDate, idxRepeatDisableDate;
		int idxRepeatYear, idxRepeatMonths, idxRepeatWeeksInMonth, idxRepeatAtoms;
		int idxReoccurringType;
		int idxFullItemId;
		long basicId;
		long extId;
		long archivedDate;
		long completionDate;
		boolean isTitleItem;
		boolean isPinChange;	// used to determine if the item's state should be changed
		
		// These ids are matched against getItemIdColumn, not against extended ids, e.g.
		// projects._id for ProjectItemQuery.
		extendedIdString = SqlUtils.joinIds(projectExtendedIds, false);
		String whereClause = getItemIdColumn() + " IN (" + extendedIdString + ")";
		// The LEFT JOIN keeps items without events: they still give one row, so their ids are
		// collected, but no ReminderItem is built. An item with several events gives several rows,
		// and its ids are added once per row.
		String table = getItemTable() + " LEFT JOIN events ON extended_items._id = events.extended_item_id";
		statement = SqlUtils.buildSelect(//
				"events._id AS event_full_id, type, regular_event_date, ui_type, event_order"//
						+ ", notified_instance_date, notified_snoozed_date, alarm_date, event_done"//
						+ ", notification_gone_reason, repeat_time, repeat_enable_date, repeat_disable_date"//
						+ ", repeat_year, repeat_months, repeat_weeks_in_month, repeat_atoms, repeat_type"//
						+ ", basic_items._id AS full_basic_item_id"//
						+ ", extended_items._id AS full_extended_item_id"//
						+ ", archived_date, completion_date, title, "//
						+ getItemIdColumn() + " AS  full_item_id"//
				, table//
				, whereClause);

		cursor = null;

		try
		{
			cursor = mDatabase.rawQuery(statement, null);

			// create result holder
			results = new ArrayList<ReminderItem>();

			if (cursor != null && cursor.getCount() > 0)
			{
				// create cursor column index
				idxEventId = cursor.getColumnIndex("event_full_id");
				idxEventType = cursor.getColumnIndex("type");
				idxStartDate = cursor.getColumnIndex("regular_event_date");
				idxLocation = cursor.getColumnIndex("ui_type");
				idxEventOrder = cursor.getColumnIndex("event_order");
				idxNextShownTime = cursor.getColumnIndex("notified_instance_date");
				idxNextDismissTime = cursor.getColumnIndex("notified_snoozed_date");
				idxNotifyTime = cursor.getColumnIndex("alarm_date");
				idxAcked = cursor.getColumnIndex("event_done");
				idxGoneReason = cursor.getColumnIndex("notification_gone_reason");
				idxRepeatTime = cursor.getColumnIndex("repeat_time");
				idxRepeatEnableDate = cursor.getColumnIndex("repeat_enable_date");
				idxRepeatDisableDate = cursor.getColumnIndex("repeat_disable_date");
				idxRepeatYear = cursor.getColumnIndex("repeat_year");
				idxRepeatMonths = cursor.getColumnIndex("repeat_months");
				idxRepeatWeeksInMonth = cursor.getColumnIndex("repeat_weeks_in_month");
				idxRepeatAtoms = cursor.getColumnIndex("repeat_atoms");
				idxReoccurringType = cursor.getColumnIndex("repeat_type");
				idxTitle = cursor.getColumnIndex("title");
				idxArchivedDate = cursor.getColumnIndex("archived_date");
				idxCompletionDate = cursor.getColumnIndex("completion_date");
				idxFullBasicItemId = cursor.getColumnIndex("full_basic_item_id");
				idxFullExtendedItemId = cursor.getColumnIndex("full_extended_item_id");
				idxFullItemId = cursor.getColumnIndex("full_item_id");

				// update extended_ids & task_ext_ids to index
				while (cursor.moveToNext())
				{
					basicId = cursor.getLong(idxFullBasicItemId);
					// collect ids of project and tasks for updating related events
					extId = cursor.getLong(idxFullExtendedItemId);
					archivedDate = cursor.getLong(idxArchivedDate);
					completionDate = cursor.getLong(idxCompletionDate);

					// with a given time archived items change, otherwise items
					// whose archive date differs from their completion date
					isPinChange = isToBePinned ? archivedDate != -1L
							: archivedDate != completionDate;
					if (isPinChange)
					{
						extendedForPin.add(Long.valueOf(extId));
					}
					else
					{
						items.add(Long.valueOf(basicId));
						tasks.add(Long.valueOf(extId));
					}

					isTitleItem = !cursor.isNull(idxEventId);
					if (isTitleItem)
					{
						entry = new ReminderItem();

						// initialize entry from the cursor row
						entry.setEntryId(cursor.getLong(idxEventId));
						// Stored integers are used as enum ordinals, so a value outside the enum's
						// range throws ArrayIndexOutOfBoundsException. The same holds for the gone
						// reason and the reoccurring type.
						entry.setEventType(Reminder.EventType.values()[cursor.getInt(idxEventType)]);
						entry.setStartDate(cursor.getLong(idxStartDate));
						entry.setLocationId((int)cursor.getLong(idxLocation));
						entry.setNotifyTime(cursor.getLong(idxEventOrder));
						entry.setShownTime(cursor.getLong(idxNextShownTime));
						entry.setDismissTime(cursor.getLong(idxNextDismissTime));
						entry.setReminderTime(cursor.getLong(idxNotifyTime));
						// Only exactly 1 counts as notified.
						entry.setNotified(cursor.getLong(idxAcked) == 1L);
						entry.setGoneReason(Reminder.NotificationGoneReason.values()[(int)cursor.getLong(idxGoneReason)]);
						entry.setReminderOffset(cursor.getLong(idxRepeatTime));
						entry.setWindowStart(cursor.getLong(idxRepeatEnableDate));
						entry.setWindowEnd(cursor.getLong(idxRepeatDisableDate));
						entry.setSnoozeMillis(cursor.getLong(idxRepeatYear));
						entry.setExpiryTime(cursor.getLong(idxRepeatMonths));
						entry.setRepeatEnd(cursor.getLong(idxRepeatWeeksInMonth));
						entry.setArchiveTime(cursor.getLong(idxRepeatAtoms));
						entry.setReoccurringType(Reminder.ReoccurringEventType.values()[(int)cursor.getLong(idxReoccurringType)]);
						entry.setSubtitle(cursor.getString(idxTitle));
						// Every entry is pinned when a time is given; otherwise only the entries
						// of changed items are.
						entry.setPinned(isToBePinned || isPinChange);

						long sortKey = cursor.getLong(idxFullItemId);
						entry.setSortKey(sortKey);
						entry.setEnabled(ItemType.fromId(sortKey) == ItemType.TASK ? true : false);
						
						results.add(entry);
					}
				}
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return results;
	}

	
	/**
	 * Stores the given time as completion date of the given items and returns
	 * their events.
	 * 
	 * @param extendedIds ids of the items.
	 * @param useTransaction it will start a transaction (will commit after all
	 *        procedure) and close it automatically.
	 * @param restoreTime the time to store, -1 for none.
	 */
	private ArrayList<ReminderItem> updateItems(List<Long> extendedIds, boolean useTransaction, long restoreTime)
	{		
		String extendedIdString;
		List<Long> items;
		List<Long> extendedItems;
		boolean isRestore;
		ArrayList<ReminderItem> results;

		// -1 means no time; any other value, including 0, counts as a restore.
		isRestore = restoreTime != -1L;
		try
		{
			// With useTransaction false the caller owns any transaction around the updates and the
			// hook.
			if (useTransaction)
				mDatabase.beginTransaction();
			
			// create extracted data sets
	    	items = new ArrayList<Long>();
	    	List<Long> tasks = new ArrayList<Long>();
	    	List<Long> extendedForPin = new ArrayList<Long>();
	    	results =  queryItems(extendedIds, extendedForPin, items, tasks, isRestore);
			// create total extended id list
			extendedItems = CollectionConverters.concatLists(extendedForPin, tasks);

			// update all extended items
			ContentValues values = new ContentValues();
			values.put("completion_date", Long.valueOf(restoreTime));
			// Example: restoreTime -1 stores completion_date -1 and is_doable 1, while a time of
			// 1000 stores 1000 and is_doable 0.
			values.put("is_doable", Integer.valueOf(isRestore ? 0 : 1));

			extendedIdString = SqlUtils.joinIds(extendedItems, false);
			mDatabase.update(//
					"extended_items", values//
					, "_id IN (" + extendedIdString + ")" //
					, null);

			// update the basic items of unchanged items
			if (items.size() > 0)
			{
				ContentValues valuePin = new ContentValues();
				valuePin.put("archived_date", Long.valueOf(restoreTime));
				
				extendedIdString = SqlUtils.joinIds(items, false);
				mDatabase.update(//
						"basic_items", valuePin//
						, "_id IN (" + extendedIdString + ")" //
						, null);
			}
			
			// Runs after both updates and before the commit, so a subclass sees the new values. to
			// is true when a time was given.
			onItemsChanged(isRestore, extendedItems);

			if (useTransaction)
				mDatabase.setTransactionSuccessful();
		}
        finally
        {
        	if (useTransaction)
	        	mDatabase.endTransaction();
        }
		
    	return results;
	}
	
	
	/**
	 * Clears the completion date for all given items.
	 * 
	 * @param useTransaction it will start a transaction(will commit after all
	 *        procedure and close the transaction automatically)
	 */
	public ArrayList<ReminderItem> fetchItems(List<Long> extendedIds, boolean useTransaction)
	{
		return updateItems(extendedIds, useTransaction, -1L);
	}


	/**
	 * Stores the given time as completion date for all given items.
	 * 
	 * @param useTransaction it will start a transaction(will commit after all
	 *        procedure and close the transaction automatically)
	 * 
	 * @see #fetchItems(List, boolean)
	 */
	public ArrayList<ReminderItem> fetchItems(List<Long> extendedIds
            , boolean useTransaction
			, long restoreTime
			)
	{
		return updateItems(extendedIds, useTransaction, restoreTime);
	}
}
