package co.selrinex.android.ui.layouts;

import co.selrinex.android.core.ItemType;

// Case numbers for switches over ItemType
class ItemKindSwitchMap
{
    /**
     * Maps each ItemType ordinal to a case number. Kinds not listed below keep 0.
     */
    static final int[] $SwitchMap$co$selrinex$android$core$ItemKind = new int[ItemType.values().length];

    static
    {
        // Each entry is set separately, so a NoSuchFieldError skips only that entry and the rest
        // are still filled.
        try
        {
            $SwitchMap$co$selrinex$android$core$ItemKind[ItemType.MEMO.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}

        try
        {
            $SwitchMap$co$selrinex$android$core$ItemKind[ItemType.TASK.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}

        try
        {
            $SwitchMap$co$selrinex$android$core$ItemKind[ItemType.PROJECT.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
