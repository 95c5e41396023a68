/*
 * Implements ItemDao by handing each request to a new helper object built on the shared
 * SQLiteDatabase and on some subset of the six references supplied to the constructor. Each method
 * makes one call on its helper and returns the result unchanged. Five read methods
 * (queryReminders, selectIdsInRange, queryPlacements, querySummary and selectIds) run that call
 * inside an explicit transaction that commits only if the call returns. The other methods open no
 * transaction here. Each helper call sits in a try block that prints any Exception and rethrows it
 * as AttachmentDaoException with the original as cause, so callers deal with one checked type.
 * Many methods come in pairs that use the same helper and differ only in whether
 * System.currentTimeMillis() is passed, or in which helper method is called.
 */
package co.selrinex.android.data;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.db.items.query.ItemGroupLoader;
import co.selrinex.android.db.items.query.MultiItemLoader;
import co.selrinex.android.db.items.query.TaskListLoader;
import co.selrinex.android.b.a.write.BatchChangeApplier;
import co.selrinex.android.b.a.write.ChangeSetApplier;
import co.selrinex.android.b.a.query.ItemQueryService;
import co.selrinex.android.data.deletion.BatchItemManager;
import co.selrinex.android.data.deletion.ItemLoader;
import co.selrinex.android.data.deletion.MixedItemManager;
import co.selrinex.android.items.idlists.TaskDontFilterQuery;
import co.selrinex.android.items.idlists.TaskProjectFilterQuery;
import co.selrinex.android.data.query.CombinedItemQuery;
import co.selrinex.android.data.query.NotificationQuery;
import co.selrinex.android.data.query.TaskProjectQuery;
import co.selrinex.android.archive.ItemArchiveUpdater;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.DefaultItem;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderData;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.core.ops.SelectionBundle;
import co.selrinex.android.core.ops.SelectionIndex;
import co.selrinex.android.core.ops.SelectionState;

import java.util.ArrayList;
import java.util.List;

import static co.selrinex.android.core.OperationType.OPERATION_TYPE_ARCHIVE;
import static co.selrinex.android.core.OperationType.OPERATION_TYPE_COMPLETE;
import static co.selrinex.android.core.OperationType.OPERATION_TYPE_DELETE;

/**
 * Keeps no state between calls apart from the constructor references. Every helper is created
 * inside the method that needs it and discarded afterwards, and none is cached in a field.
 */
public class ItemOperationsImpl implements ItemDao {

  /* database instance for transaction management */
  private SQLiteDatabase database;
  /**
   * This class never calls storage itself. It only passes it to CombinedItemQuery,
   * BatchChangeApplier, ChangeSetApplier, TaskProjectQuery and NotificationQuery.
   */
  private RowIdGenerator storage;
  /**
   * itemDataContext is only passed on, here to most helpers: the query classes, the appliers,
   * ItemLoader, MixedItemManager and BatchItemManager.
   */
  private AttachmentDao itemDataContext;
  /**
   * reminderStore is only passed on, to the query classes (including both id-list filter queries)
   * and the two appliers.
   */
  private SqliteLabelStore reminderStore;
  /**
   * itemIdStore is only passed on, to CombinedItemQuery, the two appliers, TaskProjectQuery and
   * ItemArchiveUpdater.
   */
  private EventDao itemIdStore;
  /**
   * timeSource goes to BatchChangeApplier, ItemLoader, BatchItemManager, TaskProjectQuery and
   * TaskProjectFilterQuery, and to no other helper. ChangeSetApplier receives advancedItemsStore
   * in its place.
   */
  private ProjectExtendedItemsTable timeSource;
  /**
   * advancedItemsStore is only passed on, to ItemQueryService, ChangeSetApplier, ItemLoader,
   * MixedItemManager, BatchItemManager and ItemArchiveUpdater.
   */
  private RelationsTable advancedItemsStore;

  // Constructor
  public ItemOperationsImpl(SQLiteDatabase database, RowIdGenerator storage, AttachmentDao itemDataContext,
                            SqliteLabelStore reminderStore, EventDao itemIdStore, ProjectExtendedItemsTable timeSource,
                            RelationsTable advancedItemsStore){
    // Stores each argument exactly as given, without null checks or copies. Every later helper
    // receives these same references.
    this.storage = storage;
    this.database = database;
    this.itemDataContext = itemDataContext;
    this.reminderStore = reminderStore;
    this.itemIdStore = itemIdStore;
    this.timeSource = timeSource;
    this.advancedItemsStore = advancedItemsStore;
  }

