/*
 * Holds two ordinal-indexed int arrays, one for ItemType and one for ListType, filled once at
 * class load with case numbers 1 upward in the order of the stores. Constants not listed keep 0,
 * and each store has its own try, so a constant missing at run time leaves only its own slot at 0.
 * The ItemType table covers MEMO, TASK and PROJECT. The ListType table covers nine list types,
 * including ITEM_DEPENDENTS but not INVALID.
 */
package co.selrinex.android.ui.details3;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.ui.ListType;

// Ordinal lookup tables for the enum switches of ToolbarTitleController.
class ToolbarTitleSwitchMaps {

    static final int[] $SwitchMap$co$selrinex$android$core$ItemType = new int[ItemType.values().length];
    static final int[] $SwitchMap$co$selrinex$android$ui$ListType;

    static
    {
        try {
            $SwitchMap$co$selrinex$android$core$ItemType[ItemType.MEMO.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$core$ItemType[ItemType.TASK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$core$ItemType[ItemType.PROJECT.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}

        // These numbers differ from the ListType table in DrawerSwitchMaps: MEMOS is 1 here and 2
        // there, so the two arrays cannot stand in for each other.
        $SwitchMap$co$selrinex$android$ui$ListType = new int[ListType.values().length];
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.MEMOS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.TASKS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.PROJECTS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.PROJECT_ITEMS.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.LABEL_ITEMS.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.ITEM_PREREQUISITES.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.ITEM_DEPENDENTS.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.REMINDERS.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$co$selrinex$android$ui$ListType[ListType.LABELS.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
    }
}
