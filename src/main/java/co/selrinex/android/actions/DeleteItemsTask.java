/*
 * Runs one step of a staged delete (start, finish or undo) for lists of memo, task and
 * advanced-item ids on a background thread, then reports the outcome on the default EventBus. The
 * constructor fixes the step, the item kind, the notify flag and an extra object. execute supplies
 * one DeleteArgs, whose lists are read in doInBackground and again in onPostExecute. Start and
 * undo call a repository method and hand any returned reminder items to RemindersService2 with the
 * delete or delete-undo type. Finish first looks up the attachments of the ids and passes their
 * attachment ids to the commit call.
 */
package co.selrinex.android.actions;

import android.content.Context;
import android.os.AsyncTask;

import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.model.Attachment;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.data.AttachmentDaoException;
import co.selrinex.android.data.ItemDao;
import co.selrinex.android.data.ItemStore;
import co.selrinex.android.data.ItemStore2;
import co.selrinex.android.data.TaskDataSource;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.engine.reminders.RemindersService2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DeleteItemsTask extends AsyncTask<DeleteItemsTask.DeleteArgs, Void, Boolean> {
	
	/**
	 * onPostExecute maps START to OPERATION_TYPE_DELETE, FINISH to OPERATION_TYPE_DELETE_FINALIZED
	 * and UNDO to OPERATION_TYPE_DELETE_UNDO.
	 */
	public static enum DeleteOperation {
		DELETE_OPERATION_TYPE_START,
		DELETE_OPERATION_TYPE_FINISH,
		DELETE_OPERATION_TYPE_UNDO
	};
	
	/**
	 * Decides which DeleteArgs lists are read: MEMOS uses memoIds, TASKS uses taskIds,
	 * MEMOS_AND_TASKS uses both, ADVANCED_ITEMS uses taskIds and advancedIds, and
	 * MEMOS_AND_ADVANCED_ITEMS uses all three.
	 */
	public static enum DeleteItemsType {
		DELETE_ITEMS_TYPE_MEMOS,
		DELETE_ITEMS_TYPE_TASKS,
		DELETE_ITEMS_TYPE_MEMOS_AND_TASKS,
		DELETE_ITEMS_TYPE_ADVANCED_ITEMS,
		DELETE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS
	};
	
	/**
	 * Lists not needed by the chosen DeleteItemsType can stay unset. The task keeps these same
	 * lists and reads them again in onPostExecute, so changes made to them while it runs show up
	 * in the posted ids.
	 */
	public static class DeleteArgs  {
		
		DeleteArgs() {}
		
		public void setMemoIds(List<Long> memoIds) {
			this.memoIds = memoIds;
		}
		
		public void setAdvancedIds(List<Long> advancedIds) {
			this.advancedIds = advancedIds;
		}
		
		public void setTaskIds(List<Long> taskIds) {
			this.taskIds = taskIds;
		}
		
		List<Long>  memoIds;
		List<Long>  taskIds;
		List<Long>  advancedIds;		
	}
	
	private Context appContext;
	/**
	 * Assigned in doInBackground and read in onPostExecute, which AsyncTask calls only after
	 * doInBackground returns.
	 */
	private DeleteArgs args;
	private boolean notify;
	private DeleteOperation operation;
	private DeleteItemsType itemType;
	/**
	 * Not read by this task; it is only carried into the posted PendingOperation.
	 */
	private Object extra;
	
	/**
	 * Keeps the application context rather than the caller's, so a task that outlives an activity
	 * does not hold on to it.
	 */
	DeleteItemsTask(Context context, boolean notify, DeleteOperation op, DeleteItemsType type, Object extra) {
		this.appContext = context.getApplicationContext();
		this.notify = notify;
		this.operation = op;
		this.itemType = type;
		this.extra = extra;
	}

	

	@Override
	protected Boolean doInBackground(DeleteArgs... params) {
		DatabaseManager dm = DatabaseManager.getInstance(appContext);
		boolean result = false;
		// Only the first argument is used; any further DeleteArgs are ignored.
		args = params[0];
		// Starts true and is cleared only when a finish-step attachment lookup throws; the start
		// and undo steps never read it.
		boolean attachmentsFetched = true;
		switch (operation) {
		case DELETE_OPERATION_TYPE_START:
			switch (itemType) {
			case DELETE_ITEMS_TYPE_MEMOS:
				try {
					dm.getMemoRepository().deleteItemsTentatively(args.memoIds);
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					// Leaving the inner switch here skips result = true, so an
					// AttachmentDaoException makes the task return false; every branch below
					// follows the same pattern.
					break;
				}
				result = true;
				break;
			case DELETE_ITEMS_TYPE_TASKS:
				try {
					ArrayList<ReminderItem> tasks = dm.getTaskRepository().deleteTasksTentatively(args.taskIds);
					// A null or empty list only skips the service call; result is still set to
					// true.
					if (tasks != null && tasks.size() > 0) {
						RemindersService2.enqueueItemsOperation(appContext, tasks, OperationType.OPERATION_TYPE_DELETE);
					}
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				result = true;
				break;
			case DELETE_ITEMS_TYPE_MEMOS_AND_TASKS:
				try {
					ArrayList<ReminderItem> items = dm.getItemOperations().fetchArchived(args.memoIds, args.taskIds);
					if (items != null && items.size() > 0) {
						RemindersService2.enqueueItemsOperation(appContext, items, OperationType.OPERATION_TYPE_DELETE);
					}
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				result = true;
				break;
			case DELETE_ITEMS_TYPE_ADVANCED_ITEMS:
				try {
					// taskIds is passed as is; onPostExecute checks it for null for this item
					// type.
					ArrayList<ReminderItem> events = dm.getItemOperations().fetchPinned(args.taskIds, args.advancedIds);
					if (events != null && events.size() > 0) {
						RemindersService2.enqueueItemsOperation(appContext, events, OperationType.OPERATION_TYPE_DELETE);
					}
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				result = true;
				break;
			case DELETE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS:
				try {
					ArrayList<ReminderItem> childEvents = dm.getItemOperations().fetchDescendants(args.memoIds, args.taskIds, args.advancedIds);
					if (childEvents != null && childEvents.size() > 0) {
						RemindersService2.enqueueItemsOperation(appContext, childEvents, OperationType.OPERATION_TYPE_DELETE);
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
		case DELETE_OPERATION_TYPE_FINISH:
			// getItemsByIds takes memo, task and advanced ids in that order, with null for a kind
			// the branch does not cover; for example, the task branch calls it as (null, taskIds,
			// null).
			ItemStore cursorHandler = dm.getAttachmentRepository();
			List<Attachment> attachments = null;
			switch (itemType) {
			case DELETE_ITEMS_TYPE_MEMOS:
				ItemStore2 itemsHandler = dm.getMemoRepository();
				try {
					attachments = cursorHandler.getItemsByIds(args.memoIds, null, null);
				} catch (AttachmentDaoException e) {
					// Marks the lookup as failed, so the commit below is skipped and result ends
					// up false.
					attachmentsFetched = false;
					e.printStackTrace();
				}
				if (attachmentsFetched) {
					// collect the attachment ids
					List<Long> ids = AttachmentStorage.getInstance().getAttachmentIds(attachments);
					try {
						itemsHandler.commitMemosDeletion(args.memoIds, ids);
					} catch (AttachmentDaoException e) {
						e.printStackTrace();
						break;
					}
				}
				// Trace: if the lookup and the commit both succeed, result is true. If the lookup
				// throws, result is false and no commit runs. If the commit throws, the break
				// above skips this line and result stays false.
				result = attachmentsFetched;
				break;
			case DELETE_ITEMS_TYPE_TASKS:
				TaskDataSource tasksHandler = dm.getTaskRepository();
				try {
					attachments = cursorHandler.getItemsByIds(null, args.taskIds, null);
				} catch (AttachmentDaoException e) {
					attachmentsFetched = false;
					e.printStackTrace();
				}
				if (attachmentsFetched) {
					List<Long> ids = AttachmentStorage.getInstance().getAttachmentIds(attachments);
					try {
						tasksHandler.commitTasksDeletion(args.taskIds, ids);
					} catch (AttachmentDaoException e) {
						e.printStackTrace();
						break;
					}
				}
				result = attachmentsFetched;
				break;
			case DELETE_ITEMS_TYPE_MEMOS_AND_TASKS:
				ItemDao linksHandler = dm.getItemOperations();
				try {
					// As in the other finish branches, a failed lookup here stops the removal
					// and leaves result false.
					attachments = cursorHandler.getItemsByIds(args.memoIds, args.taskIds, null);
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				// collect the attachment ids
				List<Long> ids = AttachmentStorage.getInstance().getAttachmentIds(attachments);
				try {
					// Both id lists and the attachment ids go to removeLinks in one call.
					linksHandler.removeLinks(args.memoIds, args.taskIds, ids);
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				result = true;
				break;
			case DELETE_ITEMS_TYPE_ADVANCED_ITEMS:
				// linksHandler was declared in the previous case; all cases share the switch's
				// scope, so it is assigned again here before use.
				linksHandler = dm.getItemOperations();
				try {
					attachments = cursorHandler.getItemsByIds(null, args.taskIds, args.advancedIds);
				} catch (AttachmentDaoException e) {
					attachmentsFetched = false;
					e.printStackTrace();
				}
				if (attachmentsFetched) {
					// collect the attachment ids
					List<Long> ids1 = AttachmentStorage.getInstance().getAttachmentIds(attachments);
					try {
						linksHandler.updateLinks(args.taskIds, args.advancedIds, ids1);
					} catch (AttachmentDaoException e) {
						e.printStackTrace();
						break;
					}
				}
				result = attachmentsFetched;
				break;
			case DELETE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS:
				linksHandler = dm.getItemOperations();
				try {
					attachments = cursorHandler.getItemsByIds(args.memoIds, args.taskIds, args.advancedIds);
				} catch (AttachmentDaoException e) {
					attachmentsFetched = false;
					e.printStackTrace();
				}
				if (attachmentsFetched) {
					// collect the attachment ids
					List<Long> ids2 = AttachmentStorage.getInstance().getAttachmentIds(attachments);
					try {
						linksHandler.updateAll(args.memoIds, args.taskIds, args.advancedIds, ids2);
					} catch (AttachmentDaoException e) {
						e.printStackTrace();
						break;
					}
				}
				result = attachmentsFetched;
				break;
			default:
				break;
			}
			break;
		// Undo mirrors start: it handles the same item kinds, and returned reminder items are
		// enqueued as OPERATION_TYPE_DELETE_UNDO.
		case DELETE_OPERATION_TYPE_UNDO:
			switch (itemType) {
			case DELETE_ITEMS_TYPE_MEMOS:
				try {
					// Nothing is enqueued with RemindersService2 for memos, in either start or
					// undo.
					dm.getMemoRepository().rollbackDeleteItems(args.memoIds);
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				result = true;
				break;
			case DELETE_ITEMS_TYPE_TASKS:
				try {
					ArrayList<ReminderItem> tasks = dm.getTaskRepository().rollbackDeleteTasks(args.taskIds);
					if (tasks != null && tasks.size() > 0) {
						RemindersService2.enqueueItemsOperation(appContext, tasks, OperationType.OPERATION_TYPE_DELETE_UNDO);
					}
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				result = true;
				break;
			case DELETE_ITEMS_TYPE_MEMOS_AND_TASKS:
				try {
					ArrayList<ReminderItem> items = dm.getItemOperations().fetchOverdue(args.memoIds, args.taskIds);
					if (items != null && items.size() > 0) {
						RemindersService2.enqueueItemsOperation(appContext, items, OperationType.OPERATION_TYPE_DELETE_UNDO);
					}
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				result = true;
				break;
			case DELETE_ITEMS_TYPE_ADVANCED_ITEMS:
				try {
					ArrayList<ReminderItem> events = dm.getItemOperations().fetchShared(args.taskIds, args.advancedIds);
					if (events != null && events.size() > 0) {
						RemindersService2.enqueueItemsOperation(appContext, events, OperationType.OPERATION_TYPE_DELETE_UNDO);
					}
				} catch (AttachmentDaoException e) {
					e.printStackTrace();
					break;
				}
				result = true;
				break;
			case DELETE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS:
				try {
					ArrayList<ReminderItem> childEvents = dm.getItemOperations().fetchSiblings(args.memoIds, args.taskIds, args.advancedIds);
					if (childEvents != null && childEvents.size() > 0) {
						RemindersService2.enqueueItemsOperation(appContext, childEvents, OperationType.OPERATION_TYPE_DELETE_UNDO);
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
		default:
			break;
		}
		// False for an item type no branch handles, or after an AttachmentDaoException.
		return result;
	}
	
	

	/**
	 * Runs on the main thread after doInBackground and posts the outcome whether the result is
	 * true or false.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		OperationType type = OperationType.OPERATION_TYPE_UNDEFINED;
		if (operation == DeleteOperation.DELETE_OPERATION_TYPE_START) {
			type = OperationType.OPERATION_TYPE_DELETE;
		} else if (operation == DeleteOperation.DELETE_OPERATION_TYPE_UNDO) {
			type = OperationType.OPERATION_TYPE_DELETE_UNDO;
		} else if (operation == DeleteOperation.DELETE_OPERATION_TYPE_FINISH) {
			type = OperationType.OPERATION_TYPE_DELETE_FINALIZED;
		}
		// All three DeleteOperation values map to a type, so this test fails only when operation
		// is null, and then nothing is posted.
		if (type != OperationType.OPERATION_TYPE_UNDEFINED) {
			PendingOperation outcome = new PendingOperation(type, result, extra, notify);
			// collect the affected ids and flag the object types
			boolean task = false;
			boolean project = false;
			boolean memo = false;
			switch (itemType) {
			case DELETE_ITEMS_TYPE_MEMOS:
				outcome.getIds().addAll(args.memoIds);
				memo = true;
				break;
			case DELETE_ITEMS_TYPE_TASKS:
				outcome.getIds().addAll(args.taskIds);
				task = true;
				break;
			case DELETE_ITEMS_TYPE_MEMOS_AND_TASKS:
				outcome.getIds().addAll(args.memoIds);
				outcome.getIds().addAll(args.taskIds);
				memo = true;
				task = true;
				break;
			case DELETE_ITEMS_TYPE_ADVANCED_ITEMS:
				// taskIds is optional for this type. Example: taskIds null and advancedIds [7, 9]
				// give ids [7, 9], with task false and project true.
				if (args.taskIds != null) {
					outcome.getIds().addAll(args.taskIds);
					task = true;
				}				
				// advancedIds, like memoIds in the other cases, is added without a null check.
				outcome.getIds().addAll(args.advancedIds);
				project = true;
				break;
			case DELETE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS:
				outcome.getIds().addAll(args.memoIds);
				outcome.getIds().addAll(args.advancedIds);
				if (args.taskIds != null) {
					outcome.getIds().addAll(args.taskIds);
					task = true;
				}
				memo = true;
				project = true;
				break;
			default:
				break;
			}
			// The flags are set after the switch, so a type that no case handles posts empty ids
			// with all three flags false.
			outcome.setMemo(memo);
			outcome.setTask(task);
			outcome.setProject(project);
			EventBus.getDefault().post(outcome);
		}
	}



}
