/*
 * Moves a label from one position to another in the background and posts a change-order
 * LabelsOperation with the result. The positions are fixed at construction. doInBackground passes
 * them to the label repository's moveLabel and reports success unless that call throws
 * AttachmentDaoException.
 */
package co.selrinex.android.labels;

import android.content.Context;
import android.os.AsyncTask;

import co.selrinex.android.operation.LabelsOperation;
import co.selrinex.android.operation.LabelsOperationType;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.data.AttachmentDaoException;

import de.greenrobot.event.EventBus;

public class LabelReorderTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    int fromPosition;
    int toPosition;

    public LabelReorderTask(Context context, int fromPosition, int toPosition) {
        this.context = context.getApplicationContext();
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        DatabaseManager manager = DatabaseManager.getInstance(context);

        boolean result = false;

        try {
            manager.getLabelRepository().moveLabel(fromPosition, toPosition);
            result = true;
        } catch (AttachmentDaoException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Always posted with failed false and notify true, and with no label id attached.
        LabelsOperation result = new LabelsOperation(LabelsOperationType.LABELS_OPERATION_TYPE_CHANGE_ORDER, aBoolean, false, true);
        EventBus.getDefault().post(result);
    }
}
