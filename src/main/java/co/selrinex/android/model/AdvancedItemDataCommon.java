/*
 * Holds the priority, completion and doable flags shared by basic items, with defaults NORMAL,
 * INVALID, false and true. The constructor is package-private, so instances are made only inside
 * the model package.
 */
package co.selrinex.android.model;

import co.selrinex.android.core.Priority;

public class AdvancedItemDataCommon extends BasicItemData
{
    private Priority mPrimaryPriority = Priority.NORMAL;
    private Priority mSecondaryPriority = Priority.INVALID;
    private boolean mCompleted = false;
    private boolean mDoable = true;

    AdvancedItemDataCommon()
    {
    }

    public void  setPrimaryPriority(Priority priority) {
        mPrimaryPriority = priority;
    }

    public void setSecondaryPriority(Priority priority) {
        mSecondaryPriority = priority;
    }

    public void setCompleted(boolean completed) {
        mCompleted = completed;
    }

    public void setDoable(boolean doable) {
        mDoable = doable;
    }

    public Priority getPrimaryPriority() {
        return mPrimaryPriority;
    }

    public Priority getSecondaryPriority() {
        return mSecondaryPriority;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    public boolean isDoable() {
        return mDoable;
    }

    /**
     * Chains to BasicItemData's output and appends this level's fields in a labelled block.
     */
    public String toString()
    {
        return super.toString() + "\nAdvancedItemDataCommon{" +
                "mPrimaryPriority=" + mPrimaryPriority +
                ", mSecondaryPriority=" + mSecondaryPriority +
                ", isCompleted=" + mCompleted +
                ", isDoable=" + mDoable +
                '}';
    }
}
