/*
 * Delayed task that closes the open label row: it fades the edit and delete buttons out, slides
 * the text back, then forgets the opened row.
 */
package co.selrinex.android.ui.adapters;

class DismissOpenedRunnable implements Runnable
{
	final LabelsAdapter.LabelDragCallback holder;
	final LabelsAdapter adapter;
	
	DismissOpenedRunnable(LabelsAdapter.LabelDragCallback holder, LabelsAdapter adapter)
	{
		this.holder = holder;
		this.adapter = adapter;
	}
	
	
	@Override
	public void run()
	{
		final boolean closed = holder.closeOpenedHolder();
		if (closed) holder.hideOpenedActions();
		adapter.openedHolder = null;
	}
}
