/*
 * Hosts the main screen. onCreate applies preference defaults, lays out the views, toolbar and
 * drawer, and then builds an UndoBarController, an UndoOperationController (listActions) and a
 * MainPanesController (presenter). Navigation, selection, paging and lifecycle callbacks mostly
 * forward to the presenter. Bulk list callbacks first split the ids by kind with the UiUtils
 * filters, then call the matching listActions method for that mix of memos, tasks and projects.
 * The undo bar, ViewSpecManager, presenter and listActions each save their state into the same
 * Bundle, and each reads it back in onCreate.
 */
package co.selrinex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.storage.BackupRestoreManager;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.ui.dialogs.BaseThemedActivity;
import co.selrinex.android.ui.dialogs.LabelsDialogFragment;
import co.selrinex.android.ui.details.DetailsPagerFragment;
import co.selrinex.android.ui.details.TabsFragment;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment;
import co.selrinex.android.ui.selection2.ListSelectionListener;
import co.selrinex.android.ui.helpers.DrawerAnalytics;
import co.selrinex.android.ui.helpers.UiUtils;
import co.selrinex.android.ui.layouts.MyDrawerLayout;
import co.selrinex.android.ui.details3.MainPanesController;
import co.selrinex.android.ui.undo.UndoBarController;
import co.selrinex.android.ui.undo.UndoBarCoordinatorView;
import co.selrinex.android.ui.undo.UndoOperationController;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * Implements four callback interfaces, so list, pager, tab and labels-dialog fragments all report
 * to this activity, which routes each call.
 */
