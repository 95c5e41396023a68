/*
 * Builds, once at class load, seven int arrays that turn enum constants into small case numbers,
 * each indexed by the constant's ordinal(). Each array is sized to its enum's values().length, so
 * every ordinal is a valid index, and a constant not given a number keeps Java's default 0. A
 * switch can then read array[constant.ordinal()] and branch on 1, 2, 3 and so on; the numbers come
 * from the order of the stores below, not from the enum's declaration order. Nothing else is held,
 * and no method has to be called first.
 */
package co.selrinex.android.ui.details3;

import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment;
import co.selrinex.android.ui.layouts.MyDrawerLayout;

// Ordinal lookup tables for the enum switches of MainPanesController.
class DrawerSwitchMaps {

    /**
     * Sized and indexed by MainPanesController.DiscardReason, as its initializer shows:
     * notification click maps to 1, navigation to project items to 2 and drawer navigation to 3.
     */
    static final int[] $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$DiscardChangesReason =
            new int[MainPanesController.DiscardReason.values().length];
    /**
     * The six remaining arrays are blank finals, so Java requires each to be assigned exactly once
     * in the static block below, and each is created there before any store into it.
     */
    static final int[] $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$PendingOperation$OperationType;
    /**
     * Indexed by AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState, and five of
     * its constants get cases 1 to 5.
     */
    static final int[] $SwitchMap$co$selrinex$android$ui$fragments$details$EntityDetailsFragment$StateEvent$State;
    /**
     * Indexed by MainPanesController.RightPaneScreen, and only two of its constants are mapped.
     */
    static final int[] $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$DetailsPaneMode;
    /**
     * Indexed by MyDrawerLayout.DrawerSection, and five sections get cases 1 to 5.
     */
    static final int[] $SwitchMap$co$selrinex$android$ui$layouts$MyDrawerLayout$Section;
    /**
     * Indexed by ListType, and eight of its constants are mapped, including INVALID.
     */
    static final int[] $SwitchMap$co$selrinex$android$ui$ListType;
    /**
     * Indexed by MainPanesController.LeftPaneScreen, and seven constants get cases 1 to 7.
     */
    static final int[] $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$RecyclerType;

    static
    {
        // Each store has its own try, so a NoSuchFieldError, thrown when the enum loaded at run
        // time lacks that constant, skips only that entry. The slot then keeps 0, and the stores
        // after it still run.
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$DiscardChangesReason[MainPanesController.DiscardReason.DISCARD_CHANGES_DIALOG_REASON_NOTIFICATION_CLICKED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$DiscardChangesReason[MainPanesController.DiscardReason.DISCARD_CHANGES_DIALOG_REASON_NAVIGATION_TO_PROJECT_ITEMS_REQUEST.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$DiscardChangesReason[MainPanesController.DiscardReason.DISCARD_CHANGES_DIALOG_REASON_DRAWER_NAVIGATION.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}

        // Only OPERATION_TYPE_CREATE_ITEM gets a number (1), so every other OperationKind reads 0,
        // a value that no case number uses.
        $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$PendingOperation$OperationType =
                new int[MainPanesController.PackedOperation.OperationKind.values().length];
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$PendingOperation$OperationType[MainPanesController.PackedOperation.OperationKind.OPERATION_TYPE_CREATE_ITEM.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}

        // The case numbers follow this block's order: NEW_CANCELED is 1, SHOW 2, EDIT 3, EDIT_DONE
        // 4 and CANCEL_UPDATE 5; any other state reads 0.
        $SwitchMap$co$selrinex$android$ui$fragments$details$EntityDetailsFragment$StateEvent$State =
                new int[AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.values().length];
        try {
            $SwitchMap$co$selrinex$android$ui$fragments$details$EntityDetailsFragment$StateEvent$State[AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_NEW_CANCELED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$fragments$details$EntityDetailsFragment$StateEvent$State[AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_SHOW.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$fragments$details$EntityDetailsFragment$StateEvent$State[AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_EDIT.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$fragments$details$EntityDetailsFragment$StateEvent$State[AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_EDIT_DONE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$fragments$details$EntityDetailsFragment$StateEvent$State[AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_CANCEL_UPDATE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}

        // DETAILS_PAGER gets 1 and PROJECT_GRAPH gets 2.
        $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$DetailsPaneMode =
                new int[MainPanesController.RightPaneScreen.values().length];
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$DetailsPaneMode[MainPanesController.RightPaneScreen.DETAILS_PAGER.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$DetailsPaneMode[MainPanesController.RightPaneScreen.PROJECT_GRAPH.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}

        // The numbers follow this block, not the enum. For example, if DrawerSection declared
        // TASKS first, TASKS.ordinal() would be 0 and slot 0 would still hold 4.
        $SwitchMap$co$selrinex$android$ui$layouts$MyDrawerLayout$Section = new int[MyDrawerLayout.DrawerSection.values().length];
        try {
            $SwitchMap$co$selrinex$android$ui$layouts$MyDrawerLayout$Section[MyDrawerLayout.DrawerSection.MEMOS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$layouts$MyDrawerLayout$Section[MyDrawerLayout.DrawerSection.LABELS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$layouts$MyDrawerLayout$Section[MyDrawerLayout.DrawerSection.REMINDERS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$layouts$MyDrawerLayout$Section[MyDrawerLayout.DrawerSection.TASKS.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$layouts$MyDrawerLayout$Section[MyDrawerLayout.DrawerSection.PROJECTS.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}

        // INVALID is mapped last, to 8. ITEM_PREREQUISITES and ITEM_DEPENDENTS, which
        // ToolbarTitleSwitchMaps does map, are not listed here and so read 0.
        $SwitchMap$co$selrinex$android$ui$ListType = new int[ListType.values().length];
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.REMINDERS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.MEMOS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.TASKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.PROJECTS.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.PROJECT_ITEMS.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.LABEL_ITEMS.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.LABELS.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.INVALID.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}

        // Numbers belong to one table only: LeftPaneScreen.LABELS is 2 here, while ListType.LABELS
        // is 7 above, so a value read from one table means nothing in another.
        $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$RecyclerType =
                new int[MainPanesController.LeftPaneScreen.values().length];
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$RecyclerType[MainPanesController.LeftPaneScreen.REMINDERS_RECYCLER.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$RecyclerType[MainPanesController.LeftPaneScreen.LABELS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$RecyclerType[MainPanesController.LeftPaneScreen.MEMOS_RECYCLER.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$RecyclerType[MainPanesController.LeftPaneScreen.TASKS_RECYCLER.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$RecyclerType[MainPanesController.LeftPaneScreen.PROJECTS_RECYCLER.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$RecyclerType[MainPanesController.LeftPaneScreen.PROJECT_ITEMS_RECYCLER.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$details3$MainPanesController$RecyclerType[MainPanesController.LeftPaneScreen.LABEL_ITEMS_RECYCLER.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
    }
}
