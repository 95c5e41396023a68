/*
 * Names the kinds of lists the UI shows, tells which are top-level screens, and maps some of them
 * to a color resource.
 */
package co.selrinex.android.ui;

import co.selrinex.android.R;

public enum ListType {
    REMINDERS, MEMOS, TASKS, PROJECTS,
    LABEL_ITEMS, PROJECT_ITEMS, ITEM_PREREQUISITES, ITEM_DEPENDENTS,
    ITEM_ANCESTORS,
    LABELS, // for labels
    INVALID;

    /**
     * The other constants are lists scoped to a label, project or single item, plus INVALID.
     */
    public static boolean isTopLevel(ListType type) {
        return type == MEMOS || type == TASKS || type == PROJECTS || type == REMINDERS || type == LABELS;
    }

    public static int getSpecificColor(ListType listType) {
        // Stays 0 for types without a case, namely ITEM_PREREQUISITES, ITEM_DEPENDENTS,
        // ITEM_ANCESTORS and INVALID. Android never issues 0 as a resource id, so 0 works as "no
        // color". PROJECT_ITEMS shares the tasks color.
        int colorResource = 0;

        switch (listType) {
            case MEMOS:
                colorResource = R.color.memos_specific_color;
                break;

            case TASKS:
            case PROJECT_ITEMS:
                colorResource = R.color.tasks_specific_color;
                break;

            case PROJECTS:
                colorResource = R.color.projects_specific_color;
                break;

            case REMINDERS:
                colorResource = R.color.reminders_specific_color;
                break;

            case LABELS:
                colorResource = R.color.labels_specific_color;
                break;

            case LABEL_ITEMS:
                colorResource = R.color.label_items_specific_color;
                break;

            default:
                break;
        }

        return colorResource;
    }
}
