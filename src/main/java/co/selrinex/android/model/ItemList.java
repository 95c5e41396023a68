package co.selrinex.android.model;

import java.util.List;

/**
 * A List of items that can also resolve a label ID to its Label.
 */
public interface ItemList<E extends BasicItemData> extends List<E>
{
	/**
	 * Finds a label by its ID.
	 * 
	 * @param inLabelId
	 *            The label ID to find.
	 * @return The found label.
	 */
	Label findLabel(final long inLabelId);
}
