/*
 * Hands out attachment file names of the form PREFIX-date-PIcount.ext, such as
 * "IMG-<date>-PI0007.jpg", with one counter per attachment type for the current date stamp. A
 * type's counter is seeded from the stored attachments whose uri matches that type and date. Names
 * that already exist in attachment storage are skipped. getInstance gives the shared instance, and
 * its resetCounters and nextFileName are synchronized on it. When the date stamp changes between
 * calls, every counter is cleared and reloaded on next use.
 */
package co.selrinex.android.storage;

import android.content.Context;
import android.net.Uri;

import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.model.Attachment;
import co.selrinex.android.model.Attachment.AttachmentType;
import co.selrinex.android.util.DateHelper;
import co.selrinex.android.backup.DatabaseManager;

import java.util.HashMap;
import java.util.List;

public class AttachmentNameGenerator {
    private static AttachmentNameGenerator instance = null;

    /**
     * Holds the next count to try for each type. A missing entry means the count must first be
     * loaded from the repository.
     */
    private final HashMap<AttachmentType, Integer> countByType;
    // the last date for which files were created
    private String lastDate;

    public AttachmentNameGenerator() {
        countByType = new HashMap<>();
        lastDate = null;
    }

    /**
     * Takes the first attachment matching the "PREFIX-date" prefix and splits its last path
     * segment on '-'. It keeps the third part up to the first dot, then strips non-digits from it.
     * For "IMG-<date>-PI0012.jpg", with a date stamp that has no dash, this gives "0012" and
     * stores 13. With no match the stored count is 0.
     */
    private void loadCount(Context context, AttachmentType type, String date) {
        final DatabaseManager dbm = DatabaseManager.getInstance(context);
        int count = 0;
        final String namePrefix = typePrefix(type) + "-" + date;
        List<Attachment> attachments = dbm.getAttachmentRepository().getItemsByUri(namePrefix);
        if (attachments != null && attachments.size() > 0) {
            Uri uri = Uri.parse(attachments.get(0).getUri());
            String lastPathSegment = uri.getLastPathSegment();
            String[] split = lastPathSegment.split("-");
            String s = split[2];
            split = s.split("\\.");
            String countString = split[0].replaceAll("[^\\d]", "");
            // we detect the count of the last stored file and increase it
            count = Integer.parseInt(countString) + 1;
        }
        countByType.put(type, count);
    }

    /**
     * Only audio and image have a prefix; any other type yields an empty string, just as
     * fileExtension does.
     */
    private static String typePrefix(AttachmentType aType) {
        String ret = "";
        switch (aType) {
            case ATTACHMENT_TYPE_AUDIO:
                ret = "AUD";
                break;
            case ATTACHMENT_TYPE_IMAGE:
                ret = "IMG";
                break;
        }
        return ret;
    }

    private static String fileExtension(AttachmentType aType) {
        String ret = "";
        switch (aType) {
            case ATTACHMENT_TYPE_AUDIO:
                ret = "m4a";
                break;
            case ATTACHMENT_TYPE_IMAGE:
                ret = "jpg";
                break;
        }
        return ret;
    }

    /**
     * Left-pads the count with zeros to four digits, and longer counts keep all their digits. So 7
     * becomes "PI0007" and 12345 becomes "PI12345".
     */
    private static String buildFileName(AttachmentType aType, String date, int count) {
        String countString = String.valueOf(count);
        int lenCount = countString.length();
        for (int i = lenCount; i < 4; i++) {
            countString = "0" + countString;
        }
        return typePrefix(aType) + "-" + date + "-PI" + countString + "." + fileExtension(aType);
    }

    public static AttachmentNameGenerator getInstance() {

        if (instance == null) {
            instance = new AttachmentNameGenerator();
        }

        return instance;
    }

    /**
     * Reloads the counter of every type except the invalid one for today's stamp, then records
     * that stamp. A nextFileName call later the same day therefore keeps these counters.
     */
    public synchronized void resetCounters(Context context) {
        String date = DateHelper.formatDateStamp(false);
        for (AttachmentType type : AttachmentType.values()) {
            if (type != AttachmentType.ATTACHMENT_TYPE_INVALID) {
                loadCount(context, type, date);
            }
        }
        lastDate = date;
    }

    /**
     * Builds a name from the current count and raises the count until the name is not present in
     * storage, then stores the count after it. Example: with count 3, where PI0003 exists and
     * PI0004 does not, it returns the PI0004 name and stores 5.
     */
    public synchronized String nextFileName(Context context, AttachmentType aType) {
        String filename = null;
        String date = DateHelper.formatDateStamp(false);
        // A new date stamp drops every type's counter, so each type restarts from the value found
        // for the new date.
        if (lastDate != null && !date.equals(lastDate)) {
            countByType.clear();
        }
        Integer count = countByType.get(aType);
        if (count == null) {
            // initial case - load the count
            loadCount(context, aType, date);
            count = countByType.get(aType);
        }
        if (count != null) {
            while (true) {
                Integer newCount = count + 1;
                filename = buildFileName(aType, date, count);
                // check if such file is already present
                if (!AttachmentStorage.hasAttachment(aType, filename)) {
                    countByType.put(aType, newCount);
                    lastDate = date;
                    break;
                } else {
                    count = newCount;
                }
            }
        }
        return filename;
    }

}
