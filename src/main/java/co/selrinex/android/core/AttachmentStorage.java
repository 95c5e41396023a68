/*
 * Maps attachment kinds (image, audio) and storage tiers (external, internal, temporary) to
 * directories under a root folder on external storage, creating folders on demand.
 * getDirectoryType turns an attachment type plus a tier into a StorageDirectoryType,
 * getRelativePath turns that into a path relative to the root, and getDirectory or getPathFor
 * joins it to the root that getPlanitDirectory returns. hasAttachment looks for a file name in all
 * three tiers of a type, and deleteTmpFiles clears matching files from each temporary directory.
 * The singleton holds no state, and every method except getAttachmentIds is static.
 */
package co.selrinex.android.core;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import co.selrinex.android.model.Attachment;
import co.selrinex.android.util.FileUtils;
import co.selrinex.android.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentStorage {

    private static final String TAG = "co.selrinex.android.a.m";

    /**
     * One value per concrete directory; INVALID is what getDirectoryType returns for combinations
     * it does not map, and getRelativePath gives it no path.
     */
    public enum StorageDirectoryType {
        EXTERNAL_STORAGE_DIRECTORY_TYPE_INVALID,
        EXTERNAL_STORAGE_DIRECTORY_TYPE_DB_BACKUP,
        EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_EXT,
        EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_INT,
        EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_TMP,
        EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_EXT,
        EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_INT,
        EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_TMP
    }

    /**
     * The tier a caller asks for; getDirectoryType combines it with an attachment type to pick a
     * StorageDirectoryType.
     */
    public enum AttachmentDirectoryType {
        ATTACHMENTS_DIRECTORY_TYPE_TMP,
        ATTACHMENTS_DIRECTORY_TYPE_INT,
        ATTACHMENTS_DIRECTORY_TYPE_EXT
    }

    private static AttachmentStorage instance;

    private AttachmentStorage() {
    }

    // Returns the sub directory, creating it if needed; null if it cannot be used as a directory
    private static File ensureDirectory(File parent, String name) {
        File directory = new File(parent, name);
        // mkdirs also creates missing parents, so a nested relative path such as the images base
        // plus "/int/tmp" is built in one call.
        return (directory.exists() ? directory.isDirectory() : directory.mkdirs()) ? directory : null;
    }

    private static String appendTmpSuffix(String path) {
        // The temporary folder nests inside the internal one: a base path P becomes P/int/tmp.
        return path + "/int/tmp";
    }

    private static String appendIntSuffix(String path) {
        return path + "/int";
    }

    /**
     * Returns null for INVALID, because only the default branch handles that value.
     */
    private static String getRelativePath(StorageDirectoryType storageDirectoryType) {
        String str = null;
        switch (storageDirectoryType) {
            // Listing default first does not change matching; it still runs only for values
            // without their own case, which here is INVALID alone.
            default:
                break;
            case EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_EXT:
                str = "attachments/PlanIt Images";
                break;
            case EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_EXT:
                str = "attachments/PlanIt Audios";
                break;
            case EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_INT:
                str = appendIntSuffix("attachments/PlanIt Images");
                break;
            case EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_INT:
                str = appendIntSuffix("attachments/PlanIt Audios");
                break;
            case EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_TMP:
                str = appendTmpSuffix("attachments/PlanIt Images");
                break;
            case EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_TMP:
                str = appendTmpSuffix("attachments/PlanIt Audios");
                break;
            // The database backup folder sits directly under the root, beside the attachments
            // folder rather than inside it.
            case EXTERNAL_STORAGE_DIRECTORY_TYPE_DB_BACKUP:
                str = "databases";
                break;
        }
        return str;
    }

    /**
     * Returns the root folder under the external storage directory, created if missing, or null
     * when that directory is unavailable or the folder cannot be made; unlike getDirectory it does
     * not check the mount state.
     */
    private static File getPlanitDirectory() {
        File path;
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null) {
            path = ensureDirectory(externalStorageDirectory, "planit");
        } else {
            path = null;
        }
        return path;
    }

    /**
     * Lists the three directories an attachment of the given type may live in, in the order
     * external, internal, temporary; types other than image and audio yield null.
     */
    private static StorageDirectoryType[] getDirectoryTypes(Attachment.AttachmentType attachmentType) {
        StorageDirectoryType[] directoryTypes = null;
        switch (attachmentType) {
            default:
                break;
            case ATTACHMENT_TYPE_IMAGE:
                StorageDirectoryType[] imageDirectoryTypes = new StorageDirectoryType[3];
                imageDirectoryTypes[0] = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_EXT;
                imageDirectoryTypes[1] = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_INT;
                imageDirectoryTypes[2] = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_TMP;
                directoryTypes = imageDirectoryTypes;
                break;
            case ATTACHMENT_TYPE_AUDIO:
                StorageDirectoryType[] audioDirectoryTypes = new StorageDirectoryType[3];
                audioDirectoryTypes[0] = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_EXT;
                audioDirectoryTypes[1] = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_INT;
                audioDirectoryTypes[2] = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_TMP;
                directoryTypes = audioDirectoryTypes;
        }
        return directoryTypes;
    }

    /**
     * Example: IMAGE with INT gives EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_INT; an
     * attachment type with no case of its own returns INVALID straight from the outer default.
     */
    private static StorageDirectoryType getDirectoryType(Attachment.AttachmentType attachmentType, AttachmentDirectoryType attachmentDirectoryType) {
        StorageDirectoryType invalidType = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_INVALID;
        StorageDirectoryType result = invalidType;
        switch (attachmentType) {
            default:
                return result;
            case ATTACHMENT_TYPE_IMAGE:
                switch (attachmentDirectoryType) {
                    case ATTACHMENTS_DIRECTORY_TYPE_TMP:
                        result = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_TMP;
                        break;
                    case ATTACHMENTS_DIRECTORY_TYPE_INT:
                        result = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_INT;
                        break;
                    case ATTACHMENTS_DIRECTORY_TYPE_EXT:
                        result = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_EXT;
                        break;
                    default:
                        result = invalidType;
                }
                break;
            case ATTACHMENT_TYPE_AUDIO:
                switch (attachmentDirectoryType) {
                    case ATTACHMENTS_DIRECTORY_TYPE_TMP:
                        result = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_TMP;
                        break;
                    case ATTACHMENTS_DIRECTORY_TYPE_INT:
                        result = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_INT;
                        break;
                    case ATTACHMENTS_DIRECTORY_TYPE_EXT:
                        result = StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_EXT;
                        break;
                    default:
                        result = invalidType;
                }
                break;
        }
        return result;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static AttachmentStorage getInstance() {
        if (instance == null) {
            instance = new AttachmentStorage();
        }
        return instance;
    }

    // Collects the entry ids of the attachments whose files are deleted or already gone
    public List<Long> getAttachmentIds(List<Attachment> attachments) {
        List<Long> ids = new ArrayList<>();
        if (attachments != null) {
            int i = 0;
            while (true) {
                if (i >= attachments.size()) {
                    break;
                }
                Attachment attachment = attachments.get(i);
                // The || short-circuits, so the existence check runs only when deleteUri reports
                // false; an attachment whose file was already removed is still counted.
                if (FileUtils.deleteUri(attachment.getUri()) || !new File(attachment.getFilePath()).exists()) {
                    // Ids are not de-duplicated, so two attachments with the same entry id add it
                    // twice.
                    ids.add(Long.valueOf(attachment.getEntryId()));
                }
                i++;
            }
        }
        return ids;
    }

    /**
     * Returns null whenever the external storage state is anything other than "mounted", read-only
     * included; otherwise the directory from ensureDirectory, created if needed.
     */
    public static File getDirectory(StorageDirectoryType storageDirectoryType) {
        String relativePath = getRelativePath(storageDirectoryType);
        return Environment.getExternalStorageState().equals("mounted") ? ensureDirectory(getPlanitDirectory(), relativePath) : null;
    }

    /**
     * Builds only the path of the attachments folder; getPlanitDirectory creates the root, but the
     * attachments folder itself is neither created nor checked.
     */
    public static String getAttachmentsPath() {
        String attachmentsPath = null;
        File planitDirectory = getPlanitDirectory();
        if (planitDirectory != null) {
            attachmentsPath = new File(planitDirectory, "attachments").getAbsolutePath();
        }
        return attachmentsPath;
    }

    /**
     * Builds the path as a string without creating the leaf directory. Example: IMAGE with TMP
     * gives the root path, "/", the images base path, then "/int/tmp".
     */
    public static String getPathFor(Attachment.AttachmentType attachmentType, AttachmentDirectoryType directoryType) {
        StorageDirectoryType storageDirectoryType = getDirectoryType(attachmentType, directoryType);
        File planitDirectory = getPlanitDirectory();
        return planitDirectory != null ? planitDirectory.getPath() + "/" + getRelativePath(storageDirectoryType) : null;
    }

    /**
     * Checks the tiers in the order getDirectoryTypes gives and stops at the first directory
     * holding a file with exactly this name.
     */
    public static boolean hasAttachment(Attachment.AttachmentType attachmentType, String fileName) {
        StorageDirectoryType[] types = getDirectoryTypes(attachmentType);
        boolean hasAttachment = false;
        for (StorageDirectoryType type : types) {
            if (new File(getDirectory(type), fileName).exists()) {
                hasAttachment = true;
                break;
            }
        }
        return hasAttachment;
    }

    /**
     * For each attachment type that has a temporary tier, deletes the plain files in that tier
     * whose MIME type maps back to the same attachment type; subdirectories and files with an
     * unknown or other MIME type stay.
     */
    public static void deleteTmpFiles() {
        for (Attachment.AttachmentType attachmentType : Attachment.AttachmentType.values()) {
            StorageDirectoryType tmpDirectoryType = getDirectoryType(attachmentType, AttachmentDirectoryType.ATTACHMENTS_DIRECTORY_TYPE_TMP);
            // Types with no temporary mapping come back INVALID and are skipped before any
            // directory is resolved.
            if (tmpDirectoryType != StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_INVALID) {
                File tmpDirectory = getDirectory(tmpDirectoryType);
                // listFiles returns null when the directory cannot be listed, so an unmounted
                // storage, a missing directory and a listing failure all skip the type.
                File[] files = tmpDirectory != null ? new File(tmpDirectory, "/").listFiles() : null;
                if ((files != null) && (files.length > 0)) {
                    for (int j = 0; j < files.length; j++) {
                        if (!files[j].isDirectory()) {
                            String mimeType = MimeTypes.getMimeTypeForFileName(files[j].getName());
                            // Matching on MIME type means a file of another kind, for example
                            // audio in the images temporary folder, is not deleted by the image
                            // pass; the audio pass only looks in the audio temporary folder, so
                            // that file stays.
                            if ((!TextUtils.isEmpty(mimeType)) && (Attachment.AttachmentType.fromMimeType(mimeType) == attachmentType)) {
                                Log.i(TAG, "Deleting temporary attachment: " + files[j].getPath());
                                files[j].delete();
                            }
                        }
                    }
                }
            }
        }
    }
}
