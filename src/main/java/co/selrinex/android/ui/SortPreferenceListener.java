/*
 * Reacts to shared-preference changes by updating the owning ViewSpecManager's specs and telling
 * its listeners which specs changed. A sort key is routed to one spec flag. The spec's filter bits
 * then decide whether that kind of sort (active, archived or completed) applies to it. If it does,
 * the spec is replaced by a clone carrying the new sort type; for the three project-item keys, the
 * matching label-item spec is updated alongside. A priority_schema change pushes the new schema
 * into every spec except the memos spec. Changes are collected in one bit mask and handed to
 * owner.notifyListeners once at the end.
 */
package co.selrinex.android.ui;

import android.content.SharedPreferences;

import co.selrinex.android.core.filter.AlertItem;
import co.selrinex.android.core.filter.NoteItem;
import co.selrinex.android.core.filter.TaskItem;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.core.filter.DefaultItem;
import co.selrinex.android.core.filter.BasicItem;

/**
 * ViewSpecManager's constructor creates this listener with itself as owner, and the listener
 * writes straight into the owner's package-private spec fields.
 */
class SortPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final ViewSpecManager owner;

    SortPreferenceListener(ViewSpecManager owner) {
        this.owner = owner;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppPreferences preferences = AppPreferences.getInstance();

        // Stays 0 in three cases, and then nobody is notified: the key is neither a recognised
        // sort key nor priority_schema, the sort key names no spec below, or the sort does not
        // apply to the spec.
        int changedSpecFlags = 0;

        if (AppPreferences.isSortPreferenceKey(key)) {
            int specFlag;
            ScheduledItem spec = null;

            // Keys are matched by exact string. A key that isSortPreferenceKey accepts but that
            // matches none of these names leaves spec null and specFlag 0, so nothing changes.
            if (key.equals("memos_archived_sort") || key.equals("memos_active_sort")) {
                spec =  owner.memosSpec;
                specFlag = ViewSpecManager.FLAG_SPEC_MEMOS;
            }
            else if (key.equals("tasks_active_sort") || key.equals("tasks_archived_sort") || key.equals("tasks_completed_sort")) {
                spec =  owner.tasksSpec;
                specFlag = ViewSpecManager.FLAG_SPEC_TASKS;
            }
            else if (key.equals("projects_active_sort") || key.equals("projects_archived_sort") || key.equals("projects_completed_sort")) {
                spec = owner.projectsSpec;
                specFlag = ViewSpecManager.FLAG_SPEC_PROJECTS;
            }
            else if (key.equals("reminders_items_sort")) {
                spec = owner.remindersSpec;
                specFlag = ViewSpecManager.FLAG_SPEC_REMINDERS;
            }
            else if (key.equals("other_items_active_sort")) {
                spec = owner.projectItemActiveSpec;
                specFlag = ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_ACTIVE;
            }
            else if (key.equals("other_items_archived_sort")) {
                spec = owner.projectItemArchivedSpec;
                specFlag = ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_ARCHIVED;
            }
            else if (key.equals("other_items_completed_sort")) {
                spec = owner.projectItemCompletedSpec;
                specFlag = ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_COMPLETED;
            }
            else {
                specFlag = 0;
            }

            if (spec != null) {
                boolean sortChange;
                int sort;
                int archivedSortFlags;
                int flags = spec.getFilterFlags();

                // the spec's state bits decide whether this sort key affects it
                AppPreferences.SortItemsType type;
                if (AppPreferences.isArchivedSortKey(key)) {
                    type = AppPreferences.SortItemsType.SORT_ITEMS_TYPE_ARCHIVED;

                    // An archived sort needs only bit 1 for memos, but bits 1 and 8 together for
                    // every other spec. Example: a tasks spec built with DEFAULT_MASK 506 (0x1FA)
                    // gives 506 & 9 = 8, not 9, so an archived sort key leaves it alone.
                    if (specFlag == ViewSpecManager.FLAG_SPEC_MEMOS)
                        archivedSortFlags = 1;
                    else
                        archivedSortFlags = 1 | 8;

                    sortChange = (flags & archivedSortFlags) == archivedSortFlags;
                }
                else if (AppPreferences.isCompletedSortKey(key)) {
                    type = AppPreferences.SortItemsType.SORT_ITEMS_TYPE_COMPLETED;

                    // A completed sort requires bits 1 and 4 together. A spec with 506 fails,
                    // since 506 & 5 = 0, while the completed item mask 501 (0x1F5) has both bits.
                    archivedSortFlags = 1 | 4;
                    sortChange = (flags & archivedSortFlags) == archivedSortFlags;
                } else {
                    type = AppPreferences.SortItemsType.SORT_ITEMS_TYPE_ACTIVE;

                    // An active sort needs only bit 2. Both 506 & 2 = 2 and the memos value 2 pass
                    // this test, whereas memos with flags 2 fail the archived test because 2 & 1 =
                    // 0.
                    sortChange = (flags & 2) != 0;
                }

                if (sortChange) {
                    // The owner field is pointed at a clone, so setSortType below goes to the clone,
                    // not to the instance stored before.
                    spec = (ScheduledItem) spec.clone();
                    changedSpecFlags |= specFlag;

                    // The sort is read for this spec's own flag and the chosen type. The same
                    // value, passed through normalizeFlag (12 becomes 10), is what the label-item
                    // specs receive.
                    sort = preferences.getSortForFlags(specFlag, type);
                    // Each case stores the clone in the owner field whose flag routed it here. The
                    // casts hold only as long as this switch matches the key routing above.
                    switch (specFlag) {
                        case ViewSpecManager.FLAG_SPEC_MEMOS:
                            owner.memosSpec = (BasicItem) spec;
                            break;
                        case ViewSpecManager.FLAG_SPEC_REMINDERS:
                            owner.remindersSpec = (NoteItem) spec;
                            break;
                        case ViewSpecManager.FLAG_SPEC_TASKS:
                            owner.tasksSpec = (TaskItem) spec;
                            break;
                        case ViewSpecManager.FLAG_SPEC_PROJECTS:
                            owner.projectsSpec = (AlertItem) spec;
                            break;
                        case ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_ACTIVE:
                            owner.projectItemActiveSpec = (ReminderItem) spec;
                            // The label-item spec is cloned as well, so the project item spec and
                            // the label item spec change together and both flags are reported.
                            changedSpecFlags |= ViewSpecManager.FLAG_SPEC_LABEL_ITEM_ACTIVE;
                            owner.labelItemActiveSpec = (DefaultItem) owner.labelItemActiveSpec.clone();
                            owner.labelItemActiveSpec.setSortType(owner.normalizeFlag(sort));
                            break;
                        case ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_ARCHIVED:
                            owner.projectItemArchivedSpec = (ReminderItem) spec;
                            changedSpecFlags |= ViewSpecManager.FLAG_SPEC_LABEL_ITEM_ARCHIVED;
                            owner.labelItemArchivedSpec = (DefaultItem) owner.labelItemArchivedSpec.clone();
                            owner.labelItemArchivedSpec.setSortType(owner.normalizeFlag(sort));
                            break;
                        case ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_COMPLETED:
                            owner.projectItemCompletedSpec = (ReminderItem) spec;
                            changedSpecFlags |= ViewSpecManager.FLAG_SPEC_LABEL_ITEM_COMPLETED;
                            owner.labelItemCompletedSpec = (DefaultItem) owner.labelItemCompletedSpec.clone();
                            owner.labelItemCompletedSpec.setSortType(owner.normalizeFlag(sort));
                            break;
                    }

                    // This runs after the owner field already holds the clone, so the raw sort
                    // lands on the stored object. The label-item spec got the normalized value
                    // instead.
                    spec.setSortType(sort);
                }
            }
        }
        else if (key.equals("priority_schema")) {
            PrioritySchema priorityFlag =  preferences.getPrioritySchema();

            // Priority bits are widened only for the three-value schema; other schema values leave
            // the filter flags as they are.
            if (priorityFlag == PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES) {
                // the three-value schema sets paired priority bits together. Each top-level spec
                // widens its own flags, so each keeps its own state bits.
                for (ScheduledItem spec : new ScheduledItem[] {owner.tasksSpec, owner.projectsSpec}) {
                    int flags = spec.getFilterFlags();
                    // 0x30 and 0x180 are the two lowest and the two highest bits of
                    // FLAG_ALL_PRIORITY (0x1F0). Example: flags 0x1A, which has 0x10 set, become
                    // 0x3A; a spec with neither 0x10 nor 0x20 keeps both bits clear.
                    if ((flags & 0x10) != 0 || (flags & 0x20) != 0)
                        flags |= 0x30;

                    if ((flags & 0x100) != 0 || (flags & 0x80) != 0)
                        flags |= 0x180;

                    // These two specs are edited in place rather than cloned, unlike the specs on
                    // the sort path.
                    spec.setFilterFlags(flags);
                }
            }

            // The memos spec is skipped. The other nine specs receive the schema even when their
            // filter bits did not change.
            owner.tasksSpec.setPrioritySchema(priorityFlag);
            owner.projectsSpec.setPrioritySchema(priorityFlag);
            owner.remindersSpec.setPrioritySchema(priorityFlag);
            owner.projectItemActiveSpec.setPrioritySchema(priorityFlag);
            owner.projectItemArchivedSpec.setPrioritySchema(priorityFlag);
            owner.projectItemCompletedSpec.setPrioritySchema(priorityFlag);
            owner.labelItemActiveSpec.setPrioritySchema(priorityFlag);
            owner.labelItemArchivedSpec.setPrioritySchema(priorityFlag);
            owner.labelItemCompletedSpec.setPrioritySchema(priorityFlag);

            // FLAG_SPEC_ALL is 0x3FF, so this assigns 0x3FE: every spec but memos, matching the
            // nine updated above.
            changedSpecFlags = ViewSpecManager.FLAG_SPEC_ALL & ~ViewSpecManager.FLAG_SPEC_MEMOS;
        }

        if (changedSpecFlags != 0)
            owner.notifyListeners(changedSpecFlags);
    }
}
