/*
 * Maps a priority schema, a primary or secondary style, an item priority and a small or medium
 * size to a flag drawable resource id. The five-value schema gets one icon per priority. Every
 * other schema value folds the five priorities onto three icons, so LOWEST shares LOW's icon and
 * HIGHEST shares HIGH's. Within each priority, primary picks the primary icon set and smallSize
 * picks the small variant over the medium one.
 */
package co.selrinex.android.ui;

import co.selrinex.android.R;
import co.selrinex.android.core.Priority;
import co.selrinex.android.core.PrioritySchema;

public class PriorityFlagDrawables {
    /**
     * Nothing is null-checked: a null priority makes either switch throw NullPointerException,
     * while a null priorityFlag fails the identity test and takes the three-icon branch. Example:
     * (ADVANCED_ITEM_PRIORITY_SCHEMA_5_VALUES, false, LOWEST, true) returns
     * ic_secondary_priority_flag_lowest_small.
     */
    public static int getPriorityFlagIcon(PrioritySchema priorityFlag, boolean primary, Priority priority, boolean smallSize) {

        // This one schema constant, compared by reference, is the only value that selects the
        // five-icon mapping. Every case returns on every path, so no case falls through into the
        // next.
        if(priorityFlag == PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_5_VALUES) {
            switch (priority) {
                case LOWEST: {
                    if (primary) {
                        if (smallSize)
                            return R.drawable.ic_primary_priority_flag_lowest_small;
                        else
                            return R.drawable.ic_primary_priority_flag_lowest_medium;
                    }
                    else {
                        if (smallSize)
                            return R.drawable.ic_secondary_priority_flag_lowest_small;
                        else
                            return R.drawable.ic_secondary_priority_flag_lowest_medium;
                    }
                }
                case LOW: {
                    if (primary) {
                        if (smallSize)
                            return R.drawable.ic_primary_priority_flag_low_small;
                        else
                            return R.drawable.ic_primary_priority_flag_low_medium;
                    }
                    else {
                        if (smallSize)
                            return R.drawable.ic_secondary_priority_flag_low_small;
                        else
                            return R.drawable.ic_secondary_priority_flag_low_medium;
                    }
                }
                case NORMAL: {
                    if (primary) {
                        if (smallSize)
                            return R.drawable.ic_primary_priority_flag_normal_small;
                        else
                            return R.drawable.ic_primary_priority_flag_normal_medium;
                    }
                    else {
                        if (smallSize)
                            return R.drawable.ic_secondary_priority_flag_normal_small;
                        else
                            return R.drawable.ic_secondary_priority_flag_normal_medium;
                    }
                }
                case HIGH: {
                    if (primary) {
                        if (smallSize)
                            return R.drawable.ic_primary_priority_flag_high_small;
                        else
                            return R.drawable.ic_primary_priority_flag_high_medium;
                    }
                    else {
                        if (smallSize)
                            return R.drawable.ic_secondary_priority_flag_high_small;
                        else
                            return R.drawable.ic_secondary_priority_flag_high_medium;
                    }
                }
                case HIGHEST: {
                    if (primary) {
                        if (smallSize)
                            return R.drawable.ic_primary_priority_flag_highest_small;
                        else
                            return R.drawable.ic_primary_priority_flag_highest_medium;
                    }
                    else {
                        if (smallSize)
                            return R.drawable.ic_secondary_priority_flag_highest_small;
                        else
                            return R.drawable.ic_secondary_priority_flag_highest_medium;
                    }
                }
            }
        } else {
            // The primary and size choices are the same as above, but only three icon levels exist
            // here.
            switch (priority) {
                // LOWEST has no body of its own and falls through to LOW. Example: (primary=true,
                // LOWEST, smallSize=false) under any schema but the five-value one returns
                // ic_primary_priority_flag_low_medium.
                case LOWEST:
                case LOW: {
                    if (primary) {
                        if (smallSize)
                            return R.drawable.ic_primary_priority_flag_low_small;
                        else
                            return R.drawable.ic_primary_priority_flag_low_medium;
                    }
                    else {
                        if (smallSize)
                            return R.drawable.ic_secondary_priority_flag_low_small;
                        else
                            return R.drawable.ic_secondary_priority_flag_low_medium;
                    }
                }
                // NORMAL keeps its own icons under both schemas.
                case NORMAL: {
                    if (primary) {
                        if (smallSize)
                            return R.drawable.ic_primary_priority_flag_normal_small;
                        else
                            return R.drawable.ic_primary_priority_flag_normal_medium;
                    }
                    else {
                        if (smallSize)
                            return R.drawable.ic_secondary_priority_flag_normal_small;
                        else
                            return R.drawable.ic_secondary_priority_flag_normal_medium;
                    }
                }
                // HIGH and HIGHEST share the high icons, mirroring how LOWEST and LOW share the
                // low ones above.
                case HIGH:
                case HIGHEST: {
                    if (primary) {
                        if (smallSize)
                            return R.drawable.ic_primary_priority_flag_high_small;
                        else
                            return R.drawable.ic_primary_priority_flag_high_medium;
                    }
                    else {
                        if (smallSize)
                            return R.drawable.ic_secondary_priority_flag_high_small;
                        else
                            return R.drawable.ic_secondary_priority_flag_high_medium;
                    }
                }
            }
        }
        // Reached only when priority matches none of the listed cases in the chosen branch,
        // because every listed constant returns earlier; the result is then the small primary
        // normal icon.
        return R.drawable.ic_primary_priority_flag_normal_small;
    }
}
