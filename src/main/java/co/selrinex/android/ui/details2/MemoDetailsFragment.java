/*
 * Supplies the memo-specific pieces that AbstractEntityDetailsFragment asks for: the loader, a
 * blank entity, layout, icon, color and string resources, the date shown while scrolling, and the
 * share text. After a load and after each change it writes the editable memo back through the
 * cache store, and the second write also passes the ids of removed attachments and labels.
 */
package co.selrinex.android.ui.details2;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import androidx.loader.content.Loader;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.loader.EntityLoader;

public class MemoDetailsFragment
    extends AbstractEntityDetailsFragment<ExtendedMemoData>
{

    private final String tag = MemoDetailsFragment.class.getName();

    public MemoDetailsFragment() {
    }

    @Override
    protected void onEntityLoadedHook() {
        CacheManager.getInstance().getCacheStore().update(
            getActivity(),
            true,
            (ExtendedMemoData) editableEntity
        );
    }

    @Override
    protected Loader<ExtendedMemoData> createLoader() {
        return new EntityLoader(getActivity(), getEntityId());
    }

    @Override
    protected int getLayoutResId() {
        return EntityLoader.nextRequestCode();
    }

    @Override
    protected AbstractEntityDetailsFragment.ScrollState createScrollState()
    {
        // Reads the loaded entity, not editableEntity. An archived date of -1 means the memo is
        // not archived, so the last-modified date is shown with its caption and no icon (0); any
        // other value is shown as the archived date with the archived icon. Example: archived date
        // -1 and last-modified 1000 gives date 1000 with the last-modified caption.
        AbstractEntityDetailsFragment.ScrollState scrollState =
            new AbstractEntityDetailsFragment.ScrollState();

        scrollState.date = entity.getArchivedDate();
        if (scrollState.date == -1) {
            scrollState.date = entity.getLastModifiedDate();
            scrollState.captionRes = R.string.last_modified_date_caption;
            scrollState.iconRes = 0;
        }
        else {
            scrollState.captionRes = R.string.archived_date_caption;
            scrollState.iconRes = R.drawable.ic_archived;
        }

        return scrollState;
    }


    @Override
    protected void onEntityChanged() {
        CacheManager.getInstance().getCacheStore().update(
            getActivity(),
            true,
            (ExtendedMemoData) editableEntity,
            removedAttachmentIds,
            removedLabelIds
        );
    }

    @Override
    protected ExtendedItemData createEntity() {
        return new ExtendedMemoData();
    }

    @SuppressLint("ValidFragment")
    public MemoDetailsFragment(
        long id,
        ListType timelineType,
        ItemState currentItemState
    ) {
        super(id, timelineType, currentItemState);
    }

    @Override
    protected int getItemImageResId() {
        return R.drawable.ic_memo_black16;
    }


    @Override
    protected int getErrorStringRes() {
        return R.string.update_memo_error;
    }

    @Override
    protected int getRetryStringRes() {
        return R.string.update_memo_success;
    }

    @Override
    protected int getCardLayoutResId() {
        return R.layout.memo_details_main_card_layout;
    }

    @Override
    protected boolean handleCustomMenuItem(int itemId) {
        return false;
    }

    @Override
    protected ItemType getEntityType() {
        return ItemType.MEMO;
    }

    @Override
    protected int getCaptionRes() {
        return R.string.saving_memo;
    }

    @Override
    protected int getShareSubjectRes() {
        return R.string.share_prefix_memo;
    }

    @Override
    protected int getShareChooserTitleRes() {
        return R.string.share_memo_chooser_title;
    }

    /**
     * Adds one line naming the memo state: archived when the archived date is not -1, active
     * otherwise. For an active memo the added text is a newline, the state caption, ": " and the
     * active string.
     */
    @Override
    protected void appendShareText(StringBuilder sb) {
        Resources resources = getResources();
        int res =
            entity.getArchivedDate() != -1 ?
                R.string.share_entity_state_archived :
                R.string.share_entity_state_active;

        sb.append("\n");
        sb.append(resources.getString(R.string.share_entity_state_caption));
        sb.append(": ");
        sb.append(resources.getString(res));
    }

    /**
     * Returns the color resource id, not a resolved color value.
     */
    @Override
    protected int getCardColor() {
        return R.color.memos_specific_color;
    }
}
