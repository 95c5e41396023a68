/*
 * Reads and writes the app's settings in the default shared preferences through one lazily created
 * shared instance. Every accessor fetches the preferences anew from the application context, so
 * the object keeps no state of its own, and a value written by another screen is seen on the next
 * call. Sort orders are stored as decimal strings and parsed to ints, while the layout type and
 * licence version are stored as ints. SORT_KEYS and the two suffix tests let a change listener
 * tell which list a changed sort key belongs to, and in which state.
 */
package co.selrinex.android.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.selrinex.android.PlanItApplication;
import co.selrinex.android.core.PrioritySchema;

/**
 * Typed access to the app's default shared preferences. The keys are the ones of R.xml.preferences
 * and R.xml.sort_preferences; sort values are stored as strings by their list preferences.
 */
public class AppPreferences {

    /**
     * States of a list; getSortForFlags picks a sort key by them.
     */
    public enum SortItemsType {
        SORT_ITEMS_TYPE_ACTIVE,
        SORT_ITEMS_TYPE_ARCHIVED,
        SORT_ITEMS_TYPE_COMPLETED
    }

    // the accepted version of the end user licence agreement shown by the introduction
    private static final int EULA_VERSION = 1;

    /**
     * All twelve sort keys; isSortPreferenceKey accepts exactly these strings.
     */
    private static final String[] SORT_KEYS = {
            "memos_active_sort", "memos_archived_sort",
            "tasks_active_sort", "tasks_archived_sort", "tasks_completed_sort",
            "projects_active_sort", "projects_archived_sort", "projects_completed_sort",
            "reminders_items_sort",
            "other_items_active_sort", "other_items_archived_sort", "other_items_completed_sort"
    };

    private static AppPreferences instance;

    /**
     * Synchronized so that two threads calling at once still share one instance.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null)
            instance = new AppPreferences();
        return instance;
    }

    private SharedPreferences getPrefs() {
        // Needs the application object to have stored its instance first, since getAppContext
        // reads it.
        return PreferenceManager.getDefaultSharedPreferences(PlanItApplication.getAppContext());
    }

    public static boolean isSortPreferenceKey(String key) {
        // Linear scan of the twelve keys; a null key matches none and gives false.
        for (String sortKey : SORT_KEYS) {
            if (sortKey.equals(key))
                return true;
        }
        return false;
    }

    public static boolean isArchivedSortKey(String key) {
        // Tests only the suffix, so a key outside SORT_KEYS such as "x_archived_sort" also passes.
        return key.endsWith("_archived_sort");
    }

    public static boolean isCompletedSortKey(String key) {
        return key.endsWith("_completed_sort");
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Shared preferences hold their listeners only weakly, so the caller must keep its own
        // reference for changes to keep arriving.
        getPrefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
    }

    private int getSort(String key, int defaultSort) {
        // The default is written as a string so that an unset key parses back to it; a stored
        // value that is not a decimal integer makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(getPrefs().getString(key, String.valueOf(defaultSort)));
    }

    /**
     * The sort of the list named by one ViewSpecManager FLAG_SPEC_ bit in the given state. Memos
     * have no completed state and reminders one sort for all states.
     */
    public int getSortForFlags(int specFlag, SortItemsType type) {
        // Matches exact values only: 0x0004 with SORT_ITEMS_TYPE_COMPLETED reads
        // "tasks_completed_sort", or 8 if unset, while a combined value such as 0x0005 matches no
        // case and takes the other-items sorts.
        switch (specFlag) {
            case 0x0001:
                // Archived and completed memos both read the archived key.
                return type == SortItemsType.SORT_ITEMS_TYPE_ACTIVE ? getMemosActiveSort() : getSort("memos_archived_sort", 1);
            case 0x0002:
                return getRemindersItemsSort();
            case 0x0004:
                return type == SortItemsType.SORT_ITEMS_TYPE_ACTIVE ? getTasksActiveSort()
                        : type == SortItemsType.SORT_ITEMS_TYPE_ARCHIVED ? getSort("tasks_archived_sort", 1) : getSort("tasks_completed_sort", 8);
            case 0x0008:
                return type == SortItemsType.SORT_ITEMS_TYPE_ACTIVE ? getProjectsActiveSort()
                        : type == SortItemsType.SORT_ITEMS_TYPE_ARCHIVED ? getSort("projects_archived_sort", 1) : getSort("projects_completed_sort", 8);
            default:
                return type == SortItemsType.SORT_ITEMS_TYPE_ACTIVE ? getOtherItemsActiveSort()
                        : type == SortItemsType.SORT_ITEMS_TYPE_ARCHIVED ? getOtherItemsArchivedSort() : getOtherItemsCompletedSort();
        }
    }