  /**
   * Passes the sorting, grouping and filter items and tzOffset to CombinedItemQuery.queryAll
   * unchanged and in the same order.
   */
  @Override
  public ItemList<BasicItemData> queryReminders(DefaultItem sorting, DefaultItem grouping, DefaultItem filter, long tzOffset) throws AttachmentDaoException {
    ItemList<BasicItemData> result;

    try {
      database.beginTransaction();
      result = new CombinedItemQuery(database, this.storage, this.itemDataContext, this.reminderStore,this. itemIdStore).queryAll(
          sorting
          , grouping
          , filter
          , tzOffset);
      // This line is reached only when queryAll returns normally. On any exception it is skipped,
      // so the endTransaction in the finally block rolls the transaction back instead of
      // committing it.
      database.setTransactionSuccessful();

    } catch (Exception e) {
      // Catches every Exception, checked or unchecked, prints it, and rethrows it wrapped with the
      // original as cause. Callers branch on the exception type, not on the message text.
      e.printStackTrace();
      throw new AttachmentDaoException("LabelItemsDataBasicListGetter#getLabelItemDataBasicList failed ", e);
    } finally {
      // Runs on both the success path and the failure path, and closes the transaction begun
      // above. Without it the transaction would stay open on this thread.
      database.endTransaction();
    }

    return result;
  }

  /**
   * Reuses queryReminders, so it gets the same transaction and filtering, and keeps only each
   * item's entry id in iteration order. For example, items with entry ids 12, 5 and 9 give [12, 5,
   * 9]. An empty item list gives an empty, non-null list.
   */
  @Override
  public List<Long> selectReminderIds(DefaultItem sorting, DefaultItem grouping, DefaultItem filter, long tzOffset) throws AttachmentDaoException {
    List<Long> result = new ArrayList<>();

    // This call is outside any try block, so an AttachmentDaoException from queryReminders reaches
    // the caller as is, without a second wrapping.
    ItemList<BasicItemData> itemList = queryReminders(sorting, grouping, filter, tzOffset);
    for(BasicItemData item : itemList){
      result.add(item.getEntryId());
    }

    return result;
  }

  /**
   * Same ItemQueryService call as fetchUpcoming, except that the current time, read once when the
   * call is made, is passed as the third argument.
   */
  @Override
  public ArrayList<ReminderItem> fetchParents(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> advancedItemList;


    try {
      advancedItemList = new ItemQueryService(this.database, advancedItemsStore)
          .loadItems(taskIds, projectIds, System.currentTimeMillis());

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "AdvancedItemsCompleter#completeItems() failed"
          , ex
      );
    }


