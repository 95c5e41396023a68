/*
 * Keeps an ActionBar's title and subtitle in step with what the screen shows. configure() stores
 * the list type, the current space item, the editing flags and the tag-colour flag, then calls
 * updateTitle(). updateTitle() builds the strings from those fields and, for memos, tasks and
 * projects, from the filter flags of the specs held by ViewSpecManager. The constructor registers
 * with ViewSpecManager before the first configure(), so onSpecsChanged() rebuilds the title
 * whenever a spec changes. unregister() removes that registration.
 */
package co.selrinex.android.ui.details3;

import android.content.Context;
import android.content.res.Resources;

import androidx.appcompat.app.ActionBar;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.ViewSpecManager;

public class ToolbarTitleController implements ViewSpecManager.ViewSpecListener
{
    /**
     * A three-way reading of the tasks spec's filter flags, used for both the tasks list and the
     * projects list.
     */
    private static enum TasksFilterState
    {
        TASKS_FILTER_STATE_ACTIVE, TASKS_FILTER_STATE_ARCHIVED, TASKS_FILTER_STATE_COMPLETED;
    }

    /**
     * Holds the application context, not the caller's, so that keeping it here does not tie this
     * object to an Activity.
     */
    private Context appContext;
    private ActionBar toolbar;
    private ListType listType;
    /**
     * Item whose title names a project, label or prerequisite list. It may be null, and those
     * lists then show blank strings.
     */
    private ItemState space;
    private boolean isEditing;
    /**
     * Read only while isEditing is true.
     */
    private boolean isNew;
    private ItemType itemType;
    /**
     * When false, top-level lists skip the app-name branch and take the plain list titles of the
     * last branch.
     */
    private boolean showTitle;
    /**
     * Read only for the top-level REMINDERS and LABELS case.
     */
    private boolean isTagColorMode;

    public ToolbarTitleController(Context context, ActionBar toolbar, ListType listType, ItemState space, boolean showTitle, boolean isEditing, boolean isNew, ItemType itemType, boolean isTagColorMode)
    {
        // configure() below overwrites every one of these defaults; only appContext and toolbar
        // are set outside it.
        this.toolbar = null;
        this.listType = ListType.INVALID;
        this.space = null;
        this.isEditing = false;
        this.isNew = false;
        this.itemType = ItemType.INVALID;
        this.showTitle = true;
        this.isTagColorMode = false;
        appContext = context.getApplicationContext();
        this.toolbar = toolbar;
        // Registers before the first title is built. Which spec changed is never looked at: any
        // notification rebuilds the whole title.
        ViewSpecManager.getInstance().addListener(this, 0xd);
        configure(listType, space, showTitle, isEditing, isNew, itemType, isTagColorMode);
    }

    private TasksFilterState currentTasksFilter()
    {
        // The tasks spec is cast to CategorizedItem. The 2 bit is tested before the 8 bit, so
        // flags 10 (8+2) give ACTIVE, flags 8 give ARCHIVED, and flags 0 or 4 give COMPLETED.
        int mask = ((CategorizedItem)ViewSpecManager.getInstance().findSpec(ViewSpecManager.FLAG_SPEC_TASKS)).getFilterFlags();
        if ((mask & 2) != 0)
            return TasksFilterState.TASKS_FILTER_STATE_ACTIVE;
        if ((mask & 8) != 0)
            return TasksFilterState.TASKS_FILTER_STATE_ARCHIVED;
        else
            return TasksFilterState.TASKS_FILTER_STATE_COMPLETED;
    }

    private boolean isShowingActive()
    {
        // True only when the memos spec has the 2 bit set; any other flags count as the archive.
        return (ViewSpecManager.getInstance().findSpec(ViewSpecManager.FLAG_SPEC_MEMOS).getFilterFlags() & 2) != 0;
    }

