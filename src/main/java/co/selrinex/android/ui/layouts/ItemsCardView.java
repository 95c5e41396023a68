/*
 * A card with a caption, a row of items and a navigate button. After inflation, the item,
 * priority-schema and max-count setters pass their values on to the AdvancedItemsRowLayout. A
 * click on the navigate button reports the card's token and its on-screen rect to the
 * ItemNavigationListener, if one is set.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import co.selrinex.android.R;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.ui.helpers.UiUtils;

import java.util.List;

public class ItemsCardView extends CardView implements View.OnClickListener {

    public interface ItemNavigationListener {
        void onItemNavigate(int token, Rect startingRect);
    }

    private ItemNavigationListener listener = null;
    private ImageView navigateButton = null;
    private TextView captionView = null;
    private AdvancedItemsRowLayout itemsRowLayout = null;
    /**
     * Stays -1 until setToken; it is passed back unchanged in onItemNavigate.
     */
    private int token = -1;
    private int captionResourceId = -1;

    @Override
    public void onClick(View v) {
        // Acts only when the click came from the navigate button.
        int id = navigateButton.getId();
        if(id == v.getId()) {
            if(listener != null) {
                // The rect is that of the whole card, not of the button.
                Rect rect = UiUtils.getRectInWindowOrContent(this, null);
                listener.onItemNavigate(token, rect);
            }
        }
    }

    public ItemsCardView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemsRowLayout = (AdvancedItemsRowLayout) findViewById(R.id.items_row_layout);
        navigateButton = (ImageView) findViewById(R.id.items_card_navigate_button);
        navigateButton.setOnClickListener(this);
        captionView = (TextView) findViewById(R.id.items_card_caption);
    }

    /**
     * itemsRowLayout is found in onFinishInflate, so this and the other item setters work only
     * after inflation.
     */
    public void setAdvancedItemsPrioritySchema(PrioritySchema schema) {
        itemsRowLayout.setAdvancedItemsPrioritySchema(schema);
    }

    public void setCaptionResourceId(int captionResourceId) {
        this.captionResourceId = captionResourceId;
        // Before inflation captionView is null, so only the field is updated.
        if(captionView != null) {
            captionView.setText(captionResourceId);
        }
    }

    public void setItems(List<AdvancedItemDataBasic> items) {
        itemsRowLayout.setItems(items);
    }

    public void setListener(ItemNavigationListener listener) {
        this.listener = listener;
    }

    public void setMaxNumberOfItemsToShow(int maxNumberOfItemsToShow) {
        itemsRowLayout.setMaxNumberOfElementsToShow(maxNumberOfItemsToShow);
    }

    public void setToken(int token) {
        this.token = token;
    }

    public ItemsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemsCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
