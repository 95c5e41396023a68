package co.selrinex.android.ui.details2;

import a.m.b.b_2;
import android.annotation.SuppressLint;
import co.selrinex.android.R;
import co.selrinex.android.data.EntityType;
import co.selrinex.android.data.model.Entity;
import co.selrinex.android.data.model.Task;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.ui.DetailsState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.loaders.TaskLoader;

public class TaskDetailsFragment extends AbstractEntityDetailsFragment<Task> {

    public TaskDetailsFragment() {
        // do nothing
    }

    @Override
    protected void onEntityLoadedHook() {
        super.onEntityLoadedHook();
        // Runs after the base hook, then saves the loaded task through the task repository.
        CacheManager.getInstance().getTaskRepository().saveTask(m(), true, (Task) editableEntity, pagingModeNewEntity);
    }

    @Override
    protected Entity createEntity() {
        // Returns a Task because the save calls below cast editableEntity to Task.
        return new Task();
    }

    /**
     * The platform recreates fragments through the no-argument constructor, so this one serves
     * only direct creation.
     */
    @SuppressLint("ValidFragment")
    public TaskDetailsFragment(long itemId, ListType listType, DetailsState state) {
        super(itemId, listType, state);
    }

    @Override
    protected b_2<Task> createLoader() {
        return new TaskLoader(m(), getEntityId());
    }

    @Override
    protected int getLayoutResId() {
        return TaskLoader.getLoaderId();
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
    protected int getCancelStringRes() {
        return R.string.share_task_chooser_title;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.TASK;
    }

    @Override
    protected int getCardColor() {
        return R.color.tasks_specific_color;
    }

    @Override
    protected void onEntityChanged() {
        super.onEntityChanged();

        // Runs after the base handling and passes the removed attachment, label and reminder ids
        // with the task, so one save call covers every change.
        CacheManager.getInstance().getTaskRepository().saveTaskChanges(m(), true, (Task) editableEntity, removedAttachmentIds,
                removedLabelIds, removedReminderIds, pagingModeNewEntity);
    }
}
