package co.selrinex.android.ui.selection;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import co.selrinex.android.core.OperationType;
import co.selrinex.android.operation.ItemSelection;
import co.selrinex.android.operation.PendingOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SelectionManager provides selection management capabilities to entity lists and manages a next of kin selection in case a record is removed.
 * It keeps the selection stable when the underlying data model contents are changed.
 *
 * When updating the selection, the SelectionManager tries the following in order:
 * 1. The stored selection options (external selections, newly created entities, next of kin, last selection), most recent first.
 * 2. Otherwise the current selection, if its id is still found at the same or at a new position.
 * 3. Otherwise the first entity of the list.
 * 4. Otherwise sets the selection to none (-1).
 *
 * The SelectionManager sends selection change updates to the list where it is connected. In addition it tracks properly when a selection has changed.
 *
 * Memory leak considerations:
 * - The SelectionManager holds a reference to the SelectionListener interface when it is set using the setListener method and thus it must be cleared
 * up when the class is not needed.
 *
 */

public abstract class SelectionManager <T> {

    /**
     * One candidate selection. An entityId of -1 means "select nothing", and a positionHint of -1
     * means the position is unknown, so updateSelection looks the id up.
     */
    static class SelectionOption implements Parcelable {
        public SelectionOptionType type = SelectionOptionType.SELECTION_OPTION_TYPE_INVALID;
        public long entityId = -1;
        public int positionHint = -1;

        public SelectionOption(SelectionOptionType type, long entityId, int positionHint) {
            this.type = type;
            this.entityId = entityId;
            this.positionHint = positionHint;
        }

        @Override
        public String toString() {
            return "selection option type: " + type + ", mEntityId: " + Long.toHexString(entityId) + ", mPositionHint" + positionHint;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Fields go out in the same order readFromParcel reads them back. The type is stored
            // by ordinal, so reordering or inserting SelectionOptionType constants changes what
            // saved state decodes to.
            out.writeInt(type.ordinal());
            out.writeLong(entityId);
            out.writeInt(positionHint);
        }

        /**
         * Parcel rebuilds options through this public static field named CREATOR, for example when
         * restoring the parcelable array list from a Bundle.
         */
        public static final Parcelable.Creator<SelectionOption> CREATOR = new SelectionOptionCreator();

        public SelectionOption(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
            type = SelectionOptionType.values()[in.readInt()];
            entityId = in.readLong();
            positionHint = in.readInt();
        }

    }
    /**
     * Parcelled options store these constants by ordinal, so the declaration order is part of the
     * saved format.
     */
    private enum SelectionOptionType {
        SELECTION_OPTION_TYPE_INVALID, // Type indicates an invalid selection option
        SELECTION_OPTION_TYPE_EXTERNAL_SELECTION, // Type indicates that the selection is done externally outside the manager
        SELECTION_OPTION_TYPE_NEW_ENTITY_CREATION, // Type indicates that an entity with a given id has been recently created -> use it as a selection
        SELECTION_OPTION_TYPE_NEXT_OF_KIN, // Type indicates a neighbour of a recently removed entity -> use it as a selection
        SELECTION_OPTION_TYPE_LAST_SELECTION // Type indicates the previous selection
                                            // -> select it if there is no other selections
    }
    public enum NotifyCondition {
        NOTIFY_CONDITION_DONT_NOTIFY, // Do not notify the selection listener in any condition
        NOTIFY_CONDITION_NOTIFY_ALWAYS, // Notify the selection listener regardless of the selection state (updated or not)
        NOTIFY_CONDITION_WHEN_SELECTION_CHANGES // Notify the selection listener only when the selection has been updated
    }

    public interface SelectionListener {
        void onSelectionChanged(long selectedId, int selectedPosition); // Update the list view selection to a new id / position and notify about the selection change
        long getIdForPosition(int position); // Return an id for a given position in the entity list
        List<Integer> getPositionsForIds(List<Long> ids); // Return the positions for the given ids in the entity list
        int getPositionForId(long id); // Return the position for a given id in the entity list
    }

    /**
     * Ordered oldest to newest. addOption keeps at most one option per type and per entity id, and
     * isNeighbourAvailable tracks whether a NEXT_OF_KIN entry is present.
     */
    private class SelectionOptionList extends ArrayList<SelectionOption> {
        private boolean isNeighbourAvailable = false;

