/*
 * Abstract item that adds creation, archive and last-modified timestamps, attachment and label
 * lists, and an optional location to the common title and description. Timestamps stay -1 until
 * set. toString appends them, with the list sizes, after the superclass text.
 */
package co.selrinex.android.model;

import java.util.ArrayList;
import java.util.List;

public abstract class ExtendedItemData extends CommonItemData
{
	protected long creationDate = -1L;
	protected long archivedDate = -1L;
	protected long lastModifiedDate = -1L;
	/**
	 * Both lists start empty and non-null, so toString can call size() without a null check.
	 * getAttachments and getLabels return these same list objects, so a caller that adds to them
	 * changes this item.
	 */
	protected List<Attachment> attachments = new ArrayList<Attachment>();
	protected List<Label> labels = new ArrayList<Label>();
	protected Location location = null;
	
	public void setArchivedDate(long inArchivedDate)
	{
		archivedDate = inArchivedDate;
	}
	
	public void setCreationDate(long inCreationDate)
	{
		creationDate = inCreationDate;
	}
	
	public void setLastModifiedDate(long inLastModifiedDate)
	{
		lastModifiedDate = inLastModifiedDate;
	}
	
	public long getArchivedDate()
	{
		return archivedDate;
	}
	
	public ExtendedItemData(String inTitle)
	{
		super(inTitle);
	}
	
	public List<Attachment> getAttachments()
	{
		return attachments;
	}
	
	public List<Label> getLabels()
	{
		return labels;
	}
	
	public ExtendedItemData()
	{
		this("");
	}
	
	public long getLastModifiedDate()
	{
		return lastModifiedDate;
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(super.toString());
		
		result.append("\nItemDataExtended{");
		result.append("creationDate=").append(creationDate);
		result.append(", archivedDate=").append(archivedDate);
		result.append(", lastModifiedDate=").append(lastModifiedDate);
		result.append(", num of attachments=").append(attachments.size());
		result.append(", num of labels=").append(labels.size());
		result.append(", location=").append(location != null ? location.toString() : "null");
		result.append('}');
		
		return result.toString();
	}
}
