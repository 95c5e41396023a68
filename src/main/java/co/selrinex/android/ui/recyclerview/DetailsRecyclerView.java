/*
 * Shows a detail screen as one grid-based RecyclerView: first the caller-supplied header views (a
 * main card and top, middle and bottom panels, each counted only when set and, for panels,
 * visible), then attachments kept in three groups, then one trailing spacer item. Every adapter
 * position is derived on demand from the header count plus the group sizes, so
 * getLastRegularViewPosition, getItemAt, getItemCount, getItemViewType and the span lookup must
 * agree on that layout. Audio state comes from the AudioPlayer singleton's callbacks;
 * per-attachment positions and the playing id are kept here and saved and restored through
 * instance state.
 */
package co.selrinex.android.ui.recyclerview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.core.AudioPlayer;
import co.selrinex.android.model.Attachment;
import co.selrinex.android.util.AnalyticsTracker;
import co.selrinex.android.storage.PermissionManager;
import co.selrinex.android.ui.activities.ImagesViewerActivity;
import co.selrinex.android.ui.helpers.UiUtils;
import co.selrinex.android.ui.layouts.AudioAttachmentView;
import co.selrinex.android.ui.views.ImageAttachmentView;
import co.selrinex.android.ui.views.TranslateSimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsRecyclerView extends AutoColumnRecyclerView implements ViewStateListener, AudioPlayer.PlaybackListener {

    /**
     * Callbacks to the owner of this view. The position passed on removal is the index inside the
     * attachment's group, not the adapter position.
     */
    public interface Listener {
        void onAttachmentRemoved(long entryId, Attachment.AttachmentType attachmentType, int position);

        void onAttachmentRenamed(long entryId, String newName);

        void onAttachmentClicked(Attachment attachment, View sharedElementView);
    }

    static final String TAG = DetailsRecyclerView.class.getCanonicalName();

    /**
     * Wraps a view that already exists, such as a header panel or the trailing spacer, so the
     * adapter can return it without inflating or binding anything.
     */
    private static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds a square image cell. imageSize is the cell width picked in onCreateViewHolder and is
     * used as the decode size for images that are not yet in memory.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        final DetailsRecyclerView detailsView = DetailsRecyclerView.this;
        TranslateSimpleDraweeView imageView;
        View missingFileView;
        private CheckBox deleteCheckBox;
        private int imageSize;
        boolean binding = false;

        /**
         * The check box still carries the listener from an earlier bind when setChecked runs
         * below, so that listener may fire while binding is true; the flag goes back to false only
         * at the end.
         */
        public void bind(Attachment attachment) {
            binding = true;
            int size = imageSize;

            // Set the URI to use for the image
            Uri uri = Uri.parse(attachment.getUri());
            com.facebook.imagepipeline.request.ImageRequestBuilder builder = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri);

            boolean inMemoryCache = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().isInBitmapMemoryCache(uri);

            // A bitmap already in Fresco's memory cache is shown as it is; anything else is
            // decoded at the cell size, e.g. 300x300 for a 300 px cell, so full-size images are
            // not held for thumbnails.
            if(inMemoryCache) {
                builder.setProgressiveRenderingEnabled(true);

            } else {
                builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(size, size));
            }

            ImageLoadListener listener = new ImageLoadListener(this);

            // Set up the controller to use for the image load
            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
            controllerBuilder.setImageRequest(builder.build());
            // Passing the old controller lets Fresco reuse it when this holder is recycled for
            // another attachment.
            controllerBuilder.setOldController(imageView.getController());
            controllerBuilder.setControllerListener(listener);
            controllerBuilder.setTapToRetryEnabled(false);
            com.facebook.drawee.controller.AbstractDraweeController controller = controllerBuilder.build();

            // Load the image
            imageView.setController(controller);

            // Set the state of the check box
            deleteCheckBox.setChecked(editMode);

            // Watch for changes in the state of the check box
            deleteCheckBox.setOnCheckedChangeListener(new CheckChangeListener(this));

            // Disable the check box if not in edit mode
            deleteCheckBox.setEnabled(editMode);
            binding = false;
        }

        public ImageViewHolder(View itemView, int size) {
            super(itemView);
            imageView = (TranslateSimpleDraweeView) itemView.findViewById(R.id.attachment_image_view);
            imageSize = size;
            missingFileView = itemView.findViewById(R.id.attachment_file_missing);
            deleteCheckBox = (CheckBox) itemView.findViewById(R.id.delete_image_checkbox);
            imageView.setOnClickListener(new ExpandToggleListener(this, DetailsRecyclerView.this));
        }
    }

    /**
     * The item view is always an AudioAttachmentView inflated in onCreateViewHolder, which the
     * cast in bind depends on.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        final DetailsRecyclerView detailsView = DetailsRecyclerView.this;

        /**
         * Every audio row is bound as paused unless it is the attachment whose id matches
         * playingAttachmentId. An attachment with no saved playback position starts at 0 ms.
         */
        public void bind(Attachment attachment) {
            Integer position = playbackPositions.get(attachment.getEntryId());
            boolean shouldPause = playingAttachmentId != attachment.getEntryId();

            ((AudioAttachmentView) itemView).bind(
                    attachment,
                    editMode,
                    shouldPause,
                    position == null ? 0 : position,
                    new AudioAttachmentBridge(this)
            );
        }

        public AudioViewHolder(View itemView) {
            super(itemView);
        }
    }

    class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Result of looking up an adapter position: the attachment, the group list it lives in and
         * its index inside that group. Holding the group itself lets removeAttachment change the
         * stored data directly.
         */
        private class ItemPosition {
            public int index;
            public Attachment attachment;
            public List<Attachment> group;
        }

        /**
         * Builds the view types of the header rows in the order main card, top, middle, bottom.
         * The array length comes from getLastRegularViewPosition, which uses the same conditions,
         * so each slot is filled; e.g. main card plus a visible bottom panel gives
         * [VIEW_TYPE_MAIN_CARD, VIEW_TYPE_BOTTOM_PANEL].
         */
        private int[] getRegularViewTypes() {
            int types[] = new int[getLastRegularViewPosition() + 1];
            int k = 0;

            if(mainCardView != null)
                types[k++] = VIEW_TYPE_MAIN_CARD;

            if(topView != null && topVisible)
                types[k++] = VIEW_TYPE_TOP_PANEL;

            if(middleView != null && middleVisible)
                types[k++] = VIEW_TYPE_SECOND_PANEL;

            if(bottomView != null && bottomVisible)
                types[k] = VIEW_TYPE_BOTTOM_PANEL;

            return types;
        }

        /**
         * Returns true only when write permission is denied, an Activity can be found for the
         * context and a request was started. If it returns false, the caller goes on with its
         * action.
         */
        private boolean ensureStoragePermission() {
            Context context = getContext();
            boolean requestingPermission = false;

            if(androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                Activity activity = UiUtils.findActivity(context);

                if(activity != null) {
                    PermissionManager.getInstance().requestStoragePermission(activity, null);
                    requestingPermission = true;
                }
            }

            return requestingPermission;
        }

        /**
         * Maps an adapter position to an attachment by skipping the header rows and then walking
         * the groups in order. Example: with two headers (last regular position 1) and group sizes
         * 2, 1 and 4, position 5 gives index 3, which becomes 1 after the first group and 0 after
         * the second, so the result is the first item of the third group. Header positions and the
         * trailing spacer give null.
         */
        private ItemPosition getItemAt(int position) {
            int trackingPosition = getLastRegularViewPosition();

            // If the caller is looking for a regular position, bail
            if(position <= trackingPosition) return null;

            // Calculate the index of the attachment we want and loop through each group looking for it
            int index = position - (trackingPosition + 1);

            for(List<Attachment> group : attachmentGroups) {
                if(index < group.size()) { // Found the group with the target index
                    ItemPosition item = new ItemPosition();

                    item.index = index;
                    item.attachment = group.get(index);
                    item.group = group;

                    return item;
                }

                index -= group.size();
            }

            return null;
        }

        /**
         * Numbers the attachments with adapter positions as it walks the groups. It returns -1 if
         * no attachment has the id. The break only leaves the inner loop, so if the id occurs
         * again in a later group, that later position is returned.
         */
        public int getPositionForId(long id) {
            int position = getLastRegularViewPosition();
            int found = -1;

            for(List<Attachment> group : attachmentGroups) {
                for(Attachment attachment : group) {
                    position++;

                    if(attachment.getEntryId() == id) {
                        found = position;
                        break;
                    }
                }
            }

            return found;
        }

        /**
         * Stores the position chosen by the user. The player seeks only when this attachment is
         * the one playing; otherwise the value is used the next time playback of it starts.
         */
        public void updatePlaybackPosition(int position, int ms) {
            Attachment attachment = getItemAt(position).attachment;
            long id = attachment.getEntryId();

            // Update the map
            playbackPositions.put(id, ms);

            // Update the player if that is the currently playing item
            if(id == playingAttachmentId) {
                AudioPlayer.getInstance().seekTo(ms);
            }

        }

        /**
         * Updates only a row that currently has a bound holder. Off-screen rows get the saved
         * position from playbackPositions when they are next bound.
         */
        public void setAudioProgress(int position, int ms) {
            RecyclerView.ViewHolder vh = DetailsRecyclerView.this.findViewHolderForAdapterPosition(position);

            if(vh != null) {
                ((AudioAttachmentView)vh.itemView).setPlaybackPosition(ms);
            }
        }

        /**
         * Header types return the caller's own view instances, so each header can appear in only
         * one row at a time. Attachment types arrive here offset by VIEW_TYPE_ATTACHMENT_BASE and
         * are turned back into the enum ordinal below.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Context c = viewGroup.getContext();
            View view = null;
            RecyclerView.ViewHolder vh = null;

            switch(viewType) {
                case VIEW_TYPE_MAIN_CARD:
                    view = mainCardView;
                    break;

                case VIEW_TYPE_TOP_PANEL:
                    view = topView;
                    break;

                case VIEW_TYPE_SECOND_PANEL:
                    view = middleView;
                    break;

                case VIEW_TYPE_BOTTOM_PANEL:
                    view = bottomView;
                    break;

                // The trailing spacer is one action bar tall, so the last attachment can scroll
                // clear of anything of that height drawn over the list.
                case VIEW_TYPE_EMPTY_ITEM: {
                    view = new View(c);
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            UiUtils.getActionBarHeight(c)
                    ));
                    break;
                }

                default: {
                    int attachmentViewType = viewType - VIEW_TYPE_ATTACHMENT_BASE;

                    if (attachmentViewType == Attachment.AttachmentType.ATTACHMENT_TYPE_IMAGE.ordinal()) {
                        ImageAttachmentView itemView = new ImageAttachmentView(c);
                        // Cells are square and use a width of the parent width divided by the span
                        // count, e.g. 900 px over 3 spans gives 300x300.
                        int itemWidth = viewGroup.getWidth() / getSpanCount();
                        itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemWidth));

                        vh = new ImageViewHolder(itemView, itemWidth);
                    } else if (attachmentViewType == Attachment.AttachmentType.ATTACHMENT_TYPE_AUDIO.ordinal()) {
                        LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
                        AudioAttachmentView itemView = (AudioAttachmentView)
                                li.inflate(R.layout.audio_attachment_recycler_item, viewGroup, false);

                        vh = new AudioViewHolder(itemView);
                    }
                    break;
                }
            }

            if(view != null) {
                vh = new PlaceholderViewHolder(view);
            }

            return vh;
        }

        /**
         * Headers and the spacer are skipped because getItemAt gives null for them. Attachments
         * are sent to the holder that matches their type.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            ItemPosition itp = getItemAt(position);

            if(itp != null) { // Not a regular view, might be an attachment
                Attachment.AttachmentType typeEnum = itp.attachment.getAttachmentType();

                switch (typeEnum) {
                    case ATTACHMENT_TYPE_IMAGE:
                        ((ImageViewHolder) vh).bind(itp.attachment);
                        break;

                    case ATTACHMENT_TYPE_AUDIO:
                        ((AudioViewHolder) vh).bind(itp.attachment);
                        break;

                    default: break;
                }
            }
        }

        /**
         * Headers plus all group sizes plus one spacer. Example: two headers and groups of 2, 1
         * and 4 give 2 + 7 + 1 = 10 items.
         */
        @Override
        public int getItemCount() {
            int size = getLastRegularViewPosition() + 1;

            for(List<Attachment> group : attachmentGroups) {
                size += group.size();
            }

            // The trailing empty item
            size+=1;

            return size;
        }

        /**
         * View types are header types, VIEW_TYPE_EMPTY_ITEM (9) for the last position, or
         * VIEW_TYPE_ATTACHMENT_BASE (10) plus the attachment type ordinal. With the 10-item
         * example, position 9 is the spacer and position 2 is the first attachment of the first
         * group.
         */
        @Override
        public int getItemViewType(int position) {
            int type;

            // See if it is a regular view we are looking for
            if(position <= getLastRegularViewPosition()) {
                // Return the correct type for the view
                type = getRegularViewTypes()[position];

            } else { // Most likely an attachment
                // The last item is an empty one
                if(position == getItemCount()-1) {
                    type = VIEW_TYPE_EMPTY_ITEM;
                } else {
                    // Find the attachment at this position
                    ItemPosition itp = getItemAt(position);

                    // Bake the attachment type into the view type
                    type = itp.attachment.getAttachmentType().ordinal() + VIEW_TYPE_ATTACHMENT_BASE;
                }
            }

            return type;
        }

        /**
         * When rawMode is false the click always goes to the listener. When it is true, the click
         * goes to the listener only if no permission request was started. The analytics event is
         * recorded in both cases.
         */
        public void onImageClicked(int position, View imageView, boolean rawMode) {
            // Check if we have permission to write to storage
            if(!rawMode || !ensureStoragePermission()) {
                ItemPosition itp = getItemAt(position);
                listener.onAttachmentClicked(itp.attachment, imageView);
            }
            AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvent.EVENT_ATTACHMENT_IMAGE_VIEW_CLICKED);
        }

        /**
         * Clicking the attachment that is already playing pauses it. Any other attachment is
         * loaded from its saved position, which resets to 0 when missing or within 50 ms of the
         * duration; e.g. 59980 ms on a 60000 ms clip restarts from 0.
         */
        public void onAudioPlayClicked(int position) {
            ItemPosition itp = getItemAt(position);
            long id = itp.attachment.getEntryId();
            AudioPlayer player = AudioPlayer.getInstance();

            if(playingAttachmentId == -1 || playingAttachmentId != id) {
                // Get the last time stamp for this record
                Integer timestamp = playbackPositions.get(id);

                // Start from the beginning when there is no saved position or it is within 50 ms of the duration
                if(timestamp == null || (Math.abs(timestamp - itp.attachment.getDuration()) < 50)) {
                    timestamp = 0;
                    playbackPositions.put(id, timestamp);
                }

                boolean playing = player.load(itp.attachment.getUri(), id, timestamp);

                // A failed load shows the error toast only when no permission request was started;
                // while a request is pending, no toast is shown.
                if(!playing && !ensureStoragePermission()) {
                    Toast.makeText(getContext(), getResources().
                            getText(R.string.failed_to_start_playback), Toast.LENGTH_SHORT).show();
                }
                AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvent.EVENT_ATTACHMENT_AUDIO_PLAYBACK_CLICKED);
            } else {
                player.pause();
            }
        }

        private AttachmentAdapter() {}

        /**
         * Changes the description on the shared Attachment object before the listener is told, so
         * a rebind of this row will show the new name.
         */
        public void renameAttachment(int position, String newName) {
            ItemPosition itp = getItemAt(position);

            itp.attachment.setDescription(newName);
            listener.onAttachmentRenamed(itp.attachment.getEntryId(), newName);
        }

        /**
         * Removing from itp.group changes attachmentGroups directly. The adapter is notified with
         * the adapter position, while the listener gets the index inside the group.
         */
        public void removeAttachment(int position) {
            ItemPosition itp = getItemAt(position);
            Attachment attachment = itp.group.remove(itp.index);
            DetailsRecyclerView.this.attachmentAdapter.notifyItemRemoved(position);
            listener.onAttachmentRemoved(attachment.getEntryId(), attachment.getAttachmentType(), itp.index);
        }
    }

    /**
     * The header types match the order used by getRegularViewTypes. EMPTY_ITEM works out to 9 and
     * ATTACHMENT_BASE to 10; each attachment type ordinal is added to the base.
     */
    static final int VIEW_TYPE_MAIN_CARD = 0;
    static final int VIEW_TYPE_TOP_PANEL = 1;
    static final int VIEW_TYPE_SECOND_PANEL = 2;
    static final int VIEW_TYPE_BOTTOM_PANEL = 3;
    static final int VIEW_TYPE_EMPTY_ITEM = VIEW_TYPE_BOTTOM_PANEL + 6;
    static final int VIEW_TYPE_ATTACHMENT_BASE = VIEW_TYPE_EMPTY_ITEM + 1;

    /**
     * Always three groups, created in init: index 0 holds non-audio attachments, 1 holds audio
     * created internally and 2 holds other audio. Adapter order follows group order.
     */
    private List<List<Attachment>> attachmentGroups;

    private View topView;
    private View middleView;
    private View bottomView;
    private View mainCardView;
    private boolean middleVisible = false;
    private boolean topVisible = false;
    private boolean bottomVisible = false;
    /**
     * Read by both holder types during bind, so a change takes effect only after the adapter
     * rebinds, as setEditMode does.
     */
    boolean editMode = false;

    private Listener listener = null;

    // Information needed to persist state across orientation changes
    private HashMap<Long, Integer> playbackPositions = new HashMap<>();
    /**
     * Id of the attachment that is playing, or -1 when none is. It is set by onStart and cleared
     * by onPlaybackFinished for attachments shown in the list, and by onRestoreInstanceState.
     */
    private long playingAttachmentId = -1;

    AttachmentAdapter attachmentAdapter;

    public DetailsRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public DetailsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The groups must exist before the adapter is attached, because getItemCount walks them. The
     * cast assumes the parent class installs a GridLayoutManager.
     */
    private void init(Context context) {
        // Create the attachment groups to make operations easier
        attachmentGroups = new ArrayList<>();
        for(int i = 0; i < 3; i++) {
            attachmentGroups.add(new ArrayList<Attachment>());
        }

        // Create the adapter and add it to the view
        attachmentAdapter = new AttachmentAdapter();
        // Each column is about 140 dp wide, so the span count depends on the width of the view.
        setHasFixedSize(true);
        setColumnWidth(UiUtils.dpToPx(140));
        setSpacing(getResources().getDimensionPixelSize(R.dimen.detailsRecyclerSpacing));
        ((GridLayoutManager)getLayoutManager()).setSpanSizeLookup(new AttachmentSpanLookup());
        setAdapter(attachmentAdapter);

        // Register yourself as a listener for audio playback events
        AudioPlayer player = AudioPlayer.getInstance();
        // This singleton keeps a reference to the view until unregisterListener removes it.
        player.addListener(this);
    }

    /**
     * Pausing first lets the playing attachment report its position through onPause before the
     * player is stopped.
     */
    private void releasePlayer() {
        // Pause playback if any item is being played, then stop the player
        AudioPlayer player = AudioPlayer.getInstance();

        if(playingAttachmentId != -1) {
            player.pause();
        }

        player.stop();
    }

    /**
     * Returns the header count minus one, so -1 means no headers and attachments start at position
     * 0. A panel counts only when it is set and its visible flag is true.
     */
    private int getLastRegularViewPosition() {
        int numRegular = mainCardView != null ? 1 : 0;
        numRegular += topView != null && topVisible ? 1 : 0;
        numRegular += middleView != null && middleVisible ? 1 : 0;
        numRegular += bottomView != null && bottomVisible ? 1 : 0;
        return numRegular - 1;
    }

    /**
     * Returns the adapter position of the new item, which addAttachment uses for scrolling. With
     * notify the item goes to the head of its group, so its position is one past the headers and
     * the earlier groups; e.g. last regular position 0 and a first group of 2 give 0 + 2 + 1 = 3
     * for internal audio. setAttachments ignores the return value.
     */
    private int insertAttachment(Attachment attachment, boolean notify) {
        int startPosition = getLastRegularViewPosition();
        int mediaType;

        // Find the group for this attachment: images and other types in the first one, audio in the others
        if(attachment.getAttachmentType() == Attachment.AttachmentType.ATTACHMENT_TYPE_AUDIO) {
            mediaType = attachment.isCreatedInternally() ? 1 : 2;
        } else {
            mediaType = 0;
        }

        // Insert the attachment into the correct group
        if(notify) {
            attachmentGroups.get(mediaType).add(0, attachment);
        }
        else {
            attachmentGroups.get(mediaType).add(attachment);
        }

        //Calculate the position that this attachment shall be inserted at
        for(int i = 0; i < mediaType; i++) {
            // Inside this loop i is always below mediaType, so each earlier group's size is added
            // whatever notify is.
            if(i < mediaType || !notify) {
                startPosition += attachmentGroups.get(i).size();
            }
        }

        return notify ? startPosition + 1 : startPosition;
    }

    /**
     * Detaches from the player singleton; init's registration stays in effect until this is
     * called.
     */
    public void unregisterListener(boolean notifyParent) {
        // Unregister for audio playback events
        AudioPlayer player = AudioPlayer.getInstance();
        player.removeListener(this);
    }

    public View getMainCardView() {
        return mainCardView;
    }

    //region ViewStateListener methods
    @Override
    public void onViewShown(View view) {
        updateViewVisibility(view, false);
    }

    /**
     * Rebuilds the whole adapter only when the stored flag for that panel actually changes,
     * because a panel's flag moves every attachment position. Views that are none of the three
     * panels are ignored.
     */
    private void updateViewVisibility(View view, boolean visible) {
        if(view == topView) {
            if(topVisible != visible) {
                topVisible = visible;
                attachmentAdapter.notifyDataSetChanged();
            }
        } else if(view == middleView) {
            if(middleVisible != visible) {
                middleVisible = visible;
                attachmentAdapter.notifyDataSetChanged();
            }
        } else if(view == bottomView) {
            if(bottomVisible != visible) {
                bottomVisible = visible;
                attachmentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewHidden(View view) {
        updateViewVisibility(view, true);
    }

    @Override
    public void onRelease(long id) {
        // Nothing to do here
    }
    //endregion

    private class AttachmentSpanLookup extends GridLayoutManager.SpanSizeLookup {

        /**
         * Rows of the first group take one column; every other row, including headers and the
         * spacer, spans the whole width. Example: with 3 spans and one header, positions 1 and 2
         * are single cells when the first group holds two items, and position 3 spans all 3.
         */
        @Override
        public int getSpanSize(int position) {
            int spanSize = getSpanCount();

            // If we are showing an image attachment, it should take 1 / spanCount space
            int attachmentPosition = position - (getLastRegularViewPosition() + 1);

            // Image attachments are kept in the first group
            if(attachmentPosition >= 0 && attachmentPosition < attachmentGroups.get(0).size()) {
                spanSize = 1;
            }

            return spanSize;
        }
    }

    /**
     * The viewer reports a position counted among the attachments, so the header count is added to
     * get the adapter position; e.g. 2 with two headers becomes 4.
     */
    public void onActivityReenter(Activity activity, Intent data) {
        String subActivityName = data.getStringExtra("ACTIVITY_NAME");
        String owner = null;

        if(subActivityName != null) {
            owner = ImagesViewerActivity.class.getSimpleName();
        }

        if(subActivityName != null && subActivityName.equals(owner)) {
            int activePos = data.getIntExtra("CURRENT_POSITION_EXTRA", -1);

            if(activePos != -1) {
                // Get the position after the last main view
                int viewPos = getLastRegularViewPosition();
                activePos += viewPos + 1;

                scrollToPosition(activePos);

                // The enter transition is held back until the pre-draw listener runs, so the row
                // scrolled to above has been laid out by then.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // We don't want anything to run until we've laid out the destination views, so postpone the enter transition
                    activity.postponeEnterTransition();

                    // Wait for the views to be properly laid out
                    getViewTreeObserver().addOnPreDrawListener(
                            new PostponedEnterPreDrawListener(this, activity));
                }
            }
        }
    }

    /**
     * Maps the returning shared element to the image cell at the reported position, converted like
     * in onActivityReenter. If that row has no holder, both collections are cleared, so no shared
     * element is used.
     */
    public void onMapSharedElements(Activity activity, Bundle data, List<String> names,
                                    Map<String, View> sharedElements){
        String subActivityName = data.getString("ACTIVITY_NAME");
        String owner = null;

        if(subActivityName != null)
            owner = ImagesViewerActivity.class.getSimpleName();

        if(subActivityName != null && subActivityName.equals(owner)) {
            int activePos = data.getInt("CURRENT_POSITION_EXTRA", -1);

            if(activePos != -1){
                // Get the position after the last main view
                int viewPos = getLastRegularViewPosition();
                activePos += viewPos + 1;

                ImageViewHolder vh = (ImageViewHolder) findViewHolderForAdapterPosition(activePos);
                if(vh == null) {
                    // No view holder for this position, so drop the shared elements
                    names.clear();
                    sharedElements.clear();
                } else {
                    // Map the first shared element name to the child ImageView.
                    if (Build.VERSION.SDK_INT >= 21) {
                        String transitionName = activity.getString(R.string.image_attachment_transition);
                        View sharedView = vh.imageView;

                        // Use the missing file view when it is the one shown
                        if(vh.missingFileView.getVisibility() == View.VISIBLE)
                            sharedView = vh.missingFileView;

                        sharedView.setTransitionName(transitionName);
                        names.clear();
                        names.add(transitionName);
                        sharedElements.clear();
                        sharedElements.put(transitionName, sharedView);
                    }
                }
            }
        }
    }

    /**
     * @param entries       The attachments to show.
     * @param suppressList  The ids of attachments not to show.
     * @param subExtras     Extra attachments to add to view
     */
    public void setAttachments(List<Attachment> entries, List<Long> suppressList, List<Attachment> subExtras) {
        // Clear the attachment groups before filling them again
        for(List<Attachment> group: attachmentGroups) {
            group.clear();
        }

        // First add all the extra attachments
        if(subExtras != null) {
            // Extras are appended first, so inside each group they come before the regular
            // entries.
            for(Attachment current : subExtras) {
                insertAttachment(current, false);
            }
        }

        // Insert all the attachments to the right group
        if(entries != null) {
            for(Attachment current : entries) {
                if(suppressList != null) {
                    // Don't insert attachments which have been suppressed
                    if(suppressList.contains(current.getEntryId())) continue;
                }

                insertAttachment(current, false);
            }
        }

        // Tell the recycler view to update with the new set of items
        attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * New attachments go to the head of their group, unlike setAttachments, which appends. A full
     * notify is used because the headers and groups make a single ranged notify harder to compute.
     */
    public void addAttachment(Attachment attachment) {
        // Find the correct list to add this item to
        int position = insertAttachment(attachment, true);
        // Refresh the view and move to the new item's position
        attachmentAdapter.notifyDataSetChanged();
        scrollToPosition(position);
    }

    /**
     * If the player is not PLAYING after the restore, playingAttachmentId is cleared, so no row is
     * bound as playing. The saved positions are restored either way.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            playbackPositions = (HashMap<Long, Integer>) savedInstanceState.
                    getSerializable("playbackPositionsInstanceKey");

            playingAttachmentId = savedInstanceState.getLong("playbackAttachmentIdInstanceKey");

            AudioPlayer player = AudioPlayer.getInstance();

            if (player.getState() != AudioPlayer.PlaybackState.PLAYING) {
                playingAttachmentId = -1;
            }
        }
    }

    //region AudioPlayer.PlaybackListener methods
    @Override
    public void onProgress(long id, int ms) {
        savePlaybackPosition(id, ms);
    }

    /**
     * The holder for the new id is refreshed so it is bound as playing. The row for the previous
     * id is refreshed only by its own pause, stop or completion callback.
     */
    @Override
    public void onStart(long id) {
        playingAttachmentId = id;

        int childAt = attachmentAdapter.getPositionForId(playingAttachmentId);

        if(childAt != -1) {
            attachmentAdapter.notifyItemChanged(childAt);
        }
    }

    @Override
    public void onPause(long id, int ms) {
        onPlaybackFinished(id, ms);
    }

    /**
     * A pause not started by the user releases the player; a user pause is left to the player.
     */
    public void onPauseRequested(boolean userTriggered) {
        if(!userTriggered) {
            // Release the current player to stop playback
            releasePlayer();
        }
    }

    @Override
    public void onStop(long id, int ms) {
        onPlaybackFinished(id, ms);
    }

    public void onStopRequested(boolean userTriggered) {
        if(!userTriggered) {
            // Release the current player to stop playback
            releasePlayer();
        }
    }

    @Override
    public void onComplete(long id, int ms) {
        onPlaybackFinished(id, ms);
    }

    /**
     * Positions are recorded only for attachments present in this list, so events for other ids
     * are ignored.
     */
    private void savePlaybackPosition(long id, int ms) {
        int childAt = attachmentAdapter.getPositionForId(id);

        boolean active = childAt != -1;

        if(active) {
            playbackPositions.put(id, ms);
            attachmentAdapter.setAudioProgress(childAt, ms);
        }
    }

    /**
     * The playing id is cleared only when the finished attachment is in this list, and its row is
     * then refreshed to show it paused.
     */
    private void onPlaybackFinished(long id, int ms) {
        savePlaybackPosition(id, ms);

        // If the attachment is shown, reset the playing state and refresh it
        int childAt = attachmentAdapter.getPositionForId(id);

        if(childAt != -1) {
            playingAttachmentId = -1;
            attachmentAdapter.notifyItemChanged(childAt);
        }
    }
    //endregion

    public void setTopView(View view, boolean shown) {
        topView = view;
        topVisible = shown;

        if(topVisible) {
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    public void setMiddleView(View view, boolean shown) {
        middleView = view;
        middleVisible = shown;

        if(middleVisible) {
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    public void setBottomView(View view, boolean shown) {
        bottomView = view;
        bottomVisible = shown;

        if(bottomVisible) {
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The keys must match those read in onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("playbackPositionsInstanceKey", playbackPositions);
        outState.putLong("playbackAttachmentIdInstanceKey", playingAttachmentId);
    }

    /**
     * Entering edit mode releases the player, so no audio plays while items can be deleted. The
     * rebind then updates every check box and audio row to the new mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        if(this.editMode) {
            releasePlayer();
        }

        attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Always refreshes, because setting or clearing the main card moves every other position by
     * one.
     */
    public void setMainCardView(View view) {
        mainCardView = view;
        attachmentAdapter.notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
