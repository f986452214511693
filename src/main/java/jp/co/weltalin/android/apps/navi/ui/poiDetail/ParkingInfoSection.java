/*
 * Fills the parking-fee part of a POI detail view from the feature's "parkingType" supplement and
 * its "supplements.parkingInfoList" object. bindView makes the parking wrapper visible, then uses
 * the type code to choose which helpers fill the max-price and normal-price containers, either as
 * br-separated text or as structured price lists. Structured lists are first grouped by their
 * "devision" field in first-seen order. For normal prices, the number of groups picks a single
 * table, two columns or a row list. Each helper hides its own container when it finds no data.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.HtmlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ParkingInfoSection implements DetailSection {

    /**
     * Set inside bindView just before any helper runs. Every add* helper inflates rows with it, so
     * calling a helper before bindView would hit a null inflater.
     */
    LayoutInflater inflater;

    ParkingInfoSection() {}

    @Override
    public View bindView(JSONObject searchResultsFeature,
                         final SearchedData data,
                         final View view,
                         MainActivity activity) {
        JSONObject feature = searchResultsFeature;
        // With no feature, no supplements or no parkingInfoList, the method returns without
        // touching the parking wrapper, so the wrapper keeps the visibility the layout gives it.
        if (feature == null) {
            return view;
        }
        // The type code is read before the supplements check. It selects the branch below and must
        // be non-null by the time the branch is reached.
        String parkingType = PoiSupplementReader.INSTANCE.getSupplementValue(feature, "parkingType");
        JSONObject supplements = feature.optJSONObject("supplements");
        if (supplements == null) {
            return view;
        }
        JSONObject parkingInfoList = supplements.optJSONObject("parkingInfoList");
        if (parkingInfoList == null) {
            return view;
        } else {
            // 駐車場情報をviewに張り付け
            inflater = LayoutInflater.from(view.getContext());

            // 表示項目なので、まずは親のセクション自体を表示
            LinearLayout wrapper = view.findViewById(R.id.parking_wrapper);
            // The wrapper is opened first so that every branch can fill it, and the final else can
            // close it again for an unknown type code.
            wrapper.setVisibility(View.VISIBLE);

            LinearLayout max_price_content = view.findViewById(R.id.parking_max_price_content);
            LinearLayout normal_price_content = view.findViewById(R.id.parking_normal_price_content);
            // Type codes fix the rendering. "52a" shows both prices as text. "52b" shows the max
            // price as text and the normal prices as a list without comments. "52c" shows both as
            // structured lists with comments. "52d" through "52h" show only the list-level text.
            // Any other code closes the section.
            if (parkingType.equals("52a")) {
                // 最大料金（テキスト）
                addMaxPriceText(max_price_content, parkingInfoList.optJSONObject("maxPrice"));
                // 通常料金（テキスト）
                addNormalPriceText(view,
                        normal_price_content,
                        parkingInfoList.optJSONObject("normalPrice")
                );
            } else if (parkingType.equals("52b")) {
                // 最大料金（テキスト）
                addMaxPriceText(max_price_content, parkingInfoList.optJSONObject("maxPrice"));
                // 通常料金
                addNormalPrices(view,
                        normal_price_content,
                        parkingInfoList.optJSONObject("normalPrice"),
                        false
                );
            } else if (parkingType.equals("52c")) {
                // 最大料金
                addMaxPrices(max_price_content, parkingInfoList.optJSONObject("maxPrice"));
                // 通常料金
                addNormalPrices(view,
                        normal_price_content,
                        parkingInfoList.optJSONObject("normalPrice"),
                        true
                );
            } else if (parkingType.equals("52d")
                    || parkingType.equals("52e")
                    || parkingType.equals("52f")
                    || parkingType.equals("52g")
                    || parkingType.equals("52h")) {
                // テキスト
                max_price_content.setVisibility(View.GONE);
                // The max-price container is already hidden, and the helper re-reads "text"
                // directly from parkingInfoList rather than from normalPrice.
                addParkingInfoText(view, normal_price_content, supplements);
            } else {
                // 該当なしは開いたセクションを閉じて終了
                wrapper.setVisibility(View.GONE);
                return view;
            }
        }
        return view;
    }

    /**
     * Hides parent when maxPrice is missing, or its "text" is null or empty. Otherwise it adds one
     * inflated row per piece returned by HtmlUtils.splitByBrTag, in order.
     */
    private void addMaxPriceText(LinearLayout parent, JSONObject maxPrice) {
        if (maxPrice == null
                || maxPrice.isNull("text")
                || maxPrice.optString("text").equals("")) {
            // 料金がない場合は非表示
            parent.setVisibility(View.GONE);
        } else {
            String[] texts = HtmlUtils.splitByBrTag(maxPrice.optString("text")).toArray(new String[0]);

            for (String text : texts) {
                // Inflating with a null root means the row's root layout_* attributes from XML are
                // not applied when it is added to parent.
                View addView = inflater.inflate(2131493178, null);
                TextView maxPriceText = addView.findViewById(2131297724);
                maxPriceText.setText(text);
                parent.addView(addView);
            }
        }
    }

    /**
     * A missing maxPrice or a missing or empty priceList hides parent.
     */
    private void addMaxPrices(LinearLayout parent, JSONObject maxPrice) {
        if (maxPrice == null
                || maxPrice.optJSONArray("priceList") == null
                || maxPrice.optJSONArray("priceList").length() <= 0) {
            // 料金がない場合は非表示
            parent.setVisibility(View.GONE);
        } else {
            try {
                // Grouping runs to completion before any row is inflated. A JSONException
                // therefore leaves parent visible but with no rows added.
                LinkedHashMap<String, ArrayList<ChargeInfo>> subsuplements =
                        groupByDivision(maxPrice.optJSONArray("priceList"));
                Iterator<String> iterator = subsuplements.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ArrayList<ChargeInfo> divisionInfo = subsuplements.get(key);
                    // Each charge entry becomes one row, and the division key is repeated in every
                    // row's title.
                    for (ChargeInfo chargeInfo : divisionInfo) {
                        final View addView = inflater.inflate(
                                R.layout.view_search_detail_parking_max_price,
                                null);
                        // 料金表示名
                        TextView titleText = addView.findViewById(
                                R.id.detail_parking_price_max_price);
                        // 注意書き
                        TextView commentText = addView.findViewById(
                                R.id.detail_parking_price_max_comment);

                        String endTime = chargeInfo.getEndTime();
                        String price = chargeInfo.getPrice();
                        String startTime = chargeInfo.getStartTime();
                        String comment = chargeInfo.getComment();
                        // Both times must be present to show the time range. For example, key
                        // "平日", price "1000円", start "8:00" and end "20:00" give "平日 最大料金1000円
                        // （8:00〜20:00）".
                        if (startTime == null || endTime == null) {
                            // 時間を含まないテキスト
                            titleText.setText(key + " 最大料金" + price);
                        } else {
                            // 時間を含むテキスト
                            String time = "（"
                                    + startTime
                                    + "〜"
                                    + endTime
                                    + "）";
                            titleText.setText(key
                                    + " 最大料金"
                                    + price
                                    + " "
                                    + time);
                        }
                        // Only a null comment hides the comment line. An empty string still leaves
                        // an empty, visible line.
                        if (comment != null) {
                            commentText.setText(comment);
                        } else {
                            commentText.setVisibility(View.GONE);
                        }

                        parent.addView(addView);
                    }
                }
            } catch (JSONException e) {
                // The exception is only logged, so the section stays open with whatever the view
                // already contained.
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Unlike addMaxPriceText, the empty case hides the outer normal-price wrapper looked up on the
     * whole view, not just parent.
     */
    private void addNormalPriceText(View view, LinearLayout parent, JSONObject normalPrice) {
        if (normalPrice == null
                || normalPrice.isNull("text")
                || normalPrice.optString("text").equals("")) {
            view.findViewById(R.id.parking_normal_price_wrapper).setVisibility(View.GONE);
        } else {
            View addView = inflater.inflate(
                    R.layout.view_search_detail_parking_normal_price_wrapper, null);
            LinearLayout contentWrapper = addView.findViewById(
                    R.id.detail_parking_normal_price_wrapper_content);
            // The text rows go into the wrapper's own content layout, and only then is the wrapper
            // attached to parent.
            String[] texts = HtmlUtils.splitByBrTag(normalPrice.optString("text")).toArray(new String[0]);

            for (String text : texts) {
                final View priceView = inflater
                        .inflate(R.layout.view_search_detail_parking_normal_price_text, null);
                // 料金表示名
                TextView priceText = priceView.findViewById(
                        R.id.detail_parking_normal_price_text);
                priceText.setText(text);
                contentWrapper.addView(priceView);
            }
            parent.addView(addView);
        }
    }

    /**
     * Same rendering as addNormalPriceText, but the text comes from "text" on parkingInfoList
     * itself, which the "52d" to "52h" types use.
     */
    private void addParkingInfoText(View view, LinearLayout parent, JSONObject supplements) {
        JSONObject normalPrice = supplements.optJSONObject("parkingInfoList");
        if (normalPrice == null || normalPrice.isNull("text") ||
                normalPrice.optString("text").equals("")) {
            view.findViewById(R.id.parking_normal_price_wrapper).setVisibility(View.GONE);
        } else {
            View addView = inflater.inflate(
                    R.layout.view_search_detail_parking_normal_price_wrapper, null);
            LinearLayout contentWrapper = addView.findViewById(
                    R.id.detail_parking_normal_price_wrapper_content);
            String[] texts = HtmlUtils.splitByBrTag(normalPrice.optString("text")).toArray(new String[0]);

            for (String text : texts) {
                final View priceView = inflater
                        .inflate(R.layout.view_search_detail_parking_normal_price_text, null);
                // 料金表示名
                TextView priceText = priceView.findViewById(
                        R.id.detail_parking_normal_price_text);
                priceText.setText(text);
                contentWrapper.addView(priceView);
            }
            parent.addView(addView);
        }
    }

    /**
     * A missing normalPrice hides the section. The number of divisions picks the layout: 1 gives a single
     * table, 2 give two columns, 3 or more give a row list. showDetailedComment only affects the
     * row list.
     */
    private void addNormalPrices(View view,
                                 LinearLayout parent,
                                 JSONObject normalPrice,
                                 boolean showDetailedComment) {
        if (normalPrice == null
                || normalPrice.optJSONArray("priceList") == null
                || normalPrice.optJSONArray("priceList").length() <= 0) {
            // 料金の詳細情報がない場合は非表示
            parent.setVisibility(View.GONE);
            // Both parent and the outer wrapper are hidden, so the normal-price title disappears
            // along with the empty list.
            view.findViewById(R.id.parking_normal_price_wrapper).setVisibility(View.GONE);
        } else {
            try {
                LinkedHashMap<String, ArrayList<ChargeInfo>> subsuplements =
                        groupByDivision(normalPrice.optJSONArray("priceList"));
                // The group count is the number of distinct "devision" values. For example,
                // entries with divisions 平日, 休日, 平日 give 2, which selects the two-column table.
                int groupCount = subsuplements.keySet().size();
                switch (groupCount) {
                    case 0:
                        // 料金の詳細情報が無い場合非表示
                        parent.setVisibility(View.GONE);
                        view.findViewById(R.id.parking_normal_price_wrapper)
                                .setVisibility(View.GONE);
                        break;
                    case 1:
                        // 該当グループが1つのみの場合
                        addSinglePriceGroup(parent, subsuplements);
                        break;
                    case 2:
                        // 該当グループが2つのみの場合
                        // 列ごとにタイトルを出すため、こちらのタイトルは隠しておく
                        view.findViewById(R.id.detail_parking_normal_price_price_title)
                                .setVisibility(View.GONE);
                        addTwoPriceColumns(parent, subsuplements);
                        break;
                    default:
                        addPriceRows(parent, subsuplements, showDetailedComment);
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Builds one table in which each entry shows "chargeTime/price" above "(key start〜end)". For
     * example, "30分", "200円", "平日", "8:00" and "20:00" give "30分/200円" and "(平日 8:00〜20:00)".
     */
    private void addSinglePriceGroup(LinearLayout parent,
                                     LinkedHashMap<String, ArrayList<ChargeInfo>> subsuplements) {
        final View priceTable = inflater
                .inflate(R.layout.view_search_detail_parking_normal_single_price_table, null);
        LinearLayout content = priceTable.findViewById(
                R.id.detail_parking_single_price_table_content);

        // The loop walks every key, although the caller only reaches this method when exactly one
        // division exists.
        Iterator<String> iterator = subsuplements.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ArrayList<ChargeInfo> divisionInfo = subsuplements.get(key);
            for (ChargeInfo chargeInfo : divisionInfo) {
                View addView = inflater
                        .inflate(R.layout.view_search_detail_parking_normal_single_price_row, null);

                // 料金表示名
                TextView priceText = addView.findViewById(
                        R.id.detail_parking_normal_price_single_price_row_text);
                // 時間指定
                TextView timeText = addView.findViewById(
                        R.id.detail_parking_normal_price_single_price_time);

                String startTime = chargeInfo.getStartTime();
                String endTime = chargeInfo.getEndTime();
                String price = chargeInfo.getPrice();

                priceText.setText(chargeInfo.getChargeTime() + "/" + price);
                timeText.setText("(" + key + " " + startTime + "〜" + endTime + ")");
                content.addView(addView);
            }
        }
        parent.addView(priceTable);
    }

    /**
     * Puts every division into one list. Each row reads "key chargeTime/price (start〜end)", for
     * example "休日 30分/300円 (0:00〜24:00)".
     */
    private void addPriceRows(LinearLayout parent,
                              LinkedHashMap<String, ArrayList<ChargeInfo>> subsuplements,
                              boolean showDetailedComment) {
        View addView = inflater.inflate(R.layout.view_search_detail_parking_normal_price_wrapper, null);
        LinearLayout content = addView.findViewById(R.id.detail_parking_normal_price_wrapper_content);
        Iterator<String> iterator = subsuplements.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ArrayList<ChargeInfo> divisionInfo = subsuplements.get(key);
            for (ChargeInfo chargeInfo : divisionInfo) {
                View priceView = inflater
                        .inflate(R.layout.view_search_detail_parking_normal_price_row, null);

                // 料金表示名
                TextView priceText = priceView.findViewById(
                        R.id.detail_parking_normal_price_row_text);
                // 注意書き
                TextView commentText = priceView.findViewById(
                        R.id.detail_parking_normal_price_row_comment);

                String startTime = chargeInfo.getStartTime();
                String endTime = chargeInfo.getEndTime();
                String price = chargeInfo.getPrice();
                priceText.setText(key
                        + " "
                        + chargeInfo.getChargeTime()
                        + "/"
                        + price
                        + " "
                        + "(" + startTime + "〜" + endTime + ")");

                // Comments are shown only for the "52c" path, where showDetailedComment is true.
                // For other paths the comment line is always hidden.
                if (showDetailedComment) {
                    String comment = chargeInfo.getComment();
                    if (comment != null) {
                        commentText.setText(comment);
                    } else {
                        commentText.setVisibility(View.GONE);
                    }
                } else {
                    commentText.setVisibility(View.GONE);
                }
                content.addView(priceView);
            }
        }
        parent.addView(addView);
    }

    /**
     * The first division in insertion order fills the left column and the second fills the right.
     * Each column title is the key followed by "料金".
     */
    private void addTwoPriceColumns(LinearLayout parent,
                                    LinkedHashMap<String, ArrayList<ChargeInfo>> subsuplements) {
        final View priceTable = inflater
                .inflate(R.layout.view_search_detail_parking_normal_price_table, null);
        TextView leftTitle = priceTable.findViewById(
                R.id.detail_parking_normal_price_table_left_title);
        TextView rightTitle = priceTable.findViewById(
                R.id.detail_parking_normal_price_table_right_title);

        LinearLayout leftColumn = priceTable.findViewById(
                R.id.detail_parking_normal_price_table_left_column_content);
        LinearLayout rightColumn = priceTable.findViewById(
                R.id.detail_parking_normal_price_table_right_column_content);

        // count is the key's position in insertion order. Any key past the second would be
        // skipped, but the caller only uses this method for exactly two keys.
        int count = 0;
        Iterator<String> iterator = subsuplements.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ArrayList<ChargeInfo> divisionInfo = subsuplements.get(key);
            if (count == 0) {
                // 1列目の場合
                leftTitle.setText(key + "料金");
                for (ChargeInfo chargeInfo : divisionInfo) {
                    View addView = inflater
                            .inflate(R.layout.view_search_detail_parking_normal_single_price_row, null);

                    // 料金表示名
                    TextView priceText = addView.findViewById(
                            R.id.detail_parking_normal_price_single_price_row_text);
                    // 時間指定
                    TextView timeText = addView.findViewById(
                            R.id.detail_parking_normal_price_single_price_time);

                    String startTime = chargeInfo.getStartTime();
                    String endTime = chargeInfo.getEndTime();
                    String price = chargeInfo.getPrice();
                    priceText.setText(chargeInfo.getChargeTime() + "/" + price);
                    timeText.setText("(" + key + " " + startTime + "〜" + endTime + ")");
                    leftColumn.addView(addView);
                }
            } else if (1 == count) {
                // 2列目の場合
                rightTitle.setText(key + "料金");
                for (ChargeInfo chargeInfo : divisionInfo) {
                    View addView = inflater
                            .inflate(R.layout.view_search_detail_parking_normal_single_price_row, null);

                    // 料金表示名
                    TextView priceText = addView.findViewById(
                            R.id.detail_parking_normal_price_single_price_row_text);
                    // 時間指定
                    TextView timeText = addView.findViewById(
                            R.id.detail_parking_normal_price_single_price_time);

                    String startTime = chargeInfo.getStartTime();
                    String endTime = chargeInfo.getEndTime();
                    String price = chargeInfo.getPrice();
                    priceText.setText(chargeInfo.getChargeTime() + "/" + price);
                    timeText.setText("(" + key + " " + startTime + "〜" + endTime + ")");
                    rightColumn.addView(addView);
                }
            }
            count++;
        }
        parent.addView(priceTable);
    }

    /**
     * 料金区分ごとの料金に分ける
     */
    private LinkedHashMap<String, ArrayList<ChargeInfo>> groupByDivision(JSONArray priceList)
            throws JSONException{
        // LinkedHashMap keeps divisions in the order they first appear in priceList, and that
        // order decides row order and column placement. For example, [平日, 休日, 平日] gives {平日:
        // entries 0 and 2, 休日: entry 1}.
        LinkedHashMap<String, ArrayList<ChargeInfo>> result = new LinkedHashMap<>();
        for (int i = 0; i < priceList.length(); i++) {
            JSONObject info = priceList.getJSONObject(i);
            // The key is spelled "devision" in the data. getString throws JSONException when it is
            // missing, which aborts the whole grouping.
            String labelText = info.getString("devision");
            if (!result.containsKey(labelText)) {
                // 最初の区分の場合追加
                result.put(labelText, new ArrayList<>());
            }

            ChargeInfo chargeInfo = new ChargeInfo(info);
            ArrayList<ChargeInfo> storedInfos = result.get(labelText);
            if (storedInfos != null) {
                storedInfos.add(chargeInfo);
            }
        }
        return result;
    }

    /**
     * Nothing needs freeing, since the only held state is the inflater.
     */
    @Override
    public void release() {}

}
