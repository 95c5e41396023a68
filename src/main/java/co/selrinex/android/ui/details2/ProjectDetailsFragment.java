/*
 * Shows a project's details and adds an items card beneath the main card; the card lists the
 * project's items and opens a card for one when it is tapped. Data comes from a TimedEntityLoader
 * built with three ReminderItem specs looked up in ViewSpecManager. The fragment registers with
 * ViewSpecManager in onCreate, unregisters in onDestroy, and on spec changes hands the new specs
 * to the running loader. After loads and changes the project is written to the cache index, and
 * the share text gets a numbered list of its items.
 */
package co.selrinex.android.ui.details2;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.layouts.ItemsCardView;
import co.selrinex.android.ui.loader.TimedEntityLoader;
import co.selrinex.android.ui.loader.TripleEntityLoader;
import co.selrinex.android.core.filter.ReminderItem;

import java.util.List;

public class ProjectDetailsFragment
    extends ItemPriorityReminderCard<ExtendedProjectData>
    implements ViewSpecManager.ViewSpecListener {
    private ItemsCardView itemsCardView = null;

    public ProjectDetailsFragment() {
    }

    /**
     * Runs the parent hook first, then writes editableEntity to the cache index together with
     * pagingModeNewEntity.
     */
    @Override
    protected void onEntityLoadedHook() {
        super.onEntityLoadedHook();
        CacheManager.getInstance().getCacheIndex().update(
            getActivity(),
            true,
            (ExtendedProjectData) editableEntity,
            pagingModeNewEntity
        );
    }

    /**
     * The specs for the active, archived and completed flags are cast to ReminderItem;
     * onSpecsChanged later replaces them on the live loader.
     */
    @Override
    protected Loader<ExtendedProjectData> createLoader() {
        ViewSpecManager specManager = ViewSpecManager.getInstance();
        return new TimedEntityLoader(getActivity(), getEntityId(),
                (ReminderItem) specManager.findSpec(ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_ACTIVE),
                (ReminderItem) specManager.findSpec(ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_ARCHIVED),
                (ReminderItem) specManager.findSpec(ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_COMPLETED));
    }

    @Override
    protected int getLayoutResId() {
        return TimedEntityLoader.nextRequestCode();
    }

    @Override
    protected ExtendedItemData createEntity() {
        return new ExtendedProjectData();
    }

    @Override
    protected ItemType getEntityType() {
        return ItemType.PROJECT;
    }

    /**
     * Refreshes the items card with the loaded entity's items and sets it as the recycler's bottom
     * view, passing true where onCreateView passed false.
     */
    @Override
    protected void onEditStarted() {
        if ( itemsCardView != null ) {
            itemsCardView.setItems(
                ((ExtendedProjectData) entity).getItems()
            );
            detailsRecycler.setBottomView(itemsCardView, true);
        }
    }

    @Override
    protected void onLoadCancelled() {
        super.onLoadCancelled();
    }

    /**
     * After the parent's text, appends a caption line and then one numbered block per item with
     * title, description and state. Example with two items: item 1 adds a newline, "1. ", the
     * title caption and its title, then its state line and one extra newline, so a blank line
     * separates it from item 2; the last item ends without that extra newline.
     */
    @Override
    protected void appendShareText(StringBuilder sb) {
        super.appendShareText(sb);
        Resources resources = getResources();

        List<AdvancedItemDataBasic> items =
            ((ExtendedProjectData) entity).getItems();
        if (items != null) {
            sb.append("\n\n");
            sb.append(resources.getString(R.string.project_items_caption));
            sb.append(":\n");

            String titleString = resources.getString(R.string.title_hint);
            String descriptionString =
                resources.getString(R.string.description_hint);
            String stateCaptionString =
                resources.getString(R.string.share_entity_state_caption);
            String stateActiveString =
                resources.getString(R.string.share_entity_state_active);
            String stateArchivedString =
                resources.getString(R.string.share_entity_state_archived);
            String stateCompletedString =
                resources.getString(R.string.share_entity_state_completed);
            for (int i = 0; i < items.size(); i++)
            {
                AdvancedItemDataBasic item = items.get(i);
                sb.append("\n");
                sb.append(i + 1);
                sb.append(". ");
                sb.append(titleString);
                sb.append(": ");
                sb.append(item.getTitle());

                String description = item.getDescription();
                // A null or empty description is left out entirely, caption included.
                if (description != null && description.length() > 0) {
                    sb.append("\n");
                    sb.append(descriptionString);
                    sb.append(": ");
                    sb.append(description);
                }

                sb.append("\n");
                sb.append(stateCaptionString);
                sb.append(": ");

                // An item that is both completed and archived is shared as completed.
                if (item.isCompleted())
                    sb.append(stateCompletedString);
                else if (item.isArchived())
                    sb.append(stateArchivedString);
                else
                    sb.append(stateActiveString);

                if (i < items.size() - 1)
                    sb.append("\n");
            }
        }
    }

    @Override
    protected void onDetailsHidden() {
        super.onDetailsHidden();
    }

    @Override
    protected int getItemImageResId() {
        return R.drawable.ic_project_black16;
    }

    @Override
    protected int getErrorStringRes() {
        return R.string.update_project_error;
    }

    @Override
    protected int getRetryStringRes() {
        return R.string.update_project_success;
    }

    @Override
    protected int getCardLayoutResId() {
        return R.layout.advanced_item_details_main_card_layout;
    }

    /**
     * Keeps the parent's result except for "priority_schema". That action reapplies the saved
     * priority schema to the items card when the card exists, and always reports the action as
     * handled.
     */
    @Override
    protected boolean onCustomAction(String action) {
        boolean result = super.onCustomAction(action);
        if ( action.equals("priority_schema")) {
            PrioritySchema schema =
                AppPreferences.getInstance().
                    getPrioritySchema();
            if (itemsCardView != null) {
                itemsCardView.setAdvancedItemsPrioritySchema(
                    schema
                );
            }
            result = true;
        }

        return result;
    }

    @Override
    protected int getCaptionRes() {
        return R.string.saving_project;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the listener registered in onCreate().
        ViewSpecManager.getInstance().removeListener(this);
    }

    /**
     * Registration here is paired with removal in onDestroy. The mask 112 is 16 + 32 + 64, the
     * spec flags that onSpecsChanged acts on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listens to specs 16, 32 and 64
        ViewSpecManager.getInstance().addListener(
            this,
            112
        );
    }

    @Override
    protected int getShareSubjectRes() {
        return R.string.share_prefix_project;
    }

    @Override
    protected void onEntityChanged() {
        super.onEntityChanged();
        CacheManager.getInstance().getCacheIndex().update(
            getActivity(),
            true,
            (ExtendedProjectData) editableEntity,
            removedAttachmentIds,
            removedLabelIds,
            deletedReminderEventId,
            pagingModeNewEntity
        );
    }

    @Override
    protected int getShareChooserTitleRes() {
        return R.string.share_project_chooser_title;
    }

    @SuppressLint("ValidFragment")
    public ProjectDetailsFragment(
        long id,
        ListType timelineType,
        ItemState currentItemState
    ) {
        super(id, timelineType, currentItemState);
    }

    @Override
    protected void updateEditMode(
        boolean editMode,
        boolean editDetails
    ) {
        super.updateEditMode(editMode, editDetails);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        View view = super.onCreateView(
            inflater,
            container,
            savedInstanceState
        );
        // The items card is built only when the parent returned a view. It is inflated against
        // detailsRecycler for layout parameters without being attached to it, and is then set as
        // the bottom view.
        if ( view != null ) {
            itemsCardView = (ItemsCardView) inflater.inflate(
                R.layout.items_card_layout,
                detailsRecycler,
                false
            );
            // Taps on card items go to ProjectItemClickListener, which opens a card only for
            // navigation type 3.
            itemsCardView.setListener(
                new ProjectItemClickListener(this)
            );
            // The card shows at most 6 items, uses the saved priority schema, and carries the same
            // caption as the shared item list.
            itemsCardView.setMaxNumberOfItemsToShow(6);
            itemsCardView.setToken(3);
            itemsCardView.setAdvancedItemsPrioritySchema(
                AppPreferences.getInstance().
                    getPrioritySchema()
            );
            itemsCardView.setCaptionResourceId(R.string.project_items_caption);
            detailsRecycler.setBottomView(itemsCardView, false);
        }
        return view;
    }

    @Override
    protected int getCardColor() {
        return R.color.projects_specific_color;
    }

    /**
     * Only flags 16, 32 and 64 from the split array matter. The loader is looked up once, at the
     * first such flag; if loaderId is -1 or no loader exists, the loop stops with nothing applied.
     * Each matching flag then replaces that spec on the loader, and if any did, stopLoader() is
     * called once after the loop. Example: an array holding only 32 gives one setEntity(32, spec)
     * call and then stopLoader().
     */
    @Override
    public void onSpecsChanged(int specs) {
        ViewSpecManager specManager = ViewSpecManager.getInstance();
        TripleEntityLoader loader = null;
        boolean stateChanged = false;
        int[] specArray = ViewSpecManager.splitFlags(specs);
        for(int i = 0; i < specArray.length; i++) {
            if (specArray[i] == 16 ||
                specArray[i] == 32 ||
                specArray[i] == 64) {
                if (loader == null) {
                    if (loaderId == -1)
                        break;
                    loader = (TimedEntityLoader) getLoaderManager().<ExtendedProjectData>getLoader(loaderId);
                    if (loader == null)
                        break;
                }

                loader.setEntity(
                    specArray[i],
                    (ReminderItem) specManager.findSpec(specArray[i])
                );
                stateChanged = true;
            }
        }
        if (stateChanged) {
            stopLoader();
        }
    }
}
