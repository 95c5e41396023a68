/*
 * Shows labels in a RecyclerView in one of two modes fixed at construction: editing rows carry
 * edit and delete buttons, and selection rows carry a checkbox ticked from the ids in selectedIds,
 * which round-trip through a Bundle. In both modes an ItemTouchHelper driven by LabelDragCallback
 * lets rows be dragged after a long press. onMove reorders items in memory, and clearView hands
 * the net move to the cache's file manager once the row is released. In editing mode a long press
 * released without moving opens that row: its text slides aside and shrinks, the buttons fade in,
 * and DismissOpenedRunnable closes it after five seconds. The single open row is shared through
 * openedHolder.
 */
package co.selrinex.android.ui.adapters;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import co.selrinex.android.R;
import co.selrinex.android.model.Label;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.ui.dialogs.LabelsDialogFragment;
import co.selrinex.android.ui.helpers.UiUtils;
import co.selrinex.android.ui.textviews.AutoResizeTextView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LabelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Callbacks to the adapter's owner. The tap, edit and delete listeners call them only when
	 * actionListener is non-null and the row has a valid position.
	 */
	public interface LabelActionListener
	{
		void startEditing(Label label);
		void onLabelInfoRequested(Label label, Rect rect);
		void onLabelChecked(Label label, boolean checked);
		void deleteLabel(Label label);
	}
	
	
	/**
	 * Drag and open behavior for label rows. dragged and swipeStartPosition last for one gesture:
	 * they are set on its first onMove and read and reset in clearView.
	 */
	class LabelDragCallback extends ItemTouchHelper.Callback
	{
		private boolean dragged = false;
		private int swipeStartPosition = -1;
		
		
		public LabelDragCallback()
		{
			autoCloseRunnable = new DismissOpenedRunnable(this, LabelsAdapter.this);
		}

		
		/**
		 * Returns true only when a row is open and its holder is still reachable through the weak
		 * reference, after starting that row's button fade-out. openedHolder itself is left as it
		 * is, so callers clear or replace it.
		 */
		final boolean closeOpenedHolder()
		{
			if (openedHolder != null)
			{
				LabelViewHolder openedHolderR = openedHolder.get();
				if (openedHolderR != null)
				{
		    		fadeActions(openedHolderR, false, true);
					return true;
				}
			}
			
			return false;
		}
		
		
		/**
		 * Slides the open row's text back. Call it only right after closeOpenedHolder returned
		 * true, because it dereferences openedHolder without checking.
		 */
		final void hideOpenedActions()
		{
			translateLabel(openedHolder.get(), false);
		}
		
		
		/**
		 * Moves labelText between its laid-out place and a point set by two small dp offsets,
		 * measured from the left and top of its parent. For example, with getLeft() at 60 px and a
		 * 10 dp offset at density 3, the X delta is 30 - 60 = -30 px. fillAfter keeps the text at
		 * the end point after the animation, and the listener then resizes the font.
		 */
		private void translateLabel(LabelViewHolder holder, boolean translateIn)
		{
			int width = holder.container.getWidth();
			int height = holder.container.getHeight();
			
			Resources res = holder.itemView.getResources();
			int offsetHeight = UiUtils.dpToPixels(res, 10);
			int offsetWidth = UiUtils.dpToPixels(res, 5);
			
			TranslateAnimation anim;
			if (translateIn) anim = new TranslateAnimation(0, offsetHeight - holder.labelText.getLeft(), 0, offsetWidth - holder.labelText.getTop());
			else anim = new TranslateAnimation(offsetHeight - holder.labelText.getLeft(), 0, offsetWidth - holder.labelText.getTop(), 0);
				
			anim.setFillAfter(true);
			anim.setDuration(300);
			anim.setAnimationListener(new LabelTextAnimationListener(this, holder, translateIn));

			
			holder.labelText.startAnimation(anim);
		}
		
		
		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
		{
			// Allows dragging up, down, left and right (15 combines the four ItemTouchHelper
			// direction flags) and no swipe directions.
			return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
		}

		
		@Override
		public boolean isLongPressDragEnabled()
		{
			return true;
		}

		
		@Override
		public boolean isItemViewSwipeEnabled()
		{
			return false;
		}

		
		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
		{
			LabelViewHolder holder = (LabelViewHolder)viewHolder;
		    final int from = viewHolder.getAdapterPosition();
		    final int to = target.getAdapterPosition();
		    
		    // Only the first move of a gesture records where the drag began, so clearView can
		    // compare that position with the final one.
		    if (!dragged)
		    {
		    	dragged = true;
		    	swipeStartPosition = from;
		    }
		    
			// Moves the item one step at a time so the rows in between shift instead of trading
			// places with the ends. For example, from 1 to 3 swaps (1,2) then (2,3), which puts
			// item 1 at index 3 and moves the old items 2 and 3 up one place.
			if (from < to)
			{
				for (int i = from; i < to; i++)
				{
					Collections.swap(items, i, i + 1);
				}
			}
			else
			{
				for (int i = from; i > to; i--)
				{
					Collections.swap(items, i, i - 1);
				}
			}
			
		    LabelsAdapter.this.notifyItemMoved(from, to);
		    
			return true;
		}

		
		/**
		 * Never reached, since isItemViewSwipeEnabled returns false and no swipe directions are
		 * set.
		 */
		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
		{
		}
		
		
		/**
		 * Shows or hides whichever of the two buttons exist; selection rows have neither, so it
		 * does nothing for them. With changeSize the fade animation plays before the visibility
		 * switches; without it the visibility changes at once.
		 */
		void fadeActions(LabelViewHolder holder, boolean fadeIn, boolean changeSize)
		{
			int animResId = fadeIn ? R.anim.fade_in : R.anim.fade_out;
			
			if (holder.deleteButton != null)
			{
				if (changeSize)
				{
					Animation animation = AnimationUtils.loadAnimation(holder.deleteButton.getContext(), animResId);
					holder.deleteButton.startAnimation(animation);
				}
				
				holder.deleteButton.setVisibility(fadeIn ? View.VISIBLE : View.INVISIBLE);
			}

			if (holder.editButton != null)
			{
				if (changeSize)
				{
					Animation animation = AnimationUtils.loadAnimation(holder.editButton.getContext(), animResId);
					holder.editButton.startAnimation(animation);
				}
				
				holder.editButton.setVisibility(fadeIn ? View.VISIBLE : View.INVISIBLE);
			}
		}
		
		
		
		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
		{
			super.clearView(recyclerView, viewHolder);
			// Undoes the selected look that onSelectedChanged set when the row was picked up.
			viewHolder.itemView.setSelected(false);

			// After a drag, stores one move from where the gesture began to where the row ended. A
			// row dropped back at its start, or one without a position, writes nothing. For
			// example, dragging from 1 to 4 and then back to 3 calls moveLabel with 1 and 3.
			if (dragged)
			{
				final LabelViewHolder holder = (LabelViewHolder) viewHolder;
				
				final int position = holder.getAdapterPosition();
				if (position != -1 && position != swipeStartPosition)
				{
					CacheManager.getInstance().getFileManager().moveLabel(
							viewHolder.itemView.getContext(),
							swipeStartPosition,
							position);
				}
			}
			else if (mode == LabelsDialogFragment.DialogType.LABELS_DIALOG_TYPE_EDITING)
			{
				// A long press released without moving opens this row. Any other open row is
				// closed first, and its pending auto-close is dropped before a fresh five-second
				// one is posted, so only one auto-close is ever pending.
				final LabelViewHolder holder = (LabelViewHolder) viewHolder;
				
				// close the opened if any
				boolean closed = closeOpenedHolder();
	    		if (closed)
	    		{
	    			hideOpenedActions();
	    		}

	    		handler.removeCallbacks(autoCloseRunnable);
	    		translateLabel(holder, true);
	    		openedHolder = new WeakReference<LabelViewHolder>(holder);
	    		handler.postDelayed(autoCloseRunnable, 5000);

			}
			
			// Reset after every gesture, so the next onMove starts a new drag record.
			dragged = false;
			
		}
		
		
		/**
		 * Runs when a row is picked up or released. Any open row closes, and its auto-close is
		 * cancelled, before the new state applies. A non-idle state (0 is ACTION_STATE_IDLE) marks
		 * the row selected, which the label background draws with its selected shade.
		 */
		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
		{
    		boolean closed = closeOpenedHolder();
    		if (closed) hideOpenedActions();
    		
    		handler.removeCallbacks(autoCloseRunnable);
			openedHolder = null;
			
			if (actionState != 0)
			{
				viewHolder.itemView.setSelected(true);
			}
			
			super.onSelectedChanged(viewHolder, actionState);
		}
	}

	
	/**
	 * Finds its views once per row. Which controls exist depends on the adapter's mode when the
	 * holder is created: editing rows get both buttons and no checkbox, and other rows get only
	 * the checkbox.
	 */
	public class LabelViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView deleteButton = null;
		private ImageView editButton = null;
		AutoResizeTextView labelText = null;
		CheckBox checkBox = null;
		/**
		 * True only while bind() is running.
		 */
		boolean bound = false;
		private View container = null;
		
		
		public LabelViewHolder(View v)
		{
			super(v);
			
			container = v.findViewById(R.id.container);
			labelText = (AutoResizeTextView) v.findViewById(R.id.label_text);
			labelText.setMinTextSize(UiUtils.dpToPixels(v.getResources(), 12));
			
			v.setOnClickListener(new LabelClickListener(this, LabelsAdapter.this));
			v.setOnLongClickListener(new LabelLongClickListener(this, LabelsAdapter.this));

			// Reads the adapter's mode, which both constructors assign before any holder can be
			// created.
			if (mode == LabelsDialogFragment.DialogType.LABELS_DIALOG_TYPE_EDITING)
			{
				deleteButton = (ImageView) v.findViewById(R.id.label_delete_image_view);
				deleteButton.setOnClickListener(new LabelDeleteClickListener(this, LabelsAdapter.this));

				editButton = (ImageView) v.findViewById(R.id.label_edit_image_view);
				editButton.setOnClickListener(new LabelEditClickListener(this, LabelsAdapter.this));
			}
			else
			{
				checkBox = (CheckBox) v.findViewById(R.id.label_checkbox);
				checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, LabelsAdapter.this));
			}
		}
		
		
		/**
		 * Applies one label to a possibly recycled row and clears any open state the row carried
		 * from its previous label.
		 */
		public void bind(Label label)
		{
			bound = true;
			
			labelText.setText(label.getName());
			
			final int color = label.getColor();
			final float factorDown = 0.8f;
			final float factor = 0.9f;

			final Resources res = itemView.getResources();
			final ColorDrawable normal = new ColorDrawable(UiUtils.darkenColor(color, factorDown));
			final ColorDrawable selected = new ColorDrawable(UiUtils.darkenColor(color, factor));
			
			final ColorDrawable white = new ColorDrawable(color);

			
			// StateListDrawable uses the first entry that matches, so the selected shade wins over
			// the pressed one, and the plain label color is the fallback.
			StateListDrawable backgroundDrawable = new StateListDrawable();
			backgroundDrawable.addState(new int[] {android.R.attr.state_selected}, selected);
			backgroundDrawable.addState(new int[] {android.R.attr.state_pressed}, normal);
			backgroundDrawable.addState(StateSet.WILD_CARD, white);
			
			UiUtils.setBackgroundCompat(container, backgroundDrawable);
			
			// check opened state
			if (openedHolder != null)
			{
				// If this holder was the open row, the rebind closes it without animation: the
				// pending auto-close is cancelled, the big font is restored, and the buttons below
				// are reset to invisible.
				LabelViewHolder openedHolderR = openedHolder.get();
				if (openedHolderR == this)
				{
					handler.removeCallbacks(autoCloseRunnable);
					labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.label_font_size_big));
					openedHolder = null;
				}
			}
			
			// text color
			final int foregroundColor = UiUtils.contrastingColor(color);
			labelText.setTextColor(foregroundColor);
			
			if (deleteButton != null)
			{
				deleteButton.setVisibility(View.INVISIBLE);
				// Black icons go with black text and white icons with any other text color, so the
				// icons match the label text.
				deleteButton.setImageResource(foregroundColor == Color.BLACK
						? R.drawable.ic_delete_black_24dp
						: R.drawable.ic_delete_white_24dp);
			}
			
			if (editButton != null)
			{
				editButton.setVisibility(View.INVISIBLE);
				editButton.setImageResource(foregroundColor == Color.BLACK
						? R.drawable.ic_pencil_black_24dp
						: R.drawable.ic_pencil_white_24dp);
			}
			
			if (checkBox != null)
			{
				// The checkbox is driven by entry id, not by position, so a label keeps its tick
				// when rows move.
				boolean isSelected = selectedIds.contains(label.getEntryId());
				checkBox.setChecked(isSelected);
			}
			
			bound = false;
		}
	}
	
	
	/**
	 * The caller's list itself, not a copy; onMove reorders it in place.
	 */
	List<Label> items = null;
	LabelActionListener actionListener = null;
	Set<Long> selectedIds = new HashSet<Long>();
	/**
	 * The row whose buttons are showing, or null when no row is open. It is held weakly, so get()
	 * may return null.
	 */
	WeakReference<LabelViewHolder> openedHolder = null;
	/**
	 * Bound to the looper of the thread that builds the adapter; the auto-close runs on that
	 * thread.
	 */
	private Handler handler = new Handler(); 
	private Runnable autoCloseRunnable = null;
	

	
	LabelsDialogFragment.DialogType mode;
	

	/**
	 * chosenLabels may be null. Stable ids stay off with this constructor; only the Bundle
	 * constructor turns them on.
	 */
	public LabelsAdapter(RecyclerView rv, LabelsDialogFragment.DialogType mode, LabelActionListener actionListener, List<Long> chosenLabels)
	{
		// Must run in the constructor body: it assigns autoCloseRunnable, whose field initializer
		// to null has already run by then.
		attachItemTouchHelper(rv);
		
		this.mode = mode;
		this.actionListener = actionListener;
		
		if (chosenLabels != null) selectedIds.addAll(chosenLabels);
	}
	
	
	public LabelsAdapter(RecyclerView rv, LabelsDialogFragment.DialogType mode, LabelActionListener actionListener, final Bundle savedState)
	{
		attachItemTouchHelper(rv);
		
		this.mode = mode;
		this.actionListener = actionListener;
		
		// savedState must be non-null. A missing or empty "selectedIds" array leaves the set
		// empty; the key matches saveState.
		long[] ids = savedState.getLongArray("selectedIds");
		if (ids != null && ids.length > 0)
		{
			for (long id : ids)
				selectedIds.add(id);
		}
		
		setHasStableIds(true);
	}

	
	private void attachItemTouchHelper(RecyclerView rv)
	{
		LabelDragCallback callback = new LabelDragCallback();
		ItemTouchHelper helper = new ItemTouchHelper(callback);
		helper.attachToRecyclerView(rv);
	}
	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		int layoutId = -1;
		
		// Only types 1 and 2 from getItemViewType(int) are expected. Any other type leaves layoutId at -1.
		switch (viewType)
		{
			case 1:
				layoutId = R.layout.recycler_view_item_label_box_for_editing;
				break;
			case 2:
				layoutId = R.layout.recycler_view_item_label_box_for_selection;
				break;
		}
		
		View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// On Lollipop and later the whole item view gets the raise_selected animator.
			StateListAnimator backgroundRaise = AnimatorInflater.loadStateListAnimator(v.getContext(), R.anim.raise_selected);
			v.setStateListAnimator(backgroundRaise);
		}
		
		return new LabelViewHolder(v);
	}
	
	
	public void saveState(Bundle state)
	{
		state.putLongArray("selectedIds", CollectionConverters.setToLongArray(selectedIds));
	}
	
	
	/**
	 * Passing the same list again does nothing, so in-place edits to that list need their own
	 * notify call. A null list shows no rows.
	 */
	public void setItems(List<Label> labels)
	{
		if (items != labels)
		{
			items = labels;
			notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int position)
	{
		// Guards against binding before setItems or past the end of the list.
		if (items == null || position >= items.size()) return;
		
		Label label = items.get(position);
		((LabelViewHolder)h).bind(label);
	}
	
	
	@Override
	public long getItemId(int i)
	{
		// Gives -1L for a null list or an out-of-range index.
		if (items == null || i >= items.size() || i < 0) return -1L;
		
		return items.get(i).getEntryId();
	}

	
	@Override
	public int getItemCount()
	{
		if (items == null) return 0;
		return items.size();
	}
	
	
	@Override
	public int getItemViewType(int position)
	{
		// The mode decides the view type: 1 for editing and 2 otherwise. onCreateViewHolder maps
		// each type to its layout.
		if (mode == LabelsDialogFragment.DialogType.LABELS_DIALOG_TYPE_EDITING) return 1;
		
		return 2;
	}

	
	/**
	 * Linear scan by entry id, returning -1 when the id is absent. Unlike getItemId, this method
	 * requires items to be non-null.
	 */
	public int getPositionForId(long labelId)
	{
		final int count = items.size();
		
		for (int i = 0; i < count; ++i)
			if (items.get(i).getEntryId() == labelId) return i;
		
		return -1;
	}
}
