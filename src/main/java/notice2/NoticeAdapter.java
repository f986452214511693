/*
 * Renders notification entries as list rows for an ArrayAdapter, inflating a row layout per
 * position and styling it by read state. Each row shows the entry's title in either a read or an
 * unread text view, and its updated time as a formatted date.
 */
package notice2;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import app.database.NotificationEntry;

import jp.co.weltalin.android.apps.navi.R;

public class NoticeAdapter extends ArrayAdapter<NotificationEntry> {

    private final List<NotificationEntry> items;
    private final LayoutInflater inflater;

    public NoticeAdapter(Context context, int resource, List<NotificationEntry> items) {
        super(context, resource, items);

        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state from a
        // previously shown row carries over.
        View rowView = inflater.inflate(R.layout.view_notice_item, null);

        NotificationEntry entry = items.get(position);

        if (entry != null) {
            View readStatus = rowView.findViewById(R.id.notice_detail_new_mark);
            TextView titleRead = rowView.findViewById(R.id.notice_detail_title_read);

            TextView titleUnread = rowView.findViewById(R.id.notice_detail_title_unread);
            TextView date = rowView.findViewById(R.id.notice_detail_date);

            // Visibility is switched only when the new-mark view exists. Read entries show the
            // read title. Outdated unread ones keep the unread title but hide the mark. Other
            // unread entries leave the mark at its layout visibility.
            if (readStatus != null) {
                if (entry.isRead()) {
                    readStatus.setVisibility(View.INVISIBLE);

                    titleUnread.setVisibility(View.GONE);
                    titleRead.setVisibility(View.VISIBLE);
                } else if (entry.isOutdated(getContext())) {
                    readStatus.setVisibility(View.INVISIBLE);

                    titleUnread.setVisibility(View.VISIBLE);
                    titleRead.setVisibility(View.GONE);
                } else {
                    titleUnread.setVisibility(View.VISIBLE);
                    titleRead.setVisibility(View.GONE);
                }
            }

            if (titleRead != null) {
                titleRead.setText(entry.getTitle());
            }

            if (titleUnread != null) {
                titleUnread.setText(entry.getTitle());
            }

            if (date != null) {
                // Year, month and day without zero padding, each followed by a literal character;
                // the updated time is read as epoch milliseconds.
                String datePattern = "yyyy'年'M'月'd'日'";
                date.setText(DateFormat.format(datePattern, new Date(entry.getUpdatedTime())));
            }
        }

        return rowView;
    }
}
