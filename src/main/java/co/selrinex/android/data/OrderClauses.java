/*
 * Builds SQL ordering text from a filter's sort type: getListOrder for ScheduledItem filters and
 * getItemOrder for CategorizedItem filters. Each returns an empty string for a null filter or for
 * a sort type it does not handle. The text holds only the sort terms, without an ORDER BY keyword.
 */
package co.selrinex.android.data;

import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.ScheduledItem;

public class OrderClauses {
    
    public static String getListOrder(ScheduledItem filter) {
        
        if (filter != null) {
            
            final int sortType = filter.getSortType();
            
            // Any sort type other than 1, 3 or 5 falls through to the empty clause.
            if (sortType == 1) {
                return "archived_date DESC, last_modified_date DESC"; 
            } else if (sortType == 3) {
                return "last_modified_date DESC";
            } else if (sortType == 5) {
                return "title ASC, last_modified_date DESC";
            }
        }
        
        return "";
    }
    
    public static String getItemOrder(CategorizedItem filter) {
        
        if (filter == null) {
            return "";
        }
        
        StringBuilder orderClause = new StringBuilder();
        
        int sortType = filter.getSortType();
        
        // Types 8 and 9 give last_modified_date no direction, so SQL sorts that final key
        // ascending.
        if (sortType == 8) {
            orderClause.append("completion_date");
            orderClause.append(" DESC, ");
            orderClause.append("last_modified_date");
        } else if (sortType == 9) {
            // For type 9, "events._id IS NULL" is 0 for items with an event and 1 for those
            // without, so items with an event come first, then sort by event_order descending. The
            // column reference means the query this text is used with must join events.
            orderClause.append("events._id");
            orderClause.append(" IS NULL, ");
            orderClause.append("event_order");
            orderClause.append(" DESC, ");
            orderClause.append("last_modified_date");
        } else if (sortType == 10) {
            // The 3-value priority columns are chosen only for
            // ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES; any other schema, null included, selects the
            // 5-value columns. Items without a project row sort after those with one, since IS
            // NULL yields 1 for them.
            final PrioritySchema prioritySchema = filter.getPrioritySchema();
            
            orderClause.append(prioritySchema == PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES ? "primary_priority_3" : "primary_priority_5");
            orderClause.append(" DESC, ");
            orderClause.append("project_extended_items._id IS NULL, project_extended_items.project_id DESC, ");
            orderClause.append(prioritySchema == PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES ? "secondary_priority_3" : "secondary_priority_5");
            orderClause.append(" DESC, ");
            orderClause.append("last_modified_date");
            orderClause.append(" DESC ");
        } else if (sortType == 12) {
            final PrioritySchema prioritySchema = filter.getPrioritySchema();
            orderClause.append(prioritySchema == PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES ? "secondary_priority_3" : "secondary_priority_5");
            
            orderClause.append(" DESC, ");
            orderClause.append("last_modified_date");
            orderClause.append(" DESC ");            
        }            
        
        return orderClause.toString();
    }    
}
