/*
 * Reads and writes rows of the attachments table on a shared SQLiteDatabase, using an injected
 * RowIdGenerator for new ids. Every read builds a SELECT that aliases attachments._id to
 * attachment_full_id and passes it to queryAttachments. That method maps cursor rows to Attachment
 * objects and appends them to a list the caller supplies, so several queries can fill one list.
 * Reads by owner reach attachments through basic_items, directly for memos and via extended_items
 * for tasks and projects. Writes use ContentValues or SQL text quoted by quoteValue, and
 * clearByQuery rewrites stored uri prefixes when the attachment folder moves.
 */
package co.selrinex.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import co.selrinex.android.model.Attachment;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.backup.TableType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttachmentDao implements ItemStore {
	
	/**
	 * Tag for the Log.d calls in this class.
	 */
	private static final String logTag = "co.selrinex.android.b.a.d";
	
	/**
	 * Used by every query and write here; it is never opened or closed in this class, so its
	 * lifecycle belongs to the caller.
	 */
	private SQLiteDatabase database;
	/**
	 * Supplies the _id for each row inserted by insertAttachments.
	 */
	private RowIdGenerator idGenerator;
	
	
	public AttachmentDao(SQLiteDatabase sqldb,RowIdGenerator generator) {
		
		database = sqldb;
		idGenerator = generator;
	}
	
	/**
	 * Runs the query and appends one Attachment per row to attachments, which is never cleared, so
	 * results accumulate across calls. The query must select the seven column names looked up
	 * below, with the id aliased as attachment_full_id.
	 */
	private void queryAttachments(String query, List<Attachment> attachments) {
		
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			
			if (cursor != null) {
				
				// Column indexes are resolved once before the loop rather than once per row.
				int indexId = cursor.getColumnIndex("attachment_full_id");
				int indexDescription = cursor.getColumnIndex("attachment_description");
				int indexUrl = cursor.getColumnIndex("uri");
				int indexMimeType = cursor.getColumnIndex("mime_type");
				int indexDuration = cursor.getColumnIndex("duration");
				int indexAddedDate = cursor.getColumnIndex("added_date");
				int indexCreatedInternally = cursor.getColumnIndex("created_internally");
				
				while (cursor.moveToNext()) {
					
					Attachment att = new Attachment();
					att.setEntryId(cursor.getLong(indexId));
					att.setMimeType(cursor.getString(indexMimeType));
					att.setUri(cursor.getString(indexUrl));
					// The duration column holds the audio duration. Insert and update write it the
					// same way.
					att.setDuration(cursor.getLong(indexDuration));
					att.setDescription(cursor.getString(indexDescription));
					att.setAddedDate(cursor.getLong(indexAddedDate));					
					// Only a stored value of exactly 1 counts as true; 0 or any other number reads
					// as false.
					att.setCreatedInternally(cursor.getLong(indexCreatedInternally) == 1);
					
					attachments.add(att);
				}
			}
		}
		finally {
			// Closing in finally releases the cursor even when a getter throws partway through the
			// rows.
			if (cursor != null) {
			
				cursor.close();			
			}
		}	
	}
	
	// Wraps a value in double quotes for SQL, doubling any double quotes it contains
	private static String quoteValue(String value) {
		
		// String.valueOf turns null into the text null, so a null field is written as that quoted
		// word rather than SQL NULL; for example the text a"b becomes "a""b".
		return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Rewrites existing rows, keyed by _id, in one statement built by SqlUtils.buildUpdateWithTmp.
	 * added_date and basic_item_id are not in the column list, so they are not passed.
	 */
	public void updateAttachments(List<Attachment> attachments){
		
		Log.d(logTag, "updateAttachments(). updating "+attachments.size() + " attachments");
		
		String [] attachmentsCols = {	"_id", "mime_type",
										"uri","duration",
										"attachment_description","created_internally"
									};
		
		List<List<String> > attachmentValues = new ArrayList<List<String>>();
		// Each inner list must hold its values in the same order as attachmentsCols: numbers as
		// plain text, strings already quoted, and the boolean as 1 or 0.
		for (Attachment att : attachments) {
			
			List<String> temp = new ArrayList<String>();

			temp.add(String.valueOf(att.getEntryId()));			
			temp.add(quoteValue(att.getMimeType()));			
			temp.add(quoteValue(att.getUri()));			

			
			temp.add(String.valueOf(att.getDuration()));
			temp.add(quoteValue(att.getDescription()));

			temp.add((att.isCreatedInternally()? "1":"0" ));
			
			attachmentValues.add(temp);
		}
		
		String updateTaskQuery = SqlUtils.buildUpdateWithTmp("attachments", 
														  Arrays.asList(attachmentsCols),
														  attachmentValues
														);

		database.execSQL(updateTaskQuery);
		
	}

	
	/**
	 * Follows tasks to extended_items to basic_items to attachments; the id alias matters because
	 * every joined table has its own _id column.
	 */
	private void queryAttachmentsByTaskIds(List<Long> taskIds, List<Attachment> attachments) {
		
		String columns = "attachments._id AS attachment_full_id,duration,mime_type,uri,attachment_description,added_date,created_internally";
		
		String queryTable = "tasks INNER JOIN extended_items ON tasks.extended_item_id = extended_items._id INNER JOIN basic_items ON extended_items.basic_item_id = basic_items._id INNER JOIN attachments ON basic_items._id = attachments.basic_item_id";
		
		String idList = SqlUtils.joinIds(taskIds, false);
		String conditions = "tasks._id IN ( " + idList + ")";
		
		String queryStr = SqlUtils.buildSelect(columns, queryTable, conditions);
		
		queryAttachments(queryStr, attachments);
	}

	
	
	/**
	 * Memos link straight to basic_items, so this join skips extended_items.
	 */
	private void queryAttachmentsByMemoIds(List<Long> memoIds, List<Attachment> attachments) {
		
		String columns = "attachments._id AS attachment_full_id,duration,mime_type,uri,attachment_description,added_date,created_internally";
		
		String queryTable = "memos INNER JOIN basic_items ON memos.basic_item_id = basic_items._id INNER JOIN attachments ON basic_items._id = attachments.basic_item_id";
		
		String idList = SqlUtils.joinIds(memoIds, false);
        String conditions = "memos._id IN ( " + idList + ")";
		
        String queryStr = SqlUtils.buildSelect(columns, queryTable, conditions);
		
        queryAttachments(queryStr, attachments);
	}

	
	/**
	 * Uses the same join path as the task query, starting from projects.
	 */
	private void queryAttachmentsByProjectIds(List<Long> projectIds, List<Attachment> attachments) {
		
		String columns = "attachments._id AS attachment_full_id,duration,mime_type,uri,attachment_description,added_date,created_internally";
		
		String queryTable = "projects INNER JOIN extended_items ON projects.extended_item_id = extended_items._id INNER JOIN basic_items ON extended_items.basic_item_id = basic_items._id INNER JOIN attachments ON basic_items._id = attachments.basic_item_id";

		String idList = SqlUtils.joinIds(projectIds, false);
        String conditions = "projects._id IN ( " + idList + ")";

        String queryStr = SqlUtils.buildSelect(columns, queryTable, conditions);

        queryAttachments(queryStr, attachments);
    }
	

	/**
	 * Collects attachments in two passes inside one transaction. The first pass reads rows with
	 * marked_for_removal 0 and marked_for_deletion 1. The second reads rows with
	 * marked_for_removal 1 regardless of marked_for_deletion, because its options leave
	 * markedForDeletion false. Any exception is printed and swallowed, so the caller gets whatever
	 * was read before it, possibly an empty list.
	 */
	@Override
	public List<Attachment> getAllItems(){
		
		List<Attachment> attachments = new ArrayList<Attachment>();

		database.beginTransaction();
		try {
			
			QueryOptions options = new QueryOptions();
			options.setMarkedForRemoval(false);
			options.setMarkedForDeletion(true);
			queryAttachmentsByOptions(attachments, options);
			
			options = new QueryOptions();
			options.setMarkedForRemoval(true);
			queryAttachmentsByOptions(attachments, options);
			
			database.setTransactionSuccessful();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			database.endTransaction();
		}
		
		return attachments;
	}
	
	/**
	 * Matches uri as a substring with LIKE '%...%', doubling single quotes in uriPart so it stays
	 * inside the literal; results are sorted by uri descending.
	 */
	@Override
	public List<Attachment> getItemsByUri(String uriPart) {
		
		List<Attachment> attachments = new ArrayList<Attachment>();
		
		String queryStr = SqlUtils.buildSelectOrdered("attachments._id AS attachment_full_id,duration,mime_type,uri,attachment_description,added_date,created_internally",
													  "attachments",
													  "uri LIKE '%" + String.valueOf(uriPart).replace("'", "''") + "%'",
													  "uri DESC");
		
		queryAttachments(queryStr, attachments);
		
		return attachments;
	}
	

	/*
	 * @see co.selrinex.android.data.ItemStore#getItemsByIdList(java.util.List)
	 */
	@Override
	public List<Attachment> getItemsByIdList(List<Long> ids) throws AttachmentDaoException {

		// Failures while querying are rethrown wrapped in AttachmentDaoException; the id list is
		// built outside the try, so its errors pass through unwrapped.
		List<Attachment> attachments = new ArrayList<Attachment>();
		
		String idList = SqlUtils.joinIds(ids, false);
		String queryStr = "SELECT attachments._id AS attachment_full_id,duration,mime_type,uri,attachment_description,added_date,created_internally FROM attachments WHERE attachments._id IN (" + idList + ")";
		
		try {
			
			queryAttachments(queryStr, attachments);
		}
		catch(Exception e) {
			
			e.printStackTrace();
			throw new AttachmentDaoException("getAttachmentsByAttachmentIds() failed", e);	
		}
		
		return attachments;
	}
	
	/**
	 * Each id list is skipped when null or empty, so no query runs with an empty IN clause.
	 * Results come back in memo, task, project order, and any failure is wrapped in
	 * AttachmentDaoException.
	 */
	@Override
	public List<Attachment> getItemsByIds(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds ) throws AttachmentDaoException {
		
		List<Attachment> attachments = new ArrayList<Attachment>();
		
		try {
			if (memoIds != null && memoIds.size() > 0) {
			
				queryAttachmentsByMemoIds(memoIds, attachments);
			}
			
			if (taskIds != null && taskIds.size() > 0) {
				
				queryAttachmentsByTaskIds(taskIds, attachments);
			}
			
            if (projectIds != null && projectIds.size() > 0) {

                queryAttachmentsByProjectIds(projectIds, attachments);
            }
        }
		catch(Exception e) {
			
			e.printStackTrace();
			throw new AttachmentDaoException("getAttachmentsByItemIds() failed", e);	
		}
		
		return attachments;
	}


	/**
	 * Inserts one row per attachment under basicItemId, all sharing one added_date taken before
	 * the loop. insertOrThrow raises on the first failed row, and rows already inserted stay
	 * unless the caller holds a transaction.
	 */
	public void insertAttachments(List<Attachment> attachments, long basicItemId)  {
		
		long now = System.currentTimeMillis();
		for (Attachment attachment : attachments) {
		
			ContentValues values = new ContentValues();
			// Each row takes a fresh id from idGenerator rather than an autoincrement value.
			values.put("_id", idGenerator.nextRowId(TableType.ATTACHMENT));
			values.put("basic_item_id", basicItemId);
			values.put("mime_type", attachment.getMimeType());
			values.put("uri", attachment.getUri());
			values.put("duration", attachment.getDuration());
			values.put("attachment_description", attachment.getDescription());
			values.put("added_date", now);
			values.put("marked_for_removal", false);
			values.put("created_internally", (attachment.isCreatedInternally() ? 1 : 0 ));
		
			database.insertOrThrow("attachments", null, values);
		}
		
	}

	/**
	 * Removes the rows whose _id is in ids with one DELETE; failures from the delete are wrapped
	 * in AttachmentDaoException.
	 */
	@Override
	public void deleteItems(List<Long> ids) throws AttachmentDaoException {
		
		String idList = SqlUtils.joinIds(ids, false);
		try {
			database.delete("attachments", "_id IN ("+idList + ")", null);
		}
		catch(Exception e) {
			
			e.printStackTrace();
			throw new AttachmentDaoException("couldn't delete attachments", e);
		}
	}
	
	/**
	 * Filter for queryAttachmentsByOptions. Each setter returns this so calls can be chained, and
	 * a basicItemId of -1 means no item filter.
	 */
	public static class QueryOptions {
		
		private long basicItemId = -1L;
		private boolean markedForRemoval = false;
		private boolean markedForDeletion = false;
		
		public QueryOptions setBasicItemId(long itemId) {
			
			basicItemId = itemId;
			return this;
		}
		
		public QueryOptions setMarkedForRemoval(boolean markForRemoval) {
			
			markedForRemoval = markForRemoval;
			return this;
		}
		
		public QueryOptions setMarkedForDeletion(boolean markViaDeletion) {
			
			markedForDeletion = markViaDeletion;
			return this;
		}
	}
	
	/**
	 * Builds a SELECT from basic_items joined to attachments that always filters on
	 * marked_for_removal and sorts by uri descending. For example, options with basicItemId 7 and
	 * markedForDeletion true give WHERE marked_for_removal=0 AND basic_item_id=7 AND
	 * marked_for_deletion=1. Results are appended to attachments.
	 */
	public void queryAttachmentsByOptions(List<Attachment> attachments, QueryOptions options) {
		
		// A null list is rejected up front, before any query runs.
		if (attachments == null) {
			
			throw new NullPointerException();
		}
		
		String markedForRemoval = options.markedForRemoval ? "1" : "0";
		String markedForDeletion = options.markedForDeletion ? "1" : "0";
		String query = "SELECT attachments._id AS attachment_full_id,duration,mime_type,uri,attachment_description,added_date,created_internally FROM basic_items INNER JOIN attachments ON basic_items._id=basic_item_id WHERE marked_for_removal=" + markedForRemoval;
		
		if(options.basicItemId != -1L) {
			
			query = query + " AND basic_item_id=" + String.valueOf(options.basicItemId);
		}
		
		// The deletion clause is added only when the flag is true, so false means no filter on
		// marked_for_deletion, not a match on 0.
		if(options.markedForDeletion) {
			
			query = query + " AND marked_for_deletion=" + markedForDeletion;	
		}
		
		query = query + " ORDER BY uri DESC";
		
		queryAttachments(query, attachments);	
	}
	
	
	/**
	 * Sets marked_for_removal on the listed rows in a single UPDATE without deleting them;
	 * queryAttachmentsByOptions can then select rows by that flag.
	 */
	public void markAttachmentsForRemoval(List<Long> attachmentIds, boolean markedForRemoval) {
		
		ContentValues values = new ContentValues();
		values.put("marked_for_removal", markedForRemoval);
		
		String idList = SqlUtils.joinIds(attachmentIds, false);
		database.update("attachments", values, "_id IN (" + idList +")", null);
	}
	
	@Override
	public void clearByQuery(String newAttachmentFolder) {
		
		if (newAttachmentFolder != null) {
		
			int index = newAttachmentFolder.lastIndexOf("/");
			if( index == -1) {
				
				return;
			}
			
			String oldAttachmentFolder = "";
			String newAttachmentFolderUri = "";
			
			String lastFolderName = newAttachmentFolder.substring(1+index);
			
			newAttachmentFolderUri =  Uri.fromFile(new File(newAttachmentFolder)).toString();
					
			List<Attachment> attachments = new ArrayList<Attachment>();
			
			String sampleAttachmentQuery = "SELECT attachments._id AS attachment_full_id,duration,mime_type,uri,attachment_description,added_date,created_internally FROM attachments LIMIT 1";
			
			queryAttachments(sampleAttachmentQuery, attachments);
			
			if (attachments.size() > 0) {
				
				Attachment sampleAttachment = attachments.get(0);			
				String url = sampleAttachment.getUri();
			
				// indexOf finds the first occurrence of the folder name, so an earlier path
				// segment containing that name ends the prefix there.
				index = url.indexOf(lastFolderName);
				if (index > -1) {
					
					oldAttachmentFolder = url.substring(0,index+lastFolderName.length());
					
					if( !oldAttachmentFolder.equals(newAttachmentFolder)) {
											
						// Rows whose uri lacks oldAttachmentFolder keep their value, since replace
						// changes only matching text.
						String updateQuery = "UPDATE attachments SET uri = replace( uri, " + quoteValue(oldAttachmentFolder) + ", " + quoteValue(newAttachmentFolderUri) + ")";
						Log.d(logTag, "updateAttachmentsFolderPath(): converting attachments path from:"+oldAttachmentFolder + " to:"+newAttachmentFolderUri);
						database.execSQL(updateQuery);
					}
				}
			}	
		}
	}
}
