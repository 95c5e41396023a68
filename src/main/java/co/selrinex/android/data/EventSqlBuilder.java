/*
 * Builds SQL WHERE fragments from a filter's bit flags and returns them as strings for callers to
 * combine into their queries. Bits 1 and 2 choose the archived_date test, bits 4 and 8 drive the
 * completion terms, 0x10 through 0x100 pick priorities, and 0x200 turns off the
 * hide-until-reminded term. The label part of buildEventFilterClause takes one of two routes,
 * depending on whether DatabaseManager reports WAL support. With support, it embeds the ids in a
 * WITH clause; without it, it stores them through SqliteLabelStore and reads the labels_filter
 * table.
 */
package co.selrinex.android.data;

import co.selrinex.android.core.Priority;
import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.backup.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class EventSqlBuilder {
	
	/**
	 * Decides when buildCompletionFilterClause adds completion terms: never, only when the flags
	 * select archived without basic, or always.
	 */
	public static enum FilterCompleteMode {
		FILTER_COMPLETE_NON_COMPLETE_ITEM_DONT,
		FILTER_COMPLETE_NON_COMPLETE_ITEM_ONLY_WHEN_FILTERING_ARCHIVED,
		FILTER_COMPLETE_NON_COMPLETE_ITEM_ALWAYS
	}
	
	/**
	 * Selects which priority column, if any, buildCompletionFilterClause tests against the
	 * priority bits.
	 */
	public static enum FilterPriorityMode {
		FILTER_PRIORITY_CRITERIA_DONT,
		FILTER_PRIORITY_CRITERIA_PRIMARY,
		FILTER_PRIORITY_CRITERIA_SECONDARY
	}
	
	/* bits 0x10 to 0x100 select the shown priorities, lowest to highest */
	private static StringBuilder buildPriorityFlags(int filterFlags) {
		// Produces a comma-separated list of Priority ordinals in ascending order. For flags 0x50
		// it holds the LOWEST and NORMAL ordinals; with none of the five bits set it stays empty.
		StringBuilder priorities = new StringBuilder();
		
		if ((filterFlags & 0x10) != 0) {
			priorities.append(String.valueOf(Priority.LOWEST.ordinal()));
		}
		if ((filterFlags & 0x20) != 0) {					
			if (priorities.length() > 0) {
				priorities.append(", ");
			}
			
			priorities.append(String.valueOf(Priority.LOW.ordinal()));
		}
		if ((filterFlags & 0x40) != 0) {					
			if (priorities.length() > 0) {
				priorities.append(", ");
			}
			
			priorities.append(String.valueOf(Priority.NORMAL.ordinal()));
		}
		if ((filterFlags & 0x80) != 0) {					
			if (priorities.length() > 0) {
				priorities.append(", ");
			}
			
			priorities.append(String.valueOf(Priority.HIGH.ordinal()));
		}
		if ((filterFlags & 0x100) != 0) {					
			if (priorities.length() > 0) {
				priorities.append(", ");
			}
			
			priorities.append(String.valueOf(Priority.HIGHEST.ordinal()));
		}
		
		return priorities;
	}
	
	/**
	 * Always excludes rows marked for deletion, then adds the archive test and the label test.
	 * Setting both archive bits, or neither, adds no archive condition at all.
	 */
	public static String buildEventFilterClause(
			ScheduledItem filter,
			long labelFilterId,
            SqliteLabelStore labelStore) {
		
		StringBuilder whereClause = new StringBuilder();
		
		whereClause
			.append("marked_for_deletion")
			.append(" = 0");
		
		int filterFlags = filter.getFilterFlags();
		
		boolean showArchived = (filterFlags & 1) != 0;
		boolean showBasic = (filterFlags & 2) != 0;
		
		if (showBasic && !showArchived) {
			
			whereClause
				.append(" AND ")
				.append("archived_date")
				.append(" = ")
				.append(String.valueOf(-1L));
				
		}
		else if (!showBasic && showArchived) {
			
			whereClause
				.append(" AND ")
				.append("archived_date")
				.append(" != ")
				.append(String.valueOf(-1L));
		
		}
        
		List<Long> labelFilterIds;
		
		// A labelFilterId of -1 means no extra label, so the filter's own list is used as is and
		// may be null. Otherwise the extra id comes first, followed by the filter's ids.
		if (labelFilterId == -1) {
			labelFilterIds = filter.getLabelIds();
		}
		else {
			labelFilterIds = new ArrayList<>();
			
			labelFilterIds.add(labelFilterId);
			
			if (filter.getLabelIds() != null) {
				labelFilterIds.addAll(filter.getLabelIds());
			}
		}
		
		int labelFilterSize = labelFilterIds == null? 0 : labelFilterIds.size();
		
		// A null or empty label list adds no label condition.
		if (labelFilterSize > 0) {
			boolean negation = filter.isMatchAnyLabel();
	
			whereClause.append(" AND ");
            /* write all selected ids as one composite filter */
            boolean walSupported = DatabaseManager.getInstance(null).isWalSupported();
			// For ids 3 and 5 this branch writes (WITH Tmp(label_id) AS (VALUES(3),(5)). The last
			// value closes the AS parenthesis, and the outer one, opened in either branch, is
			// closed by the double parenthesis after the EXCEPT.
			if (walSupported) {
                whereClause
                        .append("(")
                        .append("WITH ")
                        .append("Tmp")
                        .append("(")
                        .append("label_id")
                        .append(")")
                        .append(" AS ")
                        .append("(")
                        .append("VALUES");
                for (int i = 0; i < labelFilterSize; ++i) {
                    whereClause.append("(")
                            .append(String.valueOf(labelFilterIds.get(i)))
                            .append(")")
                            .append(i < labelFilterSize - 1? "," : ")");
                }
            } else { // build table with values filters
                // Here the ids are handed to labelStore, and the clause reads them back from
                // labels_filter when it runs, so that table must still hold these ids at execution
                // time.
                labelStore.setLabelFilter(labelFilterIds);
                whereClause.append("(");
            }

            /* count the filter label ids the item does not have */
			whereClause
				.append(" SELECT COUNT(*) ")
				.append("FROM ")
				.append("(")
					.append("SELECT ");
            if (walSupported) {
                whereClause.append("* FROM ").append("Tmp");
            } else {
                whereClause
                        .append("label_id")
                        .append(" FROM ")
                        .append("labels_filter");
            }

			// EXCEPT removes the labels attached to the current row through the correlated
			// basic_items._id, so the count is how many filter labels the item lacks.
			whereClause.append(" EXCEPT ")
					.append("SELECT ")
						.append("label_id")
					.append(" FROM ")
						.append("basic_items_labels")
					.append(" WHERE ")
						.append("basic_item_id")
						.append(" = ")
						.append("basic_items._id")
		        .append("))");
			
			// With isMatchAnyLabel true, a count below the list size means at least one label
			// matches; otherwise the count must be 0, so the item needs every label. For labels 3
			// and 5 and an item tagged only 5, the count is 1: it passes the first test (1 < 2)
			// and fails the second.
			if (negation) {
                whereClause.append(" < ").append(String.valueOf(labelFilterSize));
            } else {
                whereClause.append(" = 0");
            }
		}
		
		return whereClause.toString();
	}
	
	/**
	 * Joins the optional completion and priority terms with AND; the result is an empty string
	 * when neither applies.
	 */
	public static String buildCompletionFilterClause(
			CategorizedItem filter,
			FilterPriorityMode filterPriorityMode,
			FilterCompleteMode filterCompleteMode) {
		
		StringBuilder whereClause = new StringBuilder();
		
		int filterFlags = filter.getFilterFlags();

		// && binds tighter than ||, so this reads as (only-when-archived mode and bit 1 set and
		// bit 2 clear) or always mode.
		if (filterCompleteMode == FilterCompleteMode.FILTER_COMPLETE_NON_COMPLETE_ITEM_ONLY_WHEN_FILTERING_ARCHIVED && 
				((filterFlags & 1) != 0) &&
				((filterFlags & 2) == 0) ||
				filterCompleteMode == FilterCompleteMode.FILTER_COMPLETE_NON_COMPLETE_ITEM_ALWAYS) {
			
			boolean showUnCompleted = (filterFlags & 4) != 0;
			boolean showCompleted = (filterFlags & 8) != 0;
			
			if (showUnCompleted) {
				whereClause
					.append("completion_date")
					.append(" != ")
					.append(String.valueOf(-1L));
			}
			if (showCompleted) {
				if (whereClause.length() > 0) {
					whereClause.append(" AND ");
				}
				whereClause
					.append("completion_date")
					.append(" = ")
					.append(String.valueOf(-1L));
			}
		}
		
		// Example: PRIMARY mode with flags 0xC0 yields primary_priority_5 IN ( ordinals of NORMAL
		// and HIGH ), preceded by AND when a completion term was written first.
		if (filterPriorityMode == FilterPriorityMode.FILTER_PRIORITY_CRITERIA_PRIMARY || filterPriorityMode == FilterPriorityMode.FILTER_PRIORITY_CRITERIA_SECONDARY) {
			if (whereClause.length() > 0) {
				whereClause.append(" AND ");
			}
			if (filterPriorityMode == FilterPriorityMode.FILTER_PRIORITY_CRITERIA_PRIMARY) {
				whereClause
				.append("primary_priority_5");
			}
			else {
				whereClause
				.append("secondary_priority_5");
			}
			whereClause
			.append(" IN ")
			.append("( ")
			.append(buildPriorityFlags(filterFlags))
			.append(" )");
		}

		return whereClause.toString();
	}

    /**
     * Returns an empty string when bit 0x200 is set, adding no condition; otherwise it returns the
     * clause described below.
     */
    public static String buildHideUntilRemindedClause(ScheduledItem filter) {
        StringBuilder whereClause = new StringBuilder();
        int filterFlags = filter.getFilterFlags();
		boolean hideFeatureValue = (filterFlags & 0x200) != 0;

        /* Show items when clause is true:
         * 1. Item should be shown un-conditionally OR
         * 2. Item should be shown if remind is set and one of
         *      a. Reminder does not exist
         *      b. Reminder notification is not gone
         *      c. Reminder is done
         */
        if (!hideFeatureValue) {
            // The clause names events._id, event_done and notification_gone_reason, so the
            // enclosing query must include events. events._id IS NULL matches items left-joined to
            // no event.
            whereClause
                    .append("( ")
                        .append("hide_until_reminded")
                        .append(" = 0 ")
                        .append("OR ")
                        .append("( ")
                            .append("hide_until_reminded")
                            .append(" != 0 ")
                            .append("AND ( ")
                                .append("events._id")
                                .append(" IS NULL")
                                .append(" OR ")
                                .append("notification_gone_reason")
                                .append(" = ")
                                .append(Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE.ordinal())
                                .append(" OR ")
                                .append("event_done")
                                .append(" != 0")
                    		.append(")")
                    	.append(")")
                	.append(")");
        }

        return whereClause.toString();
    }

	/**
	 * Returns an empty string for a null column. Otherwise, for a column x, it yields x IN (…)
	 * around the ids as formatted by SqlUtils.joinIds.
	 */
	public static String buildInClause(List<Long> ids, String columnName) {
		
		if (columnName == null) {
			return "";
		}
		
		StringBuilder tmp = new StringBuilder();
		
		tmp.append(SqlUtils.joinIds(ids, false));
		
		String result = columnName + " IN (";
		
		result += tmp;
		
		result += ")";
		
		return result;
	}
}
