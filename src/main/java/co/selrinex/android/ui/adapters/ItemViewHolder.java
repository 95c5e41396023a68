/*
 * Base holder for item cards. The constructor looks up the title, attachment, archived and
 * container views, tints the card's side bar, and registers this holder for taps and long taps. A
 * tap reports the adapter position, stable id and the view's rectangle to the PositionListener,
 * while a long tap reports only position and id. bind sets just the title and attachment icon, and
 * subclasses bind the rest.
 */
package co.selrinex.android.ui.adapters;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.ui.selection2.PositionListener;
import co.selrinex.android.ui.layouts.CheckedLinearLayout;
import co.selrinex.android.ui.layouts.LeftBarCardView;
import co.selrinex.android.ui.helpers.UiUtils;

public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    protected SelectionAdapter adapter;
    private PositionListener listener;

    protected TextView titleTextView = null;
    protected ImageView attachmentImageView = null;
    protected ImageView archivedImageView = null;
    protected CheckedLinearLayout checkedContainer = null;

    public ItemViewHolder(SelectionAdapter adapter, PositionListener listener, View itemView, int tagColor) {
        super(itemView);
        this.adapter = adapter;
        this.listener = listener;
        titleTextView = (TextView)itemView.findViewById(R.id.item_title_text_view);
        attachmentImageView = (ImageView)itemView.findViewById(R.id.item_attachment_image_view);
        archivedImageView = (ImageView)itemView.findViewById(R.id.item_archived_image_view);
        // The root view must be a LeftBarCardView, otherwise this cast throws ClassCastException
        // while the holder is being built.
        final LeftBarCardView cardView = ((LeftBarCardView)itemView);
        cardView.setColor(tagColor);
        checkedContainer = (CheckedLinearLayout)itemView.findViewById(R.id.container);

        // Long clicks are enabled explicitly so that onLongClick below is delivered for this view.
        itemView.setLongClickable(true);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void bind(final BasicItemData itemData, final ItemList itemList) {
        final String title = itemData.getTitle();
        titleTextView.setText(title);
        // GONE rather than INVISIBLE, so items without attachments don't reserve space for the
        // icon.
        final int attachmentsVisibility = itemData.hasAttachments() ? View.VISIBLE : View.GONE;
        attachmentImageView.setVisibility(attachmentsVisibility);
    }

    @Override
    public void onClick(View v) {
        // The rectangle is computed before the position check, so it is computed even for clicks
        // that are then dropped.
        final Rect rect = UiUtils.getRectInWindowOrContent(v, (Activity) null);
        final int position = getAdapterPosition();
        // Clicks are dropped when getAdapterPosition() reports RecyclerView.NO_POSITION.
        if (position != RecyclerView.NO_POSITION) {
            listener.onPositionSelectedWithBounds(position, getItemId(), rect);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The same NO_POSITION guard as onClick, so a holder that is detached or pending removal
        // reports nothing.
        final int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            listener.onPositionSelected(position, getItemId());
        }
        // Returns true even when nothing was reported, so the long press is always consumed and no
        // plain click follows it.
        return true;
    }
}