public class MainActivity extends BaseThemedActivity implements ListSelectionListener,
    DetailsPagerFragment.PagerCallbacks, TabsFragment.TabSelectionListener,
        LabelsDialogFragment.LabelsDialogCallbacks {

	private View coordinatorLayout = null;
	private MyDrawerLayout drawerLayout = null;
    /**
     * Set in setUpToolbar. It must hold the support ActionBar before the presenter is constructed,
     * because the presenter receives it.
     */
    private androidx.appcompat.app.ActionBar drawerToggle = null;
	private UndoBarController undoBarController = null;
    /**
     * presenter and listActions stay null until onCreate builds them. onPrepareOptionsMenu guards
     * against a null presenter.
     */
    MainPanesController presenter = null;
	UndoOperationController listActions = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom data rides along with ACRA crash reports: whether this is a fresh start, the
        // creation time and the orientation.
        ErrorReporter errorReporter = ACRA.getErrorReporter();
        errorReporter.putCustomData("ACTIVITY", "CREATE: MAIN");
        errorReporter.putCustomData("MAIN_ACTIVITY_CREATION", new StringBuilder()
                .append(" FRESH:").append(savedInstanceState == null)
                .append(" TIME:").append(System.currentTimeMillis())
                .append(" ORIENTATION:").append(UiUtils.getOrientationName(this))
                .toString());

        // Static set up
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // With readAgain false, Android applies the XML defaults only if they were never applied,
        // so user choices survive.
        PreferenceManager.setDefaultValues(this, R.xml.sort_preferences, false);

        // Fresh start?
        if (savedInstanceState == null)
        	// Clear the files cache
        	CacheManager.getInstance().refreshCache(this);
        
        // Use our layout
        setContentView(R.layout.activity_main);

        // Sets the color of the status bar
        // Requires API level 21 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color is set only on API 21 and up. Older devices keep the theme's
            // bar.
            Window window = getWindow();

            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.primary_color_dark));
        }
        
        // Build parameters
        boolean singlePane = (findViewById(R.id.main_act_single_pane) != null);
        // singlePane depends only on whether the inflated layout variant contains
        // main_act_single_pane.
        View leftPaneHolder = findViewById(R.id.left_frame);
        View rightPaneHolder = findViewById(R.id.right_frame);
        
        // Toolbar setting
        setUpToolbar();
        
        // Navigation drawer provided by my own implementation
        drawerLayout = (MyDrawerLayout) findViewById(R.id.drawer_layout);

        // Was the cache cleared by Android?
        if (savedInstanceState != null)
            ViewSpecManager.getInstance().restoreState(savedInstanceState);
        
        // Build the main objects
        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();

        // Undo action button
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        // The undo bar, listActions and the presenter all receive savedInstanceState, so each can
        // restore what onSaveInstanceState wrote.
        UndoBarCoordinatorView undobarLayout = (UndoBarCoordinatorView) findViewById(R.id.undobar_coordinator_view);
        undoBarController = new UndoBarController(savedInstanceState, coordinatorLayout, getWindowManager());
        // listActions gets the undo bar in its constructor. The next line gives the undo bar
        // listActions back, so each holds the other.
        listActions = new UndoOperationController(this, savedInstanceState, undoBarController, fm, this);
        undoBarController.setOperationController(listActions);
        
        // Needs drawerToggle, which setUpToolbar has already set. listActions is shared with it,
        // so undoable operations started from either side go through the same controller.
        presenter = new MainPanesController(this, singlePane, drawerLayout, drawerToggle, fm,
                coordinatorLayout, undobarLayout, listActions, leftPaneHolder, rightPaneHolder,
                savedInstanceState, getIntent().getExtras());

        // Called only after the presenter exists, because the drawer gets the presenter here.
        drawerLayout.setup(presenter, this);
        
        // The permission dialog is checked only on a fresh start, so recreating the activity (for
        // example on rotation) does not show it again.
        if (savedInstanceState == null) {
            // Is there any backup operations to show to the user?
            BackupRestoreManager.getInstance().showPermissionDialogIfNeeded(this);
        }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onRestoreInstanceState, so the drawer toggle reflects the restored open or
        // closed state.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerLayout.syncToggleState();
    }
    
    /**
     * Makes app_bar the support action bar and keeps that ActionBar in drawerToggle for the
     * presenter.
     */
    private void setUpToolbar() {
    	Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        drawerToggle = getSupportActionBar();
    }
    
    @Override
    public void onItemSelectedWithBounds(ListType type, ItemState state, int position,
    		final long itemId, boolean archived, Rect bounds) {
        presenter.onItemSelectedWithBounds(type, state, position, itemId, archived, bounds);
    }

    @Override
    public void onSelectionModeChanged(boolean enabled) {
        presenter.onSelectionModeChanged(enabled);
    }
    
    @Override
    public void onItemsCompleted(ListType type, List<Long> ids) {
        // The handler deletes the given ids, picking the delete method by list type.
        switch (type) {
            case MEMOS:
                listActions.deleteMemos(ids);
                break;
            // PROJECTS falls through to ITEM_ANCESTORS. Both pass null for tasks and treat every
            // id as a project.
            case PROJECTS:
                // Remove projects
            case ITEM_ANCESTORS:
                listActions.deleteAdvancedItems(null, ids, type);
                break;
            case REMINDERS:
                // Filter tasks
                List<Long> taskIds = UiUtils.filterTasks(ids);
                List<Long> projectIds = UiUtils.filterProjects(ids);

                // With no projects, the full id list goes to deleteTasks. Otherwise tasks and
                // projects go separately. For example, ids of one task and one project lead to
                // deleteAdvancedItems([task], [project]).
                if (projectIds.size() == 0)
                    // Remove tasks
                    listActions.deleteTasks(ids, type);
                else
                    listActions.deleteAdvancedItems(taskIds, projectIds, type);

                break;
            case LABEL_ITEMS:
                // Filter tasks
                List<Long> memoIds = UiUtils.filterMemos(ids);
                taskIds = UiUtils.filterTasks(ids);
                projectIds = UiUtils.filterProjects(ids);

                // The counts select the call. No memos and no projects: deleteTasks(taskIds). No
                // memos with projects: deleteAdvancedItems. Memos only: deleteMemos. Memos and
                // tasks without projects: deleteMemosAndTasks. Memos with projects:
                // deleteMemosAndAdvancedItems. For example, 2 memos, 1 task and 0 projects call
                // deleteMemosAndTasks.
                int nMemos = memoIds.size();
                int nTasks = taskIds.size();
                int nProjects = projectIds.size();

                if (nMemos == 0) {
                    if (nProjects == 0)
                        // Remove tasks
                        listActions.deleteTasks(taskIds, type);
                    else
                        listActions.deleteAdvancedItems(taskIds, projectIds, type);
                } else if (nProjects == 0) {
                    if (nTasks == 0) // Only memos
                        listActions.deleteMemos(memoIds);
                    else // Mix of tasks and memos
                        listActions.deleteMemosAndTasks(memoIds, taskIds, type);
                } else // Mix of tasks, projects and memos
                    listActions.deleteMemosAndAdvancedItems(memoIds, taskIds, projectIds, type);

                break;
            // These fall through, with PROJECT_ITEMS, to TASKS, so the whole id list goes to
            // deleteTasks without filtering.
            case ITEM_PREREQUISITES:
            case ITEM_DEPENDENTS:
                // Remove tasks or projects
            case PROJECT_ITEMS:
            case TASKS:
                // Delegate
                listActions.deleteTasks(ids, type);
                break;
            // LABELS and INVALID take no action.
            default:
                break;
        }
    }

    @Override
    public void onItemsUnselected(ListType type, List<Long> ids) {
        // Archives the ids. The switch mirrors onItemsCompleted, with archive calls in place of
        // delete calls.
        switch (type) {
            case MEMOS:
                listActions.archiveMemos(ids);
                break;
            case PROJECTS:
            case ITEM_ANCESTORS:
                listActions.archiveAdvancedItems(null, ids, type);
                break;
            case REMINDERS:
                // Filter tasks
                List<Long> taskIds = UiUtils.filterTasks(ids);
                List<Long> projectIds = UiUtils.filterProjects(ids);

                if (projectIds.size() == 0)
                    listActions.archiveTasks(ids, type);
                else
                    listActions.archiveAdvancedItems(taskIds, projectIds, type);

                break;
            case LABEL_ITEMS:
                // Filter tasks
                List<Long> memoIds = UiUtils.filterMemos(ids);
                taskIds = UiUtils.filterTasks(ids);
                projectIds = UiUtils.filterProjects(ids);

                int nMemos = memoIds.size();
                int nTasks = taskIds.size();
                int nProjects = projectIds.size();

                // Unlike the delete branch, the no-memo, no-project case passes the full ids
                // rather than taskIds to archiveTasks.
                if (nMemos == 0) {
                    if (nProjects == 0)
                        listActions.archiveTasks(ids, type);
                    else
                        listActions.archiveAdvancedItems(taskIds, projectIds, type);
                } else if (nProjects == 0) {
                    if (nTasks == 0) // Only memos
                        listActions.archiveMemos(memoIds);
                    else // Mix of tasks and memos
                        listActions.archiveMemosAndTasks(memoIds, taskIds, type);
                } else // Mix of tasks, projects and memos
                    listActions.archiveMemosAndAdvancedItems(memoIds, taskIds, projectIds, type);

                break;
            case ITEM_PREREQUISITES:
            case ITEM_DEPENDENTS:
            case PROJECT_ITEMS:
            case TASKS:
                // Delegate
                listActions.archiveTasks(ids, type);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemsSelected(ListType type, List<Long> ids) {
        // Marks the ids complete. MEMOS is not handled and falls to default. LABEL_ITEMS shares
        // the REMINDERS branch, so memo ids are not filtered out.
        switch (type) {
            case PROJECTS:
            case ITEM_ANCESTORS:
                listActions.completeAdvancedItems(null, ids, type);
                break;
            case REMINDERS:
            case LABEL_ITEMS:
                // Filter tasks
                List<Long> taskIds = UiUtils.filterTasks(ids);
                List<Long> projectIds = UiUtils.filterProjects(ids);

                // With no projects, the whole id list goes to completeTasks. Otherwise only the
                // filtered task and project ids are passed.
                if (projectIds.size() == 0)
                    listActions.completeTasks(ids, type);
                else
                    listActions.completeAdvancedItems(taskIds, projectIds, type);

                break;
            case ITEM_PREREQUISITES:
            case ITEM_DEPENDENTS:
            case PROJECT_ITEMS:
            case TASKS:
                // Delegate
                listActions.completeTasks(ids, type);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemsArchived(ListType type, List<Long> ids) {
        // Restores the ids. restoreAdvancedItems takes memo, task and project lists in that order,
        // with null for a kind that is absent.
        switch (type) {
            case MEMOS:
                listActions.restoreMemos(ids);
                break;
            case PROJECTS:
            case ITEM_ANCESTORS:
                // Revert deleted projects
                listActions.restoreAdvancedItems(null, null, ids, type);
                break;
            case REMINDERS:
                // Filter tasks
                List<Long> taskIds = UiUtils.filterTasks(ids);
                List<Long> projectIds = UiUtils.filterProjects(ids);

                // Always calls restoreAdvancedItems for reminders, even when one of the filtered
                // lists is empty.
                listActions.restoreAdvancedItems(null, taskIds, projectIds, type);
                break;
            case LABEL_ITEMS:
                // Filter tasks
                List<Long> memoIds = UiUtils.filterMemos(ids);
                taskIds = UiUtils.filterTasks(ids);
                projectIds = UiUtils.filterProjects(ids);

                int nMemos = memoIds.size();
                int nTasks = taskIds.size();
                int nProjects = projectIds.size();

                // Only a pure memo selection uses restoreMemos. For example, 1 memo and 1 task
                // call restoreAdvancedItems with all three lists, including the empty project
                // list.
                if (nMemos > 0 && (nTasks == 0 && nProjects == 0))
                    // Revert deleted memos
                    listActions.restoreMemos(memoIds);
                else
                    listActions.restoreAdvancedItems(memoIds, taskIds, projectIds, type);
                break;
            case ITEM_PREREQUISITES:
            case ITEM_DEPENDENTS:
                // Revert changes of tasks or projects
            case PROJECT_ITEMS:
            case TASKS:
                // All ids are passed in the task position, with null for memos and projects.
                listActions.restoreAdvancedItems(null, ids, null, type);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemsDeleted(ListType type, List<Long> ids) {
        // Snooze reminders
        listActions.snoozeReminders(ids, type);
    }
    
    @Override
    public void onItemsMoved(ListType type, List<Long> ids) {
        // Ignore reminder
        listActions.dismissReminders(ids, type);
    }
    
    @Override
	public void onItemLoaded(long id, ListType type) {
	    // listActions works on id lists, so the single id is wrapped. This pattern repeats in the
	    // single-item callbacks below.
	    List<Long> ids = new ArrayList<Long>();
	    ids.add(id);

        // Ignore reminder
		listActions.dismissReminders(ids, type);    	
	}

    @Override
    public void onPageSelected(ListType type, ItemState itemState, int index, long itemId, boolean showList) {
        this.presenter.onPageSelected(type, itemState, index, itemId, showList);
    }

    @Override
    public void onEditModeChanged(boolean enabled) {
        this.presenter.onEditModeChanged(enabled);
    }

    @Override
    public void onTabSelected(ListType listType, int itemType, int index, long itemId) {
        this.presenter.onTabSelected(listType, itemType, index, itemId);
    }

    @Override
    public void onPageLayoutChanged(ListType listType, ItemState itemState, Rect pageLayout) {
        this.presenter.onPageLayoutChanged(listType, itemState, pageLayout);
    }

    @Override
    public void onItemToggled(ItemType itemType, long itemId, final boolean completed) {
        this.presenter.onItemToggled(itemType, itemId, completed);
    }

    /**
     * Marks one task or project complete. Memos and other item types are ignored.
     */
    @Override
    public void onItemAdded(ItemType itemType, long itemId, ListType listType) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(itemId);

        switch (itemType) {
            case PROJECT:
                listActions.completeAdvancedItems(null, ids, listType);
                break;
            case TASK:
                listActions.completeTasks(ids, listType);
                break;
            default:
                break;
        }
    }

    /**
     * Archives one item, choosing the archive method by its item type.
     */
    @Override
    public void onItemCreated(ItemType itemType, long itemId, ListType listType) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(itemId);

        switch (itemType) {
            case MEMO:
                listActions.archiveMemos(ids);
                break;
            case TASK:
                listActions.archiveTasks(ids, listType);
                break;
            case PROJECT:
                listActions.archiveAdvancedItems(null, ids, listType);
                break;
            default:
                break;
        }
    }

    /**
     * Restores one item. Its position among the three list arguments decides whether it is treated
     * as a project or a task.
     */
    @Override
    public void onItemEdited(ItemType itemType, long itemId, ListType listType) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(itemId);

        // Restore
        switch (itemType) {
            case MEMO:
                listActions.restoreMemos(ids);
                break;
            case PROJECT:
                listActions.restoreAdvancedItems(null, null, ids, listType);
                break;
            case TASK:
                listActions.restoreAdvancedItems(null, ids, null, listType);
                break;
            default:
                break;
        }
    }

    /**
     * Deletes one item, choosing the delete method by its item type.
     */
    @Override
    public void onItemChanged(ItemType itemType, long itemId, ListType listType) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(itemId);

        // Removal
        switch (itemType) {
            case MEMO:
                listActions.deleteMemos(ids);
                break;
            case PROJECT:
                listActions.deleteAdvancedItems(null, ids, listType);
                break;
            case TASK:
                listActions.deleteTasks(ids, listType);
                break;
            default:
                break;
        }
    }

    /**
     * Snoozes the reminder for the single item.
     */
    @Override
    public void onDetailsItemRemoved(long itemId, ListType listType) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(itemId);

        // Snooze reminders
        listActions.snoozeReminders(ids, listType);
    }
    
    @Override
    public void onDetailsStateChanged(ItemType itemType, long itemId,
            AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState state) {
        // Delegate
        this.presenter.onDetailsStateChanged(itemType, itemId, state);
        // The presenter is updated first. Analytics are then recorded only for these four states.
        switch (state) {
            case ENTITY_DETAILS_FRAGMENT_STATE_NEW_CANCELED:
            case ENTITY_DETAILS_FRAGMENT_STATE_CANCEL_UPDATE:
            case ENTITY_DETAILS_FRAGMENT_STATE_SHOW:
            case ENTITY_DETAILS_FRAGMENT_STATE_EDIT_DONE:
                DrawerAnalytics.record(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Let the parent know about this
        presenter.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // When the activity started with request code 5480 returns RESULT_OK, a new MainActivity
        // is started and this one finishes, so the screen is rebuilt from scratch.
        if (requestCode == 5480 && resultCode == Activity.RESULT_OK) {
            // Restart the activity
            Intent restartIntent = new Intent(this, MainActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(restartIntent);
            finish();
        }
    }
    
	@Override
	public void onEntityTypeSelected(final ListType listType, final ItemType entityType, final ItemState itemState) {
        presenter.onEntityTypeSelected(listType, entityType, itemState);
	}
	
	@Override
	public void onEntitySelected(ListType listType, long entityId) {
		presenter.onEntitySelected(listType, entityId);
    }

    @Override
    public void onLabelInfo(ItemState labelState, Rect bounds) {
        presenter.onLabelInfo(labelState, bounds);
    }
	
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Let the parent know about this
        presenter.onResume();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handle top level intents
        presenter.handleEventIntent(intent.getExtras());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each of the four parts writes into the same outState. onCreate reads it back through
        // ViewSpecManager.restoreState and the three constructors.
        super.onSaveInstanceState(outState);
        // Save the snackbar!
        undoBarController.saveState(outState);
        // Save manager state
        ViewSpecManager.getInstance().saveState(outState);
        presenter.saveInstanceState(outState);
        listActions.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // The undo bar is dismissed on every back press. The default back behaviour runs only when
        // the presenter does not consume the event.
        undoBarController.dismiss();

        // Notify the presenter
        if (!presenter.onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        ACRA.getErrorReporter().putCustomData("ACTIVITY", "DESTROY: MAIN");

        // listActions unregisters from the bus here, so it stops receiving events once the
        // activity is destroyed.
        presenter.onDestroy();
    	listActions.unregisterFromBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls restoreResumedForOldSdk on every resume, in addition to the presenter.onResume
        // call in onPostResume.
        presenter.restoreResumedForOldSdk();
    }
    
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
    	super.onActivityReenter(resultCode, data);
    	// Forward to the presenter
    	presenter.forwardIntent(data);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter gets the first chance at the menu item. The superclass handles it only if
        // the presenter returns false.
        return (presenter.handleMenuItem(item)) || super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
        // Skips updating the menu items while the presenter is not yet built.
        if (presenter != null)
            presenter.updateMenuItems(menu);
    	return true;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The undo bar sees every touch, before dispatch and even when dispatch later fails.
        undoBarController.onTouch(e);
        try {
        	// Any exception thrown while dispatching is printed and the event is reported as not
        	// handled, instead of crashing the activity.
        	return super.dispatchTouchEvent(e);
        } catch (Exception ex) {
        	// Some touch events may fail while being dispatched
        	ex.printStackTrace();
        	return false;
        }
    }
}
