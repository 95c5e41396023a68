/*
 * Event describing an item operation. It holds the operation type, flags for which item kinds are
 * involved, reload and notify flags, an id list and the caller's payload. The constructors chain:
 * the base one sets the flags, the ItemType one marks at most one kind, and the id one appends a
 * single id. classifyIds can later derive the task and project flags from the ids. Setters let a
 * caller mark kinds directly.
 */
package co.selrinex.android.operation;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.OperationType;

import java.util.ArrayList;
import java.util.List;

public class PendingOperation {

    private OperationType operationType;

    private boolean memo = false;

    private boolean task = false;

    private boolean project = false;

    private boolean notifyEnabled = true;

    private boolean reloadRequired;

    private List<Long> ids = new ArrayList<Long>();

    private Object payload;

    public PendingOperation(OperationType operationType, boolean reloadRequired, Object payload, boolean notifyEnabled) {
        this.operationType = OperationType.OPERATION_TYPE_UNDEFINED;
        this.memo = false;
        this.task = false;
        this.project = false;
        this.reloadRequired = true;
        this.payload = null;
        this.operationType = operationType;
        this.reloadRequired = reloadRequired;
        this.payload = payload;
        this.notifyEnabled = notifyEnabled;
    }

    public PendingOperation(OperationType operationType, boolean reloadRequired, Object payload, boolean notifyEnabled, ItemType type) {
        this(operationType, reloadRequired, payload, notifyEnabled);
        // Sets exactly one kind flag for MEMO, TASK or PROJECT; any other type leaves all three
        // false.
        switch (type) {
            case MEMO:
                this.memo = true;
                break;
            case TASK:
                this.task = true;
                break;
            case PROJECT:
                this.project = true;
                break;
            default:
                break;
        }
    }

    public PendingOperation(OperationType operationType, boolean reloadRequired, Object payload, boolean notifyEnabled, ItemType type, long id) {
        this(operationType, reloadRequired, payload, notifyEnabled, type);
        this.ids.add(Long.valueOf(id));
    }

    public void setMemo(boolean hasMemos) {
        this.memo = hasMemos;
    }

    public void setProject(boolean hasProjects) {
        this.project = hasProjects;
    }

    public void setTask(boolean hasTasks) {
        this.task = hasTasks;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean isMemo() {
        return memo;
    }

    public boolean isProject() {
        return project;
    }

    public boolean isReloadRequired() {
        return reloadRequired;
    }

    public boolean isTask() {
        return task;
    }

    /**
     * Sets the task and project flags from the kinds of the stored ids, returning early once both
     * are set. Example: ids of kinds [task, project, task] stop after the second id. Flags are
     * only ever set, never cleared, and memo ids are not counted.
     */
    public void classifyIds() {
        int count = ids.size();
        for (int i = 0; i < count; i++) {
            ItemType itemType = ItemType.fromId(ids.get(i));
            if (itemType == ItemType.TASK) {
                this.task = true;
                if (this.project) {
                    return;
                }
            } else if (itemType == ItemType.PROJECT) {
                this.project = true;
                if (this.task) {
                    return;
                }
            }
        }
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public List<Long> getIds() {
        return ids;
    }

}
