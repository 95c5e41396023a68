/*
 * Copies, reads and deletes files by path, reporting copy and read failures as a
 * FileOperationResult value instead of throwing. Copy and read both open the source first and
 * return at once if it cannot be opened; after that they record a failing step in result, still
 * close the streams, and return that result.
 */
package co.selrinex.android.util;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileUtils {

    public enum FileOperationResult {
        FILE_OPERATION_RESULT_OK,
        FILE_OPERATION_RESULT_ERROR_OPENING_SOURCE_FILE,
        FILE_OPERATION_RESULT_ERROR_READING_SOURCE_FILE,
        FILE_OPERATION_RESULT_ERROR_CREATING_DESTINATION_FILE,
        FILE_OPERATION_RESULT_ERROR_COPYING,
        FILE_OPERATION_RESULT_ERROR_UNSUPPORTED_ENCODING,
        FILE_OPERATION_RESULT_ERROR_GENERIC
    }

    /**
     * Copies srcPath to dstPath, replacing dstPath. With sync the copy is flushed to the disk
     * before the call returns.
     */
    public static FileOperationResult copyFile(String srcPath, String dstPath, boolean sync) {
        FileInputStream in;
        try {
            in = new FileInputStream(srcPath);
        } catch (FileNotFoundException e) {
            return FileOperationResult.FILE_OPERATION_RESULT_ERROR_OPENING_SOURCE_FILE;
        }
        FileOperationResult result = FileOperationResult.FILE_OPERATION_RESULT_OK;
        FileOutputStream out = null;
        try {
            // Creates dstPath or truncates an existing file; if that fails, the source is still
            // closed below.
            out = new FileOutputStream(dstPath);
        } catch (FileNotFoundException e) {
            result = FileOperationResult.FILE_OPERATION_RESULT_ERROR_CREATING_DESTINATION_FILE;
        }
        if (out != null) {
            try {
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read returns -1 at the end of the file.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.flush();
                if (sync) {
                    // flush only hands the bytes to the OS; sync asks it to write them to the
                    // device before returning.
                    out.getFD().sync();
                }
            } catch (IOException e) {
                result = FileOperationResult.FILE_OPERATION_RESULT_ERROR_COPYING;
            }
            try {
                // A failing close also reports a copy error, since buffered data may not have been
                // written.
                out.close();
            } catch (IOException e) {
                result = FileOperationResult.FILE_OPERATION_RESULT_ERROR_COPYING;
            }
        }
        try {
            in.close();
        } catch (IOException e) {
            // the copy is complete
        }
        return result;
    }

    /**
     * Appends the text of the file, read in the given encoding, to out.
     */
    public static FileOperationResult readFile(String path, String encoding, StringBuilder out) {
        FileInputStream in;
        try {
            in = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return FileOperationResult.FILE_OPERATION_RESULT_ERROR_OPENING_SOURCE_FILE;
        }
        FileOperationResult result = FileOperationResult.FILE_OPERATION_RESULT_OK;
        try {
            // The reader throws UnsupportedEncodingException for an unknown charset name; being an
            // IOException subclass, its catch has to come first.
            InputStreamReader reader = new InputStreamReader(in, encoding);
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                // Text already appended stays in out when a later read fails.
                out.append(buffer, 0, count);
            }
        } catch (UnsupportedEncodingException e) {
            result = FileOperationResult.FILE_OPERATION_RESULT_ERROR_UNSUPPORTED_ENCODING;
        } catch (IOException e) {
            result = FileOperationResult.FILE_OPERATION_RESULT_ERROR_READING_SOURCE_FILE;
        }
        try {
            in.close();
        } catch (IOException e) {
            // nothing more is read
        }
        return result;
    }

    public static boolean deleteFile(String path) {
        // False when the file is absent or cannot be deleted.
        return new File(path).delete();
    }

    /**
     * Deletes the file a file uri (or plain path) points at. Other uris, such as content uris of
     * other apps, are not deleted and give false.
     */
    public static boolean deleteUri(String uriString) {
        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        // A plain path has no scheme, so it is deleted as a file too.
        if (scheme == null || "file".equals(scheme)) {
            return deleteFile(uri.getPath());
        }
        return false;
    }

    public static String getFileName(String path) {
        // Last element of the path, without its directories.
        return new File(path).getName();
    }
}