    public int getMemosActiveSort() {
        return getSort("memos_active_sort", 3);
    }

    public int getRemindersItemsSort() {
        return getSort("reminders_items_sort", 9);
    }

    public int getTasksActiveSort() {
        return getSort("tasks_active_sort", 10);
    }

    public int getProjectsActiveSort() {
        return getSort("projects_active_sort", 10);
    }

    public int getOtherItemsActiveSort() {
        return getSort("other_items_active_sort", 12);
    }

    public int getOtherItemsArchivedSort() {
        return getSort("other_items_archived_sort", 1);
    }

    public int getOtherItemsCompletedSort() {
        return getSort("other_items_completed_sort", 8);
    }

    public PrioritySchema getPrioritySchema() {
        // Only the stored string "3" selects the three-value schema; the default "5" and any other
        // value give five values.
        return "3".equals(getPrefs().getString("priority_schema", "5"))
                ? PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES
                : PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_5_VALUES;
    }

    /**
     * 1 is the list layout, 2 the grid layout.
     */
    public int getCollectionLayoutType() {
        // Read with getInt, so the value must have been written as an int, as
        // setCollectionLayoutType does.
        return getPrefs().getInt("collection_layout_type", 1);
    }

    public void setCollectionLayoutType(int layoutType) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new type.
        getPrefs().edit().putInt("collection_layout_type", layoutType).apply();
    }

    public boolean isHighlightCurrentItem() {
        return getPrefs().getBoolean("highlight_current_item", true);
    }

    public boolean shouldConfirmTaskDeletion() {
        return getPrefs().getBoolean("confirm_tasks_deletion", true);
    }

    public void setConfirmTasksDeletion(boolean confirm) {
        getPrefs().edit().putBoolean("confirm_tasks_deletion", confirm).apply();
    }

    public boolean shouldConfirmMemoDeletion() {
        return getPrefs().getBoolean("confirm_memos_deletion", true);
    }

    public void setConfirmMemosDeletion(boolean confirm) {
        getPrefs().edit().putBoolean("confirm_memos_deletion", confirm).apply();
    }

    public boolean isConfirmDeletingLabel() {
        return getPrefs().getBoolean("confirm_deleting_label", true);
    }

    public void setConfirmDeletingLabel(boolean confirm) {
        getPrefs().edit().putBoolean("confirm_deleting_label", confirm).apply();
    }

    public boolean isConfirmResettingFilter() {
        // Defaults to true, so the reset confirmation is asked until AppSettings stores false
        // under the same key.
        return getPrefs().getBoolean("confirm_resetting_filter", true);
    }

    public boolean isAutomaticBackupLocalStorage() {
        // Off unless the user or setAutomaticBackupLocalStorage turns it on.
        return getPrefs().getBoolean("automatic_backup_local_storage", false);
    }

    public void setAutomaticBackupLocalStorage(boolean enabled) {
        getPrefs().edit().putBoolean("automatic_backup_local_storage", enabled).apply();
    }

    public boolean isGroupNotifications() {
        return getPrefs().getBoolean("group_notifications", true);
    }

    public boolean isStartTitleCollapsed() {
        return getPrefs().getBoolean("start_title_collapsed", false);
    }

    public boolean isStartDescriptionCollapsed() {
        return getPrefs().getBoolean("start_description_collapsed", false);
    }

    /**
     * -1 until the introduction's licence is accepted.
     */
    public int getEulaAcceptedVersion() {
        return getPrefs().getInt("eula_accepted_version", -1);
    }

    public void setEulaAcceptedVersion() {
        // Always stores EULA_VERSION (1), so getEulaAcceptedVersion changes from -1 to 1.
        getPrefs().edit().putInt("eula_accepted_version", EULA_VERSION).apply();
    }
}
