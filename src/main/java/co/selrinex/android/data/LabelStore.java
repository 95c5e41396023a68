/*
 * Declares label storage: add, update, delete and list labels, fetch them by id, and move a label
 * between positions in the user ordering, each able to throw AttachmentDaoException.
 */
package co.selrinex.android.data;

import co.selrinex.android.model.Label;

import java.util.List;

public interface LabelStore {

    long addLabel(Label label) throws AttachmentDaoException;

    void deleteLabels(List<Long> labelIds) throws AttachmentDaoException;

    long updateLabel(Label label) throws AttachmentDaoException;

    List<Label> getAllLabels() throws AttachmentDaoException;

    List<Label> getLabelsByIds(List<Long> labelIds) throws AttachmentDaoException;

    void moveLabel(int sourceLabelOffset, int destLabelOffset) throws AttachmentDaoException;
}