    private void updateTitle()
    {
        // Both strings start empty, so a case that sets nothing clears the toolbar instead of
        // keeping an older title.
        String title = "";
        String subtitle = "";
        Resources res = appContext.getResources();
        // Three cases, in order: an edited item, a top-level list with its title shown, and every
        // other list.
        if (isEditing)
        {
            if (isNew)
            {
                switch (listType)
                {
                    case MEMOS:
                        title = res.getString(R.string.toolbar_title_add_memo);
                        subtitle = "";
                        break;

                    case TASKS:
                        title = res.getString(R.string.toolbar_title_add_task);
                        subtitle = "";
                        break;

                    case PROJECTS:
                        title = res.getString(R.string.toolbar_title_add_project);
                        subtitle = "";
                        break;

                    case PROJECT_ITEMS:
                        // The title comes from itemType, and a MEMO or any other type leaves it
                        // empty. The subtitle joins the in_space string straight to the space
                        // title, with no separator added here.
                        if (itemType == ItemType.TASK)
                            title = res.getString(R.string.toolbar_title_add_task);
                        else
                        if (itemType == ItemType.PROJECT)
                            title = res.getString(R.string.toolbar_title_add_project);
                        if (space != null)
                            subtitle = (new StringBuilder()).append(res.getString(R.string.in_space)).append(space.getTitle()).toString();
                        break;

                    case LABEL_ITEMS:
                        // The subtitle stays empty here even when space is set, unlike
                        // PROJECT_ITEMS.
                        if (itemType == ItemType.MEMO)
                            title = res.getString(R.string.toolbar_title_add_memo);
                        else
                        if (itemType == ItemType.TASK)
                            title = res.getString(R.string.toolbar_title_add_task);
                        else
                        if (itemType == ItemType.PROJECT)
                            title = res.getString(R.string.toolbar_title_add_project);
                        break;

                    default:
                        subtitle = "";
                        break;
                }
            } else
            {
                // When isEditing is set but isNew is not, the title follows itemType instead of
                // listType; unlisted item types give an empty title.
                switch (itemType)
                {
                    case MEMO:
                        title = res.getString(R.string.toolbar_title_edit_memo);
                        break;

                    case TASK:
                        title = res.getString(R.string.toolbar_title_edit_task);
                        break;
                    case PROJECT:
                        title = res.getString(R.string.toolbar_title_edit_project);
                        break;
                    default:
                        title = "";
                        break;
                }
            }
        } else
        if (ListType.isTopLevel(listType) && showTitle)
        {
            // The switch has no default, so a top-level type not named here leaves both strings
            // empty.
            switch (listType)
            {
                case MEMOS:
                    if (isShowingActive())
                        title = res.getString(R.string.app_name);
                    else
                        title = res.getString(R.string.toolbar_title_archive);
                    break;

                case TASKS:
                case PROJECTS:
                    // TASKS and PROJECTS both read the tasks spec's filter, so changing that
                    // filter retitles both lists.
                    TasksFilterState filterState = currentTasksFilter();
                    if (filterState == TasksFilterState.TASKS_FILTER_STATE_ACTIVE)
                        title = res.getString(R.string.app_name);
                    else
                    if (filterState == TasksFilterState.TASKS_FILTER_STATE_ARCHIVED)
                        title = res.getString(R.string.toolbar_title_archive);
                    else
                        title = res.getString(R.string.toolbar_title_completed);
                    break;

                case REMINDERS:
                case LABELS:
                    // The tag-colour title applies to REMINDERS as well as LABELS.
                    if (isTagColorMode)
                        title = res.getString(R.string.toolbar_title_choose_tag_color);
                    else
                        title = res.getString(R.string.app_name);
                    break;
            }
        } else
        {
            // Archived or completed filters put the state in the title and the list name in the
            // subtitle; for example, an ARCHIVED tasks filter gives the title archive and the
            // subtitle tasks.
            switch (listType)
            {
                case MEMOS:
                    if (isShowingActive())
                    {
                        title = res.getString(R.string.toolbar_title_memos);
                        subtitle = "";
                    } else
                    {
                        title = res.getString(R.string.toolbar_title_archive);
                        subtitle = res.getString(R.string.toolbar_title_memos);
                    }
                    break;

                case TASKS:
                {
                    TasksFilterState filterState = currentTasksFilter();
                    if (filterState == TasksFilterState.TASKS_FILTER_STATE_ACTIVE)
                    {
                        title = res.getString(R.string.toolbar_title_tasks);
                        subtitle = "";
                    } else
                    if (filterState == TasksFilterState.TASKS_FILTER_STATE_ARCHIVED)
                    {
                        title = res.getString(R.string.toolbar_title_archive);
                        subtitle = res.getString(R.string.toolbar_title_tasks);
                    } else
                    {
                        title = res.getString(R.string.toolbar_title_completed);
                        subtitle = res.getString(R.string.toolbar_title_tasks);
                    }
                    break;
                }

                case PROJECTS:
                {
                    TasksFilterState filterState = currentTasksFilter();
                    if (filterState == TasksFilterState.TASKS_FILTER_STATE_ACTIVE)
                    {
                        title = res.getString(R.string.toolbar_title_projects);
                        subtitle = "";
                    } else
                    if (filterState == TasksFilterState.TASKS_FILTER_STATE_ARCHIVED)
                    {
                        title = res.getString(R.string.toolbar_title_archive);
                        subtitle = res.getString(R.string.toolbar_title_projects);
                    } else
                    {
                        title = res.getString(R.string.toolbar_title_completed);
                        subtitle = res.getString(R.string.toolbar_title_projects);
                    }
                    break;
                }

                // Project and label item lists take their title from space; without it both
                // strings are blank.
                case PROJECT_ITEMS:
                    if (space != null)
                    {
                        title = space.getTitle();
                        subtitle = res.getString(R.string.toolbar_title_project_tasks);
                    } else
                    {
                        title = "";
                        subtitle = "";
                    }
                    break;

                case LABEL_ITEMS:
                    if (space != null)
                    {
                        title = space.getTitle();
                        subtitle = res.getString(R.string.toolbar_title_label_items);
                    } else
                    {
                        title = "";
                        subtitle = "";
                    }
                    break;
                // Only the space title is shown. ITEM_DEPENDENTS is not listed, so it reaches
                // default and gets an empty title.
                case ITEM_PREREQUISITES:
                    if (space != null)
                    {
                        title = space.getTitle();
                        subtitle = "";
                    } else
                    {
                        title = "";
                        subtitle = "";
                    }
                    break;
                case REMINDERS:
                    title = res.getString(R.string.toolbar_title_reminders);
                    subtitle = "";
                    break;
                default:
                    subtitle = "";
                    break;
            }
        }
        // Both strings are set on every call, so an empty subtitle clears any earlier one.
        toolbar.setTitle(title);
        toolbar.setSubtitle(subtitle);
    }

    /**
     * All seven fields are replaced together, so a caller must pass every value, not just the ones
     * that changed.
     */
    public void configure(ListType listType, ItemState space, boolean showTitle, boolean isEditing, boolean isNew, ItemType itemType, boolean isTagColorMode)
    {
        this.listType = listType;
        this.space = space;
        this.showTitle = showTitle;
        this.isEditing = isEditing;
        this.isNew = isNew;
        this.itemType = itemType;
        this.isTagColorMode = isTagColorMode;
        updateTitle();
    }

    /**
     * Removes the registration made in the constructor; after this, spec changes no longer retitle
     * the toolbar.
     */
    public void unregister()
    {
        ViewSpecManager.getInstance().removeListener(this);
    }

    @Override
    public void onSpecsChanged(int param)
    {
        updateTitle();
    }

}
