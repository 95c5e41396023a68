/*
 * Event describing one label change: its kind, sync, notify and refresh flags, and the affected
 * ids.
 */
package co.selrinex.android.operation;

import java.util.ArrayList;
import java.util.List;

public class LabelsOperation {

    private LabelsOperationType type;

    private List<Long> ids = new ArrayList<Long>();

    private boolean sync;

    private boolean refresh;

    private boolean notifyListeners;

    public LabelsOperation(LabelsOperationType type, boolean sync, boolean notifyListeners, boolean refresh) {
        this.type = type;
        this.sync = sync;
        this.refresh = refresh;
        this.notifyListeners = notifyListeners;
    }

    /**
     * Appends the single id to the initially empty list; with the four-argument constructor the
     * list stays empty unless filled through getIds.
     */
    public LabelsOperation(LabelsOperationType type, boolean sync, boolean notifyListeners, boolean refresh, long id) {
        this(type, sync, notifyListeners,  refresh);
        this.ids.add(Long.valueOf(id));
    }

    public List<Long> getIds() {
        return ids;
    }

    public LabelsOperationType getType() {
        return type;
    }

    public boolean isSync() {
        return sync;
    }

    public boolean isNotifyListeners() {
        return notifyListeners;
    }
}
