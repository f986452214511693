/*
 * Receives parsed notification lists, with general fetch results and update results delivered
 * separately.
 */
package notice2;

import java.util.ArrayList;

import app.database.NotificationEntry;

public interface NoticeListener {
    void onFetchData(ArrayList<NotificationEntry> data);

    void onFetchUpdateInfomationData(ArrayList<NotificationEntry> data);
}
