package co.selrinex.android.labels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.model.Label;
import co.selrinex.android.operation.LabelsOperation;
import co.selrinex.android.operation.LabelsOperationType;
import co.selrinex.android.storage.CacheManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LabelManagerTest {
    private Context context;
    private final List<LabelsOperation> posted = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DatabaseManager.reset();
        DatabaseManager.reopen(context, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ShadowPausedAsyncTask.reset();
    }

    public void onEvent(LabelsOperation operation) {
        posted.add(operation);
    }

    private LabelsOperation last(LabelsOperationType type) {
        shadowOf(Looper.getMainLooper()).idle();
        LabelsOperation op = posted.get(posted.size() - 1);
        assertEquals(type, op.getType());
        assertTrue(op.isSync());
        return op;
    }

    private List<String> names(List<Label> labels) {
        List<String> result = new ArrayList<>();
        for (Label label : labels) result.add(label.getName() + ":" + label.getColor());
        return result;
    }

    // Two labels are created, one renamed and recoloured, their order swapped, one deleted.
    @Test
    public void labelsAreCreatedEditedReorderedAndDeleted() {
        LabelGateway gateway = CacheManager.getInstance().getFileManager();
        gateway.createLabel(context, true, new Label("home", 1));
        long home = last(LabelsOperationType.LABELS_OPERATION_TYPE_CREATE).getIds().get(0);
        gateway.createLabel(context, true, new Label("work", 2));
        last(LabelsOperationType.LABELS_OPERATION_TYPE_CREATE);
        assertEquals(java.util.Arrays.asList("home:1", "work:2"), names(gateway.getAllLabels(context)));

        Label edited = new Label("house", 7);
        edited.setEntryId(home);
        gateway.updateLabel(context, true, edited);
        assertEquals(home, (long) last(LabelsOperationType.LABELS_OPERATION_TYPE_UPDATE).getIds().get(0));
        assertEquals(Collections.singletonList("house:7"), names(gateway.getLabelsByIds(context, Collections.singletonList(home))));

        gateway.moveLabel(context, 0, 1);
        last(LabelsOperationType.LABELS_OPERATION_TYPE_CHANGE_ORDER);
        assertEquals(java.util.Arrays.asList("work:2", "house:7"), names(gateway.getAllLabels(context)));

        gateway.deleteLabels(context, Collections.singletonList(home));
        assertEquals(Collections.singletonList(home), last(LabelsOperationType.LABELS_OPERATION_TYPE_DELETE).getIds());
        assertEquals(Collections.singletonList("work:2"), names(gateway.getAllLabels(context)));
    }
}
