/*
 * Checks that an undo bar shown with request code 11 and saved into a Bundle can be answered after
 * a new UndoBarController is built from that state on the same UndoBarCoordinatorView. Clicking
 * the bar button records exactly one answer, "true:11", which carries the code passed to
 * showUndoMessage.
 */
package co.selrinex.android.ui.undo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.selrinex.android.R;

@RunWith(RobolectricTestRunner.class)
public class UndoBarControllerTest {

    private final List<String> answers = new ArrayList<>();
    private UndoBarCoordinatorView bar;
    private UndoBarController controller;

    @Before
    public void setUp() {
        // The bar must carry the undobar_coordinator_view id and be the content view before a
        // controller is attached to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new UndoBarCoordinatorView(activity);
        bar.setId(R.id.undobar_coordinator_view);
        activity.setContentView(bar);
        controller = new UndoBarController(null, bar, activity.getWindowManager());
        controller.setOperationController((undone, requestCode) -> answers.add(undone + ":" + requestCode));
    }

    @Test
    public void savedBarIsShownAgainAndAnsweredWithItsId() {
        controller.showUndoMessage("3 items restored", 11);
        Bundle state = new Bundle();
        controller.saveState(state);
        // No window manager is passed here, so the restored controller has to work from the saved
        // Bundle and the already attached bar.
        UndoBarController restored = new UndoBarController(state, bar, null);
        restored.setOperationController((undone, requestCode) -> answers.add(undone + ":" + requestCode));
        bar.findViewById(R.id.undo_bar_button).performClick();
        assertEquals("[true:11]", answers.toString());
    }
}
