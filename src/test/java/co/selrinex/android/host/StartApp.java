package co.selrinex.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.details.TabsFragment;

/**
 * The host's part of a start, run by the README's start command: Robolectric creates the
 * application, the launcher activity that the manifest names is taken up to resumed, and a PNG
 * of its window is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + ", window written to " + png);
    }

    /** Starts the manifest's launcher activity up to resumed, as the device's launcher would. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A fresh planit.db and filter specs; the spec manager of an earlier test keeps that test's filter. */
    public static Context freshData() throws ReflectiveOperationException {
        Field specs = ViewSpecManager.class.getDeclaredField("instance");
        specs.setAccessible(true);
        specs.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        DatabaseManager.reset();
        DatabaseManager.reopen(context, null);
        return context;
    }

    /**
     * Lets loaders and tasks on background threads finish: each round sleeps sleepMillis of real
     * time, then runs the main looper stepMillis ahead on its clock.
     */
    public static void settle(int rounds, long stepMillis, long sleepMillis) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(sleepMillis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
        }
    }

    /** The main screen's tabs. */
    public static TabsFragment tabs(FragmentActivity main) {
        return (TabsFragment) main.getSupportFragmentManager().findFragmentByTag("slidingTabsFragmentTag");
    }

    /** The sorted titles of a list's rows, laid out tall enough that every row has a holder. */
    public static List<String> titles(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_title_text_view);
            if (title != null)
                out.add(title.getText().toString());
        }
        Collections.sort(out);
        return out;
    }
}