        public SelectionOptionList() {
            super();
        }

        /**
         * Removes every option sharing the type or the id, then appends. For example, adding
         * EXTERNAL id 5 to [NEXT_OF_KIN 5, LAST_SELECTION 7] gives [LAST_SELECTION 7, EXTERNAL 5]
         * and clears the neighbour flag.
         */
        public void addOption(SelectionOption option) {
            for (Iterator<SelectionOption> it = iterator(); it.hasNext(); ) {
                SelectionOption currentOption = it.next();
                if (currentOption.type == option.type || currentOption.entityId == option.entityId) {
                    if (currentOption.type == SelectionOptionType.SELECTION_OPTION_TYPE_NEXT_OF_KIN) {
                        isNeighbourAvailable = false;
                    }
                    it.remove();
                }
            }
            add(option);
            if (option.type == SelectionOptionType.SELECTION_OPTION_TYPE_NEXT_OF_KIN) {
                isNeighbourAvailable = true;
            }
        }

        /**
         * Returns -1 when no LAST_SELECTION option exists.
         */
        public int getLastSelectedPosition() {
            int result = -1;
            for (Iterator<SelectionOption> it = iterator(); it.hasNext(); ) {
                SelectionOption currentOption = it.next();
                if (currentOption.type == SelectionOptionType.SELECTION_OPTION_TYPE_LAST_SELECTION) {
                    result = currentOption.positionHint;
                    break;
                }
            }
            return result;
        }

        public boolean isNextOfKinAvailable() {
            return isNeighbourAvailable;
        }

        @Override
        public void clear() {
            super.clear();
            isNeighbourAvailable = false;
        }

        /**
         * Returns null on an empty list. Popping a NEXT_OF_KIN entry clears the neighbour flag.
         */
        public SelectionOption removeLast() {
            SelectionOption result = null;
            final int count = size();
            if (count > 0) {
                result = remove(count - 1);
            }

            if (result != null && result.type == SelectionOptionType.SELECTION_OPTION_TYPE_NEXT_OF_KIN) {
                isNeighbourAvailable = false;
            }
            return result;
        }

        /**
         * Keys carry keyPrefix, so managers sharing one Bundle need distinct prefixes.
         */
        public void saveToBundle(Bundle outState) {
            outState.putParcelableArrayList(keyPrefix  + "SELECTION_OPTIONS", this);
            outState.putBoolean(keyPrefix + "NEXT_OF_KIN_AVAILABLE", isNeighbourAvailable);
        }

        public long getLastSelectedId() {
            long result = -1;
            for (Iterator<SelectionOption> it = iterator(); it.hasNext(); ) {
                SelectionOption currentOption = it.next();
                if (currentOption.type == SelectionOptionType.SELECTION_OPTION_TYPE_LAST_SELECTION) {
                    result = currentOption.entityId;
                    break;
                }
            }
            return result;
        }

        /**
         * addAll bypasses addOption, so the neighbour flag comes from the saved boolean and is
         * false when the key is missing.
         */
        public void restoreFromBundle(Bundle savedInstanceState) {
            clear();
            ArrayList<SelectionOption> options = savedInstanceState.getParcelableArrayList(keyPrefix + "SELECTION_OPTIONS");
            if (options != null) {
                addAll(options);
            }
            isNeighbourAvailable = savedInstanceState.getBoolean(keyPrefix +  "NEXT_OF_KIN_AVAILABLE");
        }
    }

    private final String keyPrefix;
    private final SelectionOptionList options = new SelectionOptionList();
    /**
     * While false, the next updateSelection notifies even if the selection is unchanged.
     */
    private boolean notifiedBefore = false;
    /**
     * selectedId and selectedPosition are -1 together when nothing is selected.
     */
    private long selectedId = -1;
    private int selectedPosition = -1;
    private boolean enabled = false;

    // Note: This needs to be cleared to remove the reference to the listener
    private SelectionListener listener = null;


    /*
     * Returns the position of the selection as managed by this manager
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /*
     * Method to be called when the underlying data model is reset
     */
    public void reset() {
        // The enabled state and the listener are kept.
        options.clear();
        selectedId = -1;
        selectedPosition = -1;
        notifiedBefore = false;
    }

