/*
 * Adds no behavior of its own; the constructor passes the position listener and layout type
 * straight to MultiTypeAdapter.
 */
package co.selrinex.android.ui.adapters;

import co.selrinex.android.ui.selection2.PositionListener;

public class BasicAdapter extends MultiTypeAdapter
{
	public BasicAdapter(PositionListener listener, SelectionAdapter.LayoutType layoutType)
	{
		super(listener, layoutType);
	}
}
