/*
 * Coordinates the two-pane main screen: the left frame holds a tabbed list fragment or a pushed
 * item list, and the right frame holds a details pager or a project graph. Callbacks from the
 * lists, tabs, drawer, details and dialogs update shared state: primary pane, full-screen flag,
 * current left and right screens, edit and selection modes, and a parcelable back stack. Each then
 * calls commitPaneTransaction(), which turns that state into show()/hide() calls and frame
 * visibility. While paused, commits that ask for deferral are remembered as a z-order and replayed
 * in onResume(). saveInstanceState() and restoreState() carry all of this state through ordinals,
 * and updateDrawerLockMode() pushes it to the drawer and title controller after a change.
 */
package co.selrinex.android.ui.details3;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.util.StateReporter;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.activities.IntroductionActivity;
import co.selrinex.android.ui.activities.MainSettingsActivity;
import co.selrinex.android.ui.activities.RestoreActivity;
import co.selrinex.android.ui.dialogs.AboutHelpDialog;
import co.selrinex.android.ui.dialogs.BackupDialog;
import co.selrinex.android.ui.dialogs.BaseThemedActivity;
import co.selrinex.android.ui.dialogs.DiscardChangesDialogFragment;
import co.selrinex.android.ui.dialogs.FilterDialogFragment;
import co.selrinex.android.ui.dialogs.LabelsDialogFragment;
import co.selrinex.android.ui.dialogs.ResetFilterDialog;
import co.selrinex.android.ui.details.DetailsPagerFragment;
import co.selrinex.android.ui.details.TabsFragment;
import co.selrinex.android.ui.details.TransitionFragment;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment;
import co.selrinex.android.ui.selection2.BaseSelectionFragment;
import co.selrinex.android.ui.selection2.ContextSelectionFragment;
import co.selrinex.android.ui.selection2.LabelItemsSelectionFragment;
import co.selrinex.android.ui.selection2.ProjectItemsSelectionFragment;
import co.selrinex.android.ui.selection.SelectionManager;
import co.selrinex.android.ui.selection2.EntityListListener;
import co.selrinex.android.ui.helpers.DrawerAnalytics;
import co.selrinex.android.ui.helpers.UiUtils;
import co.selrinex.android.ui.layouts.MyDrawerLayout;
import co.selrinex.android.ui.undo.UndoBarCoordinatorView;
import co.selrinex.android.ui.undo.UndoOperationController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * The implemented listener interfaces route list, details, tab, drawer and dialog events into this
 * one object, which owns the pane state.
 */
