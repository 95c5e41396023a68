package co.selrinex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanItApplicationTest {

    @Test
    public void manifestStartsTheApplicationWithAcra() {
        PlanItApplication app = (PlanItApplication) RuntimeEnvironment.getApplication();
        assertSame(app, PlanItApplication.getInstance());
        assertSame(app, PlanItApplication.getContext());
        ACRA.getErrorReporter().putCustomData("ACTIVITY", "CREATE: MAIN");
        assertEquals("CREATE: MAIN", ACRA.getErrorReporter().getCustomData("ACTIVITY"));
    }
}
