/*
 * Checked exception that the attachment DAO raises when a query or delete fails, keeping the
 * cause.
 */
package co.selrinex.android.data;

public class AttachmentDaoException extends Exception {
	
	public AttachmentDaoException(String message) {
		
		super(message);
	}

	public AttachmentDaoException(String message, Throwable cause) {
		
		super(message, cause);
	}
}
