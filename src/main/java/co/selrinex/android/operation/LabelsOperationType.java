/*
 * Kinds of label change carried by LabelsOperation, with UNDEFINED as the neutral value.
 */
package co.selrinex.android.operation;

public enum LabelsOperationType {
    LABELS_OPERATION_TYPE_UNDEFINED,
    LABELS_OPERATION_TYPE_CREATE,
    LABELS_OPERATION_TYPE_UPDATE,
    LABELS_OPERATION_TYPE_DELETE,
    LABELS_OPERATION_TYPE_CHANGE_ORDER
}
