/*
 * Holds the scheduling details of an extended item. These are its priorities, doable flag,
 * completion date, duration, user reminder, hosting project and hide-until-remind flag. It also
 * holds the prerequisite and dependent lists. The constructor is package-private, so only classes
 * in the model package create these objects directly.
 */
package co.selrinex.android.model;

import co.selrinex.android.core.Priority;

import java.util.ArrayList;
import java.util.List;

public abstract class AdvancedItemDataExtended extends ExtendedItemData
{
    private boolean mDoable = true;
    private Priority mPrimaryPriority = Priority.NORMAL;
    private Priority mSecondaryPriority = Priority.INVALID;
    /**
     * Both the completion date and the duration start at -1 and keep that value until they are
     * set.
     */
    private long mCompletionDate = -1;
    private long mDuration = -1;
    private Reminder mUserReminder = null;
    /**
     * Created empty at construction, so toString can report sizes without a null check.
     */
    private final List<AdvancedItemDataBasic> mPrerequisites = new ArrayList<>();
    private List<AdvancedItemDataBasic> mDependents = new ArrayList<>();
    private BasicProjectData mHostingProject = null;
    private boolean mHideUntilRemindTime = false;

    AdvancedItemDataExtended()
    {
    }

    public void  setPrimaryPriority(Priority priority) {
        mPrimaryPriority = priority;
    }

    public void setSecondaryPriority(Priority priority) {
        mSecondaryPriority = priority;
    }

    public long getCompletionDate() {
        return mCompletionDate;
    }

    public boolean isHideUntilRemindTime() {
        return mHideUntilRemindTime;
    }

    public BasicProjectData getHostingProject() {
        return mHostingProject;
    }

    public Priority getPrimaryPriority() {
        return mPrimaryPriority;
    }

    public Priority getSecondaryPriority() {
        return mSecondaryPriority;
    }

    public Reminder getReminder() {
        return mUserReminder;
    }

    public boolean isDoable() {
        return mDoable;
    }

    public String toString()
    {
        // The reminder is reported only as present or absent, while the hosting project is printed
        // in full with its own toString.
        return super.toString() + "\nAdvancedItemDataExtended{" +
                "mIsDoable=" + mDoable +
                ", mPrimaryPriority=" + mPrimaryPriority.name() +
                ", mSecondaryPriority=" + mSecondaryPriority.name() +
                ", completionDate=" + mCompletionDate +
                ", duration=" + mDuration +
                ", userReminder=" + (mUserReminder != null) +
                ", num of prerequisites=" + mPrerequisites.size() +
                ", num of dependents=" + mDependents.size() +
                ", hosting project=" + ((mHostingProject == null) ? "null" : mHostingProject.toString()) +
                ", hideUntilRemindTime=" + mHideUntilRemindTime +
                '}';
    }

    public void setDoable(boolean isDoable) {
        mDoable = isDoable;
    }

    public void setHideUntilRemindTime(boolean hide) {
        mHideUntilRemindTime = hide;
    }

    public void setReminder(Reminder reminder) {
        this.mUserReminder = reminder;
    }

    public void setHostingProject(BasicProjectData hostingProject) {
        this.mHostingProject = hostingProject;
    }

    public void setCompletionDate(long completionDate) {
        this.mCompletionDate = completionDate;
    }
}
