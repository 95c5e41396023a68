/*
 * A retained fragment with no view that runs a background task over newly added attachments. The
 * task moves them out of the temporary directory, compresses images into the internal directory
 * and reads audio durations, and after full success deletes the files of attachments marked for
 * removal. newInstance packs the current attachments, the clones to process and the removed ids
 * into arguments. onCreate reads them and starts the task straight away. attach adds the fragment
 * under a fixed tag, findFragment looks it up, and show cancels its task and removes it. The
 * result goes to an OrganizerCallback, which onDetach clears.
 */
package co.selrinex.android.storage;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.selrinex.android.PlanItApplication;
import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.model.Attachment;
import co.selrinex.android.model.Attachment.AttachmentType;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.util.FileUtils;
import co.selrinex.android.imaging.ImageCompressor;
import co.selrinex.android.imaging.ImageProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentsOrganizerFragment extends Fragment {
    private static final String FRAGMENT_TAG = "ATTACHMENTS_ORGANIZER_FRAGMENT_TAG";

    private static final String NEW_ATTACHMENTS_KEY = "NEW_ATTACHMENTS_KEY";
    private static final String CURRENT_ATTACHMENTS_KEY = "CURRENT_ATTACHMENTS_KEY";
    private static final String REMOVE_ATTACHMENT_IDS_KEY = "REMOVE_ATTACHMENT_IDS_KEY";

    public interface OrganizerCallback {
        void onTaskFinished(boolean successful);
    }

    /**
     * Attachments already stored. A file here is deleted when its entry id appears in removedIds.
     */
    private List<Attachment> attachments;
    /**
     * Working list that the task updates in place; uris and durations change as files are moved
     * and processed.
     */
    private List<Attachment> newAttachments;
    private List<Long> removedIds;
    private OrganizerCallback listener = null;
    /**
     * Created and started in onCreate; null before that.
     */
    private OrganizerTask task = null;

    private void cancelTask(){
        if(task != null) {
            task.cancel();
        }
    }

    /**
     * Stays false while no task exists and until onPostExecute has stored the result.
     */
    public boolean wasTaskSuccessful(){
        if(task != null){
            return task.isSuccessful();
        }else{
            return false;
        }
    }

    // saves the new attachments into the instance state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the working list so that a recreated fragment resumes with the task's in-place
        // updates.
        outState.putParcelableArrayList(NEW_ATTACHMENTS_KEY, (ArrayList<? extends Parcelable>) newAttachments);
    }

    // drops the listener when the fragment goes away
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public List<Attachment> getNewAttachments() {
        return newAttachments;
    }

    /**
     * True only once the task's AsyncTask status has reached FINISHED.
     */
    public boolean isTaskFinished() {
        return (task != null && task.getStatus() == AsyncTask.Status.FINISHED);
    }

    private class OrganizerTask extends AsyncTask<Void, Void, Boolean>{
        private boolean success;
        /**
         * Set and cleared under the task's lock, so cancel can stop a compression that is already
         * running.
         */
        private ImageProcessor processor;

        /**
         * Written by cancel on another thread and read once per attachment before it is handled,
         * which is why it is volatile.
         */
        private volatile boolean cancelled;

        private OrganizerTask(){
            success = false;
            cancelled = false;
            processor = null;
        }

        private void scanMedia(String path) {
            File f = new File(path);
            Uri contentUri = Uri.fromFile(f);
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(contentUri);
            PlanItApplication.getAppContext().sendBroadcast(scanIntent);
        }

        /**
         * Takes the same lock that doInBackground uses around processor, so it either stops the
         * current compressor or finds none.
         */
        synchronized public void cancel(){
            cancelled = true;
            if(processor != null) {
                processor.stop();
            }
        }

        /**
         * Copies the file into dstDirectory under the same file name. Only when the copy reports
         * OK is the source deleted, the attachment pointed at the copy, and the copy scanned.
         * Returns the new path, or null when the copy failed; "/a/tmp/x.jpg" moved into "/b"
         * becomes "/b/x.jpg".
         */
        private String moveToDirectory(String srcPath, String dstDirectory, Attachment attachment) {
            String fileName = FileUtils.getFileName(srcPath);
            String filePath = dstDirectory + "/" + fileName;
            FileUtils.FileOperationResult res = FileUtils.copyFile(srcPath, filePath, false);
            if (res == FileUtils.FileOperationResult.FILE_OPERATION_RESULT_OK) {
                FileUtils.deleteFile(srcPath);
                srcPath = filePath;
                attachment.setUriFromPath(filePath);
                scanMedia(filePath);
            } else {
                srcPath = null;
            }
            return  srcPath;
        }

        @Override
        protected Boolean doInBackground(Void ...voids) {
            boolean ok = false;

            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

            // Walks from the last index down, with the exit check at the top, so an empty list
            // ends at once with ok true.
            for(int i = newAttachments.size()-1; ; i--){
                // all attachments were processed
                if (i < 0) {
                    ok = true;
                    break;
                }
                final Attachment attachment = newAttachments.get(i);
                if(cancelled){
                    break;
                }
                String uri = attachment.getFilePath();
                String intDir = AttachmentStorage.getPathFor(attachment.getAttachmentType(), AttachmentStorage.AttachmentDirectoryType.ATTACHMENTS_DIRECTORY_TYPE_INT);
                String tmpDir = AttachmentStorage.getPathFor(attachment.getAttachmentType(), AttachmentStorage.AttachmentDirectoryType.ATTACHMENTS_DIRECTORY_TYPE_TMP);
                // Without external storage there is no directory to organize into.
                if ((intDir == null) || (tmpDir == null)) {
                    break;
                }
                // A path under intDir but not under tmpDir needs no work, so that attachment is
                // left as it is.
                if ((uri != null) && (uri.startsWith(intDir)) && (!uri.startsWith(tmpDir))) {
                    continue;
                }
                // Images moved out of tmp go to the external directory; the switch below changes
                // this for other types.
                String dstDirectory = AttachmentStorage.getPathFor(attachment.getAttachmentType(), AttachmentStorage.AttachmentDirectoryType.ATTACHMENTS_DIRECTORY_TYPE_EXT);

                // Only files under the tmp directory are moved. Audio goes to intDir, and types
                // other than image and audio get a null destination.
                if ((uri != null) && (uri.startsWith(tmpDir))) {
                    switch (attachment.getAttachmentType()) {
                        case ATTACHMENT_TYPE_IMAGE:
                            break;
                        case ATTACHMENT_TYPE_AUDIO:
                            dstDirectory = intDir;
                            break;
                        default:
                            dstDirectory = null;
                            break;
                    }
                    uri = moveToDirectory(uri, dstDirectory, attachment);
                    if (uri == null) {
                        break;
                    }
                }

                // Each image gets a new ImageCompressor, published under the lock so cancel can
                // reach it.
                if (attachment.getAttachmentType() == AttachmentType.ATTACHMENT_TYPE_IMAGE) {
                    synchronized(this){
                        processor = new ImageCompressor();
                    }
                    // An internally created image is processed from its path into intDir. Any
                    // other image is read from its uri and written into intDir under a newly
                    // generated name, such as "IMG-<date>-PI0004.jpg". A null result ends the
                    // loop.
                    if (attachment.isCreatedInternally()) {
                        uri = processor.processPath(uri, intDir);
                    } else {
                        String filename = AttachmentNameGenerator.getInstance().nextFileName(PlanItApplication.getAppContext(), AttachmentType.ATTACHMENT_TYPE_IMAGE);
                        uri = processor.processUri(Uri.parse(attachment.getUri()), intDir + "/" + filename);
                    }
                    if (uri == null) {
                        break;
                    } else {
                        attachment.setUriFromPath(uri);
                    }
                }
                // For audio, the duration in milliseconds from the metadata is stored through
                // setDuration. It stays -1 when the duration is missing or the source cannot
                // be read.
                if (attachment.getAttachmentType().isAudio()) {
                    Uri audioUri = Uri.parse(uri);
                    long duration = -1;
                    try {
                        metadataRetriever.setDataSource(PlanItApplication.getAppContext(), audioUri);
                        String timeStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (timeStr != null) {
                            duration = Long.parseLong(timeStr);
                        }
                    } catch (IllegalArgumentException iae) {
                    }
                    attachment.setDuration(duration);
                }
            }

            // The single retriever serves the whole loop and is released once here, with any error
            // ignored.
            try {
                metadataRetriever.release();
            } catch (Exception e) {
            }

            // Cleared under the lock, so a cancel arriving after the loop has nothing to stop.
            synchronized(this){
                processor = null;
            }

            if(ok) {
                // remove attachments from storage (only after success)
                if (removedIds != null && removedIds.size() > 0 && attachments != null) {
                    for (Attachment att : attachments) {
                        if (removedIds.contains(att.getEntryId())) {
                            FileUtils.deleteUri(att.getUri());
                        }
                    }
                }
            }

            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(listener != null) {
                listener.onTaskFinished(result);
            }
            success = result;
        }

        public boolean isSuccessful(){
            return success;
        }
    }

    /**
     * Each attachment to process is stored as the result of its clone; one whose clone throws is
     * printed and left out. The removed ids are stored as a long array.
     */
    public static AttachmentsOrganizerFragment newInstance(ArrayList<Attachment> attachments, List<Long> idRemoved, ArrayList<Attachment> attachmentsToProcess) {

        ArrayList<Attachment> clonedAttachments = new ArrayList<>(attachmentsToProcess.size());
        for(Attachment attachment : attachmentsToProcess){
            try {
                clonedAttachments.add((Attachment) attachment.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        AttachmentsOrganizerFragment fragment = new AttachmentsOrganizerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(CURRENT_ATTACHMENTS_KEY, attachments);
        args.putParcelableArrayList(NEW_ATTACHMENTS_KEY, clonedAttachments);
        args.putLongArray(REMOVE_ATTACHMENT_IDS_KEY, CollectionConverters.toLongArray(idRemoved));
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * If a fragment is registered under the tag, cancels its task and removes it. The removal is
     * committed even after state has been saved.
     */
    public static void show(FragmentManager fragmentManager){
        AttachmentsOrganizerFragment fragment = findFragment(fragmentManager);
        if(fragment != null){
            fragment.cancelTask();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    // reads the arguments and starts the organizer task
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is kept across activity recreation, so this setup and the task start
        // are not repeated then.
        setRetainInstance(true);

        Bundle args = getArguments();
        attachments = args.getParcelableArrayList(CURRENT_ATTACHMENTS_KEY);
        removedIds = CollectionConverters.toLongList(args.getLongArray(REMOVE_ATTACHMENT_IDS_KEY));

        // After a state restore, the working list comes from the saved bundle and a new task runs
        // over it.
        if(savedInstanceState == null){
            newAttachments = args.getParcelableArrayList(NEW_ATTACHMENTS_KEY);
        }else {
            newAttachments = savedInstanceState.getParcelableArrayList(NEW_ATTACHMENTS_KEY);
        }

        task = new OrganizerTask();
        task.execute();
    }

    public static AttachmentsOrganizerFragment findFragment(FragmentManager fragmentManager){
        return (AttachmentsOrganizerFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    /**
     * Registers the fragment under FRAGMENT_TAG so that findFragment and show can locate it. A
     * plain commit throws if the activity state has already been saved.
     */
    public static void attach(FragmentManager fragmentManager, AttachmentsOrganizerFragment fragment){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(fragment, FRAGMENT_TAG);
        ft.commit();
    }

    public void setListener(OrganizerCallback listener) {
        this.listener = listener;
    }
}
