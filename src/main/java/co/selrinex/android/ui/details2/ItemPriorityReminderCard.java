/*
 * Adds a priority spinner, a hosting-project row, a not-doable marker and a reminder card to the
 * entity details fragment for items. The base fragment drives it through hooks: onCreateView finds
 * the views, onNewEntityReady and onLoadCancelled fill them, and onAfterSave refreshes them.
 * saveItemState copies the spinner choice and hosting project into the editable item whenever it
 * loads or changes. Reminder edits go onto editableEntity while entity keeps the stored reminder;
 * deletedReminderEventId records the stored reminder's id once it is replaced or removed, with -1
 * meaning none. The edit state, including that id and the spinner priority, is saved to and
 * restored from a Bundle.
 */
package co.selrinex.android.ui.details2;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.Priority;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.model.AdvancedItemDataExtended;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.model.TableEntry;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.PriorityFlagDrawables;
import co.selrinex.android.ui.adapter.PrioritySpinnerAdapter;
import co.selrinex.android.ui.dialogs.OneTimeReminderDialog;
import co.selrinex.android.ui.layouts.ReminderCardLayout;
import co.selrinex.android.ui.spinners.SpinnerEx;

import java.util.ArrayList;

/**
 * Every access to entity and editableEntity here casts to AdvancedItemDataExtended, so both must
 * hold that type whenever they are read.
 */
public abstract class ItemPriorityReminderCard<T extends AdvancedItemDataExtended> extends AbstractEntityDetailsFragment<T> implements ReminderCardLayout.ReminderCardListener, OneTimeReminderDialog.ReminderListener {

    /**
     * handleCustomMenuItem casts getDetailsListener() to this type, so the hosting listener must
     * implement it before the complete, snooze or dismiss menu items are used.
     */
    public interface ItemCardListener extends AbstractEntityDetailsFragment.DetailsListener {
        void showCardAt(ListType listType, ItemState fromItemState, Rect sourceRect);
        void openEntityEditor(ItemType entityType, long entityId);
        void onReminderSnoozed(long entryId);
        void onReminderDismissed(long entryId);
    }

    /**
     * Priority a new item starts with; shouldConfirmDiscard also compares against it when the
     * discard comes from a cancel.
     */
    private final static Priority defaultPriority = Priority.NORMAL;

    private final String logTag = ItemPriorityReminderCard.class.getName();
    private SpinnerEx prioritySpinner = null;
    private ImageView extraPriorityImage = null;
    private ImageView hostingProjectImage = null;
    private TextView inProjectTitle = null;
    private ReminderCardLayout reminderCard = null;
    View inProjectLayout = null;
    private ImageView notDoableImage = null;
    /**
     * Entry id of the stored reminder that the current edit replaces or removes, or -1 for none.
     * saveItemState and onReminderChanged only set it while it is -1, so the first recorded id is
     * kept. onBeforeSave, onEditFinished and onEditRestored set it back to -1.
     */
    protected long deletedReminderEventId = -1;

    /**
     * Priority read back from a Bundle in restoreEditState; onAfterSave applies it to the spinner
     * and then sets it back to INVALID, so it is applied only once.
     */
    private Priority pendingPriority = Priority.INVALID;

    /**
     * Writes the spinner choice into the given item. With no hosting project, the choice becomes
     * the primary priority and the secondary is set to INVALID. With a hosting project, the item
     * gets a project reference carrying only its id, the primary comes from getParentPriority and
     * the choice becomes the secondary. For example, a new item in PROJECT_ITEMS mode gets the
     * context's resolved type as primary and the spinner value as secondary.
     */
    private void saveItemState(final AdvancedItemDataExtended item) {
        final Priority priority = getSelectedPriority();
        final long parentEntityId = getParentEntityId();
        if (parentEntityId == -1) {
            item.setPrimaryPriority(priority);
            item.setSecondaryPriority(Priority.INVALID);
        } else {
            final BasicProjectData hostingProject = new BasicProjectData();
            hostingProject.setEntryId(parentEntityId);
            item.setHostingProject(hostingProject);

            final Priority primaryPriority = getParentPriority();
            item.setPrimaryPriority(primaryPriority);
            item.setSecondaryPriority(priority);
        }
        // Only a stored entity can hold a reminder to carry over, so a new, unsaved item skips
        // this block.
        if (entity != null) {
            final Reminder reminder = ((AdvancedItemDataExtended) entity).getReminder();

            //HINT: when the title changed, the stored reminder is marked as replaced and carried over
            if (reminder != null && deletedReminderEventId == -1) {
                if (!((AdvancedItemDataExtended) entity).getTitle().equals(item.getTitle())) {
                    // Because of the -1 check above, repeated onEntityChanged calls keep the first
                    // replaced reminder id instead of overwriting it.
                    deletedReminderEventId = reminder.getEntryId();
                    item.setReminder(reminder);
                }
            }
        }
    }