    /*
     * Updates the selectedId and selectedPosition of this class to match the internal options list, and notifies the list view about the update.
     * Sets either a valid id / position pair or -1 values if there are no valid options
     */
    public void updateSelection() {
        // Does nothing while disabled. When enabled, a listener must have been set.
        if (enabled) {
            boolean validOptionFound = false;
            // These locals shadow the fields. The fields keep the old selection until the
            // comparison below.
            long selectedId = -1;
            int selectedPosition = -1;
            SelectionOption item;
            // Loop through the options list to find a valid option. Utilize quick look-up if possible
            do {
                // Options are consumed newest first, so in [LAST_SELECTION 7, NEW_ENTITY_CREATION
                // 9] id 9 wins if it is still in the list.
                item = options.removeLast();
                if (item != null) {
                    // An explicit -1 option ends the search and skips the current-selection and
                    // first-entity fallbacks.
                    if (item.entityId == -1) {
                        validOptionFound = true;
                        selectedId = -1;
                        selectedPosition = -1;
                    } else {
                        boolean continueSearch = false;
                        int currentItemPosition = item.positionHint;
                        // Check if the selection corresponding to the id has moved to another index
                        if (currentItemPosition != -1) {
                            // A matching hint costs one lookup. On a mismatch the id is searched
                            // for below.
                            long idAtPosition = listener.getIdForPosition(currentItemPosition);
                            if (item.entityId == idAtPosition) {
                                // No change in position, item found
                                selectedPosition = item.positionHint;
                                selectedId = idAtPosition;
                                validOptionFound = true;
                            } else {
                                // Item does not exist at this position anymore, continue search
                                continueSearch = true;
                            }
                        } else {
                            // No previous position stored, continue search
                            continueSearch = true;
                        }
                        // if the item was at a new location and there were no previous position stored, store the new position to the option entity
                        if (continueSearch) {
                            // The listener returns -1 when the id is gone, and then the next older
                            // option is tried.
                            item.positionHint = listener.getPositionForId(item.entityId);
                            if (item.positionHint != -1) {
                                selectedId = item.entityId;
                                selectedPosition = item.positionHint;
                                validOptionFound = true;
                            }
                        }
                    }
                }
            } while (!validOptionFound && (item != null));
            // Whatever remains is dropped, so options never outlive one update.
            options.clear();

            // If still no valid options, check for the current selection
            if (!validOptionFound) {
                // Check if the previous selection cached is still valid
                if (this.selectedId != -1) {
                    // Check if the selection object is still at the same index, if not change the selection position
                    if (this.selectedId == listener.getIdForPosition(this.selectedPosition)) {
                        selectedId = this.selectedId;
                        selectedPosition = this.selectedPosition;
                        validOptionFound = true;
                    } else {
                        int selectedIdPosition = listener.getPositionForId(this.selectedId);
                        if (selectedIdPosition != -1) {
                            selectedId = this.selectedId;
                            selectedPosition = selectedIdPosition;
                            validOptionFound = true;
                        }
                    }
                }
            }

            // Not even a valid selection, so update to the first id
            if (!validOptionFound) {
                // Finally, check if the first entity is selectable if still no valid option exist
                selectedId = listener.getIdForPosition(0);
                // The listener returns -1 for position 0 of an empty list, which leaves no
                // selection.
                if (selectedId != -1) {
                    validOptionFound = true;
                    selectedPosition = 0;
                }
            }

            // Make sure to notify the selection listener if the selection has really changed
            boolean selectionChanged = !notifiedBefore;

            if (!validOptionFound) {
                selectedId = -1;
                selectedPosition = -1;
            }

            // A changed position alone also counts as a change, so an item that moved is re-sent.
            if (this.selectedId != selectedId  || this.selectedPosition != selectedPosition) {
                this.selectedId = selectedId;
                this.selectedPosition = selectedPosition;
                selectionChanged = true;
            }

            // Runs at least once per reset or restore even when the values are unchanged, for
            // example -1/-1 staying -1/-1.
            if (selectionChanged) {
                listener.onSelectionChanged(selectedId, selectedPosition);
                notifiedBefore = true;
            }
        }
    }

    /*
     * Returns the id of the selection as managed by this manager
     */
    public long getSelectedId() {
        return selectedId;
    }

