package co.selrinex.android.ui.layouts;

import co.selrinex.android.core.ItemKind;

// Case numbers for switches over ItemKind
class ItemKindSwitchMap
{
    /**
     * Maps each ItemKind ordinal to a case number. Kinds not listed below keep 0.
     */
    static final int[] $SwitchMap$co$selrinex$android$core$ItemKind = new int[ItemKind.values().length];

    static
    {
        // Each entry is set separately, so a NoSuchFieldError skips only that entry and the rest
        // are still filled.
        try
        {
            $SwitchMap$co$selrinex$android$core$ItemKind[ItemKind.MEMO.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}

        try
        {
            $SwitchMap$co$selrinex$android$core$ItemKind[ItemKind.TASK.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}

        try
        {
            $SwitchMap$co$selrinex$android$core$ItemKind[ItemKind.PROJECT.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
