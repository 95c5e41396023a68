/*
 * An abstract Android fragment that shows one stored item, loads it through a Loader and lets the
 * user edit its title, description, labels and attachments, or create a new item when the id is
 * -1. A string-keyed StateMachine built in initFsm drives the modes: loading, show, edit, add
 * attachment, post edit, waiting for the source update, and new-canceled. Lifecycle callbacks,
 * loader results, activity and permission results, button clicks and EventBus PendingOperation
 * events all end up firing its events. Edits are staged apart from the loaded entity, in
 * editableEntity plus removedLabelIds and removedAttachmentIds. That staging and the machine state
 * go into the instance Bundle, so a re-created fragment reloads and then re-enters its former
 * state through pendingFsmState. Subclasses supply the entity type, loader, layouts, strings and
 * hooks.
 */
package co.selrinex.android.ui.details2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import co.selrinex.android.R;
import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.model.Attachment;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.Label;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.util.StateMachine;
import co.selrinex.android.storage.AttachmentNameGenerator;
import co.selrinex.android.storage.AttachmentsOrganizerFragment;
import co.selrinex.android.storage.PermissionManager;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.activities.ImagesViewerActivity;
import co.selrinex.android.ui.dialogs.ConfigChangeAware;
import co.selrinex.android.ui.dialogs.LabelsDialogFragment;
import co.selrinex.android.ui.dialogs.RecordAudioDialog;
import co.selrinex.android.ui.details.TransitionFragment;
import co.selrinex.android.ui.helpers.FileIntentUtils;
import co.selrinex.android.ui.helpers.UiUtils;
import co.selrinex.android.ui.layouts.DiscardDoneLayout;
import co.selrinex.android.ui.layouts.ExpandableTextLayout;
import co.selrinex.android.ui.layouts.LabelsCardView;
import co.selrinex.android.ui.layouts.LeftBarCardView;
import co.selrinex.android.ui.recyclerview.DetailsRecyclerView;
import de.greenrobot.event.EventBus;
import debug.assertions.Assertions;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * T is the loaded item type. The fragment listens to its own buttons, its loader, the labels card
 * and dialog, the attachments organizer and the details recycler, and routes each of them into the
 * state machine or the staged edit data.
 */