    public void saveState(Bundle outState) {
        // The current selection survives only as a LAST_SELECTION option. The selectedId and
        // selectedPosition fields themselves are not written to the Bundle.
        boolean isActive = enabled && (selectedId != -1);
        // If the selection is still legit, store it in the options
        if (isActive) {
            options.addOption(new SelectionOption(SelectionOptionType.SELECTION_OPTION_TYPE_LAST_SELECTION, selectedId, selectedPosition));
        }

        // Store the options and the last selection state to the bundle for reinitializing later
        options.saveToBundle(outState);
        outState.putBoolean(keyPrefix + "notifiedBefore", notifiedBefore);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        // While disabled, the parked LAST_SELECTION is picked up by the next updateSelection after
        // re-enabling.
        if (this.enabled != enabled) {
            if (enabled) {
                this.enabled = true;
            } else {
                // Store current selection. Make sure this is done before setting the states as false!
                long tempId = selectedId;
                if (tempId != -1) {
                    options.addOption(new SelectionOption(SelectionOptionType.SELECTION_OPTION_TYPE_LAST_SELECTION, tempId, selectedPosition));
                }
                selectedId = -1;
                selectedPosition = -1;
                this.enabled = false;
            }
        }
    }

    /*
     * Method to update selection externally.
     * Notes on notify condition handling:
     * - If selection is disabled, all external selections are added to the options list even if the selection does not change
     */
    public void setSelection(long id, int position, NotifyCondition notifyCondition) {
        // While disabled, every call is queued as EXTERNAL, including id -1, which later clears
        // the selection. While enabled with a selection, a valid id with position -1 is neither
        // applied nor queued.
        boolean selectionChanged = false;
        // If the selection is disabled, do not change the selection but store the selection options to the list
        // and update selection at the time of an update
        if (enabled) {
            // If there is no current selection, then make sure the selection is legit
            if (selectedId == -1) {
                // If the selection is not null, then check if the selection id corresponds to a given position
                if ((id != -1) && (position != -1)) {
                    if ((id == listener.getIdForPosition(position))) {
                        selectedId = id;
                        selectedPosition = position;
                        selectionChanged = true;
                    } else {
                        // The selection must be updated later since position is undetermined -> save the option
                        options.addOption(new SelectionOption(SelectionOptionType.SELECTION_OPTION_TYPE_EXTERNAL_SELECTION, id, position));
                    }
                }
            } else {
                if ((id != selectedId) || (position != selectedPosition)) {
                    // If the id is null, then clear the selection
                    if (id == -1) {
                        selectedId = -1;
                        selectedPosition = -1;
                        selectionChanged = true;
                    } else {
                        // If the selection is not null, then check if the selection id corresponds to a given position
                        if (position != -1) {
                            if ((id == listener.getIdForPosition(position))) {
                                selectedId = id;
                                selectedPosition = position;
                                selectionChanged = true;
                            } else {
                                // The selection must be updated later since position is undetermined -> save the option
                                options.addOption(new SelectionOption(SelectionOptionType.SELECTION_OPTION_TYPE_EXTERNAL_SELECTION, id, position));
                            }
                        }
                    }
                }
            }
        } else {
            // Save the option
            options.addOption(new SelectionOption(SelectionOptionType.SELECTION_OPTION_TYPE_EXTERNAL_SELECTION, id, position));
        }

        // User explicit selection takes precedence -> clear the options
        // Note: options are only cleared when a legit explicit selection is made. If selection is null, or
        // contains stale data, the option list is not cleared
        if (selectionChanged) {
            options.clear();
        }

        // NOTIFY_ALWAYS re-sends the current values even when nothing changed. notifiedBefore is
        // not set here.
        if (((notifyCondition == NotifyCondition.NOTIFY_CONDITION_WHEN_SELECTION_CHANGES) && selectionChanged) || (notifyCondition == NotifyCondition.NOTIFY_CONDITION_NOTIFY_ALWAYS)) {
            listener.onSelectionChanged(selectedId, selectedPosition);
        }
    }

