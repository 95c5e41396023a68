package co.selrinex.android.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import co.selrinex.android.PlanItApplication;

import java.util.Locale;

/**
 * MIME types of attachment files, from the file extension or, for content uris, from the
 * provider. Null when unknown.
 */
public class MimeTypes {

    public static String getMimeTypeForFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        // A dot inside a directory name is no extension.
        if (dot == -1 || fileName.indexOf('/', dot) != -1) {
            return null;
        }
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String getMimeTypeForUrl(String path) {
        return getMimeTypeForFileName(path);
    }

    public static String getMimeTypeForUri(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return PlanItApplication.getContext().getContentResolver().getType(uri);
        }
        return getMimeTypeForFileName(uri.getLastPathSegment());
    }
}
