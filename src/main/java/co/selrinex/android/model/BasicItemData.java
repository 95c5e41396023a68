/*
 * Abstract item holding archive and attachment flags, a list of label IDs and a location ID on top
 * of the common title and description fields. Subclasses inherit these and extend toString by
 * appending to the text built here.
 */
package co.selrinex.android.model;

import java.util.List;

public abstract class BasicItemData extends CommonItemData
{
	protected boolean hasAttachments = false;
	protected boolean isArchived = false;
	/**
	 * getLabelIds returns null until setLabelIds is called, and toString counts a null list as
	 * zero labels.
	 */
	protected List<Long> labelIds = null;
	protected long locationId = -1L;
	
	public BasicItemData(String inTitle)
	{
		super(inTitle);
	}
	
	public void setArchived(boolean inArchived)
	{
		isArchived = inArchived;
	}
	
	public void setHasAttachments(boolean inAttachments)
	{
		hasAttachments = inAttachments;
	}
	
	public List<Long> getLabelIds()
	{
		return labelIds;
	}
	
	public boolean hasAttachments()
	{
		return hasAttachments;
	}
	
	public boolean isArchived()
	{
		return isArchived;
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(super.toString());
		
		result.append("\nItemDataBasic{");
		result.append("hasAttachments=").append(hasAttachments);
		result.append("isArchived=").append(isArchived);
		result.append("locationId=").append(locationId);
		result.append("num of label IDs=").append((labelIds == null) ? "0" : labelIds.size());
		result.append('}');
		
		return result.toString();
	}
	
	public BasicItemData()
	{
		this("");
	}
	
	public void setLabelIds(List<Long> inLabelIds)
	{
		labelIds = inLabelIds;
	}
}
