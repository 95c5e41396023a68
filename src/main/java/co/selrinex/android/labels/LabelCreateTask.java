/*
 * Adds one label in the background and posts a create-type LabelsOperation with the outcome.
 * doInBackground stores the id returned by the label repository. onPostExecute then posts the
 * result, the failed flag, notify and that id.
 */
package co.selrinex.android.labels;

import android.content.Context;
import android.os.AsyncTask;

import co.selrinex.android.operation.LabelsOperation;
import co.selrinex.android.operation.LabelsOperationType;
import co.selrinex.android.model.Label;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.data.AttachmentDaoException;

import de.greenrobot.event.EventBus;

public class LabelCreateTask extends AsyncTask<Label, Void, Boolean> {

    private final Context context;
    /**
     * Set only when addLabel returns -1. An exception leaves it false while the result is also
     * false, so the posted event tells the two cases apart.
     */
    private boolean failed;
    private boolean notify;
    private long labelId;

    public LabelCreateTask(Context context, boolean notify) {
        failed = false;
        labelId = -1;
        this.context = context.getApplicationContext();
        this.notify = notify;
    }

    @Override
    protected Boolean doInBackground(Label... params) {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        boolean result = false;
        try {
            // Only params[0] is added. The returned id, or -1, is posted as it is.
            labelId = manager.getLabelRepository().addLabel(params[0]);
            if (labelId == -1) {
                failed = true;
            } else {
                result = true;
            }
        } catch (AttachmentDaoException e) {
            e.printStackTrace();
            labelId = -1;
        }

        return result;
    }


    @Override
    protected void onPostExecute(Boolean aBoolean) {

        LabelsOperation operationResult = new LabelsOperation(LabelsOperationType.LABELS_OPERATION_TYPE_CREATE, aBoolean, failed, notify, labelId);
        EventBus.getDefault().post(operationResult);
    }
}
