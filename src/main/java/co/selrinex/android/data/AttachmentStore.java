/*
 * Declares saving attachments for lists of any Reminder subtype, plus reads that return
 * ReminderItem lists; every method can throw AttachmentDaoException.
 */
package co.selrinex.android.data;

import co.selrinex.android.model.Reminder;
import co.selrinex.android.model.ReminderItem;

import java.util.List;

public interface AttachmentStore {

	/**
	 * Generic in T so that a list of any Reminder subtype can be passed.
	 */
	public <T extends Reminder>void saveAttachments(List<T> itemsToSave) throws AttachmentDaoException;
	
	public List<ReminderItem> getAttachments() throws AttachmentDaoException;
	
	public List<ReminderItem> getAttachmentsByIds(List<Long> ids) throws AttachmentDaoException;
	
	public List<ReminderItem> getPendingAttachments() throws AttachmentDaoException;	
}