    return advancedItemList;
  }

  /**
   * One of three methods that build BatchChangeApplier the same way. They differ only in the
   * operation constant and the memo list: ARCHIVE with all three lists here, DELETE in findMatch,
   * and COMPLETE with no memo ids in findConflict.
   */
  @Override
  public SelectionIndex findConflictDeep(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    SelectionIndex result;

    // Built before the try block, so an exception thrown by this constructor is not converted to
    // AttachmentDaoException. Only failures inside applyBatch are converted.
    BatchChangeApplier query = new BatchChangeApplier(this.database
        , this.storage
        , this.itemDataContext
        , this.reminderStore
        , this.itemIdStore
        , this.timeSource
    );
    try {
      result = query.applyBatch(memoIds, taskIds, projectIds, OPERATION_TYPE_ARCHIVE);

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException("getAdvancedItemsDataBasicForArchive() failed", ex);
    }
    return result;
  }

  /**
   * Loads through TaskListLoader with memo and task ids and a timestamp taken at call time.
   * fetchTagged calls the same loader with only the two lists.
   */
  @Override
  public ArrayList<ReminderItem> fetchDeleted(List<Long> memoIds, List<Long> taskIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> notificationList;
    try {
      notificationList = new TaskListLoader(this.database)
          .loadTasks(memoIds, taskIds, System.currentTimeMillis());

    } catch ( Exception e ) {
      e.printStackTrace();
      throw new AttachmentDaoException(
          "MemosAndTasksArchiver#archiveItems() failed"
          , e
      );
    }
    return notificationList;
  }

  /**
   * Takes task and project ids only, with no memo list, the same inputs as fetchParents.
   */
  @Override
  public ArrayList<ReminderItem> fetchUpcoming(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> advancedItemList;

    try{
      // Unlike loadItems above, this overload is given no timestamp.
      advancedItemList = new ItemQueryService(this.database, advancedItemsStore)
          .loadItems(taskIds, projectIds);

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "AdvancedItemsCompleter#undoCompleteItems() failed"
          , ex
      );
    }

    return advancedItemList;
  }

  /**
   * The only method that uses ChangeSetApplier. It passes database, storage, itemDataContext,
   * reminderStore, itemIdStore and advancedItemsStore, but not timeSource.
   */
  @Override
  public SelectionState computeDiff(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    SelectionState result;

    try{
      result = new ChangeSetApplier(
          this.database
          , this.storage
          , this.itemDataContext
          , this.reminderStore
          , this.itemIdStore
          , this.advancedItemsStore
      ).applyChanges(memoIds, taskIds, projectIds);

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "AdvancedItemsCompleter#undoCompleteItems() failed"
          , ex
      );
    }

    return result;
  }

  /**
   * Calls ItemGroupLoader.loadCombined with memo, task and project ids and no time argument.
   * fetchScheduled is the timed form.
   */
  @Override
  public ArrayList<ReminderItem> fetchCompleted(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> advancedItemList;


    try{
      advancedItemList = new ItemGroupLoader(this.database)
          .loadCombined(memoIds, taskIds, projectIds);

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "MemosAndAdvancedItemsArchiver#undoArchiveItems() failed"
          , ex
      );
    }

    return advancedItemList;
  }

  /**
   * Passes the same three lists as fetchCompleted, in memo, task, project order, to a new
   * ItemGroupLoader on the shared database.
   */
  @Override
  public ArrayList<ReminderItem> fetchScheduled(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> advancedItemList;
    try{
      // One timestamp, read at the call, covers the whole loadCombined run.
      advancedItemList = new ItemGroupLoader(this.database)
          .loadCombined(memoIds, taskIds, projectIds, System.currentTimeMillis());

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "MemosAndAdvancedItemsArchiver#archiveItems() failed"
          , ex
      );
    }

    return advancedItemList;
  }

  /**
   * Returns the SelectionIndex from applyBatch unchanged. As in findConflictDeep, only a failure
   * inside applyBatch is wrapped.
   */
  @Override
  public SelectionIndex findMatch(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    SelectionIndex result;

    BatchChangeApplier query = new BatchChangeApplier(this.database
        , this.storage
        , this.itemDataContext
        , this.reminderStore
        , this.itemIdStore
        , this.timeSource
    );
    try {
      // OPERATION_TYPE_DELETE selects the deletion variant of the shared query. The lists keep the
      // order memos, tasks, projects.
      result = query.applyBatch(
          memoIds
          , taskIds
          , projectIds
          , OPERATION_TYPE_DELETE
      );

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "getAdvancedItemsDataBasicForDeletion() failed"
          , ex
      );
    }
    return result;
  }

  /**
   * TaskListLoader.loadTasks called with only memo and task ids. fetchDeleted makes the matching
   * call with a timestamp added.
   */
  @Override
  public ArrayList<ReminderItem> fetchTagged(List<Long> memoIds, List<Long> taskIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> notificationList;

    try {
      notificationList = new TaskListLoader(this.database).loadTasks(
          memoIds
          , taskIds
      );
    } catch ( Exception e ) {
      e.printStackTrace();
      throw new AttachmentDaoException(
          "MemosAndTasksArchiver#undoArchiveItems() failed"
          , e
      );
    }
    return notificationList;
  }

  /**
   * Calls ItemLoader.fetchItemsWithDoability with the flag fixed to true. fetchPinned builds an
   * identical ItemLoader and calls fetchItems with the same flag.
   */
  @Override
  public ArrayList<ReminderItem> fetchShared(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> advancedItemList;

    try {
      advancedItemList = new ItemLoader(this.database, this.itemDataContext, this.timeSource, advancedItemsStore)
          .fetchItemsWithDoability(taskIds, projectIds, true);
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "AdvancedItemsDeleter#deleteItemsTentatively() failed"
          , ex
      );
    }

    return advancedItemList;
  }

  /**
   * The three filter parameters are written as fully qualified core.filter.ReminderItem because
   * the simple name ReminderItem is imported from the model package. Putting them into a
   * ScheduledItem array compiles only because that type is assignable to ScheduledItem.
   */
  @Override
  public List<Long> selectIdsInRange(long labelId, co.selrinex.android.core.filter.ReminderItem sorting, co.selrinex.android.core.filter.ReminderItem grouping, co.selrinex.android.core.filter.ReminderItem filter) throws AttachmentDaoException {
    List<Long> result;

    try {
      // Uses the same commit-on-success pattern as queryReminders. setTransactionSuccessful is
      // reached only when queryIdsForProject returns.
      this.database.beginTransaction();

      // The query gets the filters only by their position in the array, so the sorting, grouping,
      // filter order must be kept.
      result = new TaskProjectFilterQuery(this.database, reminderStore, this.timeSource)
          .queryIdsForProject(
              labelId
              , new ScheduledItem[]{sorting, grouping, filter}
          );

      this.database.setTransactionSuccessful();

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "ProjectItemIdListGetter#getItemIdList() failed"
          , ex
      );
    } finally {
      this.database.endTransaction();
    }


    return result;
  }

  /**
   * No memo ids are taken here, so the first applyBatch argument is null and only task and project
   * ids are supplied with OPERATION_TYPE_COMPLETE.
   */
  @Override
  public SelectionIndex findConflict(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    SelectionIndex result;

    BatchChangeApplier query = new BatchChangeApplier(
        this.database
        , this.storage
        , this.itemDataContext
        , this.reminderStore
        , this.itemIdStore
        , this.timeSource
    );
    try{
      result = query.applyBatch(
          null
          , taskIds
          , projectIds
          , OPERATION_TYPE_COMPLETE
      );
    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "getAdvancedItemsDataBasicForComplete() failed"
          , ex
      );
    }
    return result;
  }

  /**
   * Returns nothing, so success is shown only by the absence of an exception. The lists reach
   * MixedItemManager.removeItems in memo, task, attachment order.
   */
  @Override
  public void removeLinks(List<Long> memoIds, List<Long> taskIds, List<Long> attachmentIds) throws AttachmentDaoException {
    try {
      new MixedItemManager(
          this.database
          , this.itemDataContext
          , this.advancedItemsStore
      ).removeItems(
          memoIds
          , taskIds
          , attachmentIds
      );

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "MemosAndTasksDeleter#commitItemsDeletion() failed"
          , ex
      );
    }
  }

  /**
   * MixedItemManager.fetchItemsWithDoability over memo and task ids, with no project list.
   * fetchArchived calls fetchItems on an identically built manager.
   */
  @Override
  public ArrayList<ReminderItem> fetchOverdue(List<Long> memoIds, List<Long> taskIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> deletedItemList;

    try {
      deletedItemList = new MixedItemManager(this.database, this.itemDataContext, advancedItemsStore).fetchItemsWithDoability(
          memoIds
          , taskIds
      );

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "MemosAndTasksDeleter#rollbackDeleteItems() failed"
          , ex
      );
    }

    return deletedItemList;
  }

  @Override
  public ArrayList<ReminderItem> fetchArchived(List<Long> memoIds, List<Long> taskIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> deletedItemList;

    try {
      deletedItemList = new MixedItemManager(this.database, this.itemDataContext, advancedItemsStore).fetchItems(
          memoIds
          , taskIds
      );

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "MemosAndTasksDeleter#deleteItemsTentatively() failed"
          , ex
      );
    }

    return deletedItemList;
  }

  /**
   * Same ItemLoader construction and true flag as fetchShared, but calls fetchItems rather than
   * fetchItemsWithDoability.
   */
  @Override
  public ArrayList<ReminderItem> fetchPinned(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> advancedItemList;
    try {
      advancedItemList = new ItemLoader(this.database, this.itemDataContext, this.timeSource, advancedItemsStore)
          .fetchItems(taskIds, projectIds, true);

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "AdvancedItemsDeleter#deleteItemsTentatively() failed"
          , ex
      );
    }

    return advancedItemList;
  }

  /**
   * BatchItemManager is built from database, itemDataContext, timeSource and advancedItemsStore.
   * Here it runs fetchItemsWithDoability over memo, task and project ids.
   */
  @Override
  public ArrayList<ReminderItem> fetchSiblings(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> advancedItemList;
    try {
      advancedItemList = new BatchItemManager(
          this.database
          , this.itemDataContext
          , this.timeSource
          , advancedItemsStore
      ).fetchItemsWithDoability(
          memoIds
          , taskIds
          , projectIds
      );

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "MemosAndAdvancedItemsDeleter#deleteItemsTentatively() failed"
          , ex
      );
    }

    return advancedItemList;
  }

  /**
   * labelId and the three filters reach TaskProjectQuery.queryByParent as separate arguments,
   * unlike selectIdsInRange, which packs the filters into an array. The call runs under the same
   * commit-on-success transaction.
   */
  @Override
  public ItemList<AdvancedItemDataBasic> queryPlacements(long labelId, co.selrinex.android.core.filter.ReminderItem sorting, co.selrinex.android.core.filter.ReminderItem grouping, co.selrinex.android.core.filter.ReminderItem filter) throws AttachmentDaoException {

    ItemList<AdvancedItemDataBasic> result;

    try{
      this.database.beginTransaction();

      result = new TaskProjectQuery(
              this.database
              , this.storage
              , this.itemDataContext
              , this.reminderStore
              , this.itemIdStore
              , this.timeSource
          ).queryByParent(
              labelId,
              sorting,
              grouping,
              filter
          );

      this.database.setTransactionSuccessful();

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "ProjectItemsDataBasicGetter#getProjectItemDataBasicList failed "
          , ex
      );
    } finally {
      this.database.endTransaction();
    }

    return result;
  }

  /**
   * No transaction is opened here. The caller's SelectionBundle is passed directly to
   * ItemArchiveUpdater.archive, and its returned list is passed back.
   */
  @Override
  public ArrayList<ReminderItem> fetchNewItems(SelectionBundle advancedItems) throws AttachmentDaoException {
    ArrayList<ReminderItem> advancedItemList;

    try {
      advancedItemList = new ItemArchiveUpdater(
          this.database
          , this.advancedItemsStore
          , itemIdStore
      ).archive(advancedItems);

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "AdvancedItemsRestorer#restoreItemsTentatively() failed"
          , ex
      );
    }

    return advancedItemList;
  }

  /**
   * Always passes -1L as the first argument of NotificationQuery.query, so the categorization is
   * the only input the caller controls.
   */
  @Override
  public ItemList<ReminderData> querySummary(CategorizedItem categorization) throws AttachmentDaoException {

    ItemList<ReminderData> result;

    try{
      this.database.beginTransaction();

      result = new NotificationQuery(
          this.database
          , this.storage
          , this.itemDataContext
          , this.reminderStore
          )
          .query(-1L, categorization);

      this.database.setTransactionSuccessful();

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "getReminderDataList#getProjectItemDataBasicList failed "
          , ex
      );
    } finally {
      this.database.endTransaction();
    }

    return result;
  }

  /**
   * TaskDontFilterQuery receives only the database and reminderStore. The id list comes back
   * exactly as the query returns it, after the transaction commits.
   */
  @Override
  public List<Long> selectIds(CategorizedItem categorization) throws AttachmentDaoException {
    List<Long> result;

    try {
      this.database.beginTransaction();
      result = new TaskDontFilterQuery(this.database, reminderStore).queryIds(categorization);
      this.database.setTransactionSuccessful();

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "ReminderIdListGetter#getItemIdList() failed"
          , ex
      );
    } finally {
      this.database.endTransaction();
    }

    return result;
  }

  /**
   * MultiItemLoader.loadAll with the flag true and no time argument. fetchChildren makes the timed
   * call.
   */
  @Override
  public ArrayList<ReminderItem> fetchItemsByIds(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> itemListAll;

    try {
      itemListAll = new MultiItemLoader(
          this.database
      ).loadAll(taskIds, projectIds, true);

    } catch ( Exception e ) {
      e.printStackTrace();
      throw new AttachmentDaoException(
          "AdvancedItemsArchiver#undoArchiveItems() failed"
          , e
      );
    }

    return itemListAll;
  }

  @Override
  public ArrayList<ReminderItem> fetchChildren(List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> itemListAll;

    try {
      // The current time is taken once here, as the third argument to loadAll, next to the
      // true flag.
      itemListAll = new MultiItemLoader(
          this.database
      ).loadAll(taskIds, projectIds, System.currentTimeMillis(), true);

    } catch ( Exception e ) {
      e.printStackTrace();
      throw new AttachmentDaoException(
          "AdvancedItemsArchiver#archiveItems() failed"
          , e
      );
    }

    return itemListAll;
  }

  @Override
  public ArrayList<ReminderItem> fetchDescendants(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) throws AttachmentDaoException {
    ArrayList<ReminderItem> advancedItemList;
    try{
      // Same helper and collaborators as fetchSiblings, but fetchItems here takes
      // exactly the three lists.
      advancedItemList = new BatchItemManager(
          this.database
          , this.itemDataContext
          , this.timeSource
          , advancedItemsStore
      ).fetchItems(
          memoIds
          , taskIds
          , projectIds
      );

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "deleteMemosAndAdvancedItemsTentative#deleteItemsTentatively() failed"
          , ex
      );
    }

    return advancedItemList;
  }

  /**
   * ItemLoader.removeItems with the flag true. Like removeLinks it returns nothing, so failure is
   * reported only through AttachmentDaoException.
   */
  @Override
  public void updateLinks(List<Long> taskIds, List<Long> projectIds, List<Long> attachmentIds) throws AttachmentDaoException {
    try {
      new ItemLoader(this.database
          , this.itemDataContext
          , this.timeSource
          , this.advancedItemsStore)
          .removeItems(taskIds, projectIds, attachmentIds, true);

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "AdvancedItemsDeleter#commitItemsDeletion() failed"
          , ex
      );
    }
  }

  /**
   * Passes the caller's bundle to unarchive and returns its list unchanged. No transaction is
   * opened here.
   */
  @Override
  public ArrayList<ReminderItem> fetchChangedItems(SelectionBundle advancedItems) throws AttachmentDaoException {
    ArrayList<ReminderItem> advancedItemList;

    try {
      // Same ItemArchiveUpdater setup as fetchNewItems and applyChangeSet, with unarchive
      // called on the same kind of bundle.
      advancedItemList = new ItemArchiveUpdater(
          this.database
          , this.advancedItemsStore
          , itemIdStore
      ).unarchive(advancedItems);

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "AdvancedItemsRestorer#rollbackItemsRestore() failed"
          , ex
      );
    }

    return advancedItemList;
  }

  /**
   * Four-list counterpart of updateLinks. It uses BatchItemManager.removeItems, which also takes
   * memo ids.
   */
  @Override
  public void updateAll(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds, List<Long> attachmentIds) throws AttachmentDaoException {
    try {
      // The four lists go through in the caller's order. projectIds sits third, between
      // taskIds and attachmentIds.
      new BatchItemManager(
          this.database
          , this.itemDataContext
          , this.timeSource
          , this.advancedItemsStore
      ).removeItems(
          memoIds
          , taskIds
          , projectIds
          , attachmentIds
      );

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "MemosAndAdvancedItemsDeleter#commitItemsDeletion() failed"
          , ex
      );
    }

  }

  /**
   * Void counterpart of the two ItemArchiveUpdater fetch methods. deleteRelations returns nothing
   * to the caller, and any failure arrives as AttachmentDaoException.
   */
  @Override
  public void applyChangeSet(SelectionBundle advancedItems) throws AttachmentDaoException {

    try{
      new ItemArchiveUpdater(
          this.database
          , this.advancedItemsStore
          , itemIdStore
      ).deleteRelations(advancedItems);

    } catch ( Exception ex ) {
      ex.printStackTrace();
      throw new AttachmentDaoException(
          "AdvancedItemsRestorer#commitAdvancedItemsRestore() failed"
          , ex
      );
    }

  }

}
