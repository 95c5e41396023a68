package co.selrinex.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.selrinex.android.model.Attachment.AttachmentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachmentMimeTest {

    // The attachment type (image, audio) comes from the file name's extension.
    @Test
    public void typeComesFromTheFileExtension() {
        // Recordings are named like AUD-2026_12_17-PI0001.m4a in a directory with a space.
        Attachment audio = Attachment.createFromFile("/sdcard/planit/attachments/PlanIt Audios/int/AUD-2026_12_17-PI0001.M4A", "", true);
        assertEquals(AttachmentType.ATTACHMENT_TYPE_AUDIO, AttachmentType.fromMimeType(audio.getMimeType()));
        assertEquals(AttachmentType.ATTACHMENT_TYPE_IMAGE,
                AttachmentType.fromMimeType(Attachment.createFromFile("/x/IMG_1.jpg", "", false).getMimeType()));
        // A dot in a directory name is no extension.
        assertNull(Attachment.createFromFile("/x/notes.v2/readme", "", false).getMimeType());
    }
}
