/*
 * Base RecyclerView adapter over an ItemList that tracks a set of chosen positions for
 * multi-selection and one opened position, and shows both through each row's background.
 * onCreateViewHolder builds a StateListDrawable whose selected entry draws the opened color and
 * whose activated entry (checked before Honeycomb) draws the chosen color. onBindViewHolder sets
 * those view states through updateItemState before the subclass holder binds the item. Subclasses
 * supply layouts, holders and item types, and may add a footer row. Both kinds of position
 * round-trip through a Bundle, and a restored selection makes the next setItems report
 * chosenChanged.
 */
package co.selrinex.android.ui.adapters;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.ui.helpers.UiUtils;
import co.selrinex.android.ui.selection2.PositionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class SelectionAdapter<T extends BasicItemData> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Set by restoreState when it adds positions and cleared by the next setItems, which reports
	 * chosenChanged exactly once.
	 */
	private boolean restoredSelection = false;
	/**
	 * Starts from the highlight-current-item preference; while it is false the opened row is never
	 * drawn selected. setOpenedEnabled changes it without rebinding, so the change shows on the
	 * next bind.
	 */
	private boolean openedEnabled = true;
	
	
	public enum LayoutType { INVALID, LIST, GRID;
		
		/**
		 * 1 gives LIST, 2 gives GRID, and any other value gives INVALID.
		 */
		public static LayoutType fromValue(int value)
		{
			LayoutType type = INVALID;
			if (value == 1) type = LIST;
			else if (value == 2) type = GRID;
			return type;
		}
	}
	
	
	protected ItemList<T> items = null;
	/**
	 * Positions, not ids, so after the list changes they point at whatever now sits at those
	 * indexes. getChosenIds maps them to ids.
	 */
	protected Set<Integer> chosenPositions = new HashSet<Integer>();
	/**
	 * -1 when no row is opened.
	 */
	protected int openedPosition = -1;
	protected PositionListener displayOptions = null;
	protected LayoutType layoutType;
	
	
	
	public SelectionAdapter(PositionListener _displayOptions, LayoutType layoutType)
	{
		displayOptions = _displayOptions;
		this.layoutType = layoutType;
		setHasStableIds(true);
		openedEnabled = AppPreferences.getInstance().isHighlightCurrentItem();
		
	}
	
	
	
	/**
	 * What setItems changed: itemsChanged when a different list reference arrived, and
	 * chosenChanged when a restored selection was waiting.
	 */
	public static class UpdateResult
	{
		public boolean itemsChanged;
		public boolean chosenChanged;
	}
	
	
	public class FooterViewHolder extends RecyclerView.ViewHolder
	{
		public FooterViewHolder(View v)
		{
			super(v);
		}
	}
	
	
	/**
	 * False here. When true, getItemCount adds one row after the items, and getItemViewType gives
	 * that row a footer type.
	 */
	protected boolean hasFooter()
	{
		return false;
	}
	
	
	/**
	 * Also called for the two footer types, so a subclass that turns on hasFooter must return a
	 * layout for them.
	 */
	protected abstract int getLayoutResId(int viewType);
	protected abstract ItemViewHolder createViewHolder(View v, int viewType);
	protected abstract int getItemType(int position);
	
	
	

	/**
	 * A chosen row is never shown as selected, so the chosen look wins over the opened one. Below
	 * Honeycomb the checked state of checkedContainer stands in for activated, matching the
	 * state_checked entry built in onCreateViewHolder(ViewGroup, int).
	 */
	private void updateItemState(ItemViewHolder holder, int position)
	{
		if (holder != null)
		{
			// selected
			if (chosenPositions.contains(position))
			{
				// set highlighted
				holder.itemView.setSelected(false);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					holder.itemView.setActivated(true);
				else
					holder.checkedContainer.setChecked(true);
			}
			else // not selected
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					holder.itemView.setActivated(false);
				else
					holder.checkedContainer.setChecked(false);
				
				// The opened look shows only on rows that are not chosen, and only while
				// openedEnabled is true.
				if (openedPosition == position && openedEnabled)
					holder.itemView.setSelected(true);
				else
					holder.itemView.setSelected(false);
			}
		}
	}
	
	
	/**
	 * True when no chosen item is archived, including when nothing is chosen; allSelectedArchived
	 * is likewise true for an empty selection. Both need items to be non-null whenever positions
	 * are chosen.
	 */
	public boolean noneSelectedArchived()
	{
		for (Integer position : chosenPositions)
			if (items.get(position).isArchived()) return false;
		
		return true;
	}
	
	
	
	public boolean allSelectedArchived()
	{
		for (Integer position : chosenPositions)
		{
			if (!items.get(position).isArchived()) return false;
		}
			
		return true;
	}
	
	
	
	/**
	 * openedPosition is updated before either notifyItemChanged() call, so both calls see the new value. -1 means
	 * nothing is opened and is never passed on.
	 */
	public void setOpenedPosition(int position)
	{
		if (openedPosition != position)
		{
			// detach old opened
			final int oldOpened = openedPosition;
			openedPosition = position;
		
			if (oldOpened != -1) notifyItemChanged(oldOpened);
			if (openedPosition != -1) notifyItemChanged(openedPosition);
		}
	}
	
	
	
	/**
	 * Removes each position through the iterator so the set can shrink while it is walked, and
	 * rebinds each removed row so its chosen look goes away.
	 */
	public void clearSelection()
	{
		Iterator<Integer> it = chosenPositions.iterator();
		while (it.hasNext())
		{
			int position = it.next().intValue();
			it.remove();
			notifyItemChanged(position);
		}
	}
	
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		int resId = getLayoutResId(viewType);
		
		final View v = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
		
		// footer view types
		if (viewType == Integer.MIN_VALUE || viewType == -2147483647)
		{
			// The footer is inflated from getLayoutResId but kept GONE, and it gets no state
			// background.
			v.setVisibility(View.GONE);
			return new FooterViewHolder(v);
		}
		
		Resources res = v.getContext().getResources();
		ColorDrawable light = new ColorDrawable(res.getColor(R.color.recycler_item_state_pressed_color));
		ColorDrawable chosen = new ColorDrawable(res.getColor(R.color.recycler_item_state_opened_color));
		
		// Entries are matched in the order they are added, so selected (opened) beats pressed,
		// pressed beats the chosen state, and the wildcard added last is the default.
		StateListDrawable backgroundDrawable = new StateListDrawable();
		backgroundDrawable.addState(new int[] {android.R.attr.state_selected}, chosen);
		backgroundDrawable.addState(new int[] {android.R.attr.state_pressed}, light);
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// activated changes
			ColorDrawable activated = new ColorDrawable(res.getColor(R.color.recycler_item_state_activated_color));
			backgroundDrawable.addState(new int[] {android.R.attr.state_activated}, activated);
			
		}
		else // before Honeycomb
		{
			ColorDrawable checked = new ColorDrawable(res.getColor(R.color.recycler_item_state_activated_color));
			backgroundDrawable.addState(new int[] {android.R.attr.state_checked}, checked);
		}
		
		final ColorDrawable white = new ColorDrawable(res.getColor(R.color.white_general_view_background));
		backgroundDrawable.addState(StateSet.WILD_CARD, white);
		
		// Every item layout needs a view with id container, because the background goes on that
		// view.
		final View container = v.findViewById(R.id.container);
		UiUtils.setBackgroundCompat(container, backgroundDrawable);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			StateListAnimator raiseAnimator = AnimatorInflater.loadStateListAnimator(v.getContext(), R.anim.raise);
			v.setStateListAnimator(raiseAnimator);
		}
		
		return createViewHolder(v, viewType);
	}
	

	/**
	 * Positions are sorted first so the ids follow list order. For example, chosen {5, 2} gives
	 * the id of item 2 and then the id of item 5.
	 */
	public List<Long> getChosenIds()
	{
		List<Integer> pos = new ArrayList<Integer>(chosenPositions.size());
		for (int p : chosenPositions)
			pos.add(p);
	
		Collections.sort(pos);
	
		List<Long> ids = new ArrayList<Long>();
		for (int p : pos)
			ids.add(items.get(p).getEntryId());
	
		return ids;
	}
	
	
	public int getSelectedCount()
	{
		return chosenPositions.size();
	}
	
	
	public List<T> getItems()
	{
		return items;
	}
	
	
	public int getOpenedPosition()
	{
		return openedPosition;
	}
	
	/**
	 * Adds or removes one position and rebinds only that row. The position is not checked against
	 * the list size.
	 */
	public void toggleSelection(int position)
	{
		if (chosenPositions.contains(position))
			chosenPositions.remove(position);
		else
			chosenPositions.add(position);
		
		notifyItemChanged(position);
	}
	
	
	
	public void setLayoutType(LayoutType layoutType)
	{
		this.layoutType = layoutType;
	}
	
	
	/**
	 * Gives -1L for a null list or an out-of-range index, which includes the footer row.
	 */
	@Override
	public long getItemId(int i)
	{
		if (items == null || i >= items.size() || i < 0) return -1L;
		
		return items.get(i).getEntryId();
	}
	
	
	/**
	 * Goes through getItemId, so a null list or an unknown id returns -1.
	 */
	public int getPositionForId(long id)
	{
		final int count = (items != null ? items.size() : 0);
		
		for (int i = 0; i < count; ++i)
		{
			if (getItemId(i) == id) return i;
		}
		
		return -1;
	}
	
	

	/**
	 * The result lines up with ids, and -1 marks an id that was not found. For example, ids [7, 3]
	 * over items with ids [3, 9, 7] gives [2, 0]. The scan stops once every id is found. A
	 * repeated id fills only its first slot, so the scan then runs to the end. Requires items to
	 * be non-null.
	 */
	public List<Integer> getPositionsForIds(List<Long> ids)
	{
		int position = 0;
		int count = ids.size();
		List<Integer> positions = new ArrayList<Integer>(count);
		for (int i = 0; i < count; ++i)
		{
			positions.add(-1);
		}
		
		int found = 0;
		int oldCount = items.size();
		for (int i = 0; i < oldCount; ++i)
		{
			position = ids.indexOf(items.get(i).getEntryId());
			if (position != -1)
			{
				positions.set(position, i);
				
				++found;
				if (found == count) break;
			}
		}
		
		return positions;
	}
	
	

	/**
	 * Adds the saved positions to any already chosen ones. Bundle.getInt gives 0 for a missing
	 * key, so a bundle without "openedPosition" sets openedPosition to 0. Call before setItems so
	 * that setItems reports chosenChanged.
	 */
	public void restoreState(Bundle savedInstanceState)
	{
		openedPosition = savedInstanceState.getInt("openedPosition");
		int[] chosenPos = savedInstanceState.getIntArray("chosenPositions");
		
		if (chosenPos != null && chosenPos.length > 0)
		{
			for (int position : chosenPos) chosenPositions.add(position);
			restoredSelection = true;
		}
	}

	
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The footer row holds a FooterViewHolder, not an ItemViewHolder, so it is skipped before
		// the cast.
		if (position == items.size() && hasFooter()) return;
		
		ItemViewHolder ivh = (ItemViewHolder) holder;

		updateItemState(ivh, position);
		ivh.bind(items.get(position), items);
	}

	
	
	public UpdateResult setItems(ItemList<T> _items)
	{
		UpdateResult result = new UpdateResult();
		
		// The same reference reports no change, but notifyDataSetChanged() still runs below.
		if (items == _items)
		{
			result.itemsChanged = false;
		}
		else
		{
			items = _items;
			result.itemsChanged = true;
		}
			
		// A restored selection is reported only once, on the first setItems after restoreState.
		if (restoredSelection)
		{
			restoredSelection = false;
			result.chosenChanged = true;
		}
		else result.chosenChanged = false;

		notifyDataSetChanged();
		
		return result;
	}
	
	
	@Override
	public int getItemCount()
	{
		// A null list gives 0 rows even when a footer is enabled.
		if (items == null) return 0;
		
		int count = items.size();
		if (hasFooter()) ++count;
		
		return count;
	}


	@Override
	public int getItemViewType(int position)
	{
		// The footer sits at index items.size(). Its type depends on layoutType, so list and grid
		// footers get separate types: Integer.MIN_VALUE for LIST and the next value up otherwise.
		if (position == items.size() && hasFooter())
		{
			return (layoutType == LayoutType.LIST) ? Integer.MIN_VALUE : -2147483647;
		}
		return getItemType(position);
	}

	
	
	/**
	 * Uses the same keys that restoreState reads.
	 */
	public void saveState(Bundle instanceState)
	{
		instanceState.putInt("openedPosition", openedPosition);
		instanceState.putIntArray("chosenPositions", CollectionConverters.toIntArray(chosenPositions));
	}

	
	
	public void setOpenedEnabled(boolean enabled)
	{
		openedEnabled = enabled;
	}
	
	
}
