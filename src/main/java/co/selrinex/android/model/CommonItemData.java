package co.selrinex.android.model;

/**
 * Title and description shared by all item types. Description starts empty, while title holds
 * whatever the constructor receives, including null.
 */
public abstract class CommonItemData extends TableEntry
{
	protected String title;
	protected String description;
	
	/**
	 * Arbitrary data attached to this instance by its owner.
	 * Not written to a parcel.
	 */
	private Object userData = null;
	
	public CommonItemData(String inTitle)
	{
		super();
		
		title = inTitle;
		description = "";
	}
	
	public void setDescription(String inDescription)
	{
		description = inDescription;
	}
	
	public void setTitle(String inTitle)
	{
		title = inTitle;
	}
	
	/**
	 * Provides access to a user data object
	 * 
	 * @return Object provided by {@link #setRowFields(Object)}
	 */
	public Object getRowFields()
	{
		return userData;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(super.toString());
		
		result.append("\nItemDataCommon{");
		result.append("title='").append(title);
		result.append("', description='").append(description);
		result.append("'}");
		
		return result.toString();
	}
	
	/**
	 * The stored object is left out of toString.
	 */
	public void setRowFields(Object inObject)
	{
		userData = inObject;
	}
	
	public String getDescription()
	{
		return description;
	}
}
