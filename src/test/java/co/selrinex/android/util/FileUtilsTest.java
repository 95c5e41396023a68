package co.selrinex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.selrinex.android.util.FileUtils.FileOperationResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Backup and restore map each copy result to their own result codes.
    @Test
    public void copyAndReadReportEachFailure() throws IOException {
        File src = tmp.newFile("planit.db");
        FileOutputStream out = new FileOutputStream(src);
        out.write("päck".getBytes("UTF-8"));
        out.close();
        String dst = tmp.getRoot() + "/copy.db";

        assertEquals(FileOperationResult.FILE_OPERATION_RESULT_OK, FileUtils.copyFile(src.getPath(), dst, true));
        StringBuilder text = new StringBuilder(">");
        assertEquals(FileOperationResult.FILE_OPERATION_RESULT_OK, FileUtils.readFile(dst, "UTF-8", text));
        assertEquals(">päck", text.toString());

        assertEquals(FileOperationResult.FILE_OPERATION_RESULT_ERROR_OPENING_SOURCE_FILE,
                FileUtils.copyFile(tmp.getRoot() + "/none.db", dst, false));
        assertEquals(FileOperationResult.FILE_OPERATION_RESULT_ERROR_CREATING_DESTINATION_FILE,
                FileUtils.copyFile(src.getPath(), tmp.getRoot() + "/no/dir/copy.db", false));
        assertEquals(FileOperationResult.FILE_OPERATION_RESULT_ERROR_UNSUPPORTED_ENCODING,
                FileUtils.readFile(dst, "NO-SUCH-CHARSET", new StringBuilder()));
    }

    // Only the app's own files go: a content uri of another app is never deleted.
    @Test
    public void deleteUriDeletesOnlyFiles() throws IOException {
        File file = tmp.newFile("img.jpg");
        assertFalse(FileUtils.deleteUri("content://media/external/images/media/5"));
        assertTrue(FileUtils.deleteUri("file://" + file.getPath()));
        assertFalse(file.exists());
    }
}
