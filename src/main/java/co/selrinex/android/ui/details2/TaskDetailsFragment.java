/*
 * A detail card fragment for a single task, built on a generic priority/reminder card base class
 * that it fills in with a task loader, task resources, the TASK item type and the task colour. The
 * base class calls two hooks: one when the entity has loaded and one when it has changed. Each
 * hook runs the superclass version first and then passes the task, and any state held by the base
 * class, to the cache report.
 */
package co.selrinex.android.ui.details2;

import android.annotation.SuppressLint;
import androidx.loader.content.Loader;
import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.loader.SingleEntityLoader2;

public class TaskDetailsFragment extends ItemPriorityReminderCard<ExtendedTaskData> {

    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public TaskDetailsFragment() {
        // do nothing
    }

    @Override
    protected void onEntityLoadedHook() {
        super.onEntityLoadedHook();
        // The cast holds because createEntity below builds an ExtendedTaskData.
        CacheManager.getInstance().getCacheReport().saveTask(getActivity(), true, (ExtendedTaskData) editableEntity, pagingModeNewEntity);
    }

    @Override
    protected ExtendedItemData createEntity() {
        // Returns an ExtendedTaskData because the save calls below cast editableEntity to it.
        return new ExtendedTaskData();
    }

    /**
     * Lint flags fragments with non-default constructors because the framework re-creates them
     * through the no-argument one, so this warning is suppressed here.
     */
    @SuppressLint("ValidFragment")
    public TaskDetailsFragment(long itemId, ListType listType, ItemState state) {
        super(itemId, listType, state);
    }

    @Override
    protected Loader<ExtendedTaskData> createLoader() {
        // Loads the single task for the id held by the base class.
        return new SingleEntityLoader2(getActivity(), getEntityId());
    }

    @Override
    protected int getLayoutResId() {
        return SingleEntityLoader2.nextRequestCode();
    }

    @Override
    protected int getItemImageResId() {
        return R.drawable.ic_task_black16;
    }

    @Override
    protected int getErrorStringRes() {
        return R.string.update_task_error;
    }

    @Override
    protected int getRetryStringRes() {
        return R.string.update_task_success;
    }

    @Override
    protected int getCardLayoutResId() {
        return R.layout.advanced_item_details_main_card_layout;
    }

    @Override
    protected int getShareSubjectRes() {
        return R.string.share_prefix_task;
    }

    @Override
    protected int getCaptionRes() {
        return R.string.saving_task;
    }

    @Override
    protected int getShareChooserTitleRes() {
        return R.string.share_task_chooser_title;
    }

    @Override
    protected ItemType getEntityType() {
        return ItemType.TASK;
    }

    @Override
    protected int getCardColor() {
        return R.color.tasks_specific_color;
    }

    @Override
    protected void onEntityChanged() {
        super.onEntityChanged();

        // The removed attachment and label ids and the deleted reminder event id come from the
        // base class, so the cache gets them together with the edited task.
        CacheManager.getInstance().getCacheReport().saveTaskChanges(getActivity(), true, (ExtendedTaskData) editableEntity, removedAttachmentIds,
                removedLabelIds, deletedReminderEventId, pagingModeNewEntity);
    }
}
