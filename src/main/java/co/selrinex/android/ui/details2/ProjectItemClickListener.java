/*
 * Opens a card for a project item when the items card reports a navigation of type 3. It builds an
 * ItemState from the fragment's loaded project and hands it, with the tapped placement, to the
 * fragment's details listener. Other types, or a fragment with no entity yet, are ignored.
 */
package co.selrinex.android.ui.details2;

import android.graphics.Rect;

import co.selrinex.android.core.Priority;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.layouts.ItemsCardView;

class ProjectItemClickListener
    implements ItemsCardView.ItemNavigationListener {
    final ProjectDetailsFragment fragment;
    ProjectItemClickListener(ProjectDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemNavigate(int type, Rect placement) {
        if ( type != 3 )
            return;
        if (fragment.entity != null) {
            ItemState itemState;
            ExtendedProjectData projectData = fragment.entity;
            Priority priority;
            long projectId;
            String projectName;
            Priority projectPriority;
            boolean projectHasReminder;

            // Without a hosting project, the primary priority is used and the project fields are
            // blank: id -1, empty name, INVALID priority, no reminder. With one, the secondary
            // priority is used and the project fields come from the hosting project; its reminder
            // flag is true for any state other than REMINDER_STATE_OTHER.
            if (projectData.getHostingProject() == null) {
                priority = projectData.getPrimaryPriority();
                projectPriority = Priority.INVALID;
                projectId = -1;
                projectName = "";
                projectHasReminder = false;
            }
            else {
                priority = projectData.getSecondaryPriority();
                BasicProjectData currentProject = projectData.getHostingProject();
                projectId = currentProject.getEntryId();
                projectName = currentProject.getTitle();
                projectPriority = currentProject.getPrimaryPriority();
                projectHasReminder = currentProject.getReminderState() != AdvancedItemDataBasic.ReminderState.REMINDER_STATE_OTHER;
            }

            // An archived date other than -1 marks the item archived. The details listener must
            // implement ItemCardListener for the cast below.
            itemState = new ItemState(
                projectData.getEntryId(),
                projectData.getTitle(),
                priority,
                projectData.getArchivedDate() != -1,
                projectId,
                projectName,
                projectPriority,
                projectHasReminder
            );
            ((ItemPriorityReminderCard.ItemCardListener)fragment.getDetailsListener()).showCardAt(
                ListType.PROJECT_ITEMS,
                itemState,
                placement
            );
        }
    }
}
