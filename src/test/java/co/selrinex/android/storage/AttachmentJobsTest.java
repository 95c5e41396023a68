package co.selrinex.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.core.AttachmentStorage.StorageDirectoryType;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.ui.activities.ImagesViewerActivity;
import co.selrinex.android.ui.details.TabsFragment;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment;
import co.selrinex.android.ui.recyclerview.DetailsRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Attachments added on a new task's details page of the running app, then viewed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentJobsTest {
    private MainActivity activity;
    private AbstractEntityDetailsFragment<?> page;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the JVM has no Fresco native libraries: Java heap buffers and the platform decoder
        ImagePipelineConfig.Builder fresco = ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        fresco.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(app, fresco.build());
        DatabaseManager.reset();
        DatabaseManager.reopen(app, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Chooses the source in the page's add-attachment popup and returns the intent it starts. */
    private Intent addAttachment(int itemId) {
        page.onOptionsItemSelected(new RoboMenuItem(R.id.add_attachment));
        idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId)
                list.performItemClick(null, i, i);
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void writeJpeg(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, o);
        }
    }

    private Cursor query(String sql) {
        return SQLiteDatabase.openDatabase(activity.getDatabasePath("planit.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY).rawQuery(sql, null);
    }

    @Test
    public void pickedAndCameraImagesAreStoredCompressedAndOpenInTheViewer() throws Exception {
        activity = (MainActivity) StartApp.launch();
        ((TabsFragment) activity.getSupportFragmentManager().findFragmentByTag("slidingTabsFragmentTag")).setCurrentTab(3);
        idle();
        activity.onEntityTypeSelected(ListType.TASKS, ItemType.TASK, null);
        idle();
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("detailsViewPagerFragmentTag");
        page = (AbstractEntityDetailsFragment<?>) pager.getChildFragmentManager().findFragmentByTag("detailsFragment:" + Long.toHexString(-1));
        ((EditText) page.getView().findViewById(R.id.title_edit_text)).setText("photos");

        // a gallery pick
        Intent pick = addAttachment(R.id.gallery);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(new FileOutputStream(picked));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // a camera photo written through the FileProvider uri
        Intent capture = addAttachment(R.id.camera);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("co.selrinex.android.fileprovider", output.getAuthority());
        writeJpeg(activity.getContentResolver().openOutputStream(output));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        page.getView().findViewById(R.id.button_done_editing).performClick();
        idle();

        String intDir = AttachmentStorage.getDirectory(StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_INT).getPath();
        String[] files = new String[2];
        try (Cursor c = query("SELECT uri FROM attachments ORDER BY _id")) {
            assertEquals(2, c.getCount());
            for (int i = 0; c.moveToNext(); i++) {
                files[i] = Uri.parse(c.getString(0)).getPath();
                assertTrue(files[i], files[i].startsWith(intDir));
                BitmapFactory.Options size = new BitmapFactory.Options();
                size.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(files[i], size);
                assertEquals(800, size.outWidth);
            }
        }

        // the stored task opened as from its list
        long taskId;
        try (Cursor c = query("SELECT _id FROM tasks")) {
            c.moveToFirst();
            taskId = c.getLong(0);
        }
        activity.onItemSelectedWithBounds(ListType.TASKS, null, 0, taskId, true, new Rect());
        pager = activity.getSupportFragmentManager().findFragmentByTag("detailsViewPagerFragmentTag");
        List<View> images = new ArrayList<>();
        for (int i = 0; i < 100 && images.size() < 2; i++) {
            idle();
            Thread.sleep(50);
            page = (AbstractEntityDetailsFragment<?>) pager.getChildFragmentManager()
                    .findFragmentByTag("detailsFragment:" + Long.toHexString(taskId));
            images = page == null || page.getView() == null ? images : images(page.getView());
        }
        assertEquals(2, images.size());
        // a tap on the second image opens the viewer there
        images.get(1).findViewById(R.id.attachment_image_view).performClick();
        idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("START_POSITION_EXTRA", -1));
    }

    private static List<View> images(View page) {
        ViewGroup recycler = find(page, DetailsRecyclerView.class);
        List<View> images = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++)
            if (recycler.getChildAt(i).findViewById(R.id.attachment_image_view) != null) images.add(recycler.getChildAt(i));
        return images;
    }
}
