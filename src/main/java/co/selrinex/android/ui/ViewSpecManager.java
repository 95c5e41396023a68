/*
 * Holds one filter and sort spec object per list view, ten in all, each named by a single bit
 * flag, inside a process-wide instance reached through getInstance. The constructor builds every
 * spec from AppPreferences. It then registers a SortPreferenceListener, which writes into the
 * package-private spec fields, and subscribes to EventBus so that onEvent sees label deletions.
 * Whenever specs are replaced, whether through preference changes, label deletion, setSpecs or
 * reloadSpecs, listeners registered with a flag mask are notified with the mask of changed specs.
 * saveState and restoreState carry all ten specs through a Bundle under fixed keys.
 */
package co.selrinex.android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.core.filter.AlertItem;
import co.selrinex.android.core.filter.NoteItem;
import co.selrinex.android.core.filter.TaskItem;
import co.selrinex.android.core.filter.BasicItem;
import co.selrinex.android.core.filter.DefaultItem;
import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.operation.LabelsOperation;
import co.selrinex.android.operation.LabelsOperationType;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.util.CollectionConverters;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewSpecManager {
    /**
     * Created on the first getInstance call and never cleared here.
     */
    private static ViewSpecManager instance;

    // bits of the five item priorities
    public static final int FLAG_ALL_PRIORITY = 0x1f0;
    /**
     * 506 is 0x1FA: all of FLAG_ALL_PRIORITY plus bits 0x8 and 0x2. It is the first constructor
     * argument for the reminders, tasks and projects specs. The field is not final, so code in the
     * package can reassign it.
     */
    static int DEFAULT_MASK = 506;

    /**
     * Each spec has its own single bit, so a mask can name several specs at once; findSpec and
     * cloneSpec expect exactly one bit.
     */
    public static final int FLAG_SPEC_MEMOS = 0x0001;
    public static final int FLAG_SPEC_REMINDERS = 0x0002;
    public static final int FLAG_SPEC_TASKS = 0x0004;
    public static final int FLAG_SPEC_PROJECTS = 0x0008;
    public static final int FLAG_SPEC_PROJECT_ITEM_ACTIVE = 0x0010;
    public static final int FLAG_SPEC_PROJECT_ITEM_ARCHIVED = 0x0020;
    public static final int FLAG_SPEC_PROJECT_ITEM_COMPLETED = 0x0040;
    public static final int FLAG_SPEC_LABEL_ITEM_ACTIVE = 0x0080;
    public static final int FLAG_SPEC_LABEL_ITEM_ARCHIVED = 0x0100;
    public static final int FLAG_SPEC_LABEL_ITEM_COMPLETED = 0x0200;

    public static final int FLAG_TOP_LEVEL_ALL = FLAG_SPEC_MEMOS | FLAG_SPEC_TASKS | FLAG_SPEC_PROJECTS | FLAG_SPEC_REMINDERS;
    public static final int FLAG_ALL_CHILD_SPECS = FLAG_SPEC_PROJECT_ITEM_ACTIVE | FLAG_SPEC_PROJECT_ITEM_ARCHIVED | FLAG_SPEC_PROJECT_ITEM_COMPLETED | FLAG_SPEC_LABEL_ITEM_ACTIVE | FLAG_SPEC_LABEL_ITEM_ARCHIVED | FLAG_SPEC_LABEL_ITEM_COMPLETED;
    /**
     * FLAG_TOP_LEVEL_ALL is 0x000F and FLAG_ALL_CHILD_SPECS is 0x03F0, so FLAG_SPEC_ALL is 0x03FF.
     */
    public static final int FLAG_SPEC_ALL = FLAG_TOP_LEVEL_ALL | FLAG_ALL_CHILD_SPECS;

    /**
     * Receives the whole changed mask, not just the bits the listener registered for.
     */
    public interface ViewSpecListener {
        void onSpecsChanged(int changedSpecFlags);
    }

    /**
     * The weak reference lets a listener be garbage-collected while it is still registered; its
     * entry is dropped the next time the list is walked. flags holds the mask the listener asked
     * for.
     */
    private static class ListenerEntry {
        public WeakReference<ViewSpecListener> listenerRef = null;
        public int flags;
    }

    /**
     * The specs are built before the preference listener is registered, because
     * SortPreferenceListener dereferences the spec fields. Registering with EventBus.getDefault()
     * makes onEvent receive posted LabelsOperation events.
     */
    private ViewSpecManager() {
        initSpecs(FLAG_SPEC_ALL);

        prefsListener = new SortPreferenceListener(this);
        AppPreferences.getInstance().registerListener(prefsListener);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * In Java, field initializers such as these nulls run before the constructor body, so they do
     * not undo what initSpecs and the listener setup assign.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = null;

    /**
     * Package-private so that SortPreferenceListener can replace these specs directly.
     */
    BasicItem memosSpec = null;
    NoteItem remindersSpec = null;
    TaskItem tasksSpec = null;
    AlertItem projectsSpec = null;
    ReminderItem projectItemActiveSpec = null;
    ReminderItem projectItemArchivedSpec = null;
    ReminderItem projectItemCompletedSpec = null;
    DefaultItem labelItemActiveSpec = null;
    DefaultItem labelItemArchivedSpec = null;
    DefaultItem labelItemCompletedSpec = null;

    /**
     * Each entry holds a listener weakly; notifyListeners, addListener and removeListener prune
     * entries whose reference was cleared.
     */
    private List<ListenerEntry> listeners = new ArrayList<>();

    /**
     * Returns null for 0, for a combined mask such as 0x0005, or for an unknown bit.
     */
    public ScheduledItem findSpec(int specFlag) {
        switch (specFlag) {
          case FLAG_SPEC_MEMOS:
              return memosSpec;
          case FLAG_SPEC_TASKS:
              return tasksSpec;
          case FLAG_SPEC_PROJECTS:
              return projectsSpec;
          case FLAG_SPEC_REMINDERS:
              return remindersSpec;
          case FLAG_SPEC_PROJECT_ITEM_ACTIVE:
              return projectItemActiveSpec;
          case FLAG_SPEC_PROJECT_ITEM_ARCHIVED:
              return projectItemArchivedSpec;
          case FLAG_SPEC_PROJECT_ITEM_COMPLETED:
              return projectItemCompletedSpec;
          case FLAG_SPEC_LABEL_ITEM_ACTIVE:
              return labelItemActiveSpec;
          case FLAG_SPEC_LABEL_ITEM_ARCHIVED:
              return labelItemArchivedSpec;
          case FLAG_SPEC_LABEL_ITEM_COMPLETED:
              return labelItemCompletedSpec;
        }

        return null;
    }

    public static boolean isActiveProjectItemFlag(int specFlag) {
        return (specFlag == FLAG_SPEC_PROJECT_ITEM_ACTIVE || specFlag == FLAG_SPEC_LABEL_ITEM_ACTIVE);
    }

    public static boolean isArchivedProjectItemFlag(int specFlag) {
        return (specFlag == FLAG_SPEC_PROJECT_ITEM_ARCHIVED || specFlag == FLAG_SPEC_LABEL_ITEM_ARCHIVED);
    }

    public static boolean isCompletedProjectItemFlag(int specFlag) {
        return (specFlag == FLAG_SPEC_PROJECT_ITEM_COMPLETED || specFlag == FLAG_SPEC_LABEL_ITEM_COMPLETED);
    }

    /**
     * Checks for exactly one top-level bit; a combined value such as FLAG_TOP_LEVEL_ALL returns
     * false.
     */
    public static boolean isTopLevelFlag(int flag) {
        return (flag == FLAG_SPEC_MEMOS) || (flag == FLAG_SPEC_TASKS) || (flag == FLAG_SPEC_REMINDERS) || (flag == FLAG_SPEC_PROJECTS);
    }

    /**
     * True when all five priority bits are set. Example: filter flags 506 give 506 & 0x1F0 =
     * 0x1F0, so the result is true. List types other than memos, tasks and projects give false.
     */
    public boolean isFullSpec(ListType type) {
        ScheduledItem spec = null;

        if (type == ListType.MEMOS)
            spec = memosSpec;
        else if (type == ListType.TASKS)
            spec = tasksSpec;
        else if (type == ListType.PROJECTS)
            spec = projectsSpec;

        if (spec != null) {
            final int flags = spec.getFilterFlags() & FLAG_ALL_PRIORITY;

            return flags == FLAG_ALL_PRIORITY;
        }
        return false;
    }

    /**
     * True only for a memos, tasks or projects spec whose label id list is empty; any other list
     * type yields false.
     */
    public boolean hasNoItems(ListType type) {
        ScheduledItem spec = null;

        if (type == ListType.MEMOS)
            spec = memosSpec;
        else if (type == ListType.TASKS)
            spec = tasksSpec;
        else if (type == ListType.PROJECTS)
            spec = projectsSpec;

        return spec != null && spec.getLabelIds().size() == 0;
    }
    /**
     * Non-top-level types and a null spec count as complete. For tasks and projects the target is
     * 506 & ~8 = 498 (0x1F2), so the spec needs all five priority bits plus bit 0x2 and no labels.
     * Memos need only bit 2 and no labels.
     */
    public boolean isSpecComplete(ListType type) {
        if (ListType.isTopLevel(type)) {
            int targetFlag = DEFAULT_MASK & ~8;
            ScheduledItem spec = null;

            if (type == ListType.MEMOS) {
                spec = memosSpec;
                targetFlag = 2;
            }
            else if (type == ListType.TASKS)
                spec = tasksSpec;
            else if (type == ListType.PROJECTS)
                spec = projectsSpec;

            return spec == null || ((spec.getFilterFlags() & targetFlag) == targetFlag && spec.getLabelIds().size() == 0);
        }
        else {
            return true;
        }
    }

    /**
     * Splits a mask into single-bit flags in a fixed order that does not follow bit value.
     * Example: splitFlags(0x7) returns {1, 4, 2}, because tasks is checked before reminders. Bits
     * above 0x200 are ignored, and 0 gives an empty array.
     */
    public static int[] splitFlags(int specFlags) {
        ArrayList<Integer> flags = new ArrayList<>();
        if ((specFlags & FLAG_SPEC_MEMOS) != 0)
            flags.add(FLAG_SPEC_MEMOS);
        if ((specFlags & FLAG_SPEC_TASKS) != 0)
            flags.add(FLAG_SPEC_TASKS);
        if ((specFlags & FLAG_SPEC_REMINDERS) != 0)
            flags.add(FLAG_SPEC_REMINDERS);
        if ((specFlags & FLAG_SPEC_PROJECTS) != 0)
            flags.add(FLAG_SPEC_PROJECTS);
        if ((specFlags & FLAG_SPEC_PROJECT_ITEM_ACTIVE) != 0)
            flags.add(FLAG_SPEC_PROJECT_ITEM_ACTIVE);
        if ((specFlags & FLAG_SPEC_PROJECT_ITEM_ARCHIVED) != 0)
            flags.add(FLAG_SPEC_PROJECT_ITEM_ARCHIVED);
        if ((specFlags & FLAG_SPEC_PROJECT_ITEM_COMPLETED) != 0)
            flags.add(FLAG_SPEC_PROJECT_ITEM_COMPLETED);
        if ((specFlags & FLAG_SPEC_LABEL_ITEM_ACTIVE) != 0)
            flags.add(FLAG_SPEC_LABEL_ITEM_ACTIVE);
        if ((specFlags & FLAG_SPEC_LABEL_ITEM_ARCHIVED) != 0)
            flags.add(FLAG_SPEC_LABEL_ITEM_ARCHIVED);
        if ((specFlags & FLAG_SPEC_LABEL_ITEM_COMPLETED) != 0)
            flags.add(FLAG_SPEC_LABEL_ITEM_COMPLETED);

        return CollectionConverters.listToIntArray(flags);
    }

    /**
     * The first call builds every spec, reads preferences and registers both the preference
     * listener and the EventBus subscription.
     */
    public static ViewSpecManager getInstance() {
        if (instance == null)
          instance = new ViewSpecManager();

        return instance;
    }

    /**
     * Only the memos, tasks and projects specs can be cloned here; any other flag, including
     * reminders, returns null.
     */
    public ScheduledItem cloneSpec(int specFlags) {
        switch (specFlags) {
          case FLAG_SPEC_MEMOS:
              return (ScheduledItem) memosSpec.clone();
          case FLAG_SPEC_TASKS:
              return (ScheduledItem) tasksSpec.clone();
          case FLAG_SPEC_PROJECTS:
              return (ScheduledItem) projectsSpec.clone();
        }

        return null;
    }

    /**
     * Only delete operations matter, and only when at least one deleted id appears among the memos
     * spec's labels. Deleting a label held only by the tasks or projects spec changes nothing
     * here.
     */
    public void onEvent(LabelsOperation event) {
        if (event.getType() == LabelsOperationType.LABELS_OPERATION_TYPE_DELETE) {
            List<Long> ids = event.getIds();
            List<Long> memoLabelIds;
            boolean hasDeletedLabel = false;

            final int labelCount = ids.size();
            memoLabelIds = memosSpec.getLabelIds();

            for (int i = 0; i < labelCount; i++) {
                // indexOf boxes the long into a Long, so the match is by value rather than by
                // position.
                if (memoLabelIds.indexOf(ids.get(i).longValue()) != -1) {
                    hasDeletedLabel = true;
                    break;
                }
            }

            // All three top-level specs are replaced by clones before their label lists are
            // edited. All three flags are reported even if only memos held the label.
            if (hasDeletedLabel) {
                memosSpec = (BasicItem) memosSpec.clone();
                tasksSpec = (TaskItem) tasksSpec.clone();
                projectsSpec = (AlertItem) projectsSpec.clone();

                memoLabelIds = memosSpec.getLabelIds();
                List<Long> taskLabelIds = tasksSpec.getLabelIds();
                List<Long> projectLabelIds = projectsSpec.getLabelIds();

                for (int i = 0; i < labelCount; i++) {
                    long id = ids.get(i);

                    // Because id is a long, remove resolves to remove(Object) on a boxed Long and
                    // returns whether the id was present. The tasks and projects lists lose the id
                    // only if the memos list had it.
                    if (memoLabelIds.remove(id)) {
                        taskLabelIds.remove(id);
                        projectLabelIds.remove(id);
                    }
                }

                int changedSpecFlags = FLAG_SPEC_MEMOS | FLAG_SPEC_TASKS | FLAG_SPEC_PROJECTS;
                notifyListeners(changedSpecFlags);
            }
        }
    }

    /**
     * Rebuilds each spec whose bit is set in changedSpecFlags, using stored sort preferences and
     * the current priority schema. Specs whose bits are clear stay untouched.
     */
    private void initSpecs(int changedSpecFlags) {
        int memosFlags;

        AppPreferences preferences = AppPreferences.getInstance();
        PrioritySchema priorityFlag = preferences.getPrioritySchema();
        // 506 | 0x200 is 1018 (0x3FA), the mask for the active project and label item specs.
        final int DEFAULT_ITEM_MASK = DEFAULT_MASK | 0x200;

        if ((changedSpecFlags & FLAG_SPEC_MEMOS) != 0) {
            memosFlags = preferences.getMemosActiveSort();
            // The memos spec gets flag 2 and no schema argument. With 2 it passes
            // SortPreferenceListener's active test and fails its archived test.
            BasicItem item = new BasicItem(2, memosFlags);
            memosSpec = item;
        }
        if ((changedSpecFlags & FLAG_SPEC_REMINDERS) != 0) {
            int remindersFlags = preferences.getRemindersItemsSort();

            NoteItem item = new NoteItem(DEFAULT_MASK, remindersFlags, priorityFlag);
            remindersSpec = item;
        }
        if ((changedSpecFlags & FLAG_SPEC_TASKS) != 0) {
            int tasksFlags = preferences.getTasksActiveSort();

            TaskItem item = new TaskItem(DEFAULT_MASK, tasksFlags, priorityFlag);
            tasksSpec = item;
        }
        if ((changedSpecFlags & FLAG_SPEC_PROJECTS) != 0) {
            int projectsFlags = preferences.getProjectsActiveSort();

            AlertItem item = new AlertItem(DEFAULT_MASK, projectsFlags, priorityFlag);
            projectsSpec = item;
        }
        if ((changedSpecFlags & FLAG_SPEC_PROJECT_ITEM_ACTIVE) != 0) {
            int otherItemsActiveFlags = preferences.getOtherItemsActiveSort();

            ReminderItem item = new ReminderItem(DEFAULT_ITEM_MASK, otherItemsActiveFlags, priorityFlag);
            projectItemActiveSpec = item;
        }

        if ((changedSpecFlags & FLAG_SPEC_PROJECT_ITEM_ARCHIVED) != 0) {
            int otherItemsArchivedFlags = preferences.getOtherItemsArchivedSort();

            // 505 is 0x1F9, the priority bits plus 0x8 and 0x1. That is the same 1|8 pair
            // SortPreferenceListener checks for an archived sort key.
            final int mask = 505;
            ReminderItem item = new ReminderItem(mask, otherItemsArchivedFlags, priorityFlag);
            projectItemArchivedSpec = item;
        }
        if ((changedSpecFlags & FLAG_SPEC_PROJECT_ITEM_COMPLETED) != 0) {
            int otherItemsCompletedFlags = preferences.getOtherItemsCompletedSort();

            // 501 is 0x1F5, the priority bits plus 0x4 and 0x1. That is the 1|4 pair checked for a
            // completed sort key.
            final int mask = 501;
            ReminderItem item = new ReminderItem(mask, otherItemsCompletedFlags, priorityFlag);
            projectItemCompletedSpec = item;
        }

        if ((changedSpecFlags & FLAG_SPEC_LABEL_ITEM_ACTIVE) != 0) {
            int otherItemsActiveFlags = preferences.getOtherItemsActiveSort();

            // Label item specs read the same preference as the matching project item spec but pass
            // it through normalizeFlag. SortPreferenceListener does the same when the preference
            // changes later.
            DefaultItem item = new DefaultItem(DEFAULT_ITEM_MASK, normalizeFlag(otherItemsActiveFlags), priorityFlag);
            labelItemActiveSpec = item;
        }
        if ((changedSpecFlags & FLAG_SPEC_LABEL_ITEM_ARCHIVED) != 0) {
            int otherItemsArchivedFlags = preferences.getOtherItemsArchivedSort();

            final int mask = 505;
            DefaultItem item = new DefaultItem(mask, normalizeFlag(otherItemsArchivedFlags), priorityFlag);
            labelItemArchivedSpec = item;
        }
        if ((changedSpecFlags & FLAG_SPEC_LABEL_ITEM_COMPLETED) != 0) {
            int otherItemsCompletedFlags = preferences.getOtherItemsCompletedSort();

            final int mask = 501;
            DefaultItem item = new DefaultItem(mask, normalizeFlag(otherItemsCompletedFlags), priorityFlag);
            labelItemCompletedSpec = item;
        }
    }

    // label item specs take sort 10 in place of sort 12
    final int normalizeFlag(int flag) {
        // Any value other than 12 passes through unchanged; for example, 11 stays 11.
        if (flag == 12)
            flag = 10;

        return flag;
    }

    /**
     * Calls each live listener whose registered mask shares a bit with changedSpecFlags, passing
     * the whole mask. Example: after a schema change, a listener registered for FLAG_SPEC_TASKS
     * receives 0x3FE, while one registered only for FLAG_SPEC_MEMOS is not called.
     */
    final void notifyListeners(int changedSpecFlags) {
        Iterator<ListenerEntry> iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ListenerEntry entry = iterator.next();
            ViewSpecListener listener = entry.listenerRef.get();

            if (listener == null) {
                iterator.remove();
                continue;
            }

            if ((entry.flags & changedSpecFlags) != 0)
                listener.onSpecsChanged(changedSpecFlags);
        }
    }

    /**
     * Stores the given objects as they are, without cloning, chosen by runtime type. A spec that
     * is none of BasicItem, TaskItem or AlertItem is ignored, and an empty argument list notifies
     * no one. A later spec of the same type overwrites an earlier one in the same call.
     */
    public void setSpecs(ScheduledItem... specs) {
        int changedSpecFlags = 0;

        for (ScheduledItem spec : specs) {
            if (spec instanceof BasicItem) {
                memosSpec = (BasicItem) spec;
                changedSpecFlags |= FLAG_SPEC_MEMOS;
            } else if (spec instanceof TaskItem) {
                tasksSpec = (TaskItem) spec;
                changedSpecFlags |= FLAG_SPEC_TASKS;
            } else if (spec instanceof AlertItem) {
                projectsSpec = (AlertItem) spec;
                changedSpecFlags |= FLAG_SPEC_PROJECTS;
            }
        }

        if (changedSpecFlags != 0)
            notifyListeners(changedSpecFlags);
    }

    /**
     * Rebuilds only the three top-level specs from preferences, discarding the current objects,
     * and leaves the reminders and item specs in place.
     */
    public void reloadSpecs() {
        initSpecs(FLAG_SPEC_MEMOS | FLAG_SPEC_TASKS | FLAG_SPEC_PROJECTS);
        notifyListeners(FLAG_SPEC_MEMOS | FLAG_SPEC_TASKS | FLAG_SPEC_PROJECTS);
    }

    /**
     * Same rebuild as reloadSpecs.
     */
    public void resetSpecs() {
        reloadSpecs();
    }

    /**
     * Listeners are compared by identity, so registering the same listener again only replaces its
     * mask. The manager holds it weakly: the caller must keep a strong reference, or the listener
     * is dropped once it is collected.
     */
    public void addListener(ViewSpecListener listener, int specFlags) {
        Iterator<ListenerEntry> iterator = listeners.iterator();
        boolean found = false;

        while (iterator.hasNext()) {
            ListenerEntry entry = iterator.next();
            ViewSpecListener entryListener = entry.listenerRef.get();

            if (entryListener == null) {
                iterator.remove();
                continue;
            }

            if (entryListener == listener) {
                found = true;
                entry.flags = specFlags;
            }
        }

        if (!found) {
            ListenerEntry entry = new ListenerEntry();
            entry.listenerRef = new WeakReference<>(listener);
            entry.flags = specFlags;

            listeners.add(entry);
        }

    }

    /**
     * Stops at the first match. Stale entries before it are pruned; any after it are left for a
     * later walk.
     */
    public void removeListener(ViewSpecListener listener) {
        Iterator<ListenerEntry> iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ListenerEntry entry = iterator.next();
            ViewSpecListener entryListener = entry.listenerRef.get();

            if (entryListener == null) {
                iterator.remove();
                continue;
            }

            if (entryListener == listener) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Each spec is stored as a Parcelable under its own key, and restoreState reads back the same
     * keys.
     */
    public void saveState(Bundle outState) {

        outState.putParcelable("MEMOS_VIEW_SPEC", memosSpec);
        outState.putParcelable("REMINDERS_VIEW_SPEC", remindersSpec);
        outState.putParcelable("TASKS_VIEW_SPEC", tasksSpec);
        outState.putParcelable("PROJECTS_VIEW_SPEC", projectsSpec);
        outState.putParcelable("PROJECT_ITEM_ACTIVE_VIEW_SPEC", projectItemActiveSpec);
        outState.putParcelable("PROJECT_ITEM_ARCHIVED_VIEW_SPEC", projectItemArchivedSpec);
        outState.putParcelable("PROJECT_ITEM_COMPLETED_VIEW_SPEC", projectItemCompletedSpec);
        outState.putParcelable("LABEL_ITEM_ACTIVE_VIEW_SPEC", labelItemActiveSpec);
        outState.putParcelable("LABEL_ITEM_ARCHIVED_VIEW_SPEC", labelItemArchivedSpec);
        outState.putParcelable("LABEL_ITEM_COMPLETED_VIEW_SPEC", labelItemCompletedSpec);

    }

    /**
     * Every field is overwritten, with null for any key the bundle lacks, and listeners are not
     * notified.
     */
    public void restoreState(Bundle savedInstanceState) {

        memosSpec = savedInstanceState.getParcelable("MEMOS_VIEW_SPEC");
        remindersSpec = savedInstanceState.getParcelable("REMINDERS_VIEW_SPEC");
        tasksSpec = savedInstanceState.getParcelable("TASKS_VIEW_SPEC");
        projectsSpec = savedInstanceState.getParcelable("PROJECTS_VIEW_SPEC");
        projectItemActiveSpec = savedInstanceState.getParcelable("PROJECT_ITEM_ACTIVE_VIEW_SPEC");
        projectItemArchivedSpec = savedInstanceState.getParcelable("PROJECT_ITEM_ARCHIVED_VIEW_SPEC");
        projectItemCompletedSpec = savedInstanceState.getParcelable("PROJECT_ITEM_COMPLETED_VIEW_SPEC");
        labelItemActiveSpec = savedInstanceState.getParcelable("LABEL_ITEM_ACTIVE_VIEW_SPEC");
        labelItemArchivedSpec = savedInstanceState.getParcelable("LABEL_ITEM_ARCHIVED_VIEW_SPEC");
        labelItemCompletedSpec = savedInstanceState.getParcelable("LABEL_ITEM_COMPLETED_VIEW_SPEC");
    }
}
