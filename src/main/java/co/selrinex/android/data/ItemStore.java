/*
 * Declares access to stored Attachment records: listing all of them, matching by a URI fragment,
 * fetching or deleting by id lists, and clearing by a query string.
 */
package co.selrinex.android.data;

import co.selrinex.android.model.Attachment;

import java.util.List;

public interface ItemStore {

  List<Attachment> getAllItems();

  List<Attachment> getItemsByUri(String uriPart);

  List<Attachment> getItemsByIds(List<Long> existingItemIds, List<Long> itemIdList, List<Long> itemIdList2)
      throws AttachmentDaoException;

  void deleteItems(List<Long> itemIdList) throws AttachmentDaoException;

  List<Attachment> getItemsByIdList(List<Long> itemIdList) throws AttachmentDaoException;

  void clearByQuery(String query);
}