    /**
     * Returns the hosting project id, or -1 for none. A saved item (id not -1) takes the id from
     * the stored entity's hosting project. A new item takes it from the context it was created in:
     * the context entity itself for PROJECT_ITEMS, the context's parent for the three
     * item-relation modes, and none for any other mode or a null context.
     */
    private long getParentEntityId() {
        long parentEntityId = -1;

        if (getEntityId() != -1) {
            final BasicProjectData hostingProject = ((AdvancedItemDataExtended) entity).getHostingProject();
            if (hostingProject != null) {
                parentEntityId = hostingProject.getEntryId();
            }
        } else {
            if (entityContextNewEntity != null) {
                switch (pagingModeNewEntity) {
                    case PROJECT_ITEMS:
                        parentEntityId = entityContextNewEntity.getEntityId();
                        break;

                    case ITEM_PREREQUISITES:
                    case ITEM_DEPENDENTS:
                    case ITEM_ANCESTORS:
                        parentEntityId = entityContextNewEntity.getParentId();
                        break;

                    default:
                        break;
                }
            }
        }

        return parentEntityId;
    }

    /**
     * Picks the priority that becomes the item's primary when it sits in a project, by paging
     * mode. It uses the context's resolved type for PROJECT_ITEMS and the context's parent type
     * for the item-relation modes. For the list modes it uses the stored entity's own primary
     * priority, or INVALID when that entity is null. Any other mode gives INVALID.
     */
    private Priority getParentPriority() {
        Priority priority = Priority.INVALID;

        switch (pagingModeNewEntity) {
            case PROJECT_ITEMS: {
                priority = entityContextNewEntity.getResolvedType();
                break;
            }

            case ITEM_PREREQUISITES:
            case ITEM_DEPENDENTS:
            case ITEM_ANCESTORS: {
                priority = entityContextNewEntity.getParentType();
                break;
            }


            case LABEL_ITEMS:
            case TASKS:
            case REMINDERS:
            case PROJECTS: {
                // The field is read once into a local, so the null check and the cast use the same
                // reference.
                final ExtendedItemData entity = this.entity;
                if (entity != null) {
                    priority = ((AdvancedItemDataExtended) entity).getPrimaryPriority();
                }
                break;
            }
            default:
                break;
        }

        return priority;
    }

    /**
     * Maps the spinner position to a Priority through the adapter. A position of -1 means nothing
     * is selected and yields INVALID. prioritySpinner is set only in onCreateView, so this needs
     * that to have run.
     */
    private Priority getSelectedPriority() {
        Priority priority = Priority.INVALID;
        final int position = prioritySpinner.getSelectedItemPosition();
        if (position != -1) {
            priority = ((PrioritySpinnerAdapter)prioritySpinner.getAdapter()).getPriorityForPosition(position);
        }

        return priority;
    }

