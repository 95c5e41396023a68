/*
 * Drives the running app under Robolectric to add attachments on a task's details page, then
 * checks how they are stored, shown, played, edited and cleaned up. setUp gives each test a fresh
 * database and makes AsyncTask work run inline on the calling thread. It also mounts external
 * storage, grants the storage and audio permissions, declares camera and microphone, and lets the
 * image-capture intent resolve. newTask opens an unsaved task page, chooseSource and addAttachment
 * work its add-attachment popup, receiveResult feeds picker and camera results back, and idle
 * advances the main looper. Outcomes are read from planit.db through query and from files in the
 * AttachmentStorage directories.
 */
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
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import co.selrinex.android.R;
import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.core.AudioPlayer;
import co.selrinex.android.core.AttachmentStorage.StorageDirectoryType;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.Attachment;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.ui.activities.ImagesViewerActivity;
import co.selrinex.android.ui.dialogs.RecordAudioDialog;
import co.selrinex.android.ui.layouts.AudioAttachmentView;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment;
import co.selrinex.android.ui.recyclerview.DetailsRecyclerView;
import co.selrinex.android.util.DateHelper;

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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Attachments added on a task's details page of the running app, stored, viewed, played and edited. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentJobsTest {
    /**
     * newTask or a test's own launch sets activity. newTask sets page, and openStoredTask replaces
     * it with the stored task's fragment, so later clicks go to the page on screen.
     */
    private MainActivity activity;
    private AbstractEntityDetailsFragment<?> page;

    /**
     * Starting every test from freshData keeps attachment and task rows from earlier tests out of
     * the row counts asserted below.
     */
    @Before
    public void setUp() throws Exception {
        Application app = (Application) StartApp.freshData();
        // Runnable::run makes every AsyncTask body run at execute time on the calling thread, so a
        // click followed by idle() finishes the background work too. The rotation test later swaps
        // in a holding list instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted up front so no test stops at a runtime permission request when it records audio
        // or writes attachments.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        // Registers one activity for ACTION_IMAGE_CAPTURE, so a package manager lookup for a
        // capture app finds a match.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @After
    public void tearDown() {
        // reset drops the executor override set in setUp or by a test, so neither the inline nor
        // the holding executor carries over to later tests.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Runs all main-looper messages due within the next 500 ms of the looper's clock, including
     * delayed posts such as popup and fragment transitions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Depth-first and in child order. The root itself is returned if it matches, the first match
     * found wins, and null comes back when no view of the type exists.
     */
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
        // getNextStartedActivityForResult takes the most recent activity started for a result. If
        // the chosen source started nothing, the call returns null and reading intent throws.
        chooseSource(itemId);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void chooseSource(int itemId) {
        // The menu click only queues the popup, so idle() must run before the latest popup window
        // can be read.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.add_attachment));
        idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        // The popup's adapter items are menu items. Every row whose id matches is clicked, and if
        // none matches nothing happens.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId)
                list.performItemClick(null, i, i);
        idle();
    }

    /** Starts the app and opens a new task's details page. */
    private void newTask(String title) throws Exception {
        activity = (MainActivity) StartApp.launch();
        // Moves to the tab at index 3 and lets the looper settle before asking for a task page.
        StartApp.tabs(activity).setCurrentTab(3);
        idle();
        activity.onEntityTypeSelected(ListType.TASKS, ItemType.TASK, null);
        idle();
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("detailsViewPagerFragmentTag");
        // Long.toHexString(-1) is "ffffffffffffffff", the tag suffix of the page for the new,
        // unsaved task, as opposed to a stored task's own id.
        page = (AbstractEntityDetailsFragment<?>) pager.getChildFragmentManager().findFragmentByTag("detailsFragment:" + Long.toHexString(-1));
        ((EditText) page.getView().findViewById(R.id.title_edit_text)).setText(title);
    }

    /** Opens the stored task as from its list and returns its attachment views once shown. */
    private List<View> openStoredTask(int count) throws Exception {
        long taskId;
        // Each test that calls this saves exactly one task, so the first row of tasks is that
        // task. moveToFirst is not checked, so an empty table throws at getLong.
        try (Cursor c = query("SELECT _id FROM tasks")) {
            c.moveToFirst();
            taskId = c.getLong(0);
        }
        // Opens the task as a click in the tasks list would, with an empty Rect as its bounds.
        activity.onItemSelectedWithBounds(ListType.TASKS, null, 0, taskId, true, new Rect());
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("detailsViewPagerFragmentTag");
        List<View> shown = new ArrayList<>();
        // Polls for up to 100 rounds of 500 ms looper time plus 50 ms real sleep each, so at most
        // about 5 s of real time. The page fragment and its recycler children appear
        // asynchronously, so both are looked up again each round.
        for (int i = 0; i < 100 && shown.size() < count; i++) {
            idle();
            Thread.sleep(50);
            page = (AbstractEntityDetailsFragment<?>) pager.getChildFragmentManager()
                    .findFragmentByTag("detailsFragment:" + Long.toHexString(taskId));
            // While the page or its view is missing, the last list is kept, so the loop goes on
            // instead of failing on a null.
            shown = page == null || page.getView() == null ? shown : attachments(page.getView());
        }
        // If fewer than count attachments ever showed, the assertion reports the size reached.
        assertEquals(count, shown.size());
        return shown;
    }

    /**
     * Writes a 1600x1200 bitmap as JPEG at quality 100, twice the 800-pixel width the stored
     * copies are checked for. The try-with-resources closes the caller's stream, so a content
     * resolver stream is flushed before the app reads it.
     */
    private static void writeJpeg(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, o);
        }
    }

    /**
     * Opens its own read-only connection to the app's database file, so the checks see the rows as
     * the app wrote them.
     */
    private Cursor query(String sql) {
        return SQLiteDatabase.openDatabase(activity.getDatabasePath("planit.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY).rawQuery(sql, null);
    }

    @Test
    public void pickedAndCameraImagesAreStoredCompressedAndOpenInTheViewer() throws Exception {
        newTask("photos");

        // a gallery pick
        Intent pick = addAttachment(R.id.gallery);
        // The gallery choice starts a content picker. Its result is faked below with a file uri of
        // a JPEG written to the cache directory.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(new FileOutputStream(picked));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // a camera photo written through the FileProvider uri
        Intent capture = addAttachment(R.id.camera);
        // EXTRA_OUTPUT carries the uri the app wants the camera to write to. The test writes the
        // JPEG through it in place of a camera.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("co.selrinex.android.fileprovider", output.getAuthority());
        writeJpeg(activity.getContentResolver().openOutputStream(output));
        // The uri's last path segment is the file name inside the IMAGES_TMP directory. EXIF is
        // written to that file so the test can check the EXIF survives compression.
        File shot = new File(AttachmentStorage.getDirectory(StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_TMP), output.getLastPathSegment());
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Selrinex");
        exif.saveAttributes();
        // A camera returns no data intent. The app has to use the output uri it created itself.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        // The attachments are moved into storage and their rows written only when done editing is
        // clicked.
        page.getView().findViewById(R.id.button_done_editing).performClick();
        idle();

        String intDir = AttachmentStorage.getDirectory(StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_INT).getPath();
        String[] files = new String[2];
        // Rows are read in _id order. The EXIF check on files[0] below relies on the camera photo
        // having the lower _id.
        try (Cursor c = query("SELECT uri FROM attachments ORDER BY _id")) {
            assertEquals(2, c.getCount());
            for (int i = 0; c.moveToNext(); i++) {
                files[i] = Uri.parse(c.getString(0)).getPath();
                // The stored copies must sit in the IMAGES_INT directory, not in the temp
                // directory or the cache.
                assertTrue(files[i], files[i].startsWith(intDir));
                BitmapFactory.Options size = new BitmapFactory.Options();
                size.inJustDecodeBounds = true;
                // With inJustDecodeBounds only the header is read, so outWidth gives the stored
                // width without decoding pixels.
                BitmapFactory.decodeFile(files[i], size);
                assertEquals(800, size.outWidth);
            }
        }
        // the camera photo keeps its EXIF data through the compression
        assertEquals("Selrinex", new ExifInterface(files[0]).getAttribute(ExifInterface.TAG_MAKE));

        // the stored task opened as from its list shows both as square thumbnails; a tap on the
        // second image opens the viewer there
        List<View> shown = openStoredTask(2);
        // Settles for 20 rounds, each with 50 ms of real sleep and 100 ms of looper time, about 1
        // s in all, so the image pipeline's background threads can deliver both thumbnails.
        StartApp.settle(20, 100, 50);
        for (View cell : shown) {
            // A cell at most 1 pixel wide is not counted as laid out, and a cell that is not
            // square fails the assertion.
            assertTrue(cell.getWidth() + "x" + cell.getHeight(), cell.getWidth() > 1 && cell.getWidth() == cell.getHeight());
            assertTrue(((SimpleDraweeView) cell.findViewById(R.id.attachment_image_view)).getHierarchy().hasImage());
        }
        shown.get(1).findViewById(R.id.attachment_image_view).performClick();
        idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // START_POSITION_EXTRA is zero-based, so the tap on the second image gives 1.
        assertEquals(1, viewer.getIntExtra("START_POSITION_EXTRA", -1));
    }

    /**
     * The cleanup at start deletes temporary files and the rows of removed attachments whose files
     * are gone, and ends the reminders of archived items.
     */
    @Test
    public void cleanupAtStartRemovesTempFilesAndRowsOfGoneFiles() throws Exception {
        // The temp file and the rows below are made before launch, because the cleanup they test
        // runs when the app starts.
        File tmp = new File(AttachmentStorage.getDirectory(StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_TMP), "IMG-1.jpg");
        assertTrue(tmp.createNewFile());
        Application app = RuntimeEnvironment.getApplication();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("planit.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("INSERT INTO basic_items (_id, title) VALUES (1, 'gone')");
            // marked_for_removal is 1 and the uri points at gone.jpg, which is never created, so
            // this row's file is already gone.
            db.execSQL("INSERT INTO attachments (basic_item_id, mime_type, uri, marked_for_removal) VALUES (1, 'image/jpeg', ?, 1)",
                    new Object[] {Uri.fromFile(new File(tmp.getParent(), "gone.jpg")).toString()});
            // Item 2 is archived (archived_date 5) and has an extended item whose event's
            // notification is not gone, so the cleanup must end that reminder.
            db.execSQL("INSERT INTO basic_items (_id, title, archived_date) VALUES (2, 'archived', 5)");
            db.execSQL("INSERT INTO extended_items (_id, basic_item_id) VALUES (1, 2)");
            db.execSQL("INSERT INTO events (extended_item_id, notification_gone_reason) VALUES (1, ?)",
                    new Object[] {Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE.ordinal()});
        }
        // The assertions follow launch directly, so the cleanup has to finish within launch's
        // setup and looper idle. The inline AsyncTask executor from setUp allows that.
        activity = (MainActivity) StartApp.launch();
        assertFalse(tmp.exists());
        try (Cursor c = query("SELECT _id FROM attachments")) {
            assertEquals(0, c.getCount());
        }
        // the open reminder of an archived item is done, gone as archived
        try (Cursor c = query("SELECT event_done, notification_gone_reason FROM events")) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            assertEquals(Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_ARCHIVED.ordinal(), c.getInt(1));
        }
    }

    /**
     * A rotation while the organizer works through a picked image: its worker reaches the image
     * after the old activity is gone and before the new one is created.
     */
    @Test
    public void organizerGoesOnWithAPickedImageWhileTheActivityIsRecreated() throws Exception {
        newTask("photos");
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(new FileOutputStream(picked));
        Intent pick = addAttachment(R.id.gallery);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // The executor is swapped only after the pick is handled. The organizer's task is then
        // queued in held instead of running, so the test chooses when it runs.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        page.getView().findViewById(R.id.button_done_editing).performClick();
        idle();
        assertEquals(1, held.size());
        // These callbacks are registered on the old activity only. onActivityPostDestroyed fires
        // once it is destroyed, before recreate creates the new instance, and that is where the
        // held organizer run is placed.
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPostDestroyed(Activity gone) { held.get(0).run(); }
            @Override public void onActivityCreated(Activity a, Bundle state) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
        activity.recreate();
        idle();
        // the organizer's run went through: the picked image is stored compressed
        File intDir = AttachmentStorage.getDirectory(StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_INT);
        // Exactly one JPEG in IMAGES_INT shows the held run completed despite the recreation.
        assertEquals(1, intDir.list((dir, name) -> name.endsWith(".jpg")).length);
    }

    /** The image and audio items the page's recycler shows, in order. */
    private static List<View> attachments(View page) {
        // Only attached children of the recycler are seen. Rows scrolled off screen are not
        // counted, so the edit test scrolls before reading them.
        ViewGroup recycler = find(page, DetailsRecyclerView.class);
        List<View> shown = new ArrayList<>();
        // A child counts if it contains an image view or is an audio card. Other rows of the page
        // are skipped, and the order is the recycler's child order.
        for (int i = 0; i < recycler.getChildCount(); i++)
            if (recycler.getChildAt(i).findViewById(R.id.attachment_image_view) != null
                    || recycler.getChildAt(i) instanceof AudioAttachmentView) shown.add(recycler.getChildAt(i));
        return shown;
    }

    /**
     * A recording and a picked image on a new task; the stored task plays and pauses the
     * recording, then an edit renames it and removes the image (row and file go on save).
     * No viewer is opened first: its shared-element exit suppresses the window's layout until
     * the activity comes back, which these tests do not play.
     */
    @Test
    public void recordingIsStoredPlayedRenamedAndImageRemovedOnEdit() throws Exception {
        newTask("voice");
        chooseSource(R.id.mic_record);
        RecordAudioDialog dialog = (RecordAudioDialog) page.getParentFragmentManager().findFragmentByTag("record_audio_fragment_tag");
        // A click on the card starts the recording. Three seconds of looper time then let the
        // dialog's counter reach 3000 ms.
        dialog.getView().findViewById(R.id.card_view_record_audio).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the shadowed MediaRecorder writes nothing: the recording's file where the dialog records,
        // its length read from it once it is moved into the attachments folder on save
        File recorded = new File(dialog.getArguments().getString("dialogAudioFilePath"));
        // Writes 1024 zero bytes so the file exists when the app moves it on save.
        try (OutputStream out = new FileOutputStream(recorded)) {
            out.write(new byte[1024]);
        }
        // The duration is registered under the path the file will have in AUDIOS_INT. The length
        // is read only after the move, so the recorded path would not match.
        File stored = new File(AttachmentStorage.getDirectory(StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_INT), recorded.getName());
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.parse(stored.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        dialog.getView().findViewById(R.id.button_right).performClick();
        idle();
        // the dialog's own count is shown until then
        assertEquals(DateHelper.formatDuration(3000), ((TextView) attachments(page.getView()).get(0).findViewById(R.id.audio_duration)).getText().toString());
        Intent pick = addAttachment(R.id.gallery);
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(new FileOutputStream(picked));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        page.getView().findViewById(R.id.button_done_editing).performClick();
        idle();
        String audio, image;
        // Sorting by mime_type puts the "audio/" row before the "image/" row, so the first row is
        // the recording.
        try (Cursor c = query("SELECT uri, duration, mime_type FROM attachments ORDER BY mime_type")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            audio = c.getString(0);
            assertTrue(c.getString(2), c.getString(2).startsWith("audio/"));
            assertEquals(3000, c.getLong(1));
            c.moveToNext();
            image = Uri.parse(c.getString(0)).getPath();
        }

        // the stored task: play, then pause the recording
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(audio)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // On the stored page the image comes first in child order and the recording second, hence
        // index 1.
        openStoredTask(2).get(1).findViewById(R.id.play_pause).performClick();
        idle();
        assertEquals(AudioPlayer.PlaybackState.PLAYING, AudioPlayer.getInstance().getState());
        attachments(page.getView()).get(1).findViewById(R.id.play_pause).performClick();
        // Pausing takes effect at the click, so the state is checked without idling.
        assertEquals(AudioPlayer.PlaybackState.PAUSED, AudioPlayer.getInstance().getState());

        // edit (which stops the player): rename the recording, uncheck the image, save
        page.onOptionsItemSelected(new RoboMenuItem(R.id.edit_entity));
        idle();
        assertEquals(AudioPlayer.PlaybackState.RESET, AudioPlayer.getInstance().getState());
        // the edit page's panels push the recording below the window: scrolled up into view
        find(page.getView(), DetailsRecyclerView.class).scrollBy(0, 200);
        idle();
        List<View> shown = attachments(page.getView());
        ((EditText) shown.get(1).findViewById(R.id.audio_description)).setText("shopping list");
        // Index 0 is the image; checking its delete box marks it for removal, which the save below
        // applies to both the row and the file.
        shown.get(0).findViewById(R.id.delete_image_checkbox).performClick();
        page.getView().findViewById(R.id.button_done_editing).performClick();
        idle();
        // One row is left, the renamed recording.
        try (Cursor c = query("SELECT attachment_description FROM attachments")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("shopping list", c.getString(0));
        }
        assertFalse(image, new File(image).exists());
    }

    /** The recycler binds a card again on each panel change; an edit of its description is still reported once. */
    @Test
    public void descriptionEditOfACardBoundAgainIsReportedOnce() throws Exception {
        activity = (MainActivity) StartApp.launch();
        // Inflated with no parent, so the card is bound and edited without a recycler around it.
        AudioAttachmentView card = (AudioAttachmentView) activity.getLayoutInflater().inflate(R.layout.audio_attachment_recycler_item, null);
        List<String> reported = new ArrayList<>();
        AudioAttachmentView.AudioAttachmentListener listener = new AudioAttachmentView.AudioAttachmentListener() {
            @Override public void onDescriptionChanged(String description) { reported.add(description); }
            @Override public void onPlayPauseClicked() {}
            @Override public void onDeleteClicked() {}
            @Override public void onSeekRequested(int position) {}
        };
        Attachment recording = new Attachment("audio/mp4", "file:///voice.m4a");
        // Binding the same attachment and listener twice repeats what the recycler does on a panel
        // change.
        card.bind(recording, true, true, 0, listener);
        card.bind(recording, true, true, 0, listener);
        ((EditText) card.findViewById(R.id.audio_description)).setText("shopping list");
        // A single entry shows the second bind did not add a second report of the edit.
        assertEquals(List.of("shopping list"), reported);
    }
}
