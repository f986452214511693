/*
 * Splits notification entries by category, keeping either every entry of one category or every
 * other entry, always in a new list.
 */
package notice2;

import java.util.ArrayList;
import java.util.List;

import app.database.NotificationEntry;

public class NoticeFilter {

    private static List<NotificationEntry> excludeCategory(int category, List<NotificationEntry> entries) {
        List<NotificationEntry> filtered = new ArrayList<>();

        for (NotificationEntry entry : entries) {
            // Labels are compared as text against the category's decimal form, so category 4
            // matches only the label "4", never "04" or " 4".
            if (!entry.getCategoryLabel().equals("" + category)) {
                filtered.add(entry);
            }
        }

        return filtered;
    }

    private static List<NotificationEntry> selectCategory(int category, List<NotificationEntry> entries) {
        List<NotificationEntry> filtered = new ArrayList<>();

        for (NotificationEntry entry : entries) {
            if (entry.getCategoryLabel().equals("" + category)) {
                filtered.add(entry);
            }
        }

        return filtered;
    }

    /**
     * Both public helpers fix the category at 4 and leave the input list unchanged.
     */
    public static List<NotificationEntry> excludeCategory4(List<NotificationEntry> entries) {
        return excludeCategory(4, entries);
    }

    public static List<NotificationEntry> selectCategory4(List<NotificationEntry> entries) {
        return selectCategory(4, entries);
    }
}