public class MainPanesController implements EntityListListener, DetailsPagerFragment.DetailsCallbacks,
		TabsFragment.TabSelectionListener, ResetFilterDialog.ResetFilterListener,
		MyDrawerLayout.NavigationListener, DiscardChangesDialogFragment.DiscardChangesListener,
		LabelsDialogFragment.LabelsDialogCallbacks {
	/**
	 * Pane ids stored in primaryPane and frontFrame and passed as targets to openPane() and
	 * computeZOrder().
	 */
	private static final int LEFT_PANE = 0;
	private static final int RIGHT_PANE = 1;

	/**
	 * Tab positions inside TabsFragment; the mapping methods below convert between these and
	 * LeftPaneScreen or ListType, so they have to agree with the tab order the fragment uses.
	 */
	private static final int TAB_INDEX_REMINDERS_RECYCLER = 0;
	private static final int TAB_INDEX_LABELS = 1;
	private static final int TAB_INDEX_MEMOS_RECYCLER = 2;
	private static final int TAB_INDEX_TASKS_RECYCLER = 3;
	private static final int TAB_INDEX_PROJECTS_RECYCLER = 4;

	// results of dismissTopDialog()
	private static final int DISMISS_RESULT_DIALOG_SHOWN = 0;
	/**
	 * Immediate means nothing is holding the caller back; delay means the details pager asked for
	 * navigation to wait.
	 */
	private static final int DISMISS_RESULT_NEED_IMMEDIATE_NAVIGATION = 1;
	private static final int DISMISS_RESULT_NEED_DELAY_NAVIGATION = 2;
	
	/**
	 * Extra key for a reminder event id in intent extras and launch arguments; both readers treat
	 * -1 as no id.
	 */
	private static final String EVENT_ID_KEY = "co.selrinex.android.event_id_intent_key";
	
	/**
	 * Fragment tags; findLeftFragment(), findRightFragment() and the lookups in restoreState()
	 * find the fragments only through these.
	 */
	private static final String SLIDING_TABS_FRAGMENT_TAG = "slidingTabsFragmentTag";
	private static final String DETAILS_VIEW_PAGER_FRAGMENT_TAG = "detailsViewPagerFragmentTag";
	private static final String PROJECT_GRAPH_FRAGMENT_TAG = "taskProjectFragmentTag";
	private static final String PROJECT_ITEMS_FRAGMENT_TAG = "projectItemsFragmentTag";
	private static final String LABEL_ITEMS_FRAGMENT_TAG = "labelItemsFragmentTag";
	
	/**
	 * Dialog tags; dismissTopDialog() finds open dialogs by these.
	 */
	private static final String FILTER_DIALOG_TAG = "filterDialogFragmentTag";
	private static final String RESET_FILTER_DIALOG_TAG = "resetFilterDialogFragmentTag";
	private static final String BACKUP_DIALOG_TAG = "backupDialogFragmentTag";
	private static final String LABELS_DIALOG_TAG_FOR_EDITING = "labels_dialog_for_editing";
	private static final String DISCARD_CHANGES_DIALOG_TAG = "discardChangesDialogFragmentTag";
	private static final String ABOUT_HELP_FRAGMENT_TAG = "aboutHelpFragmentTag";
	
	/**
	 * Bundle keys; saveInstanceState() writes each one and restoreState() reads it back, with
	 * enums stored as ordinals.
	 */
	private static final String BACK_STACK_KEY = "BACK_STACK";
	private static final String CURRENT_PRIMARY_PANE_KEY = "CURRENT_PRIMARY_PANE";
	private static final String PRIMARY_IN_FULL_SCREEN_KEY = "PRIMARY_IN_FULL_SCREEN";
	private static final String CURRENT_LEFT_PANE_SCREEN_KEY = "CURRENT_LEFT_PANE_SCREEN";
	private static final String CURRENT_RIGHT_PANE_SCREEN_KEY = "CURRENT_RIGHT_PANE_SCREEN";
	private static final String DETAILS_FRAGMENT_IN_EDIT_STATE_KEY = "DETAILS_FRAGMENT_IN_EDIT_STATE";
	private static final String ACTION_MODE_KEY = "ACTION_MODE";
	private static final String EDITED_ENTITY_ID_KEY = "EDITED_ENTITY_ID";
	private static final String EDITED_ITEM_TYPE_ID_KEY = "EDITED_ITEM_TYPE_ID";
	private static final String DISCARD_CHANGES_DIALOG_REASON_KEY = "DISCARD_CHANGES_DIALOG_REASON";
	private static final String REMINDER_EVENT_ID_TO_NAVIGATE_KEY = "REMINDER_EVENT_ID_TO_NAVIGATE";
	
	private static final String ENTITY_CONTEXT_KEY = "ENTITY_CONTEXT_KEY";
	
	private static final String COLOR_GRID_VISIBILITY_KEY = "COLOR_GRID_VISIBILITY_KEY";

	/**
	 * Maps a tab position to the list type shown there; any other position, including -1, gives
	 * ListType.INVALID.
	 */
	private static ListType toListTypeFromIndex(final int index) {
		final ListType result;

		switch (index) {
		case TAB_INDEX_LABELS:
			result = ListType.LABELS;
			break;
		case TAB_INDEX_MEMOS_RECYCLER:
			result = ListType.MEMOS;
			break;
		case TAB_INDEX_PROJECTS_RECYCLER:
			result = ListType.PROJECTS;
			break;
		case TAB_INDEX_REMINDERS_RECYCLER:
			result = ListType.REMINDERS;
			break;
		case TAB_INDEX_TASKS_RECYCLER:
			result = ListType.TASKS;
			break;
		default:
			result = ListType.INVALID;
			break;
		}

		return result;
	}

	/**
	 * Inverse of toLeftPaneFromIndex() for the five tab screens; pushed screens and INVALID have
	 * no tab and give -1.
	 */
	private static int leftPaneToIndex(final LeftPaneScreen screen) {
		final int result;

		switch (screen) {
		case LABELS:
			result = TAB_INDEX_LABELS;
			break;
		case MEMOS_RECYCLER:
			result = TAB_INDEX_MEMOS_RECYCLER;
			break;
		case PROJECTS_RECYCLER:
			result = TAB_INDEX_PROJECTS_RECYCLER;
			break;
		case REMINDERS_RECYCLER:
			result = TAB_INDEX_REMINDERS_RECYCLER;
			break;
		case TASKS_RECYCLER:
			result = TAB_INDEX_TASKS_RECYCLER;
			break;
		default:
			result = -1;
			break;
		}

		return result;
	}

	private static LeftPaneScreen toLeftPaneFromIndex(final int index) {
		final LeftPaneScreen result;

		switch (index) {
		case TAB_INDEX_LABELS:
			result = LeftPaneScreen.LABELS;
			break;
		case TAB_INDEX_MEMOS_RECYCLER:
			result = LeftPaneScreen.MEMOS_RECYCLER;
			break;
		case TAB_INDEX_PROJECTS_RECYCLER:
			result = LeftPaneScreen.PROJECTS_RECYCLER;
			break;
		case TAB_INDEX_REMINDERS_RECYCLER:
			result = LeftPaneScreen.REMINDERS_RECYCLER;
			break;
		case TAB_INDEX_TASKS_RECYCLER:
			result = LeftPaneScreen.TASKS_RECYCLER;
			break;
		default:
			result = LeftPaneScreen.INVALID;
			break;
		}

		return result;
	}

	/**
	 * Unlike the tab mappers, this also maps the two pushed list types, so onPageSelected() can
	 * send a selection to a pushed fragment.
	 */
	private static LeftPaneScreen listTypeToLeftPane(final ListType listType) {
		final LeftPaneScreen result;

		switch (listType) {
		case LABELS:
			result = LeftPaneScreen.LABELS;
			break;
		case LABEL_ITEMS:
			result = LeftPaneScreen.LABEL_ITEMS_RECYCLER;
			break;
		case MEMOS:
			result = LeftPaneScreen.MEMOS_RECYCLER;
			break;
		case PROJECTS:
			result = LeftPaneScreen.PROJECTS_RECYCLER;
			break;
		case PROJECT_ITEMS:
			result = LeftPaneScreen.PROJECT_ITEMS_RECYCLER;
			break;
		case REMINDERS:
			result = LeftPaneScreen.REMINDERS_RECYCLER;
			break;
		case TASKS:
			result = LeftPaneScreen.TASKS_RECYCLER;
			break;
		default:
			result = LeftPaneScreen.INVALID;
			break;
		}

		return result;
	}

	/**
	 * Only the five list sections of the drawer map to a screen; settings, about/help and any
	 * other section give INVALID.
	 */
	private static LeftPaneScreen drawerItemToLeftPane(final MyDrawerLayout.DrawerSection section) {
		final LeftPaneScreen result;

		switch (section) {
		case LABELS:
			result = LeftPaneScreen.LABELS;
			break;
		case MEMOS:
			result = LeftPaneScreen.MEMOS_RECYCLER;
			break;
		case PROJECTS:
			result = LeftPaneScreen.PROJECTS_RECYCLER;
			break;
		case REMINDERS:
			result = LeftPaneScreen.REMINDERS_RECYCLER;
			break;
		case TASKS:
			result = LeftPaneScreen.TASKS_RECYCLER;
			break;
		default:
			result = LeftPaneScreen.INVALID;
			break;
		}

		return result;
	}

	/**
	 * Records why the discard-changes dialog was shown, so onResult() can finish the interrupted
	 * action after the user confirms; saved by ordinal.
	 */
	enum DiscardReason {
		DISCARD_CHANGES_DIALOG_REASON_INVALID,
		DISCARD_CHANGES_DIALOG_REASON_BACK_BUTTON_PRESSED,
		DISCARD_CHANGES_DIALOG_REASON_UP_BUTTON_PRESSED,
		DISCARD_CHANGES_DIALOG_REASON_DISCARD_EDITING_BUTTON_PRESSED,
		DISCARD_CHANGES_DIALOG_REASON_NAVIGATION_TO_PROJECT_ITEMS_REQUEST,
		DISCARD_CHANGES_DIALOG_REASON_DRAWER_NAVIGATION,
		DISCARD_CHANGES_DIALOG_REASON_NOTIFICATION_CLICKED, ;
	}

	/**
	 * Tells bringFrameToFront() which frame to raise in single mode; LEAVE_AS_IS raises neither.
	 */
	public enum FrameZOrder {
		FRAMES_Z_ORDER_RIGHT_ON_TOP, FRAMES_Z_ORDER_LEFT_ON_TOP, FRAMES_Z_ORDER_LEAVE_AS_IS;
	}

	/**
	 * Screens of the left frame. Ordinals go into the saved bundle and into each parcelled back
	 * stack entry, so reordering the constants changes what old saved state restores to.
	 */
	enum LeftPaneScreen {
		INVALID, REMINDERS_RECYCLER, LABELS, MEMOS_RECYCLER, TASKS_RECYCLER, PROJECTS_RECYCLER, PROJECT_ITEMS_RECYCLER, LABEL_ITEMS_RECYCLER;

		/**
		 * True for the five screens hosted inside the tabs fragment; false for INVALID and the two
		 * pushed item screens.
		 */
		public static boolean isRecyclerScreen(final LeftPaneScreen screen) {
			return screen == REMINDERS_RECYCLER || screen == LABELS || screen == MEMOS_RECYCLER
					|| screen == TASKS_RECYCLER || screen == PROJECTS_RECYCLER;
		}
	}

	/**
	 * Screens of the right frame, saved by ordinal.
	 */
	enum RightPaneScreen {
		DETAILS_PAGER, PROJECT_GRAPH, ;
	}

	// operation type, list type and item type packed into one int, a byte each
	static class PackedOperation {
		private OperationKind operationType;
		private ListType pageType;
		private ItemType entityType;

		/**
		 * Reads bits 16-23, 8-15 and 0-7 back as ordinals; e.g. pack(ordinal 0, ordinal 3, ordinal
		 * 1) gives 769, and 769>>16&0xff = 0, 769>>8&0xff = 3, 769&0xff = 1. An out-of-range byte
		 * makes values()[] throw ArrayIndexOutOfBoundsException.
		 */
		public PackedOperation(final int packed) {
			operationType = OperationKind.values()[packed >> 16 & 0xff];
			pageType = ListType.values()[packed >> 8 & 0xff];
			entityType = ItemType.values()[packed & 0xff];
		}

		public ItemType getEntityType() {
			return entityType;
		}

		public OperationKind getOperationType() {
			return operationType;
		}

		public ListType getPageType() {
			return pageType;
		}

		/**
		 * The round trip only holds while each ordinal is below 256, because the three values
		 * share one int and unpacking masks each with 0xff.
		 */
		public static int pack(final OperationKind operationType, final ListType pageType, final ItemType entityType) {
			return operationType.ordinal() << 16 | pageType.ordinal() << 8 | entityType.ordinal();
		}

		public enum OperationKind {
			OPERATION_TYPE_CREATE_ITEM,
			OPERATION_TYPE_ADD_ITEM_TO_PROJECT,
			OPERATION_TYPE_ADD_ITEM_TO_PREREQUISITES,
			OPERATION_TYPE_ADD_ITEM_TO_DEPENDENTS
		}
	}

	/**
	 * The last element is the top. Each entry records a left screen to return to, and pushPane()
	 * pushes it before the left frame changes.
	 */
	private static class BackStack extends ArrayList<BackStackEntry> {
		/**
		 * Drops every entry above the first and then pops that first one, so the root entry is
		 * returned and the stack is left empty.
		 */
		public BackStackEntry popToRoot() {
			if (size() > 1) {
				removeRange(1, size());
			}

			return pop();
		}

		public void saveTo(final Bundle bundle) {
			bundle.putParcelableArrayList(BACK_STACK_KEY, this);
		}

		public void push(final BackStackEntry entry) {
			add(entry);
		}

		/**
		 * Removes and returns the last element; on an empty stack get(-1) throws
		 * IndexOutOfBoundsException.
		 */
		public BackStackEntry pop() {
			final BackStackEntry result = get(size() - 1);
			remove(size() - 1);
			return result;
		}

		/**
		 * clear() runs first so entries already in the list don't survive next to the restored
		 * ones.
		 */
		public void restoreFrom(final Bundle bundle) {
			clear();
			addAll(bundle.<BackStackEntry>getParcelableArrayList(BACK_STACK_KEY));
		}

		/**
		 * Drops entries whose saved entity id is in ids, so back navigation does not return to a
		 * deleted item's screen; entries with no entity, as for tab screens, stay. Long.valueOf
		 * boxes the id so indexOf() compares it with equals().
		 */
		public void removeEntities(final List<Long> ids) {
			// The iterator's own remove() is used because removing through the list during
			// iteration would throw ConcurrentModificationException.
			for (final Iterator<BackStackEntry> iterator = this.iterator(); iterator.hasNext();) {
				final BackStackEntry entry = iterator.next();
				final ItemState state = entry.entity;
				if (state != null && ids.indexOf(Long.valueOf(state.getEntityId())) != -1) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Saved left-pane position: the screen, the entity that screen was opened for (null for tab
	 * screens) and the id selected in it.
	 */
	static class BackStackEntry implements Parcelable {
		public LeftPaneScreen pageType;
		public ItemState entity;
		public long selectedId;

		/**
		 * Reads fields in the order writeToParcel() writes them: screen ordinal, entity, selected
		 * id.
		 */
		private void readFromParcel(final Parcel in) {
			pageType = LeftPaneScreen.values()[in.readInt()];
			entity = in.readParcelable(ItemState.class.getClassLoader());
			selectedId = in.readLong();
		}

		public BackStackEntry() {}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			out.writeInt(pageType.ordinal());
			out.writeParcelable(entity, flags);
			out.writeLong(selectedId);
		}

		public BackStackEntry(final Parcel in) {
			this.readFromParcel(in);
		}

		/**
		 * Android requires a static CREATOR to rebuild Parcelable objects, including the list that
		 * BackStack.saveTo() stores.
		 */
		public static final Parcelable.Creator<BackStackEntry> CREATOR = new StateCreator();

	}

	private FragmentActivity activity = null;
	ActionBar actionBar = null;
	private FragmentManager fragmentManager = null;
	private View shadowView = null;
	private View leftFrameView = null;
	private View rightFrameView = null;
	/**
	 * In single mode the visible side is chosen by z-order through bringFrameToFront(); in
	 * two-pane mode frame visibility is set instead.
	 */
	private boolean singleMode = false;
	/**
	 * Side the user is working in: in single mode the one shown, in two-pane mode the one that
	 * fills the screen when primaryInFullScreen is set.
	 */
	private int primaryPane = LEFT_PANE;
	/**
	 * Frame last raised by bringFrameToFront(), used to skip raising it again.
	 */
	private int frontFrame = RIGHT_PANE;
	/**
	 * Holds the undo controller passed to the constructor rather than the undo bar view;
	 * dismissTopDialog() asks it to close its dialog.
	 */
	private UndoOperationController undoBar = null;
	private BackStack backStack = new BackStack();
	/**
	 * In two-pane mode, when set, only the primary side's frame is visible.
	 */
	private boolean primaryInFullScreen = false;
	private LeftPaneScreen leftPane;
	private RightPaneScreen rightPane;
	DetailsPagerFragment detailsPager = null;
	private TabsFragment slidingTabsFragment = null;
	/**
	 * False between onPause() and onResume(); while false, commits asking for deferral store their
	 * z-order in pendingFrameOrder and hasPendingFrameOrder for onResume() to replay.
	 */
	private boolean resumed = false;
	private boolean hasPendingFrameOrder = false;
	/**
	 * Mirrors the list fragment's selection mode as reported through onSelectionModeChanged().
	 */
	private boolean actionMode = false;
	/**
	 * True while the details pager is editing; editedEntityId == -1 and editedItemType are passed
	 * on to the title controller with it.
	 */
	private boolean detailsInEditState = false;
	private long editedEntityId = -1;
	private ItemType editedItemType = ItemType.INVALID;
	private MyDrawerLayout drawerLayout = null;
	private DiscardReason discardReason = DiscardReason.DISCARD_CHANGES_DIALOG_REASON_INVALID;
	/**
	 * Event id kept while a discard dialog waits; onResult() navigates to it after confirmation.
	 */
	private long reminderEventIdToNavigate = -1;
	/**
	 * Set during reminder navigation so onPageSelected() doesn't notify the list of in-between
	 * pages; the first reminder page with a real id clears it.
	 */
	private boolean suppressSelectionNotify = false;

	private boolean pendingRestore = false;

	/**
	 * Debounce timestamp for showDialogByTag().
	 */
	private long lastDialogTime = 0;

	private FrameZOrder pendingFrameOrder = FrameZOrder.FRAMES_Z_ORDER_LEAVE_AS_IS;

	/**
	 * lastOpenTime debounces onLabelInfo(); awaitingReminderSelection is set by an event launch so
	 * the first reminder selection opens details without animation.
	 */
	private long lastOpenTime = 0;
	private boolean awaitingReminderSelection = false;

	private ToolbarTitleController titleController = null;
	/**
	 * Entity the pushed left screen or the creation page was opened for; passed to the title
	 * controller.
	 */
	private ItemState entityContext = null;

	/**
	 * Edit-mode flag from onEditModeChanged(), forwarded to the title controller.
	 */
	private boolean colorGridVisible = false;

	/**
	 * Order matters here: fragments and pane state must exist before the title controller is built
	 * from them, and EventBus registration comes last.
	 */
	public MainPanesController(final FragmentActivity activity, final boolean singleMode,
	                           final MyDrawerLayout drawerLayout,
	                           final ActionBar actionBar,
	                           final FragmentManager fragmentManager,
	                           final View shadowView,
	                           final UndoBarCoordinatorView undoBar, final UndoOperationController undoOperationController, final View leftFrameView,
                               final View rightFrameView, final Bundle savedInstanceState, final Bundle savedArguments) {
		this.activity = activity;
		this.singleMode = singleMode;
		
		this.drawerLayout = drawerLayout;
		this.actionBar = actionBar;
		this.fragmentManager = fragmentManager;
		this.shadowView = shadowView;
		this.undoBar = undoOperationController;
        this.leftFrameView = leftFrameView;
        this.rightFrameView = rightFrameView;
		
		// The listener goes on the undo bar view, while the field keeps the controller parameter.
		undoBar.setUndoBarViewChangeListener(new OffsetListener(this));
		
		// The toolbar shows an up arrow instead of the home icon; handleMenuItem() routes
		// android.R.id.home to onUpPressed().
		this.actionBar.setDisplayShowHomeEnabled(false);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		
		// A missing bundle and a missing key both give -1, meaning no event to open.
		final long intentEventId = savedArguments != null ? savedArguments
				.getLong(EVENT_ID_KEY, -1) : -1;
		
		// updateDrawerLockMode() also calls notifyPresenter(), which does nothing while
		// titleController is null. The presenter is built afterwards from the state as it stands
		// then.
		if (savedInstanceState == null) {
			// A fresh start creates the tabs and details fragments with the list side primary.
			initFragments(LEFT_PANE);
			updateDrawerLockMode();

			// An event launch opens the reminders tab and selects that id; for any id other than 1
			// it also holds back selection notifications and marks the first reminder selection to
			// open without animation.
			if (intentEventId != -1) {
				leftPane = LeftPaneScreen.REMINDERS_RECYCLER;
				slidingTabsFragment.selectProject(intentEventId);
				if (intentEventId != 1) {
					suppressSelectionNotify = true;
					awaitingReminderSelection = true;
				}
			}

			// Called only when there is no saved state, so recreating the activity doesn't call it
			// again.
			IntroductionActivity.startIfFirstRun(this.activity);
			
		} else {
			// After recreation the fragments already exist, and restoreState() finds them by tag
			// instead of creating new ones.
			restoreState(savedInstanceState);
		}
		// Built from the fresh or restored state; later changes reach it through
		// notifyPresenter().
		titleController = new ToolbarTitleController(this.activity, this.actionBar,
				toListType(leftPane), entityContext,
				isListShownOnly(), detailsInEditState, editedEntityId == -1, editedItemType, colorGridVisible);
		
		this.drawerLayout.setCurrentPagingMode(toListType(leftPane));

        // onDestroy() undoes this; EventBus delivers posted PendingOperation objects to onEvent().
        de.greenrobot.event.EventBus.getDefault().register(this);

	}	
	
    /**
     * Sets up animations for a switch toward targetPane and returns the z-order to use:
     * RIGHT_ON_TOP when the right side is primary and LEFT_ON_TOP when the left side is, whatever
     * targetPane is. targetPane only changes the animations; going from details back to the list
     * fades the details over an unanimated list and defers details selections. The casts need the
     * current left fragment to exist and to be a TransitionFragment.
     */
    private FrameZOrder computeZOrder(final int targetPane) {
    	final FrameZOrder frameZOrder;
    	if (primaryPane == RIGHT_PANE) {
			if (targetPane == LEFT_PANE) {
				detailsPager
						.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ALPHA);
				((TransitionFragment) findLeftFragment(leftPane))
						.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_NONE);
				detailsPager.deferSelections();
				frameZOrder = FrameZOrder.FRAMES_Z_ORDER_RIGHT_ON_TOP;
			} else {
				detailsPager
						.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_NONE);
				frameZOrder = FrameZOrder.FRAMES_Z_ORDER_RIGHT_ON_TOP;
			}
		} else {
			FrameZOrder order = FrameZOrder.FRAMES_Z_ORDER_LEFT_ON_TOP;
			((TransitionFragment) findLeftFragment(leftPane))
					.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ALPHA);
			if (targetPane == RIGHT_PANE) {
				detailsPager
						.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_NONE);
				order = FrameZOrder.FRAMES_Z_ORDER_LEFT_ON_TOP;
			}
			frameZOrder = order;
		}
    	return frameZOrder;
    }

	/**
	 * On tab screens the selection fragment is the tabs fragment's current page; on pushed screens
	 * it is the fragment found by tag. The cast throws if either is not a BaseSelectionFragment.
	 */
	final BaseSelectionFragment getLeftDetailsFragment() {
		return LeftPaneScreen.isRecyclerScreen(leftPane) ? (BaseSelectionFragment) this.slidingTabsFragment.getCurrentFragment()
				: (BaseSelectionFragment) findLeftFragment(leftPane);
	}
	
	/**
	 * && binds tighter than ||: true when the list side is primary, or in two-pane mode when
	 * nothing is full screen. E.g. single mode with the right side primary gives false.
	 */
	private boolean isListShownOnly() {
		return primaryPane == LEFT_PANE || !singleMode
				&& !primaryInFullScreen;
	}
	
	/**
	 * Clears one obstacle per call, in this order: selection mode, open drawer, reset-filter,
	 * filter, backup and labels dialogs, the undo bar's dialog, then unsaved edits. Returns
	 * DIALOG_SHOWN when a discard dialog is waiting for the user, NEED_DELAY when the pager asks
	 * to wait, and NEED_IMMEDIATE in all other cases, including after something was closed.
	 */
	private int dismissTopDialog() {
		boolean dialogDismissed = false;
		
		if (!dialogDismissed && actionMode) {
			finishActionMode();
			dialogDismissed = true;
		}
		
		if (!dialogDismissed && drawerLayout.isStartDrawerOpen()) {
			drawerLayout.closeDrawers();
			dialogDismissed = true;
		}
		
		if (!dialogDismissed) {
			final ResetFilterDialog resetDialog = (ResetFilterDialog) fragmentManager
					.findFragmentByTag(RESET_FILTER_DIALOG_TAG);
			if (resetDialog != null) {
				resetDialog.dismiss();
				dialogDismissed = true;
			}
		}
		
		if (!dialogDismissed) {
			final FilterDialogFragment filterDialog = (FilterDialogFragment) fragmentManager
					.findFragmentByTag(FILTER_DIALOG_TAG);
			if (filterDialog != null) {
				filterDialog.dismiss();
				dialogDismissed = true;
			}
		}
		
		if (!dialogDismissed) {
			final BackupDialog backupDialog = (BackupDialog) fragmentManager
					.findFragmentByTag(BACKUP_DIALOG_TAG);
			if (backupDialog != null) {
				backupDialog.dismiss();
				dialogDismissed = true;
			}
		}
		
		if (!dialogDismissed) {
			final LabelsDialogFragment labelsDialog = (LabelsDialogFragment) fragmentManager
					.findFragmentByTag(LABELS_DIALOG_TAG_FOR_EDITING);
			if (labelsDialog != null) {
				labelsDialog.dismiss();
				dialogDismissed = true;
			}
		}
		
		if (!dialogDismissed && undoBar.dismissOpenDialog()) {
			dialogDismissed = true;
		}
		
		// Reached only when nothing above was closed; a discard dialog that is already open is
		// kept and given the event-navigation reason.
		if (!dialogDismissed && detailsInEditState) {
			final DiscardChangesDialogFragment discardDialog = (DiscardChangesDialogFragment) fragmentManager
					.findFragmentByTag(DISCARD_CHANGES_DIALOG_TAG);
			if (discardDialog != null) {
				discardReason = DiscardReason.DISCARD_CHANGES_DIALOG_REASON_NOTIFICATION_CLICKED;
				return DISMISS_RESULT_DIALOG_SHOWN;
			}
			// Save state 0 steps up and navigates at once. State 1 asks for confirmation and
			// navigates from onResult(). State 2 asks the caller to navigate after a delay.
			final int saveState = detailsPager.getCurrentSaveState();
			switch (saveState) {
			case 0:
				detailsPager.navigateUp();
				break;
			case 1:
				showDiscardDialog(DiscardReason.DISCARD_CHANGES_DIALOG_REASON_NOTIFICATION_CLICKED, null);
				return DISMISS_RESULT_DIALOG_SHOWN;
			case 2:
				return DISMISS_RESULT_NEED_DELAY_NAVIGATION;
			default:
				break;
			}
		}
		
		return DISMISS_RESULT_NEED_IMMEDIATE_NAVIGATION;
	}
	
	/**
	 * Does nothing unless the graph fragment is present; otherwise it removes it and returns the
	 * right frame to the details pager with full screen cleared.
	 */
	private void popProjectGraph() {
		final Fragment projectGraphFragment = fragmentManager
				.findFragmentByTag(PROJECT_GRAPH_FRAGMENT_TAG);
		if (projectGraphFragment != null) {
			final FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.remove(projectGraphFragment);
			rightPane = RightPaneScreen.DETAILS_PAGER;
			primaryInFullScreen = false;
			commitPaneTransaction(transaction, FrameZOrder.FRAMES_Z_ORDER_LEAVE_AS_IS);
			// commitPaneTransaction() calls commit() only on transactions it began itself, so a caller
			// that passes its own transaction calls commit() after it.
			transaction.commit();
			updateDrawerLockMode();
		}
	}
	
	/**
	 * Moves the tabs to leftPane, then reloads the details pager with whatever the tab reports as
	 * selected, so both sides show the same list. leftPane must be a tab screen, since other
	 * screens map to tab index -1.
	 */
	private void syncSlidingTabs() {
		slidingTabsFragment.setCurrentTab(leftPaneToIndex(leftPane));
		final TabsFragment.TabSelection tabSelection = slidingTabsFragment.getCurrentSelection();
		final ListType listType = toListTypeFromIndex(tabSelection.position);
		detailsPager.showDetails(listType, null, true,
				tabSelection.itemIndex, tabSelection.itemId);
	}
	
	/**
	 * titleController is null only while the constructor is running, so calls made then are
	 * skipped.
	 */
	private void notifyPresenter() {
		if (titleController != null) {
			titleController.configure(toListType(leftPane), entityContext, isListShownOnly(),
					detailsInEditState, editedEntityId == -1,
					editedItemType, colorGridVisible);
		}
	}
	
	/**
	 * Returns true only if a selection fragment exists and reports that it ended the mode;
	 * actionMode is left unchanged here and is cleared by onSelectionModeChanged(false).
	 */
	private boolean finishActionMode() {
		boolean result = false;
		if (actionMode) {
			final BaseSelectionFragment recyclerScreen = getLeftDetailsFragment();
			if (recyclerScreen != null) {
				result = recyclerScreen.finishActionMode();
			}
		}
		
		return result;
	}
	
	/**
	 * On a label items screen, the fragment's collapseFabs() decides whether back was
	 * consumed. Other screens always give false.
	 */
	private boolean isLabelItemsSelectionActive() {
		boolean result = false;
		
		if (leftPane == LeftPaneScreen.LABEL_ITEMS_RECYCLER) {
			// A missing fragment on this screen is reported as an unexpected state and counts as
			// back not consumed.
			final Fragment fragment = findLeftFragment(leftPane);
			if (fragment != null) {
				result = ((BaseSelectionFragment) fragment)
						.collapseFabs();
			} else {
				StateReporter
						.reportUnexpectedState("Couldn't find label items fragment");
			}
		}
		
		return result;
	}
	
	/**
	 * Only the details pager has an up step; a project graph on the right gets nothing here, and
	 * onUpPressed() and onBackPressed() remove it with popProjectGraph() instead.
	 */
	private void navigateUpInDetails() {
		if (rightPane == RightPaneScreen.DETAILS_PAGER) {
			final DetailsPagerFragment detailsPagerFragment = detailsPager;
			if (detailsPagerFragment != null) {
				detailsPagerFragment.navigateUp();
			}
		} else if (rightPane == RightPaneScreen.PROJECT_GRAPH) {
		}
	}
	
	/**
	 * Handles the toolbar up arrow, one step per tap: unsaved edits first, then an expanded label
	 * items screen, then the project graph, then the back stack or the single-mode switch back to
	 * the list.
	 */
	private void onUpPressed() {
		if (detailsInEditState) {
			// details with changes need a confirmation before discarding
			if (detailsPager.getCurrentSaveState() == 1) {
				showDiscardDialog(DiscardReason.DISCARD_CHANGES_DIALOG_REASON_UP_BUTTON_PRESSED, null);
			} else {
				navigateUpInDetails();
			}
		} else if (!isLabelItemsSelectionActive()) {
			if (rightPane == RightPaneScreen.PROJECT_GRAPH) {
				popProjectGraph();
			} else if (rightPane == RightPaneScreen.DETAILS_PAGER) {
				// With a non-empty stack and a pushed screen on the left, up goes straight to the
				// tab root rather than one level back, unlike onBackPressed().
				if (backStack.size() > 0) {
					if (!LeftPaneScreen.isRecyclerScreen(leftPane)) {
						final FrameZOrder frameZOrder = computeZOrder(LEFT_PANE);
						openPane(LeftPaneScreen.INVALID, LEFT_PANE,
								frameZOrder);
					}
				} else if (primaryPane != LEFT_PANE
						&& singleMode) {
					// In single mode with details shown, up switches back to the list while
					// keeping the right frame on top during the transaction.
					primaryPane = LEFT_PANE;
					commitPaneTransaction(null,
							FrameZOrder.FRAMES_Z_ORDER_RIGHT_ON_TOP);
					updateDrawerLockMode();
				}
			}
		}
	}
	
	/**
	 * By De Morgan the indicator is on only when nothing is full screen, the left screen is a tab
	 * screen, and it is not single mode with the right side primary. E.g. a pushed project items
	 * screen turns it off in both modes.
	 */
	private void updateDrawerLockMode() {
		final boolean enable = !primaryInFullScreen
				&& !(!LeftPaneScreen.isRecyclerScreen(leftPane) || singleMode
						&& primaryPane == RIGHT_PANE);
		drawerLayout.setIndicatorEnabled(enable);
		notifyPresenter();
	}
	
	/**
	 * Selection mode is ended as soon as the drawer opens.
	 */
	@Override
	public void onDrawerOpened() {
		finishActionMode();
		DrawerAnalytics.logDrawerOpened(activity);
	}
	
	@Override
	public void onDrawerClosed() {
	}
	
	/**
	 * Called by EventBus for posted PendingOperation objects. After a finalized delete of projects
	 * or tasks that needs a reload, removes the back stack entries for the deleted ids.
	 */
	public void onEvent(final PendingOperation operation) {
		if (operation.isReloadRequired()
				&& operation.getOperationType() == OperationType.OPERATION_TYPE_DELETE_FINALIZED
				&& (operation.isProject() || operation.isTask())) {
			backStack.removeEntities(operation.getIds());
		}
	}
	
	/**
	 * Covers every LeftPaneScreen including the pushed screens; used for the drawer mode, title
	 * controller and details pager.
	 */
	private static ListType toListType(final LeftPaneScreen leftPane) {
		final ListType result;
		switch (leftPane) {
		case LABELS:
			result = ListType.LABELS;
			break;
		case MEMOS_RECYCLER:
			result = ListType.MEMOS;
			break;
		case PROJECTS_RECYCLER:
			result = ListType.PROJECTS;
			break;
		case REMINDERS_RECYCLER:
			result = ListType.REMINDERS;
			break;
		case TASKS_RECYCLER:
			result = ListType.TASKS;
			break;
		case LABEL_ITEMS_RECYCLER:
			result = ListType.LABEL_ITEMS;
			break;
		case PROJECT_ITEMS_RECYCLER:
			result = ListType.PROJECT_ITEMS;
			break;
		case INVALID:
		default:
			result = ListType.INVALID;
			break;
		}
		return result;
	}
	
	/**
	 * Reads back every key written by saveInstanceState(), then rebinds fields to the fragments
	 * the fragment manager recreated. The ordinals index values(), so an enum order changed
	 * between save and restore would give a different constant.
	 */
	private void restoreState(final Bundle savedInstanceState) {
		backStack.restoreFrom(savedInstanceState);
		primaryPane = savedInstanceState.getInt(CURRENT_PRIMARY_PANE_KEY);
		leftPane = LeftPaneScreen.values()[savedInstanceState
				.getInt(CURRENT_LEFT_PANE_SCREEN_KEY)];
		rightPane = RightPaneScreen.values()[savedInstanceState
				.getInt(CURRENT_RIGHT_PANE_SCREEN_KEY)];
		primaryInFullScreen = savedInstanceState.getBoolean(PRIMARY_IN_FULL_SCREEN_KEY);
		actionMode = savedInstanceState.getBoolean(ACTION_MODE_KEY);
		detailsInEditState = savedInstanceState
				.getBoolean(DETAILS_FRAGMENT_IN_EDIT_STATE_KEY);
		editedEntityId = savedInstanceState.getLong(EDITED_ENTITY_ID_KEY);
		editedItemType = ItemType.values()[savedInstanceState
				.getInt(EDITED_ITEM_TYPE_ID_KEY)];
		discardReason = DiscardReason.values()[savedInstanceState.getInt(DISCARD_CHANGES_DIALOG_REASON_KEY)];
		reminderEventIdToNavigate = savedInstanceState.getLong(REMINDER_EVENT_ID_TO_NAVIGATE_KEY);
		entityContext = savedInstanceState.getParcelable(ENTITY_CONTEXT_KEY);
		colorGridVisible = savedInstanceState.getBoolean(COLOR_GRID_VISIBILITY_KEY);

		detailsPager = (DetailsPagerFragment) fragmentManager
				.findFragmentByTag(DETAILS_VIEW_PAGER_FRAGMENT_TAG);
		slidingTabsFragment = (TabsFragment) fragmentManager
				.findFragmentByTag(SLIDING_TABS_FRAGMENT_TAG);
		// Recreated dialogs are given this controller again with setListener() so their answers
		// reach onResetFilterResult() and onResult().
		final ResetFilterDialog resetDialog = (ResetFilterDialog) fragmentManager
				.findFragmentByTag(RESET_FILTER_DIALOG_TAG);
		if (resetDialog != null) {
			resetDialog.setListener(this);
		}
		final DiscardChangesDialogFragment discardChangesDialog = (DiscardChangesDialogFragment) fragmentManager
				.findFragmentByTag(DISCARD_CHANGES_DIALOG_TAG);
		if (discardChangesDialog != null) {
			discardChangesDialog.setListener(this);
		}
		// Reapplies show/hide and frame visibility for the restored panes.
		commitPaneTransaction(null, FrameZOrder.FRAMES_Z_ORDER_LEAVE_AS_IS);
		updateDrawerLockMode();
	}
	
	/**
	 * Only the first call after onPause() acts; a deferred commit is replayed with its stored
	 * z-order through the two-argument overload, which never defers.
	 */
	public void onResume() {
		if (!resumed) {
			resumed = true;
			if (hasPendingFrameOrder) {
				commitPaneTransaction(null, pendingFrameOrder);
			}
		}
	}
	
	/**
	 * On SDK 10 and below, marks the controller resumed if handleEventIntent() ran since the last
	 * call, so commits are not deferred. pendingRestore is cleared on every call.
	 */
	public void restoreResumedForOldSdk() {
		if (Build.VERSION.SDK_INT <= 10) {
			if (pendingRestore) {
				resumed = true;
			}
		}
		pendingRestore = false;
	}
	
	/**
	 * The five tab screens share the tabs fragment's tag; pushed screens have their own tags.
	 */
	private Fragment findLeftFragment(final LeftPaneScreen leftPaneScreeen) {
		final String tag;
		switch (leftPaneScreeen) {
		case INVALID:
			tag = null;
			break;
		case LABELS:
		case MEMOS_RECYCLER:
		case PROJECTS_RECYCLER:
		case REMINDERS_RECYCLER:
		case TASKS_RECYCLER:
			tag = SLIDING_TABS_FRAGMENT_TAG;
			break;
		case LABEL_ITEMS_RECYCLER:
			tag = LABEL_ITEMS_FRAGMENT_TAG;
			break;
		case PROJECT_ITEMS_RECYCLER:
			tag = PROJECT_ITEMS_FRAGMENT_TAG;
			break;
		default:
			tag = null;
			break;
		}
		return fragmentManager.findFragmentByTag(tag);
	}
	
	private Fragment findRightFragment(final RightPaneScreen rightPaneScreeen) {
		final String tag;
		switch (rightPaneScreeen) {
		case DETAILS_PAGER:
			tag = DETAILS_VIEW_PAGER_FRAGMENT_TAG;
			break;
		case PROJECT_GRAPH:
			tag = PROJECT_GRAPH_FRAGMENT_TAG;
			break;
		default:
			return null;
		}
		return fragmentManager.findFragmentByTag(tag);
	}
	
	/**
	 * Overload that never defers: finalizeFragments is false and both fragments are looked up from
	 * the current screens.
	 */
	private void commitPaneTransaction(final FragmentTransaction transaction,
	                                   final FrameZOrder frameZOrder) {
		commitPaneTransaction(transaction, false, null, null, frameZOrder);
	}
	
	/**
	 * Raises the chosen frame and then the shadow view so the shadow stays above it. Skips the
	 * raise if that frame is already in front; LEAVE_AS_IS changes nothing.
	 */
	private void bringFrameToFront(final FrameZOrder frameZOrder) {
		if (frameZOrder == FrameZOrder.FRAMES_Z_ORDER_RIGHT_ON_TOP && rightFrameView != null
				&& frontFrame != RIGHT_PANE) {
			rightFrameView.bringToFront();
			shadowView.bringToFront();
			frontFrame = RIGHT_PANE;
			return;
		}
		if (frameZOrder == FrameZOrder.FRAMES_Z_ORDER_LEFT_ON_TOP && leftFrameView != null && frontFrame != LEFT_PANE) {
			leftFrameView.bringToFront();
			shadowView.bringToFront();
			frontFrame = LEFT_PANE;
		}
	}
	
	/**
	 * Shows reminder reminderId: with an empty stack it switches the primary pane in place and
	 * moves the tabs to reminders; with pushed screens, openPane() returns to the reminders tab.
	 * An id of 1 targets the list side and any other id the details side. The final
	 * selectProject() selects the id in the tabs.
	 */
	void navigateToReminder(final long reminderId) {
		suppressSelectionNotify = true;
		
		final int targetPane;
		if (reminderId == 1) {
			targetPane = LEFT_PANE;
		} else {
			targetPane = RIGHT_PANE;
		}
		if (backStack.size() == 0) {
			if (targetPane != primaryPane) {
				primaryPane = targetPane;
				detailsPager
						.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ALPHA);
				commitPaneTransaction(
						null,
						targetPane == RIGHT_PANE ? FrameZOrder.FRAMES_Z_ORDER_RIGHT_ON_TOP
								: FrameZOrder.FRAMES_Z_ORDER_LEFT_ON_TOP);
				updateDrawerLockMode();
			}
			if (leftPane != LeftPaneScreen.REMINDERS_RECYCLER) {
				// onTabSelected() is called directly so leftPane and the details pager follow the
				// new tab.
				final int leftIndex = leftPaneToIndex(LeftPaneScreen.REMINDERS_RECYCLER);
				slidingTabsFragment.setCurrentTab(leftIndex);
				final TabsFragment.TabSelection tabSelection = slidingTabsFragment.getCurrentSelection();
				onTabSelected(ListType.REMINDERS, leftIndex,
						tabSelection.itemIndex, tabSelection.itemId);
			}
		} else {
			FrameZOrder frameZOrder = computeZOrder(targetPane);
			openPane(LeftPaneScreen.REMINDERS_RECYCLER, targetPane, frameZOrder);
		}
		
		slidingTabsFragment.selectProject(reminderId);
	}
	
	/**
	 * Turns pane state into fragment visibility. With finalizeFragments set while not resumed,
	 * only the z-order is kept for onResume(); every such caller passes a null transaction, so
	 * nothing is lost. leftFragment and rightFragment stand in for the tag lookup when a fragment
	 * was added in a transaction not yet committed, which findFragmentByTag() can't find yet.
	 */
	private void commitPaneTransaction(final FragmentTransaction transaction,
	                                   final boolean finalizeFragments,
	                                   final Fragment leftFragment,
	                                   final Fragment rightFragment,
	                                   final FrameZOrder frameZOrder) {
		if (finalizeFragments && !resumed) {
			pendingFrameOrder = frameZOrder;
			hasPendingFrameOrder = true;
			return;
		}
		hasPendingFrameOrder = false;
		
		// Returns without changes while either main fragment is missing or no fragment exists for
		// the current screens; a transaction of its own is begun only after these checks.
		if (slidingTabsFragment == null) {
			return;
		}
		if (detailsPager == null) {
			return;
		}
		
		Fragment leftFrgToDisplay = leftFragment;
		if (leftFrgToDisplay == null) {
			leftFrgToDisplay = findLeftFragment(leftPane);
		}
		if (leftFrgToDisplay == null) {
			return;
		}
		Fragment rightFrgToDisplay = rightFragment;
		if (rightFrgToDisplay == null) {
			rightFrgToDisplay = findRightFragment(rightPane);
		}
		if (rightFrgToDisplay == null) {
			return;
		}
		
		// A transaction supplied by the caller is left for the caller to commit.
		final boolean finalizeTransaction;
		final FragmentTransaction trnsctn;
		if (transaction == null) {
			finalizeTransaction = true;
			trnsctn = fragmentManager.beginTransaction();
		} else {
			finalizeTransaction = false;
			trnsctn = transaction;
		}
		
		if (singleMode) {
			bringFrameToFront(frameZOrder);
		}
		// The primary side gets show() for its current fragment. When the other side stays visible,
		// it gets show() as well, and every fragment not in use gets hide(). The tabs fragment and a
		// pushed left fragment never both get show().
		if (primaryPane == LEFT_PANE) {

			if (LeftPaneScreen.isRecyclerScreen(leftPane)) {
				trnsctn.show(slidingTabsFragment);
			} else {
				trnsctn.hide(slidingTabsFragment);
				trnsctn.show(leftFrgToDisplay);
			}
			// With only one side visible, the non-primary side's fragments all get hide(). The frame
			// visibility changes only in two-pane mode.
			if (singleMode || primaryInFullScreen) {
				trnsctn.hide(detailsPager);
				if (rightPane != RightPaneScreen.DETAILS_PAGER) {
					trnsctn.hide(rightFrgToDisplay);
				}
				if (!singleMode) {
					leftFrameView.setVisibility(View.VISIBLE);
					rightFrameView.setVisibility(View.GONE);					
				}
			} else {
				if (rightPane == RightPaneScreen.DETAILS_PAGER) {
					trnsctn.show(detailsPager);
				} else {
					trnsctn.hide(detailsPager);
					trnsctn.show(rightFrgToDisplay);
				}
				leftFrameView.setVisibility(View.VISIBLE);
				rightFrameView.setVisibility(View.VISIBLE);
			}
		} else {
			
			if (rightPane == RightPaneScreen.DETAILS_PAGER) {
				trnsctn.show(detailsPager);
			} else {
				trnsctn.hide(detailsPager);
				trnsctn.show(rightFrgToDisplay);
			}

			if (singleMode || primaryInFullScreen) {
				trnsctn.hide(slidingTabsFragment);
				if (!LeftPaneScreen.isRecyclerScreen(leftPane)) {
					trnsctn.hide(leftFrgToDisplay);
				}
				if (!singleMode) {
					leftFrameView.setVisibility(View.GONE);
					rightFrameView.setVisibility(View.VISIBLE);
				}
			} else {
				if (LeftPaneScreen.isRecyclerScreen(leftPane)) {
					trnsctn.show(slidingTabsFragment);
				} else {
					trnsctn.hide(slidingTabsFragment);
					trnsctn.show(leftFrgToDisplay);
				}
				leftFrameView.setVisibility(View.VISIBLE);
				rightFrameView.setVisibility(View.VISIBLE);
			}
		}
		if (finalizeTransaction) {
			trnsctn.commit();
		}

		// Records the pane layout as crash report data, but only after a layout was actually
		// applied.
		final ErrorReporter reporter = ACRA.getErrorReporter();
		reporter.putCustomData("SINGLE_MODE", String.valueOf(singleMode));
		reporter.putCustomData("LEFT_PANE", String.valueOf(leftPane.ordinal()));
		reporter.putCustomData("PRIMARY_PANE", String.valueOf(primaryPane));
		reporter.putCustomData("PRIMARY_FULL_SCREEN", String.valueOf(primaryInFullScreen));
	}
	
	/**
	 * Decides whether a two-pane selection should move focus to details, updating primaryPane on
	 * the way. Single mode always gives false. An argument of -1 makes the list primary and gives
	 * false. Otherwise, unless details already fill the screen, a list-primary or full-screen
	 * layout leaves full screen and, outside selection mode, makes details primary and gives true.
	 */
	private boolean shouldShowPrimaryPane(final int selectedId) {
		final boolean changeToLeft;
		if (singleMode) {
			changeToLeft = false;
		} else {
			if (selectedId == -1) {
				primaryPane = LEFT_PANE;
				changeToLeft = false;
			} else {
				if (!(primaryPane == RIGHT_PANE && primaryInFullScreen)) {
					if (primaryInFullScreen
							|| primaryPane == LEFT_PANE) {
						primaryInFullScreen = false;
						if (!actionMode) {
							primaryPane = RIGHT_PANE;
							changeToLeft = true;
						} else {
							changeToLeft = false;
						}
					} else {
						changeToLeft = false;
					}
				} else {
					changeToLeft = false;
				}
			}
		}
		return changeToLeft;
	}
	
	/**
	 * List sections change the left screen: in place on the tabs when nothing is pushed, otherwise
	 * through openPane() back to the tab root. Settings starts an activity and about/help shows a
	 * dialog; any other section does nothing.
	 */
	private void navigateFromDrawer(final MyDrawerLayout.DrawerSection navigationItem) {
		if (navigationItem == MyDrawerLayout.DrawerSection.REMINDERS
				|| navigationItem == MyDrawerLayout.DrawerSection.LABELS
				|| navigationItem == MyDrawerLayout.DrawerSection.MEMOS
				|| navigationItem == MyDrawerLayout.DrawerSection.TASKS
				|| navigationItem == MyDrawerLayout.DrawerSection.PROJECTS) {
			
			final LeftPaneScreen newPaneScreen = drawerItemToLeftPane(navigationItem);
			
			final int stackSize = backStack.size();
			detailsPager
					.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_NONE);
			if (stackSize == 0) {
				leftPane = newPaneScreen;
				syncSlidingTabs();
				primaryPane = LEFT_PANE;
				commitPaneTransaction(null,
						FrameZOrder.FRAMES_Z_ORDER_LEAVE_AS_IS);
				updateDrawerLockMode();
			} else {
				// The pushed list's animation is turned off only while the list side is primary.
				if (primaryPane == LEFT_PANE) {
					((TransitionFragment) findLeftFragment(leftPane))
							.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_NONE);
				}
				openPane(newPaneScreen, LEFT_PANE,
						FrameZOrder.FRAMES_Z_ORDER_LEAVE_AS_IS);
			}
		} else if (navigationItem == MyDrawerLayout.DrawerSection.SETTINGS) {
			this.activity.startActivity(new Intent(this.activity,
					MainSettingsActivity.class));
		} else if (navigationItem == MyDrawerLayout.DrawerSection.ABOUT_HELP) {
			final AboutHelpDialog dialog = new AboutHelpDialog();
			dialog.show(fragmentManager,
					ABOUT_HELP_FRAGMENT_TAG);
		}
	}
	
	/**
	 * Opens a project's items as a new pushed left screen, zooming from the tapped item only in
	 * single mode with known bounds and fading otherwise. onResult() passes null bounds, so it
	 * always fades.
	 */
	private void openProjectItems(final ItemState root, final Rect sourceBounds) {
		final ProjectItemsSelectionFragment frg = new ProjectItemsSelectionFragment(root);
		if (sourceBounds != null && singleMode) {
			frg.startZoomFrom(sourceBounds);
		} else {
			frg.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ALPHA);
		}
		pushPane(frg, LeftPaneScreen.PROJECT_ITEMS_RECYCLER,
				PROJECT_ITEMS_FRAGMENT_TAG, root);
	}
	
	/**
	 * param goes into the dialog and comes back as stateValue in onResult(), which acts on the
	 * reason stored here.
	 */
	private void showDiscardDialog(final DiscardReason discardReason, final Parcelable param) {
		final DiscardChangesDialogFragment discardDialog = DiscardChangesDialogFragment.newInstance();
		discardDialog.setStateValue(param);
		discardDialog.setListener(this);
		
		discardDialog.show(fragmentManager, DISCARD_CHANGES_DIALOG_TAG);
		this.discardReason = discardReason;
	}
	
	/**
	 * Loads a list selection into the details pager and switches the primary side when needed.
	 * While details are being edited, or for a programmatic selection from a list other than the
	 * current one, the selection is passed on with doCommit false.
	 */
	@Override
	public void onItemSelectedWithBounds(final ListType listType, final ItemState selectedItem,
			final int position, final long id, final boolean userSelection, final Rect sourceBounds) {
		boolean scheduleLeftPaneJump = false;
		boolean doCommit = true;
		if (detailsPager != null) {
			if (detailsInEditState || !userSelection
					&& toListType(leftPane) != listType) {
				doCommit = false;
			} else {
				// True only for the first reminder selection after an event launch.
				final boolean firstReminderSelection = listType == ListType.REMINDERS
						&& awaitingReminderSelection;
				if (singleMode && firstReminderSelection) {
					// animation should get disabled if this is the first selection
					detailsPager
							.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_NONE);
				} else if (sourceBounds.width() != 0
						&& sourceBounds.height() != 0) {
					// Bounds with width and height make details zoom from the tapped item; a zero
					// width or height falls back to a fade.
					detailsPager.setBounds(sourceBounds);
					detailsPager
							.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ZOOM);
				} else {
					detailsPager
					.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ALPHA);
				}
				// Single mode: a user tap or the first reminder selection switches to details,
				// gives the list a delayed animation and pauses tab paging briefly.
				if (singleMode) {
					if (userSelection || firstReminderSelection) {
						if (firstReminderSelection) {
							awaitingReminderSelection = false;
						}
						scheduleLeftPaneJump = true;
						primaryPane = RIGHT_PANE;
						primaryInFullScreen = false;
						updateDrawerLockMode();
						
						final TransitionFragment sourceFragment = (TransitionFragment) findLeftFragment(leftPane);
						// A missing list fragment here is reported along with the current state
						// and the flow goes on.
						if (sourceFragment == null) {
							final String msg = "onItemSelectedInRecyclerFragment() left screen fragment null.\nleft screen:"
									+ leftPane
									+ " \n page mode:"
									+ listType.name()
									+ " \n user selection:"
									+ userSelection
									+ "\nfinish:"
									+ activity.isFinishing()
									+ "\n config changes:"
									+ ((BaseThemedActivity) activity)
											.isChangingConfigs();
							StateReporter.reportUnexpectedState(msg);
						} else {
							sourceFragment
									.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_DELAY);
						}
						detailsPager.setSmoothScroll(false);
						slidingTabsFragment
								.disablePagingTemporarily(500);
					} else {
						// A programmatic clear (id -1) while details are shown returns single mode
						// to the list.
						if (id == -1 && primaryPane == RIGHT_PANE) {
							primaryPane = LEFT_PANE;
							scheduleLeftPaneJump = true;
							updateDrawerLockMode();
							detailsPager
									.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ALPHA);
							detailsPager.setSmoothScroll(false);
						}
					}
				} else {
					detailsPager.setSmoothScroll(true);
					// position is the value shouldShowPrimaryPane() compares with -1.
					scheduleLeftPaneJump = shouldShowPrimaryPane(position);
				}
			}
			detailsPager.showDetails(listType, selectedItem, doCommit,
					position, id);
			// Committed with deferral, so a switch made while paused is applied in onResume().
			if (scheduleLeftPaneJump) {
				commitPaneTransaction(null, true, null, null,
						FrameZOrder.FRAMES_Z_ORDER_RIGHT_ON_TOP);
			}
		}
	}
	
	/**
	 * Starts creating an item. If a top-level list's filter spec is incomplete, the filter is
	 * reset first, either directly or after confirmation in ResetFilterDialog; the dialog returns
	 * the packed operation and root to onResetFilterResult(), which resumes creation.
	 */
	@Override
	public void onEntityTypeSelected(final ListType listType, final ItemType entityType, final ItemState root) {
		boolean noFilterItems = false;
		boolean dialogShown = false;
		
		if (ListType.isTopLevel(listType)
				&& !ViewSpecManager.getInstance().isSpecComplete(listType)) {
			noFilterItems = true;
		}
		
		if (noFilterItems) {
			final boolean showConfirmDialog = AppPreferences.getInstance()
					.isConfirmResettingFilter();
			if (showConfirmDialog) {
				// The dialog carries a single int, so the operation, list type and item type are
				// packed into one value.
				final int param = PackedOperation.pack(
						PackedOperation.OperationKind.OPERATION_TYPE_CREATE_ITEM,
						listType, entityType);
				final ResetFilterDialog dialog = ResetFilterDialog.newInstance(param,
						R.string.reset_filter_dialog_message_item_creation);
				dialog.setListener(this);
				dialog.setStateValue(root);
				dialog.show(fragmentManager, RESET_FILTER_DIALOG_TAG);
				dialogShown = true;
				
			} else {
				ViewSpecManager.getInstance().resetSpecs();
			}
		}
		
		if (!dialogShown) {
			showCreateItemPage(listType, entityType, root);
		}
	}
	
	/**
	 * Opens the creation page full screen with details primary and the list animation delayed.
	 * Needs the left fragment to exist, and does nothing while the details pager is missing.
	 */
	private void showCreateItemPage(final ListType listType, final ItemType entityType,
	                                final ItemState root) {
		if (detailsPager != null) {
			detailsPager
					.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ALPHA);
			((TransitionFragment) findLeftFragment(leftPane))
			.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_DELAY);
			primaryPane = RIGHT_PANE;
			primaryInFullScreen = true;
			entityContext = root;
			commitPaneTransaction(null, true, null, null, FrameZOrder.FRAMES_Z_ORDER_RIGHT_ON_TOP);
			updateDrawerLockMode();
			detailsPager.updateAdapterPage(listType, entityType, root);
			
		}
	}
	
	/**
	 * A selection made inside details returns focus to the list side, with the right frame kept on
	 * top during the switch.
	 */
	@Override
	public void onEntitySelected(final ListType listType, final long id) {
		primaryPane = LEFT_PANE;
		commitPaneTransaction(null, FrameZOrder.FRAMES_Z_ORDER_RIGHT_ON_TOP);
		updateDrawerLockMode();
	}
	
	/**
	 * Copies a details page change back into the list that owns it. The list is normally notified
	 * only when its selection changes. In single mode with details primary, a cleared page (id -1)
	 * forces notification. During reminder navigation, notification is suppressed until a page
	 * with a real id arrives: e.g. REMINDERS with id -1 gives DONT_NOTIFY and the flag stays set,
	 * and a later id 42 gives DONT_NOTIFY and clears it.
	 */
	@Override
	public void onPageSelected(final ListType listType, final ItemState selectedItem, final int position, final long id,
			final boolean userSelection) {
		final LeftPaneScreen leftScreen = listTypeToLeftPane(listType);
		
		SelectionManager.NotifyCondition condition = SelectionManager.NotifyCondition.NOTIFY_CONDITION_WHEN_SELECTION_CHANGES;
		if (!suppressSelectionNotify && singleMode && id == -1
				&& primaryPane == RIGHT_PANE) {
			condition = SelectionManager.NotifyCondition.NOTIFY_CONDITION_NOTIFY_ALWAYS;
		}

		if (listType == ListType.REMINDERS && suppressSelectionNotify) {
			condition = SelectionManager.NotifyCondition.NOTIFY_CONDITION_DONT_NOTIFY;
			if (id != -1) {
				suppressSelectionNotify = false;
			}
		}
		
		if (LeftPaneScreen.isRecyclerScreen(leftScreen)) {
			// The labels tab has no item selection to copy.
			if (listType != ListType.LABELS) {
				slidingTabsFragment.selectItem(listType, position, id, condition);
			}
		} else {
			final Fragment fragment = findLeftFragment(leftScreen);
			if (fragment != null) {
				final BaseSelectionFragment selectionFragment;
				selectionFragment = (BaseSelectionFragment) fragment;
				selectionFragment.selectItem(position, id, condition);
			}
		}
	}
	
	/**
	 * Applies details state changes: canceling a new item restores the list selection, starting an
	 * edit makes details full screen in two-pane mode, and finishing or canceling an edit restores
	 * the normal layout.
	 */
	@Override
	public void onDetailsStateChanged(final ItemType itemType, final long id,
			final AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState state) {
		switch (state) {
		case ENTITY_DETAILS_FRAGMENT_STATE_NEW_CANCELED: {
			final ContextSelectionFragment leftFragment;
			final boolean useSelection;
			final ListType listType;
			final ItemState entityContext;
			final int type;
			final long selectedId;
			// The selection to return to comes from the tabs, or from the pushed list's layout
			// state; a missing pushed fragment gives -1 for both type and id.
			if (LeftPaneScreen.isRecyclerScreen(leftPane)) {
				final TabsFragment localFragment = (TabsFragment) fragmentManager
						.findFragmentByTag(SLIDING_TABS_FRAGMENT_TAG);
				final TabsFragment.TabSelection tabSelection = localFragment.getCurrentSelection();
				listType = toListTypeFromIndex(tabSelection.position);
				type = tabSelection.itemIndex;
				selectedId = tabSelection.itemId;
				entityContext = null;
			} else {
				listType = toListType(leftPane);
				leftFragment = (ContextSelectionFragment) findLeftFragment(leftPane);
				if (leftFragment == null) {
					entityContext = null;
					selectedId = -1;
					type = -1;
				} else {
					final BaseSelectionFragment.SelectionState selectionState = leftFragment.getLayoutManagerState();
					type = selectionState.flags;
					selectedId = selectionState.selectedId;
					entityContext = leftFragment.getItemDecorator();
				}
			}
			// In two-pane mode a real selection keeps details primary so it is shown; single mode
			// or no selection returns to the list.
			useSelection = singleMode || selectedId == -1;
			detailsInEditState = false;
			primaryInFullScreen = false;
			if (!useSelection) {
				primaryPane = RIGHT_PANE;
			} else {
				primaryPane = LEFT_PANE;
			}
			commitPaneTransaction(null, true, null, null,
					FrameZOrder.FRAMES_Z_ORDER_RIGHT_ON_TOP);
			updateDrawerLockMode();
			final DetailsPagerFragment detailsViewPagerFragment = (DetailsPagerFragment) fragmentManager
					.findFragmentByTag(DETAILS_VIEW_PAGER_FRAGMENT_TAG);
			detailsPager
					.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_NONE);
			detailsPager.setSmoothScroll(false);
			detailsViewPagerFragment.showDetails(listType,
					entityContext,
					true, type, selectedId);
		}
			break;
		case ENTITY_DETAILS_FRAGMENT_STATE_EDIT:
			detailsInEditState = true;
			editedEntityId = id;
			editedItemType = itemType;
			// Single mode and a layout that is already full screen need no pane change.
			if ((singleMode || primaryInFullScreen)) {
			} else {
				primaryPane = RIGHT_PANE;
				primaryInFullScreen = true;
				commitPaneTransaction(null, true, null, null,
						FrameZOrder.FRAMES_Z_ORDER_RIGHT_ON_TOP);
			}
			updateDrawerLockMode();
			break;
		case ENTITY_DETAILS_FRAGMENT_STATE_EDIT_DONE:
		case ENTITY_DETAILS_FRAGMENT_STATE_CANCEL_UPDATE:
			primaryInFullScreen = false;
			detailsInEditState = false;
			commitPaneTransaction(null, true, null, null,
					FrameZOrder.FRAMES_Z_ORDER_LEAVE_AS_IS);
			updateDrawerLockMode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only project items navigation is handled; other list types pass the discard check and then
	 * do nothing. When unsaved edits block, the root is stored in the discard dialog and
	 * onResult() opens the project items afterwards.
	 */
	@Override
	public void onPageLayoutChanged(final ListType listType, final ItemState root, final Rect sourceBounds) {
		DiscardReason discardReason = DiscardReason.DISCARD_CHANGES_DIALOG_REASON_INVALID;
		switch (listType) {
		case PROJECT_ITEMS:
			discardReason = DiscardReason.DISCARD_CHANGES_DIALOG_REASON_NAVIGATION_TO_PROJECT_ITEMS_REQUEST;
			break;
		default:
			break;
		}
		
		final boolean noDiscard = checkDiscardChanges(discardReason, root);
		if (!noDiscard) {
			return;
		}
		
		switch (listType) {
		case PROJECT_ITEMS:
			openProjectItems(root, sourceBounds);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The drawer section is passed as a Parcelable so it can travel in the discard dialog and come
	 * back to onResult().
	 */
	@Override
	public void onSectionSelected(final MyDrawerLayout.DrawerSection navigationItem) {
		if (checkDiscardChanges(DiscardReason.DISCARD_CHANGES_DIALOG_REASON_DRAWER_NAVIGATION,
				navigationItem)) {
			navigateFromDrawer(navigationItem);
		}
	}
	
	/**
	 * true asks for confirmation before discarding the edit; false steps details up without
	 * asking.
	 */
	@Override
	public void onItemToggled(final ItemType itemType, final long id, final boolean state) {
		if (state) {
			showDiscardDialog(
					DiscardReason.DISCARD_CHANGES_DIALOG_REASON_DISCARD_EDITING_BUTTON_PRESSED, null);
			return;
		} else {
			navigateUpInDetails();
		}
	}
	
	/**
	 * The int leftPane parameter is a tab position and hides the field; the field gets the mapped
	 * screen. The details pager reloads for the new tab, and in two-pane mode
	 * shouldShowPrimaryPane() may move focus to details, committed with deferral.
	 */
	@Override
	public void onTabSelected(final ListType listType, final int leftPane, final int type, final long entityId) {
		this.leftPane = toLeftPaneFromIndex(leftPane);
		final DetailsPagerFragment detailsViewPagerFragment;
		detailsViewPagerFragment = detailsPager;
		if (detailsViewPagerFragment != null) {
			detailsViewPagerFragment
					.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_NONE);
			detailsPager.setSmoothScroll(false);
			detailsPager.showDetails(listType, null, true,
					type, entityId);
			final boolean scheduleLeftPaneJump = shouldShowPrimaryPane(type);
			commitPaneTransaction(null, true, null, null, scheduleLeftPaneJump
					? FrameZOrder.FRAMES_Z_ORDER_RIGHT_ON_TOP : FrameZOrder.FRAMES_Z_ORDER_LEAVE_AS_IS);
			notifyPresenter();
			UiUtils.refreshOptionsMenu(activity);
		}
		// The drawer follows the tab even when the details pager is missing.
		drawerLayout.setCurrentPagingMode(listType);
	}
	
	/**
	 * Only item creation is resumed; the other packed kinds are accepted and ignored. A declined
	 * reset does nothing.
	 */
	@Override
	public void onResetFilterResult(final boolean resetFilter, final int param,
	                                final Parcelable stateValue) {
		if (resetFilter) {
			final ListType listType;
			final ItemType entityType;
			final PackedOperation packedOperation = new PackedOperation(param);
			switch (packedOperation.getOperationType()) {
			case OPERATION_TYPE_CREATE_ITEM:
				listType = packedOperation.getPageType();
				entityType = packedOperation.getEntityType();
				showCreateItemPage(listType, entityType, (ItemState) stateValue);
				break;
			case OPERATION_TYPE_ADD_ITEM_TO_PROJECT:
			case OPERATION_TYPE_ADD_ITEM_TO_DEPENDENTS:
			case OPERATION_TYPE_ADD_ITEM_TO_PREREQUISITES:
				break;
			}
		}
	}
	
	/**
	 * After a confirmed discard the edit is dropped with navigateUpInDetails(), and the
	 * interrupted action resumes from discardReason and stateValue. The reason is cleared after
	 * either answer.
	 */
	@Override
	public void onResult(final boolean ok, final Parcelable stateValue) {
		if (ok) {
			navigateUpInDetails();
			switch (discardReason) {
			case DISCARD_CHANGES_DIALOG_REASON_INVALID:
				break;
			case DISCARD_CHANGES_DIALOG_REASON_NOTIFICATION_CLICKED:
				navigateToReminder(reminderEventIdToNavigate);
				break;
			case DISCARD_CHANGES_DIALOG_REASON_BACK_BUTTON_PRESSED:
			case DISCARD_CHANGES_DIALOG_REASON_UP_BUTTON_PRESSED:
			case DISCARD_CHANGES_DIALOG_REASON_DISCARD_EDITING_BUTTON_PRESSED:
				break;
			case DISCARD_CHANGES_DIALOG_REASON_NAVIGATION_TO_PROJECT_ITEMS_REQUEST:
				openProjectItems((ItemState) stateValue, null);
				break;
			case DISCARD_CHANGES_DIALOG_REASON_DRAWER_NAVIGATION:
				navigateFromDrawer((MyDrawerLayout.DrawerSection) stateValue);
				break;
			}
		}
		
		discardReason = DiscardReason.DISCARD_CHANGES_DIALOG_REASON_INVALID;
		return;
	}
	
	/**
	 * Returns true when the caller may go on. An edit with unsaved changes (save state 1) shows
	 * the discard dialog and returns false; any other edit state is left at once; selection mode
	 * is ended. With nothing to handle it also returns true.
	 */
	private boolean checkDiscardChanges(final DiscardReason discardReason, final Parcelable param) {
		boolean noDiscard = true;
		
		if (detailsInEditState) {
			// details with changes need a confirmation before discarding
			if (detailsPager.getCurrentSaveState() == 1) {
				showDiscardDialog(discardReason, param);
				noDiscard = false;
			} else {
				navigateUpInDetails();
			}
		} else if (actionMode) {
			finishActionMode();
		}
		return noDiscard;
	}
	
	/**
	 * Acts on dismissTopDialog(): if a discard dialog is waiting, the id is kept for onResult();
	 * with nothing in the way it navigates now; a delay request posts a task 100 ms later on a
	 * Handler bound to the calling thread's looper.
	 */
	private void navigateToEvent(final long reminderEventId) {
		final int dismissResult = dismissTopDialog();
		switch (dismissResult) {
			case DISMISS_RESULT_DIALOG_SHOWN:
				reminderEventIdToNavigate = reminderEventId;
				break;
			case DISMISS_RESULT_NEED_IMMEDIATE_NAVIGATION:
				navigateToReminder(reminderEventId);
				break;
			case DISMISS_RESULT_NEED_DELAY_NAVIGATION: {
				final Handler handler = new Handler();
				final Runnable delayedTask = new ScheduledTask(this, reminderEventId);
				handler.postDelayed(delayedTask, 100L);
				break;
			}
		}
	}
	
	/**
	 * pendingRestore lets restoreResumedForOldSdk() mark the controller resumed after a new
	 * intent. Extras without an event id start the introduction if this is the first run.
	 */
	public void handleEventIntent(final Bundle extras) {
		pendingRestore = true;
		if (extras != null) {
			final long eventId = extras.getLong(EVENT_ID_KEY, -1);
			if (eventId != -1) {
				navigateToEvent(eventId);
			} else {
				IntroductionActivity.startIfFirstRun(activity);
			}
		}
	}
	
	/**
	 * Returns true when back was handled here. Order: end selection mode, close the drawer, handle
	 * unsaved edits, collapse a label items screen, close the project graph, then with the details
	 * pager either switch single mode back to the list or step the back stack. On false, view
	 * specs are reloaded before returning.
	 */
	public boolean onBackPressed() {
		final int stackSize = backStack.size();
		
		boolean noPending = false;
		if (actionMode) {
			finishActionMode();
			noPending = true;
		} else {
			if (drawerLayout.isStartDrawerOpen()) {
				drawerLayout.closeDrawers();
				noPending = true;
			} else if (detailsInEditState) {
				// details with changes need a confirmation before discarding
				if (detailsPager.getCurrentSaveState() == 1) {
					showDiscardDialog(DiscardReason.DISCARD_CHANGES_DIALOG_REASON_BACK_BUTTON_PRESSED, null);
				} else {
					navigateUpInDetails();
				}
				noPending = true;
			} else if (isLabelItemsSelectionActive()) {
				noPending = true;
			} else if (rightPane == RightPaneScreen.PROJECT_GRAPH) {
				popProjectGraph();
				noPending = true;
			} else if (rightPane == RightPaneScreen.DETAILS_PAGER) {
				if (primaryPane == RIGHT_PANE
						&& singleMode) {
					primaryPane = LEFT_PANE;
					// A fade is used only when details had no animation set; any other animation,
					// such as zoom, is kept.
					if (detailsPager.getAnimationType() == TransitionFragment.AnimationType.ANIMATION_TYPE_NONE) {
						detailsPager
								.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ALPHA);
					}
					commitPaneTransaction(null,
							FrameZOrder.FRAMES_Z_ORDER_RIGHT_ON_TOP);
					updateDrawerLockMode();
					noPending = true;
				} else if (stackSize == 0) {
					if (leftPane == LeftPaneScreen.LABELS) {
						noPending = this.slidingTabsFragment.getLabelsFragment().isBackBlocked();
					}
				} else {
					// With one entry the tab root lies below. It opens with the list primary when
					// the labels tab is current or the saved selection is no longer in the list,
					// and otherwise with details primary and the left frame raised.
					if (stackSize == 1) {
						final TransitionFragment sourceFragment = (TransitionFragment) findLeftFragment(leftPane);
						if (sourceFragment.getAnimationType() != TransitionFragment.AnimationType.ANIMATION_TYPE_ZOOM) {
							sourceFragment
									.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ALPHA);
						}
						detailsPager
								.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_NONE);
						final BaseSelectionFragment recyclerFragment = (BaseSelectionFragment) slidingTabsFragment
								.getCurrentFragment();
						final boolean shallReturnToLeftPaneRoot = slidingTabsFragment
								.getCurrentPosition() == TAB_INDEX_LABELS
								|| recyclerFragment != null
										&& recyclerFragment
												.getPositionForId(backStack.get(0).selectedId) == -1;
						if (shallReturnToLeftPaneRoot) {
							openPane(LeftPaneScreen.INVALID,
									LEFT_PANE, FrameZOrder.FRAMES_Z_ORDER_LEAVE_AS_IS);
						} else {
							openPane(LeftPaneScreen.INVALID,
									RIGHT_PANE, FrameZOrder.FRAMES_Z_ORDER_LEFT_ON_TOP);
						}
					} else {
						// Deeper stacks rebuild the previous pushed screen from its entry,
						// preselect its saved item, and swap it in for the current pushed
						// fragment.
						TransitionFragment sourceFragment = null;
						boolean cancel = false;
						
						final BackStackEntry entry = backStack.pop();
						
						final String tag;
						
						final ContextSelectionFragment destinationFragment;
						final ListType listType;
						
						switch (entry.pageType) {
						case LABEL_ITEMS_RECYCLER:
							listType = ListType.LABEL_ITEMS;
							destinationFragment = new LabelItemsSelectionFragment(entry.entity);
							tag = LABEL_ITEMS_FRAGMENT_TAG;
							break;
						case PROJECT_ITEMS_RECYCLER:
							destinationFragment = new ProjectItemsSelectionFragment(entry.entity);
							listType = ListType.PROJECT_ITEMS;
							tag = PROJECT_ITEMS_FRAGMENT_TAG;
							break;
						default:
							tag = "";
							destinationFragment = null;
							listType = ListType.INVALID;
							cancel = true;
						}
						
						if (!cancel) {
							destinationFragment.setPendingSelection(entry.selectedId);
						}
						
						if (!cancel && !LeftPaneScreen.isRecyclerScreen(leftPane)) {
							sourceFragment = (TransitionFragment) findLeftFragment(leftPane);
							if (sourceFragment != null) {
								if (sourceFragment.getAnimationType() != TransitionFragment.AnimationType.ANIMATION_TYPE_ZOOM) {
									sourceFragment
											.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ALPHA);
								}
							} else {
								cancel = true;
							}
						} else {
							cancel = true;
						}
						
						if (!cancel) {
							final FragmentTransaction t = fragmentManager
									.beginTransaction();
							t.remove(sourceFragment);
							// destinationFragment is handed to commitPaneTransaction() because it
							// is only added in t and can't be found by tag until t commits.
							t.add(R.id.left_frame, destinationFragment, tag);
							primaryPane = RIGHT_PANE;
							leftPane = entry.pageType;
							detailsPager
									.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_NONE);
							commitPaneTransaction(t, false, destinationFragment, null,
									FrameZOrder.FRAMES_Z_ORDER_LEFT_ON_TOP);
							t.commit();
							entityContext = entry.entity;
							updateDrawerLockMode();
							detailsPager
									.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_NONE);
							detailsPager.setSmoothScroll(false);
							detailsPager.showDetails(listType,
									entry.entity, true, -1, entry.selectedId);
						}
					}
					noPending = true;
				}
			}
		}
		if (!noPending) {
			ViewSpecManager.getInstance().reloadSpecs();
		}
		return noPending;
	}
	
	/**
	 * Menu items change only while the list pane is visible and keep their earlier visibility
	 * otherwise. This test differs from isListShownOnly() only in two-pane full screen with the
	 * list primary, where it gives false.
	 */
	public void updateMenuItems(final Menu menu) {
		final boolean listPaneVisible = singleMode && primaryPane == LEFT_PANE
				|| !singleMode && !primaryInFullScreen;
		if (listPaneVisible) {
			final MenuItem listItem = menu.findItem(R.id.view_list);
			final MenuItem gridItem = menu.findItem(R.id.view_grid);
			
			if (listItem != null && gridItem != null) {
				if (leftPane == LeftPaneScreen.LABELS) {
					listItem.setVisible(false);
					gridItem.setVisible(false);
				} else {
					// view_grid stores layout type 2 and view_list stores 1 in handleMenuItem();
					// the menu offers the layout not in use.
					final boolean isGridLayout = AppPreferences.getInstance()
							.getCollectionLayoutType() == 2;
					if (isGridLayout) {
						listItem.setVisible(true);
						gridItem.setVisible(false);
					} else {
						listItem.setVisible(false);
						gridItem.setVisible(true);
					}
				}
			}
			final MenuItem resetFilterOption = menu
					.findItem(R.id.filter_default);
			final MenuItem setFilterOption = menu
					.findItem(R.id.filter_not_default);
			
			if (resetFilterOption != null && setFilterOption != null) {
				if (leftPane == LeftPaneScreen.REMINDERS_RECYCLER
						|| leftPane == LeftPaneScreen.LABELS) {
					resetFilterOption.setVisible(false);
					setFilterOption.setVisible(false);
				} else if (LeftPaneScreen.isRecyclerScreen(leftPane)) {
					final ListType listType = toListType(leftPane);
					final ViewSpecManager viewSpecManager = ViewSpecManager
							.getInstance();
					// The conditional is evaluated last: with no items on a list other than memos
					// the answer is isFullSpec(), otherwise it equals hasNoItems(). E.g. memos
					// with no items gives true, and any list with items gives false.
					final boolean alwaysSetDefaultSpec = viewSpecManager
							.hasNoItems(listType);
					final boolean viewSpecIsDefault = alwaysSetDefaultSpec && leftPane != LeftPaneScreen.MEMOS_RECYCLER
							? viewSpecManager.isFullSpec(listType) : alwaysSetDefaultSpec;
					// A default spec shows filter_default and otherwise filter_not_default;
					// handleMenuItem() opens the same filter dialog for both.
					if (viewSpecIsDefault) {
						resetFilterOption.setVisible(true);
						setFilterOption.setVisible(false);
					} else {
						resetFilterOption.setVisible(false);
						setFilterOption.setVisible(true);
					}
				} else {
					resetFilterOption.setVisible(false);
					setFilterOption.setVisible(false);
				}
			}
			
			final MenuItem backup = menu.findItem(R.id.backup);
			final MenuItem restore = menu.findItem(R.id.restore);
			if (backup != null) {
				backup.setVisible(true);
				restore.setVisible(true);
			}
		}
	}
	
	/**
	 * The drawer toggle sees the item first; when it takes the item nothing else runs. Only the
	 * two layout switches return true; the other cases act and then return the drawer's result,
	 * which is false.
	 */
	public boolean handleMenuItem(final MenuItem item) {
		final int itemId = item.getItemId();
		final boolean handled = drawerLayout.onToggleItemSelected(item);
		
		if (!handled) {
			switch (itemId) {
			case android.R.id.home: {
				onUpPressed();
				break;
			}
			case R.id.filter_not_default:
			case R.id.filter_default: {
				showDialogByTag(FILTER_DIALOG_TAG);
				break;
			}
			case R.id.backup:
				showDialogByTag(BACKUP_DIALOG_TAG);
				break;
			case R.id.restore:
				RestoreActivity.start(activity);
				break;
			case R.id.view_list:
				AppPreferences.getInstance().setCollectionLayoutType(1);
				UiUtils.refreshOptionsMenu(activity);
				return true;
			case R.id.view_grid:
				AppPreferences.getInstance().setCollectionLayoutType(2);
				UiUtils.refreshOptionsMenu(activity);
				return true;
			default:
				break;
			}
		}
		return handled;
	}
	
	/**
	 * Opens the filter or backup dialog only after more than a second with no calls, because every
	 * call, shown or not, restarts the window. E.g. after a show at 4000 ms, calls at 5000 ms
	 * (1000 ms gap) and 5600 ms (600 ms gap) both do nothing. Returns whether a dialog was shown.
	 */
	private boolean showDialogByTag(final String tag) {
		final long currentTime = SystemClock.elapsedRealtime();
		final long timeDelta = currentTime - lastDialogTime;
		final boolean active = timeDelta > 1000L;
		if (active) {
			DialogFragment dialog = null;
			switch (tag) {
			case FILTER_DIALOG_TAG:
				dialog = new FilterDialogFragment();
				break;
			case BACKUP_DIALOG_TAG:
				dialog = new BackupDialog();
				break;
			}
			
			final FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction
					.setTransition(4097);
			// Adding to the back stack lets the back key pop this dialog transaction.
			transaction.addToBackStack(null);
			dialog.show(transaction, tag);
		}
		lastDialogTime = currentTime;
		return active;
	}
	
	/**
	 * Passes new intents to the details pager if it exists.
	 */
	public void forwardIntent(final Intent intent) {
		final DetailsPagerFragment recordsFragment = detailsPager;
		if (recordsFragment != null) {
			recordsFragment.handleIntent(intent);
		}
	}

	/**
	 * Opens a label's items as a pushed left screen, with the same one-second debounce as
	 * showDialogByTag(); it zooms only in single mode with bounds.
	 */
	@Override
	public void onLabelInfo(final ItemState itemState, final Rect sourceBounds) {
		final LabelItemsSelectionFragment frg;
		final long currentTime = SystemClock.elapsedRealtime();
		final long timeDelta = currentTime - lastOpenTime;
		final boolean active = timeDelta > 1000L;
		if (active) {
			frg = new LabelItemsSelectionFragment(itemState);
			if (sourceBounds != null && singleMode) {
				frg.startZoomFrom(sourceBounds);
			} else {
				frg.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ALPHA);
			}
			pushPane(frg, LeftPaneScreen.LABEL_ITEMS_RECYCLER,
					LABEL_ITEMS_FRAGMENT_TAG, itemState);
		}
		lastOpenTime = currentTime;
	}

	/**
	 * Records the current left screen and its selection on the back stack, puts
	 * destinationFragment in the left frame and makes the list side primary. If the current pushed
	 * fragment is missing, it returns before pushing anything.
	 */
	private void pushPane(final Fragment destinationFragment, final LeftPaneScreen destinationPaneScreen, final String tag,
	                      final ItemState entityContext) {
		final Fragment sourceFragment;
		final boolean isRecyclerScreen = LeftPaneScreen.isRecyclerScreen(leftPane);
		final BackStackEntry entry = new BackStackEntry();
		entry.pageType = leftPane;
		if (isRecyclerScreen) {
			entry.entity = null;
			final TabsFragment.TabSelection selection = slidingTabsFragment.getCurrentSelection();
			entry.selectedId = selection.itemId;
		} else {
			final BaseSelectionFragment fragment = (BaseSelectionFragment) findLeftFragment(entry.pageType);
			if (fragment == null) {
				return;
			}
			entry.entity = fragment.getItemDecorator();
			final BaseSelectionFragment.SelectionState selectionState = fragment.getLayoutManagerState();
			entry.selectedId = selectionState.selectedId;
		}
		backStack.push(entry);
		final FragmentTransaction t = fragmentManager.beginTransaction();
		// The tabs fragment stays in the fragment manager for later returns, so remove() is called only
		// on a pushed item screen.
		if (!isRecyclerScreen) {
			sourceFragment = findLeftFragment(leftPane);
			((TransitionFragment) sourceFragment)
					.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_NONE);
			t.remove(sourceFragment);
		}
		t.add(R.id.left_frame, destinationFragment, tag);
		// Details wait for the new list; in single mode their selections are deferred too.
		detailsPager
				.setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_DELAY);
		if (singleMode) {
			detailsPager.deferSelections();
		}
		detailsPager.setSmoothScroll(false);
		leftPane = destinationPaneScreen;
		primaryPane = LEFT_PANE;
		this.entityContext = entityContext;
		commitPaneTransaction(t, false, destinationFragment, null,
				FrameZOrder.FRAMES_Z_ORDER_LEFT_ON_TOP);
		t.commit();
		updateDrawerLockMode();
		drawerLayout.setCurrentPagingMode(toListType(leftPane));
		slidingTabsFragment.disablePagingTemporarily(500);
	}

	@Override
	public void onEditModeChanged(final boolean active) {
		colorGridVisible = active;
		notifyPresenter();
	}

	/**
	 * From here until onResume(), commits that ask for deferral are held back.
	 */
	public void onPause() {
		resumed = false;
	}

	/**
	 * Pairs with the constructor: unregisters the title controller and this object from EventBus.
	 */
	public void onDestroy() {
		titleController.unregister();
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}

	/**
	 * restoreState() reads each key written here; new state has to be added in both places with
	 * the same type.
	 */
	public void saveInstanceState(final Bundle outState) {
		backStack.saveTo(outState);
        outState.putInt(CURRENT_PRIMARY_PANE_KEY,
                primaryPane);
        outState.putBoolean(PRIMARY_IN_FULL_SCREEN_KEY, primaryInFullScreen);
        outState.putInt(CURRENT_LEFT_PANE_SCREEN_KEY, leftPane.ordinal());
        outState.putInt(CURRENT_RIGHT_PANE_SCREEN_KEY, rightPane.ordinal());
        outState.putBoolean(ACTION_MODE_KEY, actionMode);
        outState.putBoolean(DETAILS_FRAGMENT_IN_EDIT_STATE_KEY,
                detailsInEditState);
        outState.putLong(EDITED_ENTITY_ID_KEY, editedEntityId);
        outState.putInt(EDITED_ITEM_TYPE_ID_KEY, editedItemType.ordinal());
        outState.putInt(DISCARD_CHANGES_DIALOG_REASON_KEY, discardReason.ordinal());
        outState.putLong(REMINDER_EVENT_ID_TO_NAVIGATE_KEY, reminderEventIdToNavigate);
        outState.putParcelable(ENTITY_CONTEXT_KEY, entityContext);
		outState.putBoolean(COLOR_GRID_VISIBILITY_KEY, colorGridVisible);
	}

	/**
	 * Selection mode makes the list primary; leaving it in two-pane mode without full screen hands
	 * focus back to details. No transaction is committed here, so the new primaryPane only shows
	 * at the next commit.
	 */
	@Override
	public void onSelectionModeChanged(final boolean active) {
		if (active) {
			actionMode = true;
			primaryPane = LEFT_PANE;
		} else {
			actionMode = false;
			if (!singleMode && !primaryInFullScreen) {
				primaryPane = RIGHT_PANE;
			}
		}
		if(detailsPager != null){
			detailsPager.setToolbarHidden(active);
		}
		slidingTabsFragment.setTabLayoutEnabled(!active);
		final ErrorReporter reporter = ACRA.getErrorReporter();
		reporter.putCustomData("ACTION_MODE", String.valueOf(actionMode));
	}

	/**
	 * Returns from a pushed screen to the tab root. It acts only when the stack is non-empty, a
	 * pushed screen is on the left, the destination is INVALID or a tab screen, both fragments
	 * exist and the root entry is a tab screen. INVALID restores the root entry's tab, while a tab
	 * destination replaces it; afterwards the back stack is empty.
	 */
	private void openPane(final LeftPaneScreen destinationPaneScreen, final int targetPane, final FrameZOrder frameZOrder) {
		if (backStack.size() < 1) {
			return;
		}
		if (!LeftPaneScreen.isRecyclerScreen(leftPane)) {
			/** Operation available from back stack to root fragment */
			if (destinationPaneScreen == LeftPaneScreen.INVALID || LeftPaneScreen.isRecyclerScreen(destinationPaneScreen)) {
				final BackStackEntry entry = backStack.popToRoot();
				final Fragment sourceFragment = findLeftFragment(leftPane);
				final TabsFragment destinationFragment = (TabsFragment) fragmentManager
						.findFragmentByTag(SLIDING_TABS_FRAGMENT_TAG);
				if (sourceFragment == null || destinationFragment == null) {
					return;
				}
				if (LeftPaneScreen.isRecyclerScreen(entry.pageType)) {
					final FragmentTransaction t = fragmentManager
							.beginTransaction();
					t.remove(sourceFragment);
					// sliding fragment is already attached
					
					if (destinationPaneScreen == LeftPaneScreen.INVALID) {
						this.leftPane = entry.pageType;
					} else {
						this.leftPane = destinationPaneScreen;
					}
					syncSlidingTabs();
					primaryInFullScreen = false;
					primaryPane = targetPane;
					commitPaneTransaction(t, frameZOrder);
					t.commit();
					updateDrawerLockMode();
					drawerLayout.setCurrentPagingMode(toListType(leftPane));
				}
			}
		}
	}

	/**
	 * Creates both main fragments and adds them in one transaction. They are passed to
	 * commitPaneTransaction() directly because findFragmentByTag() can't find them before the
	 * commit, and without them the show/hide step would return early.
	 */
	private void initFragments(final int targetPane) {
		primaryPane = targetPane;
		slidingTabsFragment = new TabsFragment();
		detailsPager = new DetailsPagerFragment();

		final FragmentTransaction t = fragmentManager.beginTransaction();
		t.add(R.id.left_frame, slidingTabsFragment,
				SLIDING_TABS_FRAGMENT_TAG);
		t.add(R.id.right_frame, detailsPager,
				DETAILS_VIEW_PAGER_FRAGMENT_TAG);

		primaryInFullScreen = false;
		// leftPane comes from the tab the new fragment reports, and the pager is given the
		// matching list type as its starting mode.
		leftPane = toLeftPaneFromIndex(slidingTabsFragment.getCurrentPosition());
		detailsPager.setSavedPagingMode(toListType(leftPane));
		rightPane = RightPaneScreen.DETAILS_PAGER;
		commitPaneTransaction(t, false, slidingTabsFragment, detailsPager,
				FrameZOrder.FRAMES_Z_ORDER_LEAVE_AS_IS);
		t.commit();
	}
}
