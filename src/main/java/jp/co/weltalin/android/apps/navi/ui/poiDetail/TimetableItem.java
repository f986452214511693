/*
 * Renders a weekly timetable from the feature's "timetable001" modules. bindRow collects each
 * module's header as the first entry of a list of string rows, and each body row after it. It
 * appends a fixed caution note, and hides the whole row when parsing fails or no body row exists.
 * Each collected row is inflated into a seven-day row, with column 0 as the title and columns 1 to
 * 7 as Monday to Sunday. Today's weekday cell is highlighted in the header row only.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimetableItem extends DetailRow {


    /**
     * The second argument passed to DetailRow is fixed to "Available" instead of coming from the
     * caller.
     */
    TimetableItem(String fieldName) {
        super(fieldName, "Available");
    }

    @Override
    int getLayoutId() {
        return R.layout.view_search_detail_timetable_wrapper;
    }

    @Override
    View bindRow(JSONObject searchResultsFeature,
                 final SearchedData data,
                 final String supplementName,
                 View view) {
        LinearLayout content = view.findViewById(R.id.detail_timetable_wrapper_content);
        TextView caution = view.findViewById(R.id.hospital_timetable_caution);

        // Entry 0 of tables is the header list, and every later entry is one body row, in the
        // order they were read.
        ArrayList<ArrayList<String>> tables = new ArrayList<>();
        ArrayList<String> headers = new ArrayList<>();

        try {
            JSONArray modules = searchResultsFeature.optJSONArray("modules");
            if(modules != null) {
                for (int i = 0; i < modules.length(); i++) {
                    JSONObject module = modules.optJSONObject(i);
                    if (module != null) {
                        String type = module.optString("type");
                        // Modules of any other type are ignored, and the loop goes on to the next
                        // one.
                        if (type != null && "timetable001".equals(type)) {
                            JSONObject contents = module.optJSONObject("contents");

                            if(contents != null) {
                                JSONObject table = contents.optJSONObject("table");

                                if (table != null) {
                                    JSONArray header = table.optJSONArray("header");
                                    // A module with a missing or empty header adds nothing, not
                                    // even its rows.
                                    if(header != null && header.length() != 0) {

                                        for (int j = 0; j < header.length(); j++) {
                                            // Null cells are dropped rather than kept as blanks,
                                            // so the cells after them move one column left.
                                            if (!header.isNull(j)) {
                                                headers.add(header.getString(j));
                                            }
                                        }

                                        tables.add(headers);

                                        JSONArray rows = table.optJSONArray("rows");

                                        if(rows != null && rows.length() != 0) {
                                            for (int j = 0; j < rows.length(); j++) {
                                                ArrayList<String> items = new ArrayList<>();
                                                // getJSONArray throws when a row is not an array.
                                                // The catch below then hides the whole timetable.
                                                JSONArray row = rows.getJSONArray(j);
                                                if(row != null && row.length() != 0) {
                                                    for (int k = 0; k < row.length(); k++) {
                                                        // For example, the row ["内科", null, "○"] becomes
                                                        // ["内科", "○"], so "○" is shown under Monday.
                                                        if (!row.isNull(k)) {
                                                            items.add(row.getString(k));
                                                        }
                                                    }

                                                    tables.add(items);
                                                }

                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }

            CharSequence text = caution.getText();
            // The note is appended to the text already in the view, and this runs before the
            // emptiness check below.
            caution.setText(text + "受付時間は直接病院へお問い合わせください。科目によって時間が異なる場合がありますのでご注意ください。");
        } catch (JSONException e) {
            DebugLog.logException(e);
            view.setVisibility(View.GONE);
            return view;
        }

        //ヘッダーのみでテーブルがなければ非表示
        if(tables.size() <= 1){
            view.setVisibility(View.GONE);
            return view;
        }


        LayoutInflater inflater = LayoutInflater.from(content.getContext());

        int todayCellId;
        // Calendar.getInstance uses the device's default time zone, so "today" follows the local
        // clock.
        Calendar rightNow = Calendar.getInstance();
        // Sunday is day one, Saturday is day seven.
        int day = rightNow.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.MONDAY:
                todayCellId = R.id.month_mon_field;
                break;
            case Calendar.TUESDAY:
                todayCellId = R.id.month_tue_field;
                break;
            case Calendar.WEDNESDAY:
                todayCellId = R.id.month_wed_field;
                break;
            case Calendar.THURSDAY:
                todayCellId = R.id.month_thu_field;
                break;
            case Calendar.FRIDAY:
                todayCellId = R.id.month_fri_field;
                break;
            case Calendar.SATURDAY:
                todayCellId = R.id.month_sat_field;
                break;
            case Calendar.SUNDAY:
                todayCellId = R.id.month_sun_field;
                break;
            // Unmatched values fall back to the Monday cell.
            default:
                todayCellId = R.id.month_mon_field;
                break;
        }

        boolean firstRow = true;
        // ヘッダー行の後テーブルの行を表示（行はheaderと同じ並びなので同時表示）
        for (ArrayList<String> row : tables) {
            View addView = inflater
                    .inflate(R.layout.view_search_detail_timetable_row, content,false);

            // ヘッダー診療科目名
            TextView timeTitle = addView.findViewById(R.id.time);
            timeTitle.setText(cellAt(row, 0));

            // 月曜 金曜
            TextView monText = addView.findViewById(R.id.month_mon_field);
            monText.setText(cellAt(row, 1));
            TextView friText = addView.findViewById(R.id.month_fri_field);
            friText.setText(cellAt(row, 5));

            //　火曜 土曜
            TextView tueText = addView.findViewById(R.id.month_tue_field);
            tueText.setText(cellAt(row, 2));
            TextView satText = addView.findViewById(R.id.month_sat_field);
            satText.setText(cellAt(row, 6));

            // 水曜 日曜
            TextView wedText = addView.findViewById(R.id.month_wed_field);
            wedText.setText(cellAt(row, 3));
            TextView sunText = addView.findViewById(R.id.month_sun_field);
            sunText.setText(cellAt(row, 7));

            // 木曜
            TextView thuText = addView.findViewById(R.id.month_thu_field);
            thuText.setText(cellAt(row, 4));

            content.addView(addView);
            // 見出し行の今日の曜日の背景色を変える
            if (firstRow) {
                addView.findViewById(todayCellId).setBackgroundResource(
                        R.drawable.poi_bg_calendar_trans_day_cell
                );
                firstRow = false;
            }
        }

        return view;
    }

    /**
     * Short rows are padded with blanks. For example, a row of 4 cells shows indices 4 to 7 as "".
     */
    private static String cellAt(ArrayList<String> row, int index) {
        return index < row.size() ? row.get(index) : "";
    }
}
