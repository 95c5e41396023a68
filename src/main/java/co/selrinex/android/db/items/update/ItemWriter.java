/*
 * Updates an existing item in one transaction. A subclass first writes its own table via
 * writeSpecific and returns the basic item id. The shared title, description, modified time,
 * attachments and labels are then written against that id. Any exception ends the transaction
 * without success, rolling back the subclass write as well.
 */
package co.selrinex.android.db.items.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.Attachment;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.Label;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemWriter {
    protected SQLiteDatabase database;
    protected RowIdGenerator repository;
    private AttachmentDao entryWriter;
    private SqliteLabelStore tagWriter;

    public ItemWriter(SQLiteDatabase db, RowIdGenerator repository,
                      AttachmentDao entryWriter,SqliteLabelStore tagWriter) {
        this.database = db;
        this.repository = repository;
        this.entryWriter = entryWriter;
        this.tagWriter = tagWriter;
    }

    public void write(ExtendedItemData item, List<Long> deletedAttachments,
                      List<Long> removedLabels) {
        this.database.beginTransaction();
        try {
            // Must run first, because its return value is the basic_items id that every later step
            // targets.
            long id = writeSpecific(item);
            ContentValues values = new ContentValues();
            values.put("title", item.getTitle());
            values.put("description", item.getDescription());
            // Stamped on every write, even when no field changed.
            values.put("last_modified_date",System.currentTimeMillis());
            this.database.update("basic_items",values, "_id=?", new String[]{String.valueOf(id)});
            List<Attachment> attachList = item.getAttachments();
            if (attachList != null && !attachList.isEmpty()) {
                // attachments without an id are inserted, the others are updated
                ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                ArrayList<Attachment> createdAttachments = new ArrayList<Attachment>();
                for(Attachment _attach :attachList){
                    // An entry id of -1 marks an attachment not yet stored; for example, ids [-1,
                    // 7] insert the first under this item and update attachment 7.
                    if(_attach.getEntryId()==-1){
                        createdAttachments.add(_attach);
                    }else{
                        attachments.add(_attach);
                    }
                }
                if (createdAttachments.size() > 0) {
                    this.entryWriter.insertAttachments(createdAttachments, id);
                }

                if (attachments.size() > 0) {
                    this.entryWriter.updateAttachments(attachments);
                }
            }
            if( deletedAttachments != null && !deletedAttachments.isEmpty() ){
                // Deleted attachments are only marked for removal here, with the flag set to true.
                entryWriter.markAttachmentsForRemoval( deletedAttachments, true );
            }
            List<Label> labelList = item.getLabels();
            if (labelList != null && !labelList.isEmpty()) {
                ArrayList<Long> labels = new ArrayList<Long>();
                for(Label _label:labelList){
                    // Labels are passed on as ids only, and the item's full current label list is
                    // added on each write.
                    labels.add(_label.getEntryId());
                }
                this.tagWriter.addLabelsToItem(id, labels);
            }
            if (removedLabels != null && !removedLabels.isEmpty()) {
                // Label removals are applied after the additions, within the same transaction.
                this.tagWriter.removeLabelsFromItem(id, removedLabels);
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Writes the subclass's own columns and returns the basic_items id of the item; it is called
     * inside write's transaction.
     */
    protected abstract long writeSpecific(ExtendedItemData item);
}
