/*
 * Time-of-day setting backed by a Calendar. execute opens a 24-hour TimePickerDialog starting at
 * the calendar's hour and minute; on confirm it writes the new hour and minute into that same
 * Calendar, calls setValue with it and refreshes the adapter. createView shows the value as HH:mm,
 * or 00:00 when it is null, and passes the view through indentIfSubItem.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import jp.co.weltalin.android.apps.navi.R;

import java.util.Calendar;

public class TimeItem extends ValueConfigItem<Calendar> {
    private final String title;                     // タイトル
    private final String summary;                   // サマリー
    private Context context = null;                 // コンテキスト
    /**
     * Holds the Calendar passed as initTime itself, not a copy; the picker's changes are written
     * into it, so the caller's object sees them too.
     */
    private final Calendar calendar;

    public TimeItem(String title, String summary, Calendar initTime, Context context) {
        this.title = title;
        this.summary = summary;
        this.calendar = initTime;
        setValue(this.calendar);
        this.context = context;
    }

    @Override
    public FragmentSpec execute(ConfigItemAdapter adapter) {
        // The picker's start time comes from this field, not from getValue().
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        Dialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view,//TimePickerオブジェクト
                                  int hourOfDay, int minute) {
                // Only hour and minute change; the date and seconds stay as they were.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                setValue(calendar);
                adapter.notifyDataSetChanged();
            }
        }, hour, minute, true);
        dialog.show();

        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.config_item_ringtone, parent, false);

        View summaryContainer = view.findViewById(R.id.summary_container);
        // A null summary hides the summary area; otherwise its text is set.
        if(summary == null){
            summaryContainer.setVisibility(View.GONE);
        }else{
            if (summary != null) {
                ((TextView) view.findViewById(R.id.list_item_summary)).setText(summary);
            }
        }

        ((TextView) view.findViewById(R.id.text)).setText(title);

        TextView tvItemValue = (TextView) view.findViewById(R.id.item_value);
        if (tvItemValue != null) {
            Calendar value = getValue();
            if (value != null) {
                Calendar cal = Calendar.getInstance();
                // Only the hour and minute are kept. "HH" shows hours 0–23, so 7:05 gives "07:05"
                // and 0:30 gives "00:30".
                cal.set(0, 0, 0, value.get(Calendar.HOUR_OF_DAY), value.get(Calendar.MINUTE), 0);
                String formatString = "HH:mm";
                tvItemValue.setText((String) DateFormat.format(formatString, cal));
            } else {
                // A null value shows midnight as 00:00.
                tvItemValue.setText("00:00");
            }
        }

        return indentIfSubItem(view);
    }
}
