package co.selrinex.android;

/**
 * Attribute sets of the app's custom views, in the index order their readers use.
 */
public final class AttributeIds {
    // 0 horizontalSpacing, 1 verticalSpacing
    public static final int[] RowLayout = R.styleable.RowLayout;
    // 0 emptyWhenSingle
    public static final int[] EmptyRecyclerView = R.styleable.EmptyRecyclerView;
}