    /**
     * Shows the marker only when the item has no completion date (-1) and isDoable is false; a
     * completed item hides it whatever isDoable returns. It reads entity, so the stored item must
     * be loaded.
     */
    private void updateNotDoableVisibility() {
        boolean isNotDoable = false;

        final long completionDate = entity.getCompletionDate();
        if (completionDate == -1) {
            final AdvancedItemDataExtended extendedItem = (AdvancedItemDataExtended) entity;
            //HINT show not-doable image only for active no-doable items
            isNotDoable = !extendedItem.isDoable();
        }

        notDoableImage.setVisibility(isNotDoable ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds the hosting project's title and priority by the same cases getParentEntityId uses for
     * the id, shows the row when that priority is valid, hides it otherwise, and returns the
     * priority. Callers treat a non-INVALID result as "in a project", so a project whose priority
     * is INVALID is shown as no project.
     */
    private Priority updateInProjectSection() {
        Priority parentPriority = Priority.INVALID;
        String parentTitle = null;

        final long entryId = getEntityId();
        if (entryId != -1) {
            final BasicProjectData hostingProject = ((AdvancedItemDataExtended) entity).getHostingProject();
            if (hostingProject != null) {
                parentTitle = hostingProject.getTitle();
                parentPriority = hostingProject.getPrimaryPriority();
            }
        } else {
            if (entityContextNewEntity != null) {
                switch (pagingModeNewEntity) {
                    case PROJECT_ITEMS: {
                        parentTitle = entityContextNewEntity.getTitle();
                        parentPriority = entityContextNewEntity.getResolvedType();
                        break;
                    }

                    case ITEM_PREREQUISITES:
                    case ITEM_DEPENDENTS:
                    case ITEM_ANCESTORS: {
                        parentTitle = entityContextNewEntity.getParentName();
                        parentPriority = entityContextNewEntity.getParentType();
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }

        if (parentPriority == Priority.INVALID) {
            inProjectLayout.setVisibility(View.GONE);
        } else {
            showInProjectTitle(parentTitle, parentPriority);
            inProjectLayout.setVisibility(View.VISIBLE);
        }

        return parentPriority;
    }

    /**
     * The flag icon depends on the user's priority schema. The only argument that differs from
     * updateExtraPriorityImage's call is the last one, true here.
     */
    private void showInProjectTitle(final String title, final Priority parentPriority) {
        final PrioritySchema prioritySchema = AppPreferences.getInstance().getPrioritySchema();

        inProjectTitle.setText(title);

        final int iconId = PriorityFlagDrawables.getPriorityFlagIcon(prioritySchema, true, parentPriority, true);
        hostingProjectImage.setImageResource(iconId);

        inProjectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the parent's flag next to the spinner only for an item in a project with a valid
     * priority; in every other case the image is hidden.
     */
    private void updateExtraPriorityImage(final boolean isHostingProject, final Priority parentPriority) {
        if (isHostingProject && parentPriority != Priority.INVALID) {
            extraPriorityImage.setVisibility(View.VISIBLE);

            final PrioritySchema prioritySchema = AppPreferences.getInstance().getPrioritySchema();
            final int iconId = PriorityFlagDrawables.getPriorityFlagIcon(prioritySchema, true, parentPriority, false);
            extraPriorityImage.setImageResource(iconId);
        } else {
            extraPriorityImage.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog gets a copy, so changes reach the item only through onReminderChanged. Only the
     * one-time dialog is opened here. Its tag is the one fireCancelEvent and restoreEditState
     * look it up by.
     */
    private void showReminderDialog(final boolean oneTime, final Reminder reminder) {
        final Reminder reminderCopy = (reminder == null) ? null : Reminder.copy(reminder);
        if (oneTime) {
            final OneTimeReminderDialog dialog = OneTimeReminderDialog.newInstance(reminderCopy);
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "oneTimeReminderDialogFragmentTag");
        }
    }

    /**
     * Once the item loads, the editable copy takes the spinner priority and hosting project right
     * away, so it starts in step with the screen.
     */
    @Override
    protected void onEntityLoadedHook() {
        final AdvancedItemDataExtended item = (AdvancedItemDataExtended) editableEntity;
        saveItemState(item);
    }

    /**
     * Chooses the date to show by the first one that is set, with -1 meaning unset: completion
     * date, else archived date, else last-modified date. For example, a completion date of -1 with
     * an archived date set gives the archived caption and icon. The last-modified case has no
     * icon, which iconRes 0 marks.
     */
    @Override
    protected ScrollState createScrollState() {
        final ScrollState scrollState = new ScrollState();
        scrollState.date = ((AdvancedItemDataExtended) entity).getCompletionDate();
        if (scrollState.date == -1) {
            scrollState.date = ((AdvancedItemDataExtended) entity).getArchivedDate();
            if (scrollState.date == -1) {
                scrollState.date = ((AdvancedItemDataExtended) entity).getLastModifiedDate();
                scrollState.captionRes = R.string.last_modified_date_caption;
                scrollState.iconRes = 0;    //HINT: invalid image res
            } else {
                scrollState.captionRes = R.string.archived_date_caption;
                scrollState.iconRes = R.drawable.ic_archived;
            }
        } else {
            scrollState.captionRes = R.string.completion_date_caption;
            scrollState.iconRes = R.drawable.ic_completed;
        }

        return scrollState;
    }

    /**
     * Before the base cancel runs, an open one-time reminder dialog is looked up by the tag
     * showReminderDialog uses and dismissed, so it is not left over the cancelled edit.
     */
    @Override
    protected boolean fireCancelEvent() {
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            final DialogFragment dialog = (OneTimeReminderDialog) fragmentManager.findFragmentByTag("oneTimeReminderDialogFragmentTag");
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        return super.fireCancelEvent();
    }

    /**
     * Clearing the id before the save means the onAfterSave that follows falls back to the stored
     * reminder again.
     */
    @Override
    protected void onBeforeSave() {
        deletedReminderEventId = -1;
    }

    /**
     * Refreshes the views after a save. The not-doable marker is only updated for a saved item (id
     * not -1). The spinner theme depends on whether the item is in a project, and a priority
     * restored from a Bundle is applied once here. The card shows the editable item's reminder, or
     * else the stored one unless a deletion is pending. With neither, the card is not rebound and
     * keeps what it showed.
     */
    @Override
    protected void onAfterSave() {
        super.onAfterSave();

        if (getEntityId() != -1) {
            updateNotDoableVisibility();
        }

        final Priority parentPriority = updateInProjectSection();

        final boolean isHostingProject = (parentPriority != Priority.INVALID);
        updateExtraPriorityImage(isHostingProject, parentPriority);

        if (pendingPriority != Priority.INVALID) {
            applyPriority(!isHostingProject, pendingPriority);
            pendingPriority = Priority.INVALID;
        }

        final AdvancedItemDataExtended item = (AdvancedItemDataExtended) editableEntity;
        boolean isHiddenUntilRemindTime = false;

        // useItem keeps the hide-until-remind flag from the editable item even when that item has
        // no reminder and the stored reminder is shown instead.
        boolean useItem = false;
        Reminder reminder = null;
        if (item != null) {
            useItem = true;
            reminder = item.getReminder();
            isHiddenUntilRemindTime = item.isHideUntilRemindTime();
        }

        //HINT: fall back to the stored reminder unless it has been deleted
        if (reminder == null && deletedReminderEventId == -1) {
            if (entity != null) {
                reminder = ((AdvancedItemDataExtended) entity).getReminder();
                if (!useItem) {
                    isHiddenUntilRemindTime = ((AdvancedItemDataExtended) entity).isHideUntilRemindTime();
                }
            }
        }

        if (reminder != null) {
            reminderCard.bind(reminder, isHiddenUntilRemindTime);
        }
    }

    @Override
    protected void onEditFinished() {
        deletedReminderEventId = -1;
    }

    /**
     * A new item starts at defaultPriority. The spinner uses the primary theme only when no
     * hosting project was found.
     */
    @Override
    protected void onNewEntityReady() {
        final Priority parentPriority = updateInProjectSection();

        final boolean isHostingProject = (parentPriority != Priority.INVALID);
        applyPriority(!isHostingProject, defaultPriority);
        updateExtraPriorityImage(isHostingProject, parentPriority);
    }

    /**
     * Restores the views from the stored entity. In a project, the spinner shows the secondary
     * priority, otherwise the primary, the same split saveItemState makes. The reminder card is
     * rebound even when the stored reminder is null.
     */
    @Override
    protected void onLoadCancelled() {
        final Priority parentPriority = updateInProjectSection();

        final boolean isHostingProject = (parentPriority != Priority.INVALID);
        Priority priority;
        if (isHostingProject) {
            priority = ((AdvancedItemDataExtended) entity).getSecondaryPriority();
        } else {
            priority = ((AdvancedItemDataExtended) entity).getPrimaryPriority();
        }

        updateExtraPriorityImage(isHostingProject, parentPriority);
        applyPriority(!isHostingProject, priority);
        updateNotDoableVisibility();

        final Reminder reminder = ((AdvancedItemDataExtended) entity).getReminder();
        reminderCard.bind(reminder, ((AdvancedItemDataExtended) entity).isHideUntilRemindTime());
    }

    /**
     * Only the hide-until-remind flag is copied back from the stored entity into the editable item
     * here.
     */
    @Override
    protected void onEditCleared() {
        ((AdvancedItemDataExtended) editableEntity).setHideUntilRemindTime(((AdvancedItemDataExtended) entity).isHideUntilRemindTime());
    }

    @Override
    protected void onEditRestored() {
        deletedReminderEventId = -1;
    }

    /**
     * Returns false for ids it does not handle, so the caller can try them elsewhere. Snooze and
     * dismiss pass the stored reminder's entry id and do nothing when there is no stored entity or
     * reminder. Each handled branch casts the listener to ItemCardListener.
     */
    @Override
    protected boolean handleCustomMenuItem(int itemId) {
        boolean handled = true;
        switch (itemId) {
            case R.id.complete_entity: {
                ((ItemCardListener) getDetailsListener()).openEntityEditor(getEntityType(), getEntityId());

                break;
            }
            case R.id.dismiss_reminder: {
                if (entity != null) {
                    final TableEntry reminder = ((AdvancedItemDataExtended) entity).getReminder();
                    if (reminder != null) {
                        ((ItemCardListener) getDetailsListener()).onReminderDismissed(reminder.getEntryId());
                    }
                }

                break;
            }
            case R.id.snooze_reminder: {
                if (entity != null) {
                    final TableEntry reminder = ((AdvancedItemDataExtended) entity).getReminder();
                    if (reminder != null) {
                        ((ItemCardListener) getDetailsListener()).onReminderSnoozed(reminder.getEntryId());
                    }
                }

                break;
            }

            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Sorts the menu ids into visible and hidden lists and hands both to the listener. Complete is
     * shown only for doable items. Snooze and dismiss are shown only when the stored reminder's
     * gone reason is NOT_GONE, and snooze also needs the archived date to be -1. For example, an
     * archived item with a live reminder gets dismiss visible and snooze hidden.
     */
    @Override
    protected void addReminderMenuIds(final Menu menu) {
        if (entity != null) {
            final AdvancedItemDataExtended item = (AdvancedItemDataExtended) entity;
            final ArrayList<Integer> visibleMenuItems = new ArrayList<>();
            final ArrayList<Integer> hiddenMenuItems = new ArrayList<>();

            if (item.isDoable()) {
                visibleMenuItems.add(R.id.complete_entity);
            } else {
                hiddenMenuItems.add(R.id.complete_entity);
            }

            final Reminder reminder = item.getReminder();
            if (reminder != null && reminder.getGoneReason() == Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE) {
                if (item.getArchivedDate() == -1) {
                    //HINT: archived items cannot be snoozed
                    visibleMenuItems.add(R.id.snooze_reminder);
                } else {
                    hiddenMenuItems.add(R.id.snooze_reminder);
                }
                visibleMenuItems.add(R.id.dismiss_reminder);
            } else {
                hiddenMenuItems.add(R.id.snooze_reminder);
                hiddenMenuItems.add(R.id.dismiss_reminder);
            }

            final DetailsListener detailsListener = getDetailsListener();
            if (detailsListener != null) {
                detailsListener.onMenuItemsUpdated(visibleMenuItems, hiddenMenuItems);
            }
        }
    }

    /**
     * Each edit copies the current spinner priority and hosting project into the editable item.
     */
    @Override
    protected void onEntityChanged() {
        final AdvancedItemDataExtended item = (AdvancedItemDataExtended) editableEntity;
        saveItemState(item);
    }

    /**
     * Reattaches this fragment as the listener of a one-time reminder dialog that survived
     * recreation, then reads back the keys saveEditState wrote. The priority was saved as an
     * ordinal; it waits in pendingPriority until onAfterSave applies it to the spinner.
     */
    @Override
    protected void restoreEditState(final Bundle bundle) {
        super.restoreEditState(bundle);

        final FragmentManager fragmentManager = getFragmentManager();
        final OneTimeReminderDialog dialog = (OneTimeReminderDialog) fragmentManager.findFragmentByTag("oneTimeReminderDialogFragmentTag");
        if (dialog != null) {
            dialog.setListener(this);
        }

        final AdvancedItemDataExtended item = (AdvancedItemDataExtended) editableEntity;

        final Reminder reminder = bundle.getParcelable("addedUserReminder");
        item.setReminder(reminder);
        deletedReminderEventId = bundle.getLong("deletedReminderEventId");
        item.setHideUntilRemindTime(bundle.getBoolean("editedReminderHideUntilRemindTime"));

        pendingPriority = Priority.values()[bundle.getInt("itemPriorityKey")];
    }

    /**
     * Writes the editable reminder, the pending-deletion id, the hide flag and the spinner
     * priority's ordinal under the keys restoreEditState reads. An empty spinner saves the ordinal
     * of INVALID.
     */
    @Override
    protected void saveEditState(final Bundle bundle) {
        super.saveEditState(bundle);

        final AdvancedItemDataExtended item = (AdvancedItemDataExtended) editableEntity;
        bundle.putParcelable("addedUserReminder", item.getReminder());
        bundle.putLong("deletedReminderEventId", deletedReminderEventId);
        bundle.putBoolean("editedReminderHideUntilRemindTime", item.isHideUntilRemindTime());

        final Priority priority = getSelectedPriority();
        bundle.putInt("itemPriorityKey", priority.ordinal());
    }

    /**
     * Confirms first when a reminder change is pending, meaning a stored reminder is marked for
     * deletion or the editable item holds a reminder. Next it checks the hide flag: on cancel any
     * set flag counts, otherwise only a flag that differs from the stored one. Last it checks
     * priority: on cancel any choice other than defaultPriority counts. Otherwise the choice is
     * compared with the stored primary or secondary, picked by project as saveItemState does,
     * using Priority.isCompatible under the three-value schema instead of equality.
     */
    @Override
    public boolean shouldConfirmDiscard(final boolean dueToCancel) {
        boolean shouldConfirmDiscard = false;
        final Priority selectedPriority = getSelectedPriority();
        final AdvancedItemDataExtended item = (AdvancedItemDataExtended) editableEntity;

        if (deletedReminderEventId != -1 || (item != null && item.getReminder() != null)) {
            shouldConfirmDiscard = true;
        }

        if (!shouldConfirmDiscard && item != null) {
            final boolean isHiddenUntilRemindTime = item.isHideUntilRemindTime();
            if ((dueToCancel && isHiddenUntilRemindTime) || (!dueToCancel && ((AdvancedItemDataExtended) entity).isHideUntilRemindTime() != isHiddenUntilRemindTime)) {
                shouldConfirmDiscard = true;
            }
        }

        if (!shouldConfirmDiscard) {
            if (dueToCancel) {
                shouldConfirmDiscard = (selectedPriority != defaultPriority);
            } else {
                final Priority currentPriority;
                final long parentEntityId = getParentEntityId();
                if (parentEntityId == -1) {
                    currentPriority = ((AdvancedItemDataExtended) entity).getPrimaryPriority();
                } else {
                    currentPriority = ((AdvancedItemDataExtended) entity).getSecondaryPriority();
                }

                final PrioritySchema prioritySchema = AppPreferences.getInstance().getPrioritySchema();
                if (prioritySchema == PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES) {
                    shouldConfirmDiscard = !Priority.isCompatible(currentPriority, selectedPriority);
                } else {
                    shouldConfirmDiscard = (selectedPriority != currentPriority);
                }
            }
        }

        return shouldConfirmDiscard;
    }

    /**
     * Handles only the priority_schema property. The adapter's schema is swapped and the spinner
     * is moved to the same Priority's position under the new schema. It returns true only when
     * both the spinner and its adapter exist, and false in every other case.
     */
    @Override
    protected boolean onCustomAction(final String property) {
        final boolean processed = true;

        if (property.equals("priority_schema")) {
            final PrioritySchema prioritySchema = AppPreferences.getInstance().getPrioritySchema();
            if (prioritySpinner != null) {
                final PrioritySpinnerAdapter adapter = (PrioritySpinnerAdapter) prioritySpinner.getAdapter();
                if (adapter != null) {
                    // The shown priority keeps its meaning; its position differs between schemas.
                    final Priority selected = getSelectedPriority();
                    adapter.setSchema(prioritySchema);
                    prioritySpinner.setSelection(adapter.getPositionForPriority(selected));
                    return processed;
                }
            }
        }

        return !processed;
    }

    /**
     * The spinner and reminder card are switched before the base class updates the rest of edit
     * mode.
     */
    @Override
    protected void updateEditMode(final boolean inEditMode, final boolean restoredFromDestroy) {
        prioritySpinner.setEnabled(inEditMode);

        reminderCard.setInEditMode(inEditMode);

        super.updateEditMode(inEditMode, restoredFromDestroy);
    }

    /**
     * Sets the adapter theme, selects the priority's position and makes the spinner visible.
     * Callers pass true for the theme only when the item is not in a project.
     */
    private void applyPriority(final boolean useThemeEditMode, final Priority priority) {
        final PrioritySpinnerAdapter adapter = (PrioritySpinnerAdapter) prioritySpinner.getAdapter();
        adapter.setPrimaryTheme(useThemeEditMode);
        final int position = adapter.getPositionForPriority(priority);
        prioritySpinner.setSelection(position);
        prioritySpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the reminder card in code and places it as the recycler's middle view, then finds the
     * priority, project and not-doable views inside the main card. The base onCreateView must run
     * first, because detailsRecycler and the main card come from it. The other methods here that
     * touch these views depend on this having run.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View contentView = super.onCreateView(inflater, container, savedInstanceState);

        reminderCard = new ReminderCardLayout(getActivity());
        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final float radius = getResources().getDimension(R.dimen.cards_corner_radius);
        reminderCard.setRadius(radius);
        reminderCard.setLayoutParams(layoutParams);
        reminderCard.setListener(this);

        detailsRecycler.setMiddleView(reminderCard, false);
        reminderCard.setDetailsViewTunnel(detailsRecycler);

        final View mainDetailsView = detailsRecycler.getMainCardView();
        prioritySpinner = mainDetailsView.findViewById(R.id.item_priority_spinner);
        extraPriorityImage = mainDetailsView.findViewById(R.id.item_extra_primary_priority_image);

        final PrioritySpinnerAdapter adapter = new PrioritySpinnerAdapter(true);
        prioritySpinner.setAdapter(adapter);

        hostingProjectImage = mainDetailsView.findViewById(R.id.item_priority_hosting_project_image_view);
        inProjectLayout = mainDetailsView.findViewById(R.id.in_project_layout);
        inProjectTitle = mainDetailsView.findViewById(R.id.in_project_title);
        notDoableImage = mainDetailsView.findViewById(R.id.item_not_doable_image_view);

        return contentView;
    }

    /**
     * Receives the one-time dialog's result. A null result leaves the item as it is. Otherwise the
     * stored reminder, if there is one and none is marked yet, is marked for deletion by its id,
     * and the new reminder goes onto the editable item and the card. In every case the card
     * listener is reattached, ending the detach made when the dialog opened.
     */
    @Override
    public void onReminderChanged(final Reminder selectedEvent) {
        if (selectedEvent != null) {
            final AdvancedItemDataExtended item = (AdvancedItemDataExtended) editableEntity;

            boolean deleteReminder = false;
            if (entity != null && ((AdvancedItemDataExtended) entity).getReminder() != null) {
                if (deletedReminderEventId == -1) {
                    deleteReminder = true;
                }
            }

            if (deleteReminder) {
                deletedReminderEventId = ((AdvancedItemDataExtended) entity).getReminder().getEntryId();
            }
            item.setReminder(selectedEvent);
            reminderCard.bind(selectedEvent, ((AdvancedItemDataExtended) editableEntity).isHideUntilRemindTime());
        }

        reminderCard.setListener(this);
    }

    @Override
    public void onReminderOneTimeChanged(final boolean isOneTimeReminder) {
        // The card listener stays detached while the dialog is open, until onReminderChanged
        // reattaches it.
        reminderCard.setListener(null);

        // A new reminder opens the dialog with no starting value.
        showReminderDialog(isOneTimeReminder, null);
    }

    /**
     * The card's switch changes only the editable item's flag; shouldConfirmDiscard compares it
     * with the stored value.
     */
    @Override
    public void onReminderEnabledChanged(final boolean isEnabled) {
        ((AdvancedItemDataExtended) editableEntity).setHideUntilRemindTime(isEnabled);
    }

    /**
     * If the editable item holds an unsaved reminder, it is dropped. Otherwise the stored
     * reminder's id, if there is one, is recorded as deleted, so onAfterSave skips it and
     * shouldConfirmDiscard asks for confirmation.
     */
    @Override
    public void onReminderAdded() {
        final AdvancedItemDataExtended item = (AdvancedItemDataExtended) editableEntity;

        if (item.getReminder() != null) {
            item.setReminder(null);
        } else {
            if (entity != null) {
                final TableEntry reminder = ((AdvancedItemDataExtended) entity).getReminder();
                if (reminder != null) {
                    deletedReminderEventId = reminder.getEntryId();
                }
            }
        }
    }

    @Override
    public void onReminderRemoved() {
        // The listener is reattached when no reminder is found. Recurring reminders are passed
        // with oneTime false, so no dialog opens for them and the listener is reattached.
        reminderCard.setListener(null);

        // The editable item's reminder is preferred over the stored one, so an unsaved edit is
        // what the dialog opens with.
        Reminder reminder = ((AdvancedItemDataExtended) editableEntity).getReminder();
        if (reminder == null) {
            if (entity != null) {
                reminder = ((AdvancedItemDataExtended) entity).getReminder();
            }
        }

        if (reminder != null) {
            boolean showReminderDialog = true;
            // Only recurring reminders skip the dialog; every other event type opens it.
            switch (reminder.getEventType()) {
                case EVENT_TYPE_REOCCURRING_REMINDER: {
                    showReminderDialog = false;
                    break;
                }

                default:
                    break;
            }

            showReminderDialog(showReminderDialog, reminder);
            if (!showReminderDialog) {
                reminderCard.setListener(this);
            }
        } else {
            reminderCard.setListener(this);
        }
    }

    /**
     * Completion is checked before archiving, so an item with both dates set is shared as
     * completed.
     */
    @Override
    protected void appendShareText(final StringBuilder text) {
        final Resources res = getResources();

        int stateResId = R.string.share_entity_state_active;
        if (((AdvancedItemDataExtended) entity).getCompletionDate() != -1) {
            stateResId = R.string.share_entity_state_completed;
        } else if (((AdvancedItemDataExtended) entity).getArchivedDate() != -1) {
            stateResId = R.string.share_entity_state_archived;
        }

        text.append("\n");
        text.append(res.getString(R.string.share_entity_state_caption));
        text.append(": ");
        text.append(res.getString(stateResId));
    }

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment.
     */
    public ItemPriorityReminderCard() {
        super();
    }

    public ItemPriorityReminderCard(final long entityId, final ListType forListType, final ItemState forItemState) {
        super(entityId, forListType, forItemState);
    }
}
