/*
 * Runs one step of a staged restore (start, undo or finish) on a background thread, for memo ids
 * or for a SelectionBundle of advanced items, then posts a PendingOperation on the default
 * EventBus. Memo steps call the memo repository. Advanced steps call getItemOperations, and for
 * start and undo any returned reminder items are enqueued with RemindersService2 as restore or
 * restore-undo. The finish step does repository work only for advanced items and posts no event.
 */
package co.selrinex.android.actions;

import android.content.Context;
import android.os.AsyncTask;

import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.core.ops.SelectionBundle;
import co.selrinex.android.data.AttachmentDaoException;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.engine.reminders.RemindersService2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RestoreItemsTask extends AsyncTask<RestoreItemsTask.RestoreArgs, Void, Boolean>  {
	
	public static enum RestoreOperation {
		RESTORE_OPERATION_TYPE_START,
		RESTORE_OPERATION_TYPE_FINISH,
		RESTORE_OPERATION_TYPE_UNDO
	};
	/**
	 * MEMOS reads only RestoreArgs.memoIds; ADVANCED_ITEMS reads only advancedItems.
	 */
	public static enum RestoreItemsType {
		RESTORE_ITEMS_TYPE_MEMOS,		
		RESTORE_ITEMS_TYPE_ADVANCED_ITEMS
	};
	
	/**
	 * Set by the caller before execute; the task keeps these references and reads them again in
	 * onPostExecute.
	 */
	public static class RestoreArgs  {
		List<Long>  memoIds;
		
		SelectionBundle advancedItems;

		RestoreArgs() {}

		public void setMemoIds(List<Long> memoIds) {
			this.memoIds = memoIds;
		}

		public void setAdvancedItems(SelectionBundle advancedItems) {
			this.advancedItems = advancedItems;
		}
	}
	
	private Context appContext;
	private RestoreArgs args;
	private boolean notify;
	private RestoreOperation operation;
	private RestoreItemsType itemType;
	private Object extra;
	
	
	RestoreItemsTask(Context context, boolean notify, RestoreOperation op, RestoreItemsType type, Object extra) {
		this.appContext = context.getApplicationContext();
		this.notify = notify;
		this.operation = op;
		this.itemType = type;
		this.extra = extra;
	}
	
	@Override
	protected Boolean doInBackground(RestoreArgs... params) {
		DatabaseManager dm = DatabaseManager.getInstance(appContext);
		boolean result = false;
		// Only the first argument is used; any later ones are ignored.
		args = params[0];
		switch (operation) {
		case RESTORE_OPERATION_TYPE_START:
			switch (itemType) {
			case RESTORE_ITEMS_TYPE_MEMOS:			
				try {
					dm.getMemoRepository().restoreItems(args.memoIds);
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					// Leaving the switch here skips result = true, so an AttachmentDaoException
					// makes the task return false; the other branches do the same.
					break;
				}
			
				result = true;
				break;
			case RESTORE_ITEMS_TYPE_ADVANCED_ITEMS:
				try {
					ArrayList<ReminderItem> items = dm.getItemOperations().fetchNewItems(args.advancedItems);
					// A null or empty list only skips the service call; result is still true.
					if (items != null && items.size() > 0) {
						RemindersService2.enqueueItemsOperation(appContext,
								items, OperationType.OPERATION_TYPE_RESTORE);
					}
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				result = true;
				break;
			default:
				break;
			}
			break;
		case RESTORE_OPERATION_TYPE_UNDO:
			switch (itemType) {
			case RESTORE_ITEMS_TYPE_MEMOS:			
				try {
					dm.getMemoRepository().undoRestoreItems(args.memoIds);
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				result = true;
				break;
			case RESTORE_ITEMS_TYPE_ADVANCED_ITEMS:
				try {
					// Undo reads the same bundle but enqueues what fetchChangedItems returns,
					// typed OPERATION_TYPE_RESTORE_UNDO.
					ArrayList<ReminderItem> items = dm.getItemOperations().fetchChangedItems(args.advancedItems);
					if (items != null && items.size() > 0) {
						RemindersService2.enqueueItemsOperation(appContext,
								items, OperationType.OPERATION_TYPE_RESTORE_UNDO);
					}
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				result = true;
				break;
			default:
				break;
			}
			break;
		case RESTORE_OPERATION_TYPE_FINISH:
			switch (itemType) {
			case RESTORE_ITEMS_TYPE_MEMOS:			
				//do nothing...
				result = true;
				break;
			case RESTORE_ITEMS_TYPE_ADVANCED_ITEMS:
				try {
					// At finish, only advanced items are written, by applying the bundle.
					dm.getItemOperations().applyChangeSet(args.advancedItems);
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				result = true;
				break;
			default:
				break;
			}			
			break;
		default:
			break;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// FINISH has no mapping, so type stays UNDEFINED and the finish step posts nothing,
		// whatever its result.
		OperationType type = OperationType.OPERATION_TYPE_UNDEFINED;
		if (operation == RestoreOperation.RESTORE_OPERATION_TYPE_START) {
			type = OperationType.OPERATION_TYPE_RESTORE;
		} else if (operation == RestoreOperation.RESTORE_OPERATION_TYPE_UNDO) {
			type = OperationType.OPERATION_TYPE_RESTORE_UNDO;
		}
		if (type != OperationType.OPERATION_TYPE_UNDEFINED) {
			PendingOperation outcome = new PendingOperation(type, result, extra, notify);
			// collect the affected ids and flag the object types
			
			switch (itemType) {
			case RESTORE_ITEMS_TYPE_MEMOS:
				outcome.getIds().addAll(args.memoIds);
				outcome.setMemo(true);
				outcome.setTask(false);
				outcome.setProject(false);
				break;
			case RESTORE_ITEMS_TYPE_ADVANCED_ITEMS:
				List<Long> ids = outcome.getIds();
				// collectAllIds fills the outcome's own list, and classifyIds runs only after
				// that; unlike the memo case, no flag setters are called here.
				args.advancedItems.collectAllIds(ids);
				outcome.classifyIds();
				break;
			}
			
			// Posted for success and failure alike; the Boolean result travels inside the outcome.
			EventBus.getDefault().post(outcome);
		}
	}
	
}
