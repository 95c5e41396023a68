/*
 * Declares the label operations callers use: create, update, delete and reorder, plus two lookups
 * that return lists directly.
 */
package co.selrinex.android.labels;

import android.content.Context;

import co.selrinex.android.model.Label;

import java.util.List;

public interface LabelGateway {
    void createLabel(Context context, boolean notify, Label label);
    List<Label> getAllLabels(Context context);
    List<Label> getLabelsByIds(Context context, List<Long> ids);
    void updateLabel(Context context, boolean notify, Label label);
    void deleteLabels(Context context, List<Long> ids);
    void moveLabel(Context context, int fromPosition, int toPosition);
}
