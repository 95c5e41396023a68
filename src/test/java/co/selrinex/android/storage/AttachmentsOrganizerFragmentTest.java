package co.selrinex.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.core.AttachmentStorage.StorageDirectoryType;
import co.selrinex.android.model.Attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentsOrganizerFragmentTest {

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    // A camera photo in the temporary folder is moved out and stored compressed in the
    // attachments folder, keeping its EXIF data.
    @Test
    public void cameraPhotoIsStoredCompressedWithItsExif() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (StorageDirectoryType type : StorageDirectoryType.values())
            if (type != StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_INVALID) AttachmentStorage.getDirectory(type);
        File photo = new File(AttachmentStorage.getDirectory(StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_TMP), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Selrinex");
        exif.saveAttributes();

        Attachment attachment = new Attachment("image/jpeg", null);
        attachment.setUriFromPath(photo.getPath());
        attachment.setCreatedInternally(true);
        ArrayList<Attachment> added = new ArrayList<>(Collections.singletonList(attachment));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttachmentsOrganizerFragment fragment = AttachmentsOrganizerFragment.newInstance(new ArrayList<Attachment>(), Collections.<Long>emptyList(), added);
        AttachmentsOrganizerFragment.attach(activity.getSupportFragmentManager(), fragment);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(fragment.isTaskFinished());
        assertTrue(fragment.wasTaskSuccessful());
        assertFalse(photo.exists());
        File stored = new File(AttachmentStorage.getDirectory(StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_INT), "IMG_1.jpg");
        assertEquals(android.net.Uri.fromFile(stored).toString(), fragment.getNewAttachments().get(0).getUri());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stored.getPath(), size);
        assertEquals(800, size.outWidth);
        assertEquals(600, size.outHeight);
        assertEquals("Selrinex", new ExifInterface(stored.getPath()).getAttribute(ExifInterface.TAG_MAKE));
    }
}