    /**
     * Queues a NEXT_OF_KIN option when the selected id is among itemIds. A pending neighbour is
     * never replaced.
     */
    private void selectNeighbourIfRemoved(List<Long> itemIds) {
        // Check the options for a valid neighbour. Do not replace the previous neighbour if still available. This is to make sure there is always the correct neighbour
        // selected, even in special cases where data model deletes/creates data on the background while user is doing deletions at the middle of them
        if (!options.isNextOfKinAvailable()) {
            // Store the previous selection position
            long tempId;
            int lastSelectedPosition;
            // When disabled, the parked LAST_SELECTION stands in for the live selection. Without
            // one, tempId is -1 and nothing happens.
            if (enabled) {
                tempId = selectedId;
                lastSelectedPosition = selectedPosition;
            } else {
                tempId = options.getLastSelectedId();
                lastSelectedPosition = options.getLastSelectedPosition();
            }
            if (tempId != -1) {
                if (itemIds.indexOf(tempId) != -1) {
                    // Try to find a neighbour
                    // Check that the next position exists and is not part of the removed items
                    List<Integer> positionList = listener.getPositionsForIds(itemIds);

                    // For a selection at 3 with removed positions [3, 4], the search tries 5 and
                    // then falls back to 2, skipping removed positions. The listener must return
                    // -1 for out-of-range positions, including negative ones.
                    int positionTemp = lastSelectedPosition + 1;
                    long neighbourId;
                    // Check that the position is not at the list of positions of the selection
                    while (positionList.indexOf(positionTemp) != -1) {
                        positionTemp++;
                    }
                    neighbourId = listener.getIdForPosition(positionTemp);
                    // If neighbour was not found, check if the item previous to the removed item exists and is not a part of the removed items
                    if (neighbourId == -1) {
                        positionTemp = lastSelectedPosition - 1;
                        // Check that the position is not at the list of positions of the selection
                        while (positionList.indexOf(positionTemp) != -1) {
                            positionTemp--;
                        }
                        neighbourId = listener.getIdForPosition(positionTemp);
                    }
                    if (neighbourId != -1) {
                        // The hint is -1 because positions shift after the removal, so the id is
                        // looked up later.
                        options.addOption(new SelectionOption(SelectionOptionType.SELECTION_OPTION_TYPE_NEXT_OF_KIN, neighbourId, -1));
                    }
                }
                // Selection might be active now, so store the latest selection info
                if (selectedId != -1) {
                    // Added after the neighbour, so it is tried first. If the selected item
                    // survived, it stays selected. This only happens while enabled, because
                    // selectedId is -1 when disabled.
                    options.addOption(new SelectionOption(SelectionOptionType.SELECTION_OPTION_TYPE_LAST_SELECTION, tempId, lastSelectedPosition));
                }
            }
        }
    }

    public void onEntityChanged(PendingOperation operation) {
        List<Long> itemIds = operation.getIds();
        // We keep track only of single entity changes. Operations on several items do not effect individual item
        // selection but just try to find the nearest legit id using fallback solutions like next of kin handling -list
        boolean isItemSelectionLevelChange = itemIds.size() != 1;
        // Only a single-id CREATE queues a selection. Other single-id operations, multi-id
        // operations and empty id lists go to the neighbour check.
        if (!isItemSelectionLevelChange) {
            long operationId = itemIds.get(0);
            // If an entity has been created, select it (only if it is a selectable entity)
            if (operation.getOperationType() == OperationType.OPERATION_TYPE_CREATE) {
                // The payload is cast to T unchecked, so it must be a T or null.
                if (isSelectable((T)operation.getPayload())) {
                    options.addOption(
                            new SelectionOption(SelectionOptionType.SELECTION_OPTION_TYPE_NEW_ENTITY_CREATION, operationId,
                                    -1));
                }
            } else {
                // If there has been an update to an entity, then follow up with checking that the target object still exists
                isItemSelectionLevelChange = true;
            }
        }
        if (isItemSelectionLevelChange) {
            selectNeighbourIfRemoved(itemIds);
        }
    }

    public void onEntityListChanged(ItemSelection selection) {
        selectNeighbourIfRemoved(selection.getSecondIds());
    }

    /**
     * Only the options and notifiedBefore are restored. The selection returns through the restored
     * LAST_SELECTION on the next updateSelection.
     */
    public void restoreState(Bundle savedInstanceState) {
        // Restore object states
        options.restoreFromBundle(savedInstanceState);
        notifiedBefore = savedInstanceState.getBoolean(keyPrefix  + "notifiedBefore");
    }

    public SelectionManager(String prefix) {
        keyPrefix = prefix;
    }

    /**
     * Decides whether a newly created entity queues a NEW_ENTITY_CREATION option.
     */
    protected abstract boolean isSelectable(T type);
}