public abstract class AbstractEntityDetailsFragment<T extends ExtendedItemData> extends TransitionFragment
    implements View.OnClickListener, LoaderManager.LoaderCallbacks<T>,
    LabelsCardView.LabelsCardListener, LabelsDialogFragment.LabelSelectionListener,
    AttachmentsOrganizerFragment.OrganizerCallback, DetailsRecyclerView.Listener {
  /**
   * Log tag, used only for the unknown request code error in onActivityResult.
   */
  private static final String TAG = "co.selrinex.android.ui.c.a.B";
  /**
   * Argument key for the entity id. The value -1 marks a new, unsaved item throughout the class.
   */
  private static final String ENTITY_ID_FRAGMENT_ARG_KEY = "entityId";
  /**
   * Tag of the hosting fragment that getDetailsListener looks up. That fragment is cast to
   * DetailsListener, so it must implement it or the cast throws.
   */
  private static final String DETAILS_VIEW_PAGER_FRAGMENT_TAG = "detailsViewPagerFragmentTag";
  /**
   * Request codes that onActivityResult uses to route results. Any other code there is logged as
   * an error.
   */
  private static final int REQUEST_IMAGE_CAPTURE_REQUEST_ID = 5025;
  private static final int REQUEST_PICK_IMAGE_REQUEST_ID = 5026;
  private static final int REQUEST_RECORD_AUDIO_REQUEST_ID = 5027;
  /**
   * Attachment ids at or below -1 mark attachments not yet stored. getNewAttachments takes only
   * ids strictly below it, while onAttachmentRemoved treats ids at or below it as unsaved.
   */
  private static final long UNSAVED_ENTRY_ID = -1;
  /**
   * Bundle keys for instance state. The keyboard, new-label, new-attachment and removed-id keys
   * are written only while the machine is in an edit-like state.
   */
  private static final String KEYBOARD_STATE_STATE_BUNDLE_KEY = "keyboardState";
  private static final String NEW_LABELS_STATE_BUNDLE_KEY = "newLabelsArray";
  private static final String NEW_ATTACHMENTS_STATE_BUNDLE_KEY = "newAndModifiedAttachmentsArray";
  private static final String REMOVED_ATTACHMENTS_STATE_BUNDLE_KEY = "removeAttachmentIds";
  private static final String REMOVED_LABELS_STATE_BUNDLE_KEY = "remvoeLabelIds";
  private static final String SAVED_LOADER_ID_BUNDLE_KEY = "loaderId";
  private static final String ADD_ATTACHMENT_TYPE_BUNDLE_KEY = "addAttachmentType";
  private static final String PAGING_MODE_NEW_ENTITY_BUNDLE_KEY = "pagingModeNewEntity";
  private static final String ENTITY_CONTEXT_NEW_ENTITY_BUNDLE_KEY = "entityContextNewEntity";
  private static final String PENDING_ATTACHMENT_FILE_URI_BUNDLE_KEY = "pendingAttachmentPath";
  private static final String PENDING_ATTACHMENT_DESCRIPTION_BUNDLE_KEY =
      "pendingAttachmentDescription";
  private static final String PENDING_ATTACHMENT_DURATION_BUNDLE_KEY =
      "pendingAttachmentDuration";
  /**
   * The machine state is saved as an FsmState ordinal, so reordering that enum changes what a
   * saved value restores to.
   */
  private static final String PENDING_ENTITY_FSM_STATE_BUNDLE_KEY = "fsmState";
  private static final String PENDING_AUDIO_RECORDING_ATTACHMENT_PATH_BUNDLE_KEY =
      "pendingAudioRecordingAttachmentPath";
  /**
   * Dialog tags used to find dialogs the fragment manager re-created, so they can be dismissed or
   * pointed back at this instance.
   */
  private static final String LABELS_DIALOG_TAG = "labels_dialog_for_selecting_for_items";
  private static final String AUDIO_RECORD_DIALOG_TAG = "record_audio_fragment_tag";
  /**
   * Id of this fragment's loader, or -1 when none. onStop, onStart and stopLoader skip their
   * loader work on -1, and onLoadFinished ignores loaders with any other id.
   */
  protected int loaderId = -1;
  /**
   * View references bound in onCreateView. They are null until then, and the methods using them
   * assume the view exists.
   */
  ExpandableTextLayout titleLayout = null;
  ExpandableTextLayout descriptionLayout = null;
  TextView dateText = null;
  ImageView dateStateImage = null;
  View dateLayout = null;
  LabelsCardView labelsCard = null;
  protected DetailsRecyclerView detailsRecycler = null;
  /**
   * Context for creating a new item, set only by the three-argument constructor or restored from
   * saved state. It is not stored in the arguments, so it survives re-creation only through
   * onSaveInstanceState.
   */
  protected ListType pagingModeNewEntity = ListType.INVALID;
  protected ItemState entityContextNewEntity = null;
  /**
   * Most recently loaded data. It is null before the first load and after onLoaderReset.
   */
  protected T entity = null;
  /**
   * Ids of stored attachments and labels removed during the current edit. prepareEntity creates
   * them only for an existing entity, so they stay null while a new one is being created.
   */
  protected ArrayList<Long> removedAttachmentIds = null;
  protected ArrayList<Long> removedLabelIds = null;
  /**
   * Holds only what the current edit adds: new labels, new attachments and renamed stored
   * attachments. It is not a copy of entity; getDisplayedLabels merges the two.
   */
  protected ExtendedItemData editableEntity = null;
  /**
   * Uri of the image picked from the gallery, set in onActivityResult.
   */
  Uri attachmentUri;
  StateMachine fsm;
  private DiscardDoneLayout discardDoneLayout = null;
  private View focusableLayout = null;
  /**
   * State to return to once a reload finishes. onLoadFinished maps it to the matching
   * load-finished event.
   */
  FsmState pendingFsmState = FsmState.STATE_INVALID;
  /**
   * Keyboard placement restored from saved state by restoreEditState.
   */
  KeyboardState keyboardState = KeyboardState.KEYBOARD_STATE_UNDEFINED;
  /**
   * Chosen attachment source. onRequestPermissionsResult uses it to pick between the microphone
   * and storage permission checks.
   */
  AttachmentSource addAttachmentType = AttachmentSource.ATTACHMENT_SOURCE_INVALID;
  /**
   * Set from outside through setKeyboardVisible. getKeyboardState and onResume trust it instead of
   * querying the input method.
   */
  boolean keyboardVisible = false;
  /**
   * Cleared when hiding the page cancels an edit. The next updateEditMode call reads it and sets
   * it back to true.
   */
  private boolean reopenAfterHide = true;
  /**
   * Original key listeners of the two edit fields. They are captured once so editing can be turned
   * back on after view mode sets the listeners to null.
   */
  private KeyListener titleKeyListener = null;
  private KeyListener descriptionKeyListener = null;
  /**
   * True between onResume and onPause. isRecordingAvailable returns it to gate onTaskFinished.
   */
  private boolean resumed = false;
  /**
   * Data of the attachment being added. Paths are null when there is nothing pending or the user
   * cancelled, and a duration of -1 means no duration was given.
   */
  String pendingAttachmentPath = null;
  String pendingAudioPath = null;
  String pendingAttachmentDescription = null;
  long pendingAttachmentDuration = -1;
  long pendingEntityId = -1;
  /**
   * Kept so onDestroy can unregister the same instance that onCreate registered.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = null;

  /**
   * Public no-argument constructor, which the framework needs to re-create the fragment from saved
   * state.
   */
  public AbstractEntityDetailsFragment() {
  }

  /**
   * The entity id goes into the arguments so it survives re-creation. The scroll mode and context
   * are plain fields and are kept only by onSaveInstanceState.
   */
  public AbstractEntityDetailsFragment(long entityId, ListType scrollMode, ItemState entityContext) {
    this();

    Bundle args = new Bundle();
    args.putLong(ENTITY_ID_FRAGMENT_ARG_KEY, entityId);
    setArguments(args);

    pagingModeNewEntity = scrollMode;
    entityContextNewEntity = entityContext;
  }

  /**
   * Makes a menu item visible only when the device reports the feature. It never hides an item and
   * ignores ids missing from the menu.
   */
  private void addItemIfFeatureAvailable(PackageManager pm, int menuItemId,
      String featureId, MenuBuilder menu) {
    if (pm.hasSystemFeature(featureId)) {
      MenuItem item = menu.findItem(menuItemId);
      if (item != null) {
        item.setVisible(true);
      }
    }
  }

  /**
   * Searches labels for the first one with the given id. When keep is true, that label is removed
   * from the list. The return value tells whether the id was found. The break right after removal
   * keeps the index loop from running past the shortened list.
   */
  private boolean removeLabelById(List<Label> labels, long id, boolean keep) {
    boolean contains = false;
    int size = labels.size();

    for (int i = 0; i < size; ++i) {
      Label label = labels.get(i);
      if (id == label.getEntryId()) {
        if (keep) {
          labels.remove(i);
        }
        contains = true;
        break;
      }
    }

    return contains;
  }

  /**
   * Opens the selection dialog only when actOnItems is true. It pre-selects the ids of the labels
   * currently displayed and passes activateLabelId, for which callers here use -1 when no label is
   * singled out.
   */
  private void showLabelsDialog(boolean actOnItems, long activateLabelId) {
    FragmentManager fm = getFragmentManager();

    if (actOnItems) {
      LabelsDialogFragment dialog;
      dialog = LabelsDialogFragment.newInstance(
          LabelsDialogFragment.DialogType.LABELS_DIALOG_TYPE_SELECTION,
          R.string.labels_dialog_caption_selection);
      dialog.setSelectionListener((LabelsDialogFragment.LabelSelectionListener) this);
      dialog.setPendingSelection(getLabelIdList(), activateLabelId);
      dialog.show(fm, LABELS_DIALOG_TAG);
    }
  }

  /**
   * Ids of the displayed labels, in the same name order getDisplayedLabels produces.
   */
  private List<Long> getLabelIdList() {
    List<Label> labels = getDisplayedLabels();
    int count = labels.size();
    List<Long> labelIds = new ArrayList<>(count);

    for (Label label : labels) {
      labelIds.add(label.getEntryId());
    }

    return labelIds;
  }

  /**
   * Builds a fresh list each call: the stored labels not marked removed, plus labels added in the
   * edit, sorted by name. For example, stored labels A(1) and B(2) with removed ids {2} and an
   * added C(3) yield A, C.
   */
  final List<Label> getDisplayedLabels() {
    List<Label> labels = new ArrayList<>();

    if (entity != null) {
      List<Label> displayedLabels = entity.getLabels();
      if (displayedLabels != null) {
        int size = displayedLabels.size();

        for (int i = 0; i < size; ++i) {
          Label label = displayedLabels.get(i);
          boolean add = true;

          if ((removedLabelIds != null) && removedLabelIds.contains(label.getEntryId())) {
            add = false;
          }
          if (add) {
            labels.add(label);
          }
        }
      }
    }

    if (editableEntity != null) {
      labels.addAll(editableEntity.getLabels());
    }

    Label.sortByName(labels);
    return labels;
  }

  /**
   * Actions run on entering and leaving ADD_ATTACHMENT. The exit action runs when
   * END_ADD_ATTACHMENT moves the machine back to EDIT.
   */
  private void registerAddAttachmentCallbacks() {
    fsm.setOnEnter(FsmState.STATE_ADD_ATTACHMENT.name(), new ResetStateTask2(this));
    fsm.setOnExit(FsmState.STATE_ADD_ATTACHMENT.name(), new PendingAttachmentTask(this));
  }

  private void registerEditCallbacks() {
    fsm.setOnEnter(FsmState.STATE_EDIT.name(), new LoadEditRunnable(this));
    fsm.setOnExit(FsmState.STATE_EDIT.name(), new HideKeyboardRunnable(this));
  }

  /**
   * The machine name carries the entity type and id. Every state except STATE_INVALID is added,
   * and the enter and exit actions are registered before the transitions.
   */
  private void initFsm() {
    fsm = new StateMachine("FSM " + getEntityType().name() + " ID=" + getEntityId());
    StateMachine.Transition transition;

    for (FsmState state : FsmState.values()) {
      if (state != FsmState.STATE_INVALID) {
        fsm.addEmptyState(state.name());
      }
    }

    registerShowCallbacks();
    registerEditCallbacks();
    registerNewCanceledCallbacks();
    registerPostEditCallbacks();
    registerLoadingCallbacks();
    registerAddAttachmentCallbacks();

    // Transition table. LOADING goes to SHOW on load finished. START_EDIT moves SHOW to EDIT.
    // Cancel moves EDIT to SHOW or to NEW_CANCELED. DONE_EDIT moves EDIT to POST_EDIT.
    // PERSIST_IN_DB moves POST_EDIT to WAIT_SOURCE_UPDATE. EDIT_ERROR returns to EDIT.
    // TRIGGER_LOAD reloads. EDIT and ADD_ATTACHMENT switch back and forth.
    transition = new StateMachine.Transition(FsmEvent.EVENT_LOAD_FINISHED.name(),
        FsmState.STATE_LOADING.name(), FsmState.STATE_SHOW.name());
    fsm.addTransition(transition);

    // A load that finishes while already in SHOW re-enters SHOW. registerShowCallbacks uses an
    // enter-or-reenter action for SHOW, so it runs again with the new data.
    transition = new DismissAction(this,
        FsmEvent.EVENT_LOAD_FINISHED.name(), FsmState.STATE_SHOW.name(),
        FsmState.STATE_SHOW.name());
    fsm.addTransition(transition);

    // Ways out of LOADING after re-creation. Each one leads back to the state recorded in
    // pendingFsmState.
    registerEventTransition(FsmEvent.EVENT_LOAD_FINISHED_FOLLOWING_EDIT_TORN,
        FsmState.STATE_EDIT);
    registerEventTransition(FsmEvent.EVENT_LOAD_FINISHED_FOLLOWING_ADD_ATTACHMENT,
        FsmState.STATE_ADD_ATTACHMENT);
    registerEventTransition(FsmEvent.EVENT_LOAD_FINISHED_FOLLOWING_POST_EDIT_TORN,
        FsmState.STATE_POST_EDIT);

    transition = new CompleteEntityAction(this,
        FsmEvent.EVENT_START_EDIT.name(), FsmState.STATE_SHOW.name(), FsmState.STATE_EDIT.name());
    fsm.addTransition(transition);

    transition = new DetailsCancelUpdate(this,
        FsmEvent.EVENT_CANCEL_UPDATE.name(), FsmState.STATE_EDIT.name(), FsmState.STATE_SHOW.name());
    fsm.addTransition(transition);

    transition = new ResetPendingState(this,
        FsmEvent.EVENT_CANCEL_NEW.name(), FsmState.STATE_EDIT.name(), FsmState.STATE_NEW_CANCELED.name());
    fsm.addTransition(transition);

    transition = new StateMachine.Transition(FsmEvent.EVENT_DONE_EDIT.name(),
        FsmState.STATE_EDIT.name(), FsmState.STATE_POST_EDIT.name());
    fsm.addTransition(transition);

    transition = new SaveEditAction(this,
        FsmEvent.EVENT_PERSIST_IN_DB.name(), FsmState.STATE_POST_EDIT.name(),
        FsmState.STATE_WAIT_SOURCE_UPDATE.name());
    fsm.addTransition(transition);

    transition = new StateMachine.Transition(FsmEvent.EVENT_EDIT_ERROR.name(),
        FsmState.STATE_POST_EDIT.name(), FsmState.STATE_EDIT.name());
    fsm.addTransition(transition);

    transition = new StateMachine.Transition(FsmEvent.EVENT_EDIT_ERROR.name(),
        FsmState.STATE_WAIT_SOURCE_UPDATE.name(), FsmState.STATE_EDIT.name());
    fsm.addTransition(transition);

    transition = new ClearEditState(this,
        FsmEvent.EVENT_TRIGGER_LOAD.name(), FsmState.STATE_WAIT_SOURCE_UPDATE.name(),
        FsmState.STATE_LOADING.name());
    fsm.addTransition(transition);

    transition = new AddAttachmentCheck(this,
        FsmEvent.EVENT_START_ADD_ATTACHMENT.name(), FsmState.STATE_EDIT.name(),
        FsmState.STATE_ADD_ATTACHMENT.name());
    fsm.addTransition(transition);

    transition = new StateMachine.Transition(FsmEvent.EVENT_END_ADD_ATTACHMENT.name(),
        FsmState.STATE_ADD_ATTACHMENT.name(), FsmState.STATE_EDIT.name());
    fsm.addTransition(transition);
  }

  /**
   * LOADING's enter action is ResolveStateRunnable and its exit action is ResetStateTask.
   */
  private void registerLoadingCallbacks() {
    fsm.setOnEnter(FsmState.STATE_LOADING.name(), new ResolveStateRunnable(this));
    fsm.setOnExit(FsmState.STATE_LOADING.name(), new ResetStateTask(this));
  }

  private void registerNewCanceledCallbacks() {
    fsm.setOnEnter(FsmState.STATE_NEW_CANCELED.name(), new NewCanceledRunnable(this));
  }

  private void registerPostEditCallbacks() {
    fsm.setOnEnter(FsmState.STATE_POST_EDIT.name(), new PersistEditRunnable(this));
    fsm.setOnExit(FsmState.STATE_POST_EDIT.name(), new RefreshEventsRunnable(this));
  }

  private void registerShowCallbacks() {
    fsm.setEnterOrReenterAction(FsmState.STATE_SHOW.name(), new ShowDetailsRunnable(this));
    fsm.setOnExit(FsmState.STATE_SHOW.name(), new HideLoadingRunnable(this));
  }

  /**
   * Adds a transition out of LOADING to finalState on the given event, handled by an
   * EditEntityAction.
   */
  private void registerEventTransition(FsmEvent event, FsmState finalState) {
    StateMachine.Transition transition;
    transition = new EditEntityAction(this, event.name(), FsmState.STATE_LOADING.name(), finalState.name());
    fsm.addTransition(transition);
  }

  /**
   * Subclass hooks supplying the loader, resources, the new entity instance and item-specific
   * behaviour. The non-abstract ones below default to doing nothing or returning false.
   */
  protected abstract void onEntityLoadedHook();

  protected abstract ExtendedItemData createEntity();

  protected abstract Loader<T> createLoader();

  protected abstract int getLayoutResId();

  protected abstract AbstractEntityDetailsFragment<T>.ScrollState createScrollState();

  protected abstract int getItemImageResId();

  protected abstract ItemType getEntityType();

  protected abstract int getErrorStringRes();

  protected abstract int getRetryStringRes();

  protected abstract int getCardLayoutResId();

  protected abstract int getShareSubjectRes();

  protected abstract int getCaptionRes();

  protected abstract int getShareChooserTitleRes();

  protected abstract int getCardColor();

  protected void onLoadCancelled() {
  }

  protected void onBeforeSave() {
  }

  protected void onAfterSave() {
  }

  protected void onEditStarted() {
  }

  protected void onNewEntityReady() {
  }

  protected void onEditFinished() {
  }

  protected abstract void appendShareText(StringBuilder msgBuilder);

  protected void onEditCleared() {
  }

  protected boolean onCustomAction(String action) {
    return false;
  }

  protected void onEditRestored() {
  }

  protected void onDetailsHidden() {
  }

  /**
   * Abstract hook for subclasses, with no caller in this class.
   */
  protected abstract void onEntityChanged();

  protected abstract boolean handleCustomMenuItem(int itemId);

  protected boolean onCustomMenuItem(int num) {
    return false;
  }

  /**
   * The final check in computeSaveState, which lets a subclass report unsaved changes of its own.
   * The argument is true when the item is new.
   */
  protected boolean shouldConfirmDiscard(boolean save) {
    return false;
  }

  /**
   * Returns HIDDEN unless keyboardVisible is set and the focused view is the title or description
   * field. Focus on any other view, or no focus at all, also gives HIDDEN.
   */
  private KeyboardState getKeyboardState() {
    KeyboardState state = KeyboardState.KEYBOARD_STATE_HIDDEN;

    if (keyboardVisible) {
      View focusView = getActivity().getCurrentFocus();
      if (focusView != null) {
        int viewId = focusView.getId();
        EditText titleEdit = (EditText) titleLayout.getTextView();
        EditText descriptionEdit = (EditText) descriptionLayout.getTextView();

        if (viewId == titleEdit.getId()) {
          state = KeyboardState.KEYBOARD_STATE_VISIBLE_ON_TITLE;
        } else if (viewId == descriptionEdit.getId()) {
          state = KeyboardState.KEYBOARD_STATE_VISIBLE_ON_DESCRIPTION;
        }
      }
    }

    return state;
  }

  /**
   * Collects the staged attachments with ids strictly below -1. For ids -3, -1 and 42, only -3 is
   * returned. editableEntity must exist.
   */
  final ArrayList<Attachment> getNewAttachments() {
    ArrayList<Attachment> modifiedAttachments = new ArrayList<>();
    List<Attachment> attachments = editableEntity.getAttachments();

    for (Attachment attachment : attachments) {
      if (attachment.getEntryId() < UNSAVED_ENTRY_ID) {
        modifiedAttachments.add(attachment);
      }
    }

    return modifiedAttachments;
  }

  /**
   * Image and audio types map to their temporary attachment directories. Other types pass the
   * INVALID directory type on unchanged. The file name comes from the shared name generator.
   */
  private File createAttachmentFile(Attachment.AttachmentType type) {
    File pendingFile;
    AttachmentStorage.StorageDirectoryType storageDir;
    storageDir = AttachmentStorage.StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_INVALID;

    switch (type) {
      case ATTACHMENT_TYPE_IMAGE:
        storageDir = AttachmentStorage.StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_IMAGES_TMP;
        break;
      case ATTACHMENT_TYPE_AUDIO:
        storageDir = AttachmentStorage.StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_ATTACHMENTS_AUDIOS_TMP;
        break;
      default:
        break;
    }

    File externalDir = AttachmentStorage.getDirectory(storageDir);
    Context appContext = getActivity().getApplicationContext();
    String fileName = AttachmentNameGenerator.getInstance().nextFileName(appContext, type);
    pendingFile = new File(externalDir, fileName);

    return pendingFile;
  }

  /**
   * MenuBuilder and MenuPopupHelper are restricted AppCompat classes, hence the lint suppression.
   * The popup is anchored to the add-attachment action view, and AttachmentMenuListener receives
   * the user's choice.
   */
  @SuppressLint("RestrictedApi")
  private void showAddAttachmentPopup() {
    Context context = getContext();
    MenuBuilder menu = new MenuBuilder(context);
    PackageManager pm = getActivity().getPackageManager();
    MenuInflater inflater = new MenuInflater(context);
    inflater.inflate(R.menu.add_attachment_popup, menu);
    addItemIfFeatureAvailable(pm, R.id.camera, PackageManager.FEATURE_CAMERA, menu);
    addItemIfFeatureAvailable(pm, R.id.mic_record, PackageManager.FEATURE_MICROPHONE, menu);
    View anchor = getActivity().findViewById(R.id.add_attachment);
    MenuPopupHelper popup = new MenuPopupHelper(context, menu, anchor);

    popup.setForceShowIcon(true);
    menu.setCallback(new AttachmentMenuListener(this));
    popup.show();
  }

  /**
   * The target path is stored before the dialog opens, so saved state and onActivityResult can
   * reach it. The dialog targets this fragment with the audio request code, so its result arrives
   * in onActivityResult.
   */
  final boolean recordAudio() {
    final RecordAudioDialog dialog;
    File pendingFile = createAttachmentFile(
        Attachment.AttachmentType.ATTACHMENT_TYPE_AUDIO);
    if (pendingFile == null) {
      return false;
    }

    pendingAudioPath = pendingFile.getAbsolutePath();
    dialog = RecordAudioDialog.newInstance(pendingAudioPath);
    dialog.setTargetFragment(this, REQUEST_RECORD_AUDIO_REQUEST_ID);
    dialog.show(getFragmentManager(), AUDIO_RECORD_DIALOG_TAG);

    return true;
  }

  /**
   * When no app can handle ACTION_IMAGE_CAPTURE, a toast is shown and false is returned. Otherwise
   * the output file is passed as EXTRA_OUTPUT and its path is kept in pendingAttachmentPath,
   * because the camera writes there instead of returning the image.
   */
  final boolean captureImage() {
    boolean isAvailable = true;
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      File pendingFile = createAttachmentFile(Attachment.AttachmentType.ATTACHMENT_TYPE_IMAGE);
      if (pendingFile != null) {
        pendingAttachmentPath = pendingFile.getAbsolutePath();
        FileIntentUtils.attachFileToIntent(takePictureIntent, pendingFile, getContext(), MediaStore.EXTRA_OUTPUT);
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_REQUEST_ID);
      }
    } else {
      Toast.makeText(getActivity(), R.string.camera_app_missing, Toast.LENGTH_LONG).show();
      isAvailable = false;
    }

    return isAvailable;
  }

  /**
   * Always returns true. The picked image's Uri arrives in onActivityResult.
   */
  final boolean pickImage() {
    Intent pictureIntent = new Intent(Intent.ACTION_GET_CONTENT);

    pictureIntent.setType("image/*");
    startActivityForResult(pictureIntent, REQUEST_PICK_IMAGE_REQUEST_ID);

    return true;
  }

  public boolean cancelEditing() {
    return fireCancelEvent();
  }

  /**
   * Returns null when no fragment has the host tag, and every caller checks for that.
   */
  protected DetailsListener getDetailsListener() {
    DetailsListener detailsListener;
    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    Fragment fragment = fragmentManager.findFragmentByTag(DETAILS_VIEW_PAGER_FRAGMENT_TAG);

    if (fragment != null) {
      detailsListener = (DetailsListener) fragment;
    } else {
      detailsListener = null;
    }

    return detailsListener;
  }

  /**
   * Reads the id given to the constructor. Bundle.getLong yields 0 if the key is absent, and a
   * fragment made with the no-argument constructor and no arguments throws here.
   */
  public long getEntityId() {
    return getArguments().getLong(ENTITY_ID_FRAGMENT_ARG_KEY);
  }

  /**
   * Dismisses an open labels dialog first. A new item then fires CANCEL_NEW (EDIT to
   * NEW_CANCELED), an existing one fires CANCEL_UPDATE (EDIT to SHOW). The return value is the
   * machine's answer, and only EDIT defines these events.
   */
  protected boolean fireCancelEvent() {
    if (getFragmentManager() != null) {
      LabelsDialogFragment labelsDialog;
      labelsDialog = (LabelsDialogFragment) getFragmentManager().findFragmentByTag(LABELS_DIALOG_TAG);
      if (labelsDialog != null) {
        labelsDialog.dismiss();
      }
    }

    return (getEntityId() == -1) ?
        fsm.fireEvent(FsmEvent.EVENT_CANCEL_NEW.name()) :
        fsm.fireEvent(FsmEvent.EVENT_CANCEL_UPDATE.name());
  }

  /**
   * Returns 1 for unsaved changes in EDIT, 2 while LOADING and 0 otherwise. Staged labels count as
   * a change, except in label-list mode when the only one is the context label; for example, only
   * preset label 7 in list 7 gives 0. After that come staged attachments, then text (any text for
   * a new item, a difference from entity otherwise), then removals, then the subclass hook.
   */
  public int computeSaveState() {
    int saveState;
    FsmState currentState = FsmState.valueOf(fsm.getCurrentState());

    if (currentState == FsmState.STATE_EDIT) {
      EditText titleText = (EditText) titleLayout.getTextView();
      EditText descriptionText = (EditText) descriptionLayout.getTextView();
      boolean hasChanges = false;

      long modifiedEntityId = getEntityId();
      boolean newEntity = (modifiedEntityId == -1);

      String modifiedTitle = titleText.getText().toString();
      String modifiedDescription = descriptionText.getText().toString();

      List<Label> modifiedLabels = editableEntity.getLabels();
      if ((modifiedLabels != null) && (modifiedLabels.size() > 0)) {
        if (!((pagingModeNewEntity == ListType.LABEL_ITEMS)
            && (modifiedLabels.size() == 1)) ||
            (modifiedLabels.get(0).getEntryId() != entityContextNewEntity.getEntityId())) {
          hasChanges = true;
        }
      }

      List<Attachment> modifiedAttachments = editableEntity.getAttachments();
      if (!CollectionConverters.isEmptyCollection(modifiedAttachments)) {
        hasChanges = true;
      }

      if (!hasChanges) {
        if (newEntity) {
          if ((modifiedTitle.length() > 0) ||
              (modifiedDescription.length() > 0)) {
            hasChanges = true;
          }
        } else {
          if ((!entity.getTitle().equals(modifiedTitle)) ||
              (!entity.getDescription().equals(modifiedDescription))) {
            hasChanges = true;
          } else {
            if ((removedLabelIds != null) && (removedLabelIds.size() > 0)) {
              hasChanges = true;
            } else {
              if ((removedAttachmentIds != null) && (removedAttachmentIds.size() > 0)) {
                hasChanges = true;
              }
            }
          }
        }
      }

      if (!hasChanges) {
        hasChanges = shouldConfirmDiscard(newEntity);
      }

      saveState = hasChanges ? 1 : 0;
    } else {
      saveState = (currentState == FsmState.STATE_LOADING) ? 2 : 0;
    }

    return saveState;
  }

  @Override
  public void onStop() {
    super.onStop();
    // During a configuration change the loader and organizer are left alone, because the
    // re-created fragment picks them up again.
    boolean inConfigurationChange = ((ConfigChangeAware) getActivity()).isChangingConfigs();

    if (!inConfigurationChange) {
      if (loaderId != -1) {
        // Destroying the loader makes onStart find it missing and reload.
        getLoaderManager().destroyLoader(loaderId);
      }

      if (fsm.getCurrentState() == FsmState.STATE_POST_EDIT.name()) {
        // Shows the attachments organizer while an edit is being saved.
        AttachmentsOrganizerFragment.show(getFragmentManager());
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The recycler is told whether the view is going away for a configuration change.
    detailsRecycler.unregisterListener(((ConfigChangeAware) getActivity()).isChangingConfigs());
  }

  /**
   * Despite the name, this calls onContentChanged, which makes a started loader load again and
   * only marks a stopped loader.
   */
  public void stopLoader() {
    if (loaderId != -1) {
      Loader<T> loader = getLoaderManager().getLoader(loaderId);
      if (loader != null) {
        loader.onContentChanged();
      }
    }
  }

  /**
   * Undoes the preference and EventBus registrations made in onCreate.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    AppPreferences.getInstance().unregisterListener(preferenceListener);
    EventBus.getDefault().unregister(this);

    FragmentManager fm = getFragmentManager();
    if (fm != null) {
      // Removes this fragment from the fragment manager's private list of menu-creating fragments.
      try {
        Field mCreatedMenusField = FragmentManager.class.getDeclaredField("mCreatedMenus");
        mCreatedMenusField.setAccessible(true);

        if (mCreatedMenusField.get(fm) instanceof ArrayList) {
          ArrayList<Fragment> mCreatedMenus = (ArrayList<Fragment>) mCreatedMenusField.get(fm);
          if (mCreatedMenus != null) {
            mCreatedMenus.remove(this);
          }
        }
      } catch (NoSuchFieldException | SecurityException | IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Lets any enter transition postponed for this fragment proceed.
    startPostponedEnterTransition();
    // A stop destroyed the loader: reload, then return to the current state as after re-creation.
    if ((loaderId != -1) && (getLoaderManager().getLoader(loaderId) == null)) {
      pendingFsmState = FsmState.valueOf(fsm.getCurrentState());
      fsm.changeState(FsmState.STATE_LOADING.name());
    }
  }

  /**
   * After re-creation, focus goes back to the field the keyboard was on. The 100 ms post gives the
   * views time to lay out before FocusEditorRunnable runs.
   */
  @Override
  public void onResume() {
    super.onResume();
    resumed = true;

    if (isAdded()) {
      if (keyboardVisible) {
        KeyboardState keyboardState = getKeyboardState();
        EditText focusEditText = null;

        switch (keyboardState) {
          case KEYBOARD_STATE_VISIBLE_ON_TITLE:
            focusEditText = (EditText) titleLayout.getTextView();
            break;
          case KEYBOARD_STATE_VISIBLE_ON_DESCRIPTION:
            focusEditText = (EditText) descriptionLayout.getTextView();
            break;
        }

        if (focusEditText != null) {
          focusEditText.postDelayed(new FocusEditorRunnable(this, focusEditText), 100);
        }
      }
    }

    // Both text layouts record a touch time on every resume, whether or not the fragment is added.
    titleLayout.markTouchTime();
    descriptionLayout.markTouchTime();
  }

  @Override
  public void onPause() {
    super.onPause();
    resumed = false;
    // The recycler is told whether the pause belongs to a configuration change.
    boolean configurationChange = ((ConfigChangeAware) getActivity()).isChangingConfigs();
    detailsRecycler.onPauseRequested(configurationChange);
  }

  /**
   * Discard lets the host decide, passing whether computeSaveState reports unsaved changes, and
   * cancels directly when there is no host. Done is refused with a toast while the title is empty;
   * otherwise DONE_EDIT moves EDIT to POST_EDIT.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_discard:
        DetailsListener detailsListener = getDetailsListener();

        if (detailsListener != null) {
          detailsListener.onDiscard(getEntityType(), getEntityId(),
              computeSaveState() == 1);
        } else {
          fireCancelEvent();
        }
        break;
      case R.id.button_done_editing:
        EditText titleText = (EditText) titleLayout.getTextView();

        if (titleText.length() <= 0) {
          Resources res = getResources();
          String emptyTitleMsg = res.getString(R.string.title_empty_toast);
          Toast.makeText(getActivity(), emptyTitleMsg, Toast.LENGTH_LONG).show();
        } else {
          fsm.fireEvent(FsmEvent.EVENT_DONE_EDIT.name());
        }
        break;
    }
  }

  /**
   * The id and args are ignored; the subclass builds the loader.
   */
  @Override
  public Loader<T> onCreateLoader(int id, Bundle args) {
    return createLoader();
  }

  /**
   * EventBus delivers PendingOperation posts to this onEvent method. It acts only in
   * WAIT_SOURCE_UPDATE, for a notifying UPDATE of exactly this one id. If a reload is required,
   * TRIGGER_LOAD moves to LOADING with the retry message; otherwise EDIT_ERROR returns to EDIT
   * with the error message.
   */
  public void onEvent(final PendingOperation operation) {
    String fsmStateName = fsm.getCurrentState();

    if (fsmStateName.equals(FsmState.STATE_WAIT_SOURCE_UPDATE.name()) && operation.isNotifyEnabled()) {
      List<Long> affectedIds = operation.getIds();

      if (affectedIds.size() == 1) {
        long affectedId = affectedIds.get(0);
        OperationType type = operation.getOperationType();

        if ((type == OperationType.OPERATION_TYPE_UPDATE) &&
            (affectedId == getEntityId())) {
          int errorStrId = 0;

          if (operation.isReloadRequired()) {
            fsm.fireEvent(FsmEvent.EVENT_TRIGGER_LOAD.name());
            errorStrId = getRetryStringRes();
          } else {
            fsm.fireEvent(FsmEvent.EVENT_EDIT_ERROR.name());
            errorStrId = getErrorStringRes();
          }

          // A subclass returning 0 from the string hook suppresses the toast.
          if (errorStrId != 0) {
            Resources res = getResources();
            String errorMsg = res.getString(errorStrId);
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Creates a fresh staging entity carrying this id. A new item in label-list mode with
   * scrollToItem set gets the context label preselected. An existing item gets empty removal lists
   * instead.
   */
  final void prepareEntity(boolean scrollToItem) {
    long entityId = getEntityId();

    editableEntity = createEntity();
    editableEntity.setEntryId(entityId);

    if (entityId == -1) {
      if ((pagingModeNewEntity == ListType.LABEL_ITEMS) && (scrollToItem)) {
        Label label = new Label(entityContextNewEntity.getTitle(),
            entityContextNewEntity.getSortOrder());
        label.setEntryId(entityContextNewEntity.getEntityId());
        List<Label> labels = editableEntity.getLabels();
        labels.add(label);
      }
    } else {
      removedAttachmentIds = new ArrayList<>();
      removedLabelIds = new ArrayList<>();
    }
  }

  @Override
  public void onAddOrSelectClicked() {
    boolean actOnItems = true;
    showLabelsDialog(actOnItems, -1);
  }

  /**
   * Passes null as the visible list and the three reminder items as the hidden list.
   */
  protected void addReminderMenuIds(Menu menu) {
    List<Integer> visibleIds = new ArrayList<>(Arrays.asList(
        R.id.complete_entity, R.id.dismiss_reminder, R.id.snooze_reminder));
    DetailsListener detailsListener = getDetailsListener();

    if (detailsListener != null) {
      detailsListener.onMenuItemsUpdated(null, visibleIds);
    }
  }

  @Override
  public void onLabelsClicked() {
    boolean actOnItems = true;
    showLabelsDialog(actOnItems, -1);
  }

  /**
   * Delete, archive and restore go to the host when one exists. Any other id goes to the subclass,
   * and its result is ignored.
   */
  public void handleMenuAction(int itemId) {
    DetailsListener detailsListener;

    switch (itemId) {
      case R.id.delete_entity:
        detailsListener = getDetailsListener();

        if (detailsListener != null) {
          detailsListener.onDelete(getEntityType(), getEntityId());
        }
        break;
      case R.id.archive_entity:
        detailsListener = getDetailsListener();

        if (detailsListener != null) {
          detailsListener.onArchive(getEntityType(), getEntityId());
        }
        break;
      case R.id.restore_entity:
        detailsListener = getDetailsListener();

        if (detailsListener != null) {
          detailsListener.onRestore(getEntityType(), getEntityId());
        }
        break;
      default:
        handleCustomMenuItem(itemId);
        break;
    }
  }

  /**
   * The dialogs were re-created by the fragment manager, so they are pointed back at this
   * instance. prepareEntity must run first because it creates editableEntity and the removal lists
   * that the restored data is appended to. Removed ids are read only for an existing item,
   * matching saveEditState.
   */
  protected void restoreEditState(Bundle inState) {
    LabelsDialogFragment labelsDialog;
    labelsDialog = (LabelsDialogFragment) getFragmentManager().findFragmentByTag(LABELS_DIALOG_TAG);
    if (labelsDialog != null) {
      labelsDialog.setSelectionListener((LabelsDialogFragment.LabelSelectionListener) this);
    }

    RecordAudioDialog recordDialog;
    recordDialog = (RecordAudioDialog) getFragmentManager().findFragmentByTag(AUDIO_RECORD_DIALOG_TAG);
    if (recordDialog != null) {
      recordDialog.setTargetFragment(this, REQUEST_RECORD_AUDIO_REQUEST_ID);
    }

    boolean addPredefinedLabel = false;
    prepareEntity(addPredefinedLabel);

    int keyboardViewOrdinal = inState.getInt(KEYBOARD_STATE_STATE_BUNDLE_KEY);
    keyboardState = KeyboardState.values()[keyboardViewOrdinal];

    ArrayList<Label> newLabelsArray = inState.getParcelableArrayList(NEW_LABELS_STATE_BUNDLE_KEY);
    if (newLabelsArray != null) {
      editableEntity.getLabels().addAll(newLabelsArray);
    }
    ArrayList<Attachment> newAttachmentsArray;
    newAttachmentsArray = inState.getParcelableArrayList(NEW_ATTACHMENTS_STATE_BUNDLE_KEY);
    if (newAttachmentsArray != null) {
      editableEntity.getAttachments().addAll(newAttachmentsArray);
    }

    if (getEntityId() != -1) {
      long[] removeLabelIdsArray = inState.getLongArray(REMOVED_LABELS_STATE_BUNDLE_KEY);
      List<Long> removeLabelIdsList = CollectionConverters.toLongList(removeLabelIdsArray);
      if (removeLabelIdsList != null) {
        removedLabelIds.addAll(removeLabelIdsList);
      }

      long[] removeAttachmentIdsArray;
      removeAttachmentIdsArray = inState.getLongArray(REMOVED_ATTACHMENTS_STATE_BUNDLE_KEY);
      List<Long> removeAttachmentIdsList;
      removeAttachmentIdsList = CollectionConverters.toLongList(removeAttachmentIdsArray);
      if (removeAttachmentIdsList != null) {
        removedAttachmentIds.addAll(removeAttachmentIdsList);
      }
    }
  }

  /**
   * Writes the counterpart of restoreEditState. The casts require the entity's getters to return
   * ArrayList instances.
   */
  protected void saveEditState(Bundle outState) {
    KeyboardState currentKeyboardState = getKeyboardState();
    outState.putInt(KEYBOARD_STATE_STATE_BUNDLE_KEY, currentKeyboardState.ordinal());
    outState.putParcelableArrayList(NEW_LABELS_STATE_BUNDLE_KEY,
        (ArrayList<Label>) editableEntity.getLabels());
    outState.putParcelableArrayList(NEW_ATTACHMENTS_STATE_BUNDLE_KEY,
        (ArrayList<Attachment>) editableEntity.getAttachments());

    if (getEntityId() != -1) {
      long[] removedLabelsArray = CollectionConverters.toLongArray(removedLabelIds);
      outState.putLongArray(REMOVED_LABELS_STATE_BUNDLE_KEY, removedLabelsArray);

      long[] removedAttachmentsArray;
      removedAttachmentsArray = CollectionConverters.toLongArray(removedAttachmentIds);
      outState.putLongArray(REMOVED_ATTACHMENTS_STATE_BUNDLE_KEY, removedAttachmentsArray);
    }
  }

  /**
   * fsm may still be null if this is called before onCreate. Clearing reopenAfterHide makes the
   * next updateEditMode call toggle the discard/done layout with edit set to false.
   */
  @Override
  public void setUserVisibleHint(boolean visible) {
    super.setUserVisibleHint(visible);
    String currentState = (fsm == null) ? null : fsm.getCurrentState();

    // Editing is cancelled when the fragment becomes invisible.
    if (!visible && (currentState != null) &&
        currentState.equals(FsmState.STATE_EDIT.name())) {
      reopenAfterHide = false;
      fireCancelEvent();
    }

    if (detailsRecycler != null) {
      detailsRecycler.onStopRequested(visible);
    }
  }

  /**
   * Results reach the machine only while the fragment is resumed.
   */
  boolean isRecordingAvailable() {
    return resumed;
  }

  public void setKeyboardVisible(boolean keyboardVisible) {
    this.keyboardVisible = keyboardVisible;
  }

  /**
   * The machine is built before anything can fire events. When re-created in POST_EDIT, a
   * surviving organizer fragment is reconnected so its onTaskFinished reaches this instance.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initFsm();
    preferenceListener = new PreferenceChangeListener(this);
    AppPreferences.getInstance().registerListener(preferenceListener);
    EventBus.getDefault().register(this);

    if (savedInstanceState != null) {
      FsmState currentState = FsmState.values()[savedInstanceState.getInt(PENDING_ENTITY_FSM_STATE_BUNDLE_KEY)];
      if (currentState == FsmState.STATE_POST_EDIT) {
        AttachmentsOrganizerFragment fragment;
        fragment = AttachmentsOrganizerFragment.findFragment(getFragmentManager());
        if (fragment != null) {
          fragment.setListener((AttachmentsOrganizerFragment.OrganizerCallback) this);
        }
      }
    }
  }

  /**
   * On first creation, a new item starts in EDIT and an existing one in LOADING. After
   * re-creation, enum values come back from their saved ordinals. For example, rotating while
   * editing item 42 saves EDIT, sets pendingFsmState to EDIT and enters LOADING. onLoadFinished
   * then fires the load-finished-following-edit event and the machine returns to EDIT.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    long entityId = getEntityId();
    DetailsListener listener = getDetailsListener();

    if (savedInstanceState == null) {
      if (entityId == -1) {
        boolean withEntity = true;
        prepareEntity(withEntity);
        onNewEntityReady();

        fsm.changeState(FsmState.STATE_EDIT.name());

        if (listener != null) {
          DetailsListener.DetailsFragmentState state;
          state = DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_EDIT;
          listener.onStateChanged(getEntityType(), entityId, state);
        }
      } else {
        fsm.changeState(FsmState.STATE_LOADING.name());
      }
    } else {
      loaderId = savedInstanceState.getInt(SAVED_LOADER_ID_BUNDLE_KEY);
      addAttachmentType = AttachmentSource.values()[savedInstanceState.getInt(ADD_ATTACHMENT_TYPE_BUNDLE_KEY)];
      pagingModeNewEntity = ListType.values()[savedInstanceState.getInt(PAGING_MODE_NEW_ENTITY_BUNDLE_KEY)];
      entityContextNewEntity = savedInstanceState.getParcelable(ENTITY_CONTEXT_NEW_ENTITY_BUNDLE_KEY);
      pendingAttachmentPath = savedInstanceState.getString(PENDING_ATTACHMENT_FILE_URI_BUNDLE_KEY);
      pendingAudioPath = savedInstanceState.getString(PENDING_AUDIO_RECORDING_ATTACHMENT_PATH_BUNDLE_KEY);
      pendingAttachmentDescription = savedInstanceState.getString(PENDING_ATTACHMENT_DESCRIPTION_BUNDLE_KEY);
      pendingAttachmentDuration = savedInstanceState.getLong(PENDING_ATTACHMENT_DURATION_BUNDLE_KEY);
      FsmState currentState = FsmState.values()[savedInstanceState.getInt(PENDING_ENTITY_FSM_STATE_BUNDLE_KEY)];

      // Edit-like states restore the staged data. A new item enters the saved state directly,
      // since there is nothing to load. An existing item reloads first.
      if ((currentState == FsmState.STATE_EDIT) ||
          (currentState == FsmState.STATE_ADD_ATTACHMENT) ||
          (currentState == FsmState.STATE_POST_EDIT)) {
        restoreEditState(savedInstanceState);

        if (currentState == FsmState.STATE_ADD_ATTACHMENT) {
          pendingFsmState = currentState;
        }

        if (entityId == -1) {
          fsm.changeState(currentState.name());

          if (listener != null) {
            listener.onStateChanged(getEntityType(), entityId,
                DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_EDIT);
          }
        } else {
          pendingFsmState = currentState;
          fsm.changeState(FsmState.STATE_LOADING.name());
        }
      } else if (currentState == FsmState.STATE_WAIT_SOURCE_UPDATE) {
        if (entityId == -1) {
          fsm.changeState(FsmState.STATE_EDIT.name());
        } else {
          fsm.changeState(FsmState.STATE_LOADING.name());
        }
      } else if (currentState == FsmState.STATE_NEW_CANCELED) {
        fsm.changeState(FsmState.STATE_EDIT.name());
      } else {
        // SHOW, LOADING and INVALID: a new item opens in EDIT, while an existing one reloads and
        // then returns to the saved state.
        if (entityId == -1) {
          fsm.changeState(FsmState.STATE_EDIT.name());
        } else {
          pendingFsmState = currentState;
          fsm.changeState(FsmState.STATE_LOADING.name());
        }
      }
    }

    PermissionManager permissionManager = PermissionManager.getInstance();
    FragmentActivity activity = getActivity();
    // Re-shows a permission dialog recorded by saveDialogState, if any.
    permissionManager.restoreDialog(activity, savedInstanceState, null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The state name is turned back into FsmState so its ordinal can be stored.
    FsmState currentState = FsmState.valueOf(fsm.getCurrentState());

    outState.putInt(SAVED_LOADER_ID_BUNDLE_KEY, loaderId);
    outState.putInt(ADD_ATTACHMENT_TYPE_BUNDLE_KEY, addAttachmentType.ordinal());
    outState.putInt(PENDING_ENTITY_FSM_STATE_BUNDLE_KEY, currentState.ordinal());
    titleLayout.saveState(outState);
    descriptionLayout.saveState(outState);

    // Same three states that onActivityCreated checks before calling restoreEditState.
    if ((currentState == FsmState.STATE_EDIT) ||
        (currentState == FsmState.STATE_ADD_ATTACHMENT) ||
        (currentState == FsmState.STATE_POST_EDIT)) {
      saveEditState(outState);
    }

    outState.putInt(PAGING_MODE_NEW_ENTITY_BUNDLE_KEY, pagingModeNewEntity.ordinal());
    outState.putParcelable(ENTITY_CONTEXT_NEW_ENTITY_BUNDLE_KEY, entityContextNewEntity);
    outState.putString(PENDING_ATTACHMENT_FILE_URI_BUNDLE_KEY, pendingAttachmentPath);
    outState.putString(PENDING_AUDIO_RECORDING_ATTACHMENT_PATH_BUNDLE_KEY, pendingAudioPath);
    outState.putString(PENDING_ATTACHMENT_DESCRIPTION_BUNDLE_KEY, pendingAttachmentDescription);
    outState.putLong(PENDING_ATTACHMENT_DURATION_BUNDLE_KEY, pendingAttachmentDuration);
    PermissionManager.getInstance().saveDialogState(outState);

    detailsRecycler.onSaveInstanceState(outState);
  }

  /**
   * forceDiscardLayout true switches to edit mode and false to view mode. setKeyListeners only
   * controls whether the discard/done layout is toggled.
   */
  protected void updateEditMode(boolean forceDiscardLayout, boolean setKeyListeners) {
    if (setKeyListeners) {
      if (forceDiscardLayout) {
        boolean editMode = (getEntityId() != -1);
        discardDoneLayout.toggle(true, editMode);
      } else {
        // reopenAfterHide is read once and set back to true for later calls.
        boolean edit = reopenAfterHide && (getEntityId() != -1);
        discardDoneLayout.toggle(false, edit);
        reopenAfterHide = true;
      }
    }

    EditText titleText = (EditText) titleLayout.getTextView();
    EditText descriptionText = (EditText) descriptionLayout.getTextView();

    // The first call, from onViewCreated, runs while the fields still have their own listeners. It
    // captures them before view mode sets them to null, which lets edit mode restore them later.
    if (titleKeyListener == null) {
      titleKeyListener = titleText.getKeyListener();
    }
    if (descriptionKeyListener == null) {
      descriptionKeyListener = descriptionText.getKeyListener();
    }

    if (forceDiscardLayout) {
      titleText.setKeyListener(titleKeyListener);
      descriptionLayout.setVisibility(View.VISIBLE);
      descriptionText.setKeyListener(descriptionKeyListener);

      titleText.setCursorVisible(true);
      titleText.setSelection(titleText.length());

      descriptionText.setCursorVisible(true);
      descriptionText.setSelection(descriptionText.length());

      titleLayout.setInEditMode(true);
      descriptionLayout.setInEditMode(true);
      labelsCard.setInEditMode(true);
    } else {
      // In view mode the description stays visible only if the field or the stored description has
      // text.
      if (descriptionText.getText().length() <= 0) {
        if ((entity == null) || (entity.getDescription().length() <= 0)) {
          descriptionLayout.setVisibility(View.GONE);
        } else {
          descriptionLayout.setVisibility(View.VISIBLE);
        }
      } else {
        descriptionLayout.setVisibility(View.VISIBLE);
      }

      titleText.setCursorVisible(false);
      descriptionText.setCursorVisible(false);
      // A null key listener makes the EditText stop accepting typed input.
      titleText.setKeyListener(null);
      descriptionText.setKeyListener(null);
      titleLayout.setInEditMode(false);
      descriptionLayout.setInEditMode(false);
      labelsCard.setInEditMode(false);
    }
  }

  /**
   * Organizer callback. It is ignored unless the fragment is resumed. Success maps to
   * PERSIST_IN_DB (POST_EDIT to WAIT_SOURCE_UPDATE) and failure to EDIT_ERROR (back to EDIT).
   */
  @Override
  public void onTaskFinished(boolean success) {
    if (isRecordingAvailable()) {
      String eventName;
      eventName = success ? FsmEvent.EVENT_PERSIST_IN_DB.name() : FsmEvent.EVENT_EDIT_ERROR.name();

      // The event is kept for the post edit state if it cannot be handled right now.
      if (!fsm.fireEvent(eventName)) {
        boolean initialState = true;
        fsm.deferEvent(FsmState.STATE_POST_EDIT.name(), eventName, initialState);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int itemId = item.getItemId();
    boolean handled = true;

    switch (itemId) {
      case R.id.edit_entity:
        // START_EDIT is fired only while resumed.
        if (isResumed()) {
          fsm.fireEvent(FsmEvent.EVENT_START_EDIT.name());
        }
        break;
      case R.id.add_attachment:
        showAddAttachmentPopup();
        break;
      case R.id.share_entity:
        // The shared text is "prefix: title", then "\ndescription hint: description" when a
        // description exists, then whatever the subclass appends. The subject is the prefix, a
        // space and the fixed subject string.
        Resources res = getResources();
        String subjectPrefix = res.getString(getShareSubjectRes());
        String subject = subjectPrefix + " " + res.getString(R.string.share_entity_email_subject);
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append(subjectPrefix);
        msgBuilder.append(": ");
        msgBuilder.append(entity.getTitle());

        String description = entity.getDescription();
        if ((description != null) && (description.length() > 0)) {
          msgBuilder.append("\n");
          msgBuilder.append(res.getString(R.string.description_hint));
          msgBuilder.append(": ");
          msgBuilder.append(description);
        }

        appendShareText(msgBuilder);
        String title = getResources().getString(getShareChooserTitleRes());
        UiUtils.shareText(getActivity(), title, subject, msgBuilder.toString());
        break;
      default:
        handled = onCustomMenuItem(item.getItemId());
        break;
    }

    return handled;
  }

  /**
   * A cancelled capture or recording clears its pending path. A picked image stores its Uri, and a
   * finished recording stores its description and duration extras, with the duration defaulting to
   * -1.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_IMAGE_CAPTURE_REQUEST_ID) {
      if (resultCode == Activity.RESULT_CANCELED) {
        pendingAttachmentPath = null;
      }
    } else if (requestCode == REQUEST_PICK_IMAGE_REQUEST_ID) {
      if (resultCode == Activity.RESULT_OK) {
        attachmentUri = data.getData();
      }
    } else if (requestCode == REQUEST_RECORD_AUDIO_REQUEST_ID) {
      if (resultCode == Activity.RESULT_CANCELED) {
        pendingAudioPath = null;
      } else {
        pendingAttachmentDescription = data.getStringExtra("audioDescription");
        pendingAttachmentDuration = data.getLongExtra("audioDuration", -1);
      }
    }

    // Every known result fires END_ADD_ATTACHMENT (ADD_ATTACHMENT to EDIT, running that state's
    // exit action). If the machine cannot take it now, it is kept for ADD_ATTACHMENT.
    if ((requestCode == REQUEST_IMAGE_CAPTURE_REQUEST_ID) ||
        (requestCode == REQUEST_PICK_IMAGE_REQUEST_ID) ||
        (requestCode == REQUEST_RECORD_AUDIO_REQUEST_ID)) {
      if (!fsm.fireEvent(FsmEvent.EVENT_END_ADD_ATTACHMENT.name())) {
        boolean initialState = true;
        fsm.deferEvent(FsmState.STATE_ADD_ATTACHMENT.name(),
            FsmEvent.EVENT_END_ADD_ATTACHMENT.name(), initialState);
      }
    } else {
      Log.e(TAG, "onActivityResult(): unknown request code: " + requestCode);
      Assertions.fail();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.entity_details_menu, menu);
  }

  /**
   * The edit, attachment and share items are toggled here. Delete, archive, restore and reminder
   * items go to the host as visible and hidden lists. States not listed leave the menu unchanged
   * and report empty lists.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    ArrayList<Integer> visibleItems = new ArrayList<>();
    ArrayList<Integer> hiddenItems = new ArrayList<>();
    MenuItem editEntity = menu.findItem(R.id.edit_entity);
    MenuItem addAttachment = menu.findItem(R.id.add_attachment);
    MenuItem shareEntity = menu.findItem(R.id.share_entity);
    FsmState currentState = FsmState.valueOf(fsm.getCurrentState());

    switch (currentState) {
      case STATE_SHOW:
        visibleItems.add(R.id.delete_entity);
        shareEntity.setVisible(true);
        // An archived date other than -1 means archived: restore replaces archive, and editing is
        // hidden.
        if ((entity != null) && (entity.getArchivedDate() != -1)) {
          visibleItems.add(R.id.restore_entity);
          hiddenItems.add(R.id.archive_entity);
          editEntity.setVisible(false);
        } else {
          visibleItems.add(R.id.archive_entity);
          hiddenItems.add(R.id.restore_entity);
          editEntity.setVisible(true);
        }
        // In SHOW the host receives a second report, marking the reminder items hidden.
        addReminderMenuIds(menu);
        addAttachment.setVisible(false);
        break;
      case STATE_EDIT:
        addAttachment.setVisible(true);
        editEntity.setVisible(false);
        shareEntity.setVisible(false);
        hiddenItems.add(R.id.delete_entity);
        hiddenItems.add(R.id.archive_entity);
        hiddenItems.add(R.id.restore_entity);
        hiddenItems.add(R.id.complete_entity);
        hiddenItems.add(R.id.snooze_reminder);
        hiddenItems.add(R.id.dismiss_reminder);
        break;
      case STATE_LOADING:
      case STATE_WAIT_SOURCE_UPDATE:
      case STATE_NEW_CANCELED:
      case STATE_POST_EDIT:
        addAttachment.setVisible(false);
        editEntity.setVisible(false);
        shareEntity.setVisible(false);
        hiddenItems.add(R.id.delete_entity);
        hiddenItems.add(R.id.archive_entity);
        hiddenItems.add(R.id.restore_entity);
        hiddenItems.add(R.id.complete_entity);
        hiddenItems.add(R.id.snooze_reminder);
        hiddenItems.add(R.id.dismiss_reminder);
        break;
      default:
        break;
    }

    DetailsListener detailsListener = getDetailsListener();
    if (detailsListener != null) {
      detailsListener.onMenuItemsUpdated(visibleItems, hiddenItems);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionManager permissionManager = PermissionManager.getInstance();
    FragmentActivity appCompatActivity = getActivity();

    // The microphone source uses the generic permission check. Every other source goes through the
    // storage check with its rationale message. A grant fires START_ADD_ATTACHMENT, which moves
    // EDIT to ADD_ATTACHMENT.
    if (addAttachmentType == AttachmentSource.ATTACHMENT_SOURCE_AUDIO_MIC) {
      if (permissionManager.checkPermissionsGranted(appCompatActivity,
          requestCode, permissions, grantResults)) {
        fsm.fireEvent(FsmEvent.EVENT_START_ADD_ATTACHMENT.name());
      }
    } else {
      int rationaleMessageId = R.string.add_attachment_storage_permission_rationale_message;
      PermissionManager.PermissionResult result;
      result = permissionManager.handleStoragePermissionResult(appCompatActivity,
          requestCode, permissions, grantResults, rationaleMessageId, null);

      if (result == PermissionManager.PermissionResult.REQUEST_PERMISSION_RESULT_EXTERNAL_STORAGE_GRANTED) {
        fsm.fireEvent(FsmEvent.EVENT_START_ADD_ATTACHMENT.name());
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  /**
   * Builds the recycler with the main item card and the labels card. The recycler restores its
   * state before its listener is set.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AppPreferences prefs = AppPreferences.getInstance();
    View view = inflater.inflate(R.layout.details_fragment, container, false);
    detailsRecycler = (DetailsRecyclerView) view.findViewById(R.id.details_recycler_view);
    detailsRecycler.onRestoreInstanceState(savedInstanceState);
    detailsRecycler.setListener(this);

    View cardView = inflater.inflate(getCardLayoutResId(), detailsRecycler, false);
    LeftBarCardView itemCardView = (LeftBarCardView) cardView;
    itemCardView.setColor(getCardColor());

    ImageView listItemImage = (ImageView) cardView.findViewById(R.id.item_image_view);
    listItemImage.setImageResource(getItemImageResId());

    detailsRecycler.setMainCardView(cardView);

    labelsCard = (LabelsCardView) inflater.inflate(R.layout.labels_card_layout, detailsRecycler, false);
    labelsCard.setButtonTextResId(R.string.add_labels);
    labelsCard.setListener(this);

    detailsRecycler.setTopView(labelsCard, false);
    labelsCard.setDetailsViewTunnel(detailsRecycler);

    titleLayout = (ExpandableTextLayout) cardView.findViewById(R.id.expandable_title_text);
    descriptionLayout = (ExpandableTextLayout) cardView.findViewById(R.id.expandable_description_text);

    // Collapse settings come from preferences only on first creation. Afterwards the layouts
    // restore what onSaveInstanceState wrote.
    if (savedInstanceState == null) {
      boolean collapsed = prefs.isStartTitleCollapsed();
      titleLayout.setStartCollapsedSetting(collapsed);

      collapsed = prefs.isStartDescriptionCollapsed();
      descriptionLayout.setStartCollapsedSetting(collapsed);
    } else {
      titleLayout.restoreState(savedInstanceState);
      descriptionLayout.restoreState(savedInstanceState);
    }

    dateText = (TextView) cardView.findViewById(R.id.item_date_text);
    dateStateImage = (ImageView) cardView.findViewById(R.id.item_date_state_image);
    dateLayout = cardView.findViewById(R.id.item_date_in_main_card_layout);

    discardDoneLayout = (DiscardDoneLayout) view.findViewById(R.id.discard_done_layout);
    focusableLayout = cardView.findViewById(R.id.focusable_layout);

    Button doneEditingButton = (Button) view.findViewById(R.id.button_done_editing);
    doneEditingButton.setOnClickListener(this);
    Button discardEditButton = (Button) view.findViewById(R.id.button_discard);
    discardEditButton.setOnClickListener(this);

    return view;
  }

  /**
   * Selecting a stored label that was marked removed only undoes the removal; otherwise the label
   * is staged as added. Deselecting drops a staged label, or records a stored one as removed. For
   * example, deselecting stored label 5 gives removed ids [5], and selecting it again empties that
   * list without adding 5 twice.
   */
  @Override
  public void onLabelSelectionChanged(Label label, boolean selected) {
    long labelId = label.getEntryId();

    if (selected) {
      if ((removedLabelIds != null) && removedLabelIds.contains(labelId)) {
        removedLabelIds.remove(Long.valueOf(labelId));
      } else {
        editableEntity.getLabels().add(label);
      }
    } else {
      if (!removeLabelById(editableEntity.getLabels(), labelId, true)) {
        removedLabelIds.add(labelId);
      }
    }

    labelsCard.setLabels(getDisplayedLabels());
  }

  /**
   * Forwards a non-null reentry intent to the recycler once the view exists.
   */
  public void handleIntent(Intent intent) {
    if (intent != null) {
      if (detailsRecycler != null) {
        detailsRecycler.onActivityReenter(getActivity(), intent);
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Starts in view mode, which also captures the original key listeners.
    updateEditMode(false, false);
    setHasOptionsMenu(true);
  }

  /**
   * When toggledOn is true, the label is deselected using a bare Label carrying only its id, which
   * is all onLabelSelectionChanged reads when deselecting. Otherwise the selection dialog opens
   * with that label activated.
   */
  @Override
  public void onLabelToggled(long labelId, boolean toggledOn) {
    if (toggledOn) {
      Label label = new Label();
      label.setEntryId(labelId);
      onLabelSelectionChanged(label, false);
    } else {
      showLabelsDialog(true, labelId);
    }
  }

  @Override
  public void onLoadFinished(Loader<T> loader, T data) {
    // Null data and results from other loader ids are ignored.
    if ((data != null) && (loader.getId() == loaderId)) {
      entity = data;
      FsmEvent event;

      // A reload after re-creation returns to the recorded state. Any other value fires the plain
      // load-finished event, taking LOADING to SHOW or re-entering SHOW.
      switch (pendingFsmState) {
        case STATE_EDIT:
          event = FsmEvent.EVENT_LOAD_FINISHED_FOLLOWING_EDIT_TORN;
          break;
        case STATE_POST_EDIT:
          event = FsmEvent.EVENT_LOAD_FINISHED_FOLLOWING_POST_EDIT_TORN;
          break;
        case STATE_ADD_ATTACHMENT:
          event = FsmEvent.EVENT_LOAD_FINISHED_FOLLOWING_ADD_ATTACHMENT;
          break;
        default:
          event = FsmEvent.EVENT_LOAD_FINISHED;
          break;
      }

      fsm.fireEvent(event.name());
    }
  }

  @Override
  public void onLoaderReset(Loader<T> loader) {
    if (loader.getId() == loaderId) {
      entity = null;
    }
  }

  /**
   * An unsaved attachment (id -1 or below, such as -2) is dropped from the staging list. A stored
   * one, such as 42, is recorded for removal when saving.
   */
  @Override
  public void onAttachmentRemoved(long attachmentId, Attachment.AttachmentType type, int position) {
    if (attachmentId <= UNSAVED_ENTRY_ID) {
      List<Attachment> attachments = editableEntity.getAttachments();

      for (Attachment attachment : attachments) {
        if (attachment.getEntryId() == attachmentId) {
          attachments.remove(attachment);
          break;
        }
      }
    } else {
      removedAttachmentIds.add(attachmentId);
    }
  }

  /**
   * A staged attachment is updated in place. Otherwise the stored attachment with that id is found
   * in entity, given the new description and added to the staging list so the save includes it.
   */
  @Override
  public void onAttachmentRenamed(long attachmentId, String newDescription) {
    boolean found = false;
    List<Attachment> attachments = editableEntity.getAttachments();
    Attachment renamedAttachment;

    for (Attachment attachment : attachments) {
      if (attachmentId == attachment.getEntryId()) {
        found = true;
        renamedAttachment = attachment;
        Assertions.check(renamedAttachment.getDescription().equals(newDescription));
        renamedAttachment.setDescription(newDescription);
        break;
      }
    }

    if (!found) {
      Assertions.check(attachmentId > UNSAVED_ENTRY_ID);

      renamedAttachment = null;
      attachments = entity.getAttachments();

      for (Attachment candidateAttachment : attachments) {
        if (attachmentId == candidateAttachment.getEntryId()) {
          renamedAttachment = candidateAttachment;
          break;
        }
      }

      Assertions.check(renamedAttachment.getDescription().equals(newDescription));

      renamedAttachment.setDescription(newDescription);
      editableEntity.getAttachments().add(renamedAttachment);
    }
  }

  /**
   * Only image attachments open, and only in SHOW. The viewer gets every image Uri of the stored
   * entity, starts at the clicked one, and uses the thumbnail view for the transition.
   */
  @Override
  public void onAttachmentClicked(Attachment attachment, View thumbnailView) {
    if (fsm.getCurrentState().equals(FsmState.STATE_SHOW.name())) {
      if (attachment.getAttachmentType() == Attachment.AttachmentType.ATTACHMENT_TYPE_IMAGE) {
        List<String> attachedImages = new ArrayList<>();

        for (Attachment candidate : entity.getAttachments()) {
          if (candidate.getAttachmentType() == Attachment.AttachmentType.ATTACHMENT_TYPE_IMAGE) {
            attachedImages.add(candidate.getUri());
          }
        }

        ImagesViewerActivity.start(getActivity(), entity.getTitle(),
            CollectionConverters.toStringArray(attachedImages), attachment.getUri(), thumbnailView);
      }
    }
  }

  /**
   * Shared element mapping is left to the recycler once it exists.
   */
  public void prepareSharedElements(Bundle names, List<String> sharedElements,
      Map<String, View> sharedElementsMap) {
    if (detailsRecycler != null) {
      detailsRecycler.onMapSharedElements(getActivity(), names, sharedElements, sharedElementsMap);
    }
  }

  /**
   * Intentionally empty implementation of the recycler callback.
   */
  @Override
  public void onAnyAllChanged(boolean anyAll) {
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  /**
   * Plain holder returned by the subclass's createScrollState. As an inner class, it needs an
   * instance of this fragment to be created.
   */
  protected class ScrollState {
    public long id;
    public int position;
    public int offset;
    public long date;
    public int captionRes;
    public int iconRes;
  }

  /**
   * Saved by ordinal in saveEditState, so the order of the values matters.
   */
  enum KeyboardState {
    KEYBOARD_STATE_UNDEFINED,
    KEYBOARD_STATE_HIDDEN,
    KEYBOARD_STATE_VISIBLE_ON_TITLE,
    KEYBOARD_STATE_VISIBLE_ON_DESCRIPTION
  }

  /**
   * Implemented by the hosting fragment found by tag. It receives state changes, discard and
   * delete requests, and menu visibility lists.
   */
  public interface DetailsListener {
    void onStateChanged(ItemType itemType, long entityId, DetailsFragmentState state);

    void onDiscard(ItemType itemType, long entityId, boolean hasChanges);

    void onMenuItemsUpdated(List<Integer> visibleMenuItems, List<Integer> hiddenMenuItems);

    void onDelete(ItemType itemType, long entityId);

    void onRestore(ItemType itemType, long entityId);

    void onArchive(ItemType itemType, long entityId);

    enum DetailsFragmentState {
      ENTITY_DETAILS_FRAGMENT_STATE_SHOW,
      ENTITY_DETAILS_FRAGMENT_STATE_EDIT,
      ENTITY_DETAILS_FRAGMENT_STATE_NEW_CANCELED,
      ENTITY_DETAILS_FRAGMENT_STATE_CANCEL_UPDATE,
      ENTITY_DETAILS_FRAGMENT_STATE_EDIT_DONE,
      ENTITY_DETAILS_FRAGMENT_STATE_INVALID
    }
  }

  /**
   * Saved by ordinal, so the order of the values matters.
   */
  enum AttachmentSource {
    ATTACHMENT_SOURCE_INVALID,
    ATTACHMENT_SOURCE_IMAGE_CAMERA,
    ATTACHMENT_SOURCE_IMAGE_GALLERY,
    ATTACHMENT_SOURCE_AUDIO_MIC
  }

  /**
   * Names are used as event strings in the machine.
   */
  enum FsmEvent {
    EVENT_LOAD_FINISHED,
    EVENT_LOAD_FINISHED_FOLLOWING_EDIT_TORN,
    EVENT_LOAD_FINISHED_FOLLOWING_ADD_ATTACHMENT,
    EVENT_LOAD_FINISHED_FOLLOWING_POST_EDIT_TORN,
    EVENT_CANCEL_NEW,
    EVENT_CANCEL_UPDATE,
    EVENT_START_EDIT,
    EVENT_DONE_EDIT,
    EVENT_TRIGGER_LOAD,
    EVENT_START_ADD_ATTACHMENT,
    EVENT_END_ADD_ATTACHMENT,
    EVENT_PERSIST_IN_DB,
    EVENT_EDIT_ERROR
  }

  /**
   * Names are the machine's state strings and ordinals are saved. STATE_INVALID is never added to
   * the machine.
   */
  enum FsmState {
    STATE_INVALID,
    STATE_LOADING,
    STATE_SHOW,
    STATE_EDIT,
    STATE_ADD_ATTACHMENT,
    STATE_WAIT_SOURCE_UPDATE,
    STATE_NEW_CANCELED,
    STATE_POST_EDIT
  }
}
