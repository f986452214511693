/*
 * Holds the data for one place pinned on the map and fills it from search JSON through two
 * constructors or through updateFromJson, each of which reads a different key layout (capitalised
 * Geometry/Property/Detail keys, or lower-case coordinates/genre/supplements keys, or a module
 * list). All paths write the same fields through private apply and parse helpers, and the getters
 * read them back, several of them turning null into an empty string. Opening state is kept two
 * ways: weekly BizHours ranges built from per-weekday strings and read by getCurrentOpenType, and
 * per-date business-hour records that set openType once during parsing. Static helpers turn an
 * instance into a marker type for selected and cached pins.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.navi.bridge.Intersection;
import app.navi.bridge.RouteLink;

import app.map.StyleRegistry;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import jp.co.weltalin.android.apps.navi.connection.specific.APISearch;
import jp.co.weltalin.android.apps.navi.map.GuidePoint;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.figures.CacheSelectedLocationFigures;
import jp.co.weltalin.android.apps.navi.map.figures.SelectedLocationFigures;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleChip;
import jp.co.weltalin.android.apps.navi.ui.normalDrive.VoicePoint2;
import jp.co.weltalin.android.apps.navi.ui.poiDetail.ChargeInfo;
import jp.co.weltalin.android.apps.navi.ui.poiDetail.PoiModuleParser;
import jp.co.weltalin.android.apps.navi.ui.poiDetail.PoiSupplementReader;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>地図上に表示したピン情報を保持します。
 */
public class SearchedData {
    /**
     * Position of the place; stays null when none of the coordinate keys are present, and is
     * passed to GuidePoint.FACTORY.create whenever a map item is built.
     */
    private LatLng location = null;

    /**
     * Guide point for routing; getMapItem builds a fresh fallback from location and genreName
     * whenever this is still null.
     */
    private GuidePoint mapItem = null;

    private String name = null;
    private String gid = null;
    private String targetId = null;
    private String uid = null;
    private String address = null;
    private String categories = null;
    private String genreCode = null;
    private String genreName = null;
    private String recursiveQuery = null;
    /**
     * Weekly opening ranges, created lazily by addBizHours; stays null when no weekday string
     * yields a range, which getCurrentOpenType reports as BUSINESS_UNKNOWN.
     */
    private ArrayList<BizHours> bizHours = null;

    /**
     * Raw place type text; getPoiType compares it to "ADDRESS", isParkingType to "parking", and
     * resolvePoiType maps it through PlaceResultType.
     */
    private String type = null;
    /**
     * Filled only by parseVoicePoints, which runs only when the carnavi voice genre is "orbis".
     */
    private final ArrayList<VoicePoint2> voicePoints = new ArrayList<>();
    private ArrayList<RouteLink> adfInfos = new ArrayList<>();
    /**
     * Copied into every Intersection that parseAdfInfos builds, so applyCarnaviExtras sets it
     * before calling that parser.
     */
    private String adfVersion;
    /**
     * Set only by updateFromJson; null for objects built by the constructors.
     */
    private JSONObject rawJson = null;
    /**
     * NONE doubles as "not yet known": applyParkingStatusText and applyParkingAvailability both
     * write only while the value is NONE, so the first recognised status wins.
     */
    private ParkingStatus parkingStatus = ParkingStatus.NONE;
    private boolean parkingFlag = false;

    private double rating = 0.0;

    private boolean selfGasStation = false;
    private int oilPrice = 0;
    private boolean carWash = false;
    private boolean convenienceStore = false;
    private boolean cafe = false;
    private ArrayList<SimpleChip> chips = new ArrayList<>();

    /**
     * Display text built by applyParkingPrices, with one line per normal price followed by the
     * maximum price, for example "30分/¥200\n最大¥1200".
     */
    private String priceText = "";

    private String brandCode = null;

    private boolean driveThrough = false;
    /**
     * 1 when the drive-through flag is true, 2 when it is false, and 0 when the flag could not be
     * read as a boolean.
     */
    private int driveThroughType = 0;
    private boolean reservedParking = false;
    /**
     * Cleared only by a non-empty country code other than "JP"; a missing or empty code leaves it
     * true.
     */
    private boolean domestic = true;
    /**
     * Taken from a prefecture-level address element; applyGovernmentCode fills it from the first
     * two characters of the government code only when no such element was found.
     */
    private String prefectureCode = null;
    private String reservationUrl = "";
    private boolean parkingMapsAvailable = false;
    private String parkingMapsUrl = "";

    /**
     * When set, overrides every other marker choice except the gas-station genre check in the two
     * marker helpers.
     */
    private StyleRegistry.BitmapStyle uniquePinData = null;

    /**
     * Per-date records parsed with Gson from the businessHour object, keyed by yesterday's and
     * today's date strings.
     */
    private BusinessHourEntity previousDayHours = null;
    private BusinessHourEntity todayHours = null;
    /**
     * Decided once while parsing business hours; it is separate from the value that
     * getCurrentOpenType computes from bizHours on each call.
     */
    private BusinessOpenType openType = BusinessOpenType.BUSINESS_UNKNOWN;

    /**
     * Leaves every field at its default; the setters fill in name, address, target id, chips and
     * pin style afterwards.
     */
    public SearchedData() {
    }

    /**
     * One weekly opening range; the calendars are transient, so the two millisecond fields carry
     * them through Java serialization and readObject rebuilds them.
     */
    public class BizHours implements Serializable {
        private static final long serialVersionUID = 1L;
        private transient Calendar startcal;
        private transient Calendar endcal;
        private long startTimeMills;
        private long endTimeMills;

        /**
         * Both calendars must be set before serialization, because getTimeInMillis is called on
         * each to copy them into the serialized fields.
         */
        private void writeObject(java.io.ObjectOutputStream s) throws IOException {
            startTimeMills = startcal.getTimeInMillis();
            endTimeMills = endcal.getTimeInMillis();
            s.defaultWriteObject();
        }

        /**
         * Rebuilds each calendar from its stored milliseconds with Calendar.getInstance, so the
         * fixed date and weekday set in parseWeeklyHours come back unchanged.
         */
        private void readObject(java.io.ObjectInputStream s) throws IOException, ClassNotFoundException {
            s.defaultReadObject();
            startcal = Calendar.getInstance();
            startcal.setTimeInMillis(startTimeMills);
            endcal = Calendar.getInstance();
            endcal.setTimeInMillis(endTimeMills);
        }

        public BizHours() {
        }

        public Calendar getEndCalendar() {
            return endcal;
        }

        public Calendar getStartCalendar() {
            return startcal;
        }

        public void setEndCalendar(final Calendar endcal) {
            this.endcal = endcal;
        }

        public void setStartCalendar(final Calendar startcal) {
            this.startcal = startcal;
        }
    }

    /**
     * Applies basic info, genres, country and address elements before the reserved-parking check
     * and the Detail block, so the government-code fallback can see whether an address element
     * already supplied the prefecture.
     */
    private void applyPropertyInfo(JSONObject properties) {
        if (properties == null) return;

        applyBasicInfo(properties);
        applyGenres(properties.optJSONArray("Genre"));
        applyCountry(properties.optJSONObject("Country"));
        applyAddressElements(properties.optJSONArray("AddressElement"));

        if (prefectureCode == null) {
            applyGovernmentCode(properties.optString("GovernmentCode"));
        }

        final String cassetteId = properties.optString("CassetteId");
        // Reserved parking is decided by comparing the CassetteId against three fixed identifier
        // strings; any other value, including a missing one, gives false.
        this.reservedParking = "ed76977f8c73d76186af5bae772a7c5a".equals(cassetteId) ||
                               "888dc3e93fd4c626c688408a4612851c".equals(cassetteId) ||
                               "d66ff90f7067eae9735c8f2f3771ebb2".equals(cassetteId);

        // The Detail object goes to applyMapApp and is then reused as the source of the carnavi
        // keys, with its own CarnaviVoiceGenre value choosing whether those keys are read.
        JSONObject detail = properties.optJSONObject("Detail");
        applyMapApp(detail);
        if (detail != null) {
            applyCarnaviExtras(detail.optString("CarnaviVoiceGenre"), detail);
        }
    }

    /**
     * Stops at the first entry that contains the target time; isTimeEntityOpen sets openType to
     * BUSINESS_OPEN as a side effect of that match, and an empty list returns false without
     * touching openType.
     */
    private boolean isAnyTimeOpen(@NonNull final List<TimeEntity> timeList, @NonNull final Calendar targetCal) {
        boolean isOpen = false;
        for (int j = 0; j < timeList.size(); j++) {
            if (isTimeEntityOpen(timeList.get(j), targetCal)) {
                isOpen = true;
                break;
            }
        }
        return isOpen;
    }

    public enum PoiType {
        GOURMET,                //グルメ
        OTHER,                  //その他
        ADDRESS,                //住所
        STATION,                //駅
        PARKING,                //駐車場
        HOSPITAL,               //病院
        GAS,                    //ガソリンスタンド
        FOR_GID_NULL,
        JAF
    }

    /**
     * Precedence: a unique pin style first, then parking status for parking POIs, then the weekly
     * open state from getCurrentOpenType, where BUSINESS_UNKNOWN keeps NO_DATA_PIN. A null
     * argument also gives NO_DATA_PIN.
     */
    public static SelectedLocationFigures.SelectedLocationMarkerType getSelectedLocationMarkerType(@Nullable final SearchedData searchedData) {
        SelectedLocationFigures.SelectedLocationMarkerType type = SelectedLocationFigures.SelectedLocationMarkerType.NO_DATA_PIN;
        if (searchedData != null) {
            if (searchedData.getUniquePinData() != null) {
                type = SelectedLocationFigures.SelectedLocationMarkerType.UNIQUE_PIN;
                type.setUniquePinData(searchedData.getUniquePinData());
            } else if (searchedData.getPoiType() == PoiType.PARKING) {
                switch (searchedData.getParkingStatus()) {
                    case EMPTY:
                        type = SelectedLocationFigures.SelectedLocationMarkerType.EMPTY_PARKING_PIN;
                        break;
                    case FULL:
                        type = SelectedLocationFigures.SelectedLocationMarkerType.FULL_PARKING_PIN;
                        break;
                    case CONGESTION:
                        type = SelectedLocationFigures.SelectedLocationMarkerType.CONGESTION_PARKING_PIN;
                        break;
                    case NONE:
                        type = SelectedLocationFigures.SelectedLocationMarkerType.NODATA_PARKING_PIN;
                        break;
                }
            } else {
                switch (searchedData.getCurrentOpenType()) {
                    case BUSINESS_OPEN:
                        type = SelectedLocationFigures.SelectedLocationMarkerType.OPENED_STORE_PIN;
                        break;
                    case BUSINESS_CLOSE:
                        type = SelectedLocationFigures.SelectedLocationMarkerType.CLOSED_STORE_PIN;
                        break;
                    case BUSINESS_UNKNOWN:
                        break;
                }
            }
            // Runs after every branch above, so a genre name containing the gas-station text
            // replaces even a unique pin or parking marker.
            if (searchedData.getGenreName() != null &&
                    searchedData.getGenreName().contains("ガソリンスタンド")) {
                type = SelectedLocationFigures.SelectedLocationMarkerType.GAS_STATION_SELECTED_PIN;
            }
        }
        return type;
    }

    /**
     * getCurrentOpenType returns only OPEN, CLOSE or UNKNOWN; BUSINESS_OPEN_24_HOURS is produced
     * only on the per-date path that writes openType.
     */
    public enum BusinessOpenType {
        BUSINESS_OPEN,
        BUSINESS_CLOSE,
        BUSINESS_UNKNOWN, //営業状態が分からない場合
        BUSINESS_OPEN_24_HOURS //24時間営業
    }

    /**
     * Current wall-clock time as an HHmm integer in the default time zone, for example 21:05 gives
     * 2105 and 00:30 gives 30.
     */
    private int currentTimeHhmm() {
        Date date = new Date();
        SimpleDateFormat format1 = new SimpleDateFormat("HHmm");
        return Integer.parseInt(format1.format(date));
    }

    /**
     * Keeps only the digits, so "1,200円" gives "1200"; text with no digits gives "0", which
     * callers compare against to skip zero or missing prices.
     */
    private String extractDigits(String raw) {
        String digits = raw.replaceAll("[^0-9]", "");
        return TextUtils.isEmpty(digits) ? "0" : digits;
    }

    /**
     * Drops the first colon and reads the rest as a number, so "08:30" gives 830; isPriceInvalid
     * has already required HH:MM before this is called.
     */
    private int parseTimeToHhmm(String raw) {
        int idx = raw.indexOf(":");
        return Integer.parseInt(raw.substring(0, idx) + raw.substring(idx + 1));
    }

    private void addBizHours(BizHours bh) {
        if (bizHours == null) bizHours = new ArrayList<>();
        bizHours.add(bh);
    }

    /**
     * Reads the max/min pairs with suffixes 1 to 5 and skips a pair when either value is missing
     * or empty; a pair that fails to parse still adds a VoicePoint2 with both values set to 0.
     */
    private void parseVoicePoints(JSONObject mapApp) {
        for (int k = 1; k < 6; k++) {
            String maxString = mapApp.optString("CarnaviVoicePointMax" + k);
            String minString = mapApp.optString("CarnaviVoicePointMin" + k);

            if (maxString.equals("") || minString.equals("")) continue;

            int max = 0;
            int min = 0;
            try {
                max = Integer.parseInt(maxString);
                min = Integer.parseInt(minString);
            } catch (NumberFormatException nfe) {
                max = 0;
                min = 0;
            }

            VoicePoint2 vp = new VoicePoint2(max, min);
            voicePoints.add(vp);
        }
    }

    /**
     * Reads entries with suffixes 1 to 20, each a comma list that must have exactly nine fields.
     * Field 0 (mesh id) and field 3 (attribute) are decimal, fields 1 and 2 (nodes) are
     * hexadecimal, so "1a" gives 26. A parse failure in any of the four zeroes all four.
     */
    private void parseAdfInfos(JSONObject mapApp) {
        for (int j = 1; j < 21; j++) {
            String adfSource = mapApp.optString("CarnaviAdfInfo" + j);
            if (adfSource.equals("")) continue;

            String[] adfStringArray = adfSource.split(",");

            if (adfStringArray.length != 9) continue;

            Intersection intersection = new Intersection();
            try {
                intersection.meshId = Integer.parseInt(adfStringArray[0]);
                intersection.startNode = Integer.parseInt(adfStringArray[1], 16);
                intersection.endNode = Integer.parseInt(adfStringArray[2], 16);
                intersection.attribute = Integer.parseInt(adfStringArray[3]);
            } catch (NumberFormatException e) {
                intersection.meshId = 0;
                intersection.startNode = 0;
                intersection.endNode = 0;
                intersection.attribute = 0;
            }
            intersection.version = adfVersion;

            RouteLink routeLink = new RouteLink();
            routeLink.route = intersection;
            // Fields 7 and 8 are parsed only as a check; if either is not a number, the index read
            // from field 4 is reset to 0 while the entry is still added.
            try {
                routeLink.index = Integer.parseInt(adfStringArray[4]);
                Double.parseDouble(adfStringArray[7]);
                Double.parseDouble(adfStringArray[8]);
            } catch (NumberFormatException e) {
                routeLink.index = 0;
            }
            adfInfos.add(routeLink);
        }
    }

    /**
     * @return {@code true} -- 当日の営業状態が確定した場合。これ以降の処理を行わない<p>{@code false} -- 上記以外
     */
    private boolean isOpenByTodayHours(@NonNull final Calendar todayCal) {
        // Order matters: a holiday gives BUSINESS_UNKNOWN rather than closed, 24-hour opening
        // gives BUSINESS_OPEN_24_HOURS, and a missing time list gives BUSINESS_UNKNOWN, all ending
        // the decision. Otherwise the result is true only if a time range contains now.
        if (todayHours == null) return false;

        if (todayHours.getBusinessHoliday()) {
            openType = BusinessOpenType.BUSINESS_UNKNOWN;
            return true;
        }
        if (todayHours.getOpenTwentyFourHours()) {
            openType = BusinessOpenType.BUSINESS_OPEN_24_HOURS;
            return true;
        }

        @Nullable final List<TimeEntity> todayTimeEntities = todayHours.getTimeList();
        if (todayTimeEntities == null) {
            openType = BusinessOpenType.BUSINESS_UNKNOWN;
            return true;
        }
        return isAnyTimeOpen(todayTimeEntities, todayCal);
    }

    /**
     * The parking flag is only ever turned on here, by "true" or "1"; a ParseException from the
     * weekly hours is logged and keeps any ranges already added before the failing entry.
     */
    private void applyBasicInfo(final JSONObject properties) {
        address = properties.optString("Address");
        properties.optString("Tel1");
        uid = properties.optString("Uid");

        try {
            parseWeeklyHours(properties);
        } catch (ParseException e) {
            AppLogger.logException(e);
        }

        String parkingFlagStr = properties.optString("ParkingFlag");
        if (parkingFlagStr.equals("true") || parkingFlagStr.equals("1")) {
            parkingFlag = true;
        }
        recursiveQuery = properties.optString("RecursiveQuery");
    }

    /**
     * @return {@code true} -- 前日の最後の営業時間帯が現在も営業中<p>{@code false} -- 上記以外
     */
    private boolean isOpenByPreviousDay(@NonNull final Calendar todayCal) {
        // Checks only the last time range of yesterday, against the current moment shifted back
        // one day, so that a range opened yesterday and running past midnight can still count as
        // open now.
        if (previousDayHours == null) return false;

        @Nullable final List<TimeEntity> entities = previousDayHours.getTimeList();
        if (entities == null || entities.isEmpty()) return false;

        final int lastTime = entities.size() - 1;
        final TimeEntity lastTimeEntity = entities.get(lastTime);

        return isTimeEntityOpen(lastTimeEntity, getDayBefore(todayCal));
    }

    /**
     * Each weekday key holds comma-separated "HH:mm/HH:mm" ranges, and each range becomes one
     * BizHours. Both calendars share one fixed date, and only weekday, hour and minute are set, so
     * getCurrentOpenType can compare them against a "now" built the same way.
     */
    private void parseWeeklyHours(final JSONObject properties) throws ParseException {
        final String[] businessName = new String[]{
                "MondayBusinessHour", "TuesdayBusinessHour",
                "WednesdayBusinessHour", "ThursdayBusinessHour",
                "FridayBusinessHour", "SaturdayBusinessHour", "SundayBusinessHour"
        };
        int countday = 0; // [0]=月、[1]=火、[2]=水、[3]=木、[4]=金、[5]=土、[6]=日

        for (int i = 0; i < 7; i++) {
            String businessDetail = properties.optString(businessName[i]);
            if (businessDetail == null || businessDetail.equals("")) {
                // 休日か不明の場合何もしない
            } else {
                // Index of the weekday being parsed, 0 for Monday to 6 for Sunday, used below to
                // pick the Calendar weekday.
                countday = i;
                String[] dec = businessDetail.split(",");

                for (int l = 0; l < dec.length; l++) {
                    // The formatter parses leniently onto the epoch day, which was a Thursday, so
                    // getDay() of 4 means a time before 24:00 and 5 means a time such as "25:00"
                    // that rolled into the next day.
                    SimpleDateFormat Ssdf = new SimpleDateFormat("HH:mm", Locale.JAPAN);
                    String start = "00:00", end = "00:00";
                    Calendar startcal = Calendar.getInstance(Locale.JAPAN);
                    Calendar endcal = Calendar.getInstance(Locale.JAPAN);

                    // 年月日は使用しないのでダミーで初期化
                    startcal.set(0, 0, 0, 0, 0, 0);
                    endcal.set(0, 0, 0, 0, 0, 0);

                    // An entry without "/" keeps "00:00" for both ends, so its start and end
                    // calendars come out equal.
                    if (dec[l].indexOf("/") != -1) {
                        start = dec[l].substring(0, dec[l].indexOf("/"));
                        end = dec[l].substring(dec[l].indexOf("/") + 1);
                    }

                    // 開始時間と終了時間が数値のチェック
                    if (!(start.matches("^[0-9:]+$"))) continue;

                    int sH = Ssdf.parse(start).getHours();
                    int eM = 0;
                    int eD = 0;
                    int eH = 0;

                    // 開始時間の曜日に対応したCalendar値に変換
                    startcal.set(Calendar.HOUR_OF_DAY, sH);
                    startcal.set(Calendar.MINUTE, Ssdf.parse(start).getMinutes());
                    // Calendar weekdays run from Sunday as 1 to Saturday as 7, so Monday (index 0)
                    // maps to 2 via index + 2, and Sunday (index 6) maps to 1.
                    if (Ssdf.parse(start).getDay() == 4) { // 4:木曜日（24時未満の当日の時刻）
                        if (countday == 6) {    //日曜日
                            startcal.set(Calendar.DAY_OF_WEEK, 1);
                        } else if (countday <= 5) {   //月～土
                            startcal.set(Calendar.DAY_OF_WEEK, countday + 2);
                        } else {
                            startcal.set(Calendar.DAY_OF_WEEK, countday - 5);
                        }
                    } else {
                        // 24時以降は翌日の曜日にする
                        if (countday == 6) {    //日曜日の翌日は月曜日
                            // A start at or after 24:00 moves to the following weekday: Monday to
                            // Friday via index + 3, Saturday (index 5) to Sunday via index - 4,
                            // and Sunday to Monday.
                            startcal.set(Calendar.DAY_OF_WEEK, 2);
                        } else if (countday <= 4) { //月～金
                            startcal.set(Calendar.DAY_OF_WEEK, countday + 3);
                        } else {    //土曜日
                            startcal.set(Calendar.DAY_OF_WEEK, countday - 4);
                        }
                    }

                    // 終了時刻を同様に変換
                    // 開始時間と終了時間が数値のチェック
                    if (!(end.matches("^[0-9:]+$"))) continue;

                    eH = Ssdf.parse(end).getHours();
                    eM = Ssdf.parse(end).getMinutes();
                    eD = Ssdf.parse(end).getDay();
                    // 終了時刻が開始時刻より前の場合は翌日とする
                    if ((eH < sH) && (eD == 4)) eD = 5;

                    endcal.set(Calendar.MINUTE, eM);
                    endcal.set(Calendar.HOUR_OF_DAY, eH);

                    // 終了時間の曜日に対応したCalendar値に変換
                    if (eD == 4) {                // 4:木（当日の時刻）
                        if (countday == 6) {    //日曜日
                            endcal.set(Calendar.DAY_OF_WEEK, 1);
                        } else if (countday <= 5) { //月～土
                            endcal.set(Calendar.DAY_OF_WEEK, countday + 2);
                        } else {
                            endcal.set(Calendar.DAY_OF_WEEK, countday - 5);
                        }
                    } else {                        // 翌日の曜日
                        if (countday == 6) {    //日曜日の翌日は月曜日
                            endcal.set(Calendar.DAY_OF_WEEK, 2);
                        } else if (countday <= 4) { //月～金
                            endcal.set(Calendar.DAY_OF_WEEK, countday + 3);
                        } else {    //土曜日
                            // Saturday's next day is Sunday, value 1, which is the start of the
                            // Calendar week, so the week-in-month is advanced by one to keep the
                            // end after a Saturday start.
                            endcal.set(Calendar.DAY_OF_WEEK, countday - 4);
                            //終了曜日が日曜日の場合は週を一つ進める
                            if (endcal.get(Calendar.DAY_OF_WEEK) == 1) {
                                endcal.set(Calendar.DAY_OF_WEEK_IN_MONTH, endcal.get(Calendar.DAY_OF_WEEK_IN_MONTH) + 1);
                            }
                        }
                    }   //終了曜日設定
                    BizHours bizHours = new BizHours();
                    bizHours.setStartCalendar(startcal);
                    bizHours.setEndCalendar(endcal);
                    addBizHours(bizHours);
                }
            }
        }
    }

    /**
     * Picks the highest price among entries whose time window contains the current time. Maximum
     * prices compare as plain yen; normal prices compare as yen per minute, so "300円" per "60分"
     * (5.0) beats "100円" per "30分" (about 3.33). A JSONException from grouping is logged and
     * appends nothing.
     */
    private void applyPriceList(JSONObject jsonObject, boolean isMax) {
        try {
            JSONArray array = jsonObject.optJSONArray("priceList");
            LinkedHashMap<String, ArrayList<ChargeInfo>> li = groupPriceList(array);
            if (li.keySet().size() > 0) {
                //各devisionのchargePriceを呼び出す
                float maxPrice = 0;
                String maxPriceString = "";
                String unitString = "";
                // The maximum is taken across all divisions together, so the grouping does not
                // change which entry wins.
                for (String key : li.keySet()) {
                    //現在の時間を時間帯に合わせて単位となる時間を取得する
                    for (ChargeInfo charge : li.get(key)) {
                        String price = isMax ? charge.getPrice() : charge.getChargePrice();
                        String unit = charge.getChargeTime();
                        String startTime = charge.getStartTime();
                        String endTime = charge.getEndTime();

                        if (isPriceInvalid(charge, isMax)) continue;

                        int startHHMM = parseTimeToHhmm(startTime);
                        int endHHMM = parseTimeToHhmm(endTime);

                        // 終了時刻が00:00の場合は24:00とする
                        endHHMM = endHHMM == 0 ? 2400 : endHHMM;

                        int currentHHMM = currentTimeHhmm();

                        // A window that crosses midnight, such as 22:00 to 08:00 (2200 to 800), is
                        // shifted to 2200 to 3200; a current time of 01:00 (100) becomes 2500 and
                        // falls inside, while 12:00 (1200) stays outside.
                        if (endHHMM < startHHMM) {
                            //終了時刻が次の日の時間帯となる場合
                            //現在時刻も次の日と見なす
                            currentHHMM = (currentHHMM <= endHHMM) ? 2400 + currentHHMM : currentHHMM;
                            endHHMM += 2400;
                        }

                        if (currentHHMM < startHHMM || currentHHMM >= endHHMM) continue;

                        final int priceInt = Integer.parseInt(extractDigits(price));
                        final int unitInt = Integer.parseInt(extractDigits(unit));
                        final float currentPrice = isMax ? (float) priceInt : (float) priceInt / unitInt;

                        // Starting from 0 with a strict comparison means free entries never win,
                        // so maxPriceString stays empty when nothing priced matched.
                        if (currentPrice > maxPrice) {
                            maxPrice = currentPrice;
                            maxPriceString = price;
                            unitString = unit;
                        }
                    }
                }
                //金額が0の場合は表示しない
                if (isMax) {
                    // An empty or zero winning price turns into "0" here, and nothing is appended.
                    if (!TextUtils.equals(extractDigits(maxPriceString), "0")) {
                        priceText = priceText.concat("最大¥" + extractDigits(maxPriceString));
                    }
                } else {
                    if (!TextUtils.equals(extractDigits(maxPriceString), "0")) {
                        priceText = priceText.concat(unitString + "/¥" + extractDigits(maxPriceString)).concat("\n");
                    }
                }
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Looks up today's and yesterday's records by the same date-string format the API uses; Gson's
     * JsonSyntaxException propagates to both callers, which log it, and openType is decided only
     * when at least one record was found.
     */
    private void parseBusinessHours(@Nullable final JSONObject businessHourObj) {
        if (businessHourObj == null) return;

        final Gson gson = new Gson();
        final Calendar todayCal = Calendar.getInstance();

        //前日の取得結果を取得する(前日の深夜も開店している可能性があるため)
        @Nullable final JSONObject previousDayObj = businessHourObj.optJSONObject(formatDateOffset(-1, todayCal));
        if (previousDayObj != null) {
            previousDayHours = gson.fromJson(previousDayObj.toString(), BusinessHourEntity.class);
        }
        @Nullable final JSONObject todayObj = businessHourObj.optJSONObject(formatDateOffset(0, todayCal));
        if (todayObj != null) {
            todayHours = gson.fromJson(todayObj.toString(), BusinessHourEntity.class);
        }

        // With neither record present, openType keeps its current value, BUSINESS_UNKNOWN for a
        // new object.
        if (previousDayHours == null && todayHours == null) return;

        updateOpenType(todayCal);
    }

    /**
     * An entry is valid only when the price is digits followed by 円, a normal price's unit is
     * digits followed by 分, and both times are exactly two digits, a colon and two digits; a null
     * start or end time makes it invalid.
     */
    private boolean isPriceInvalid(final ChargeInfo ch, final boolean isMax) {
        final String price = isMax ? ch.getPrice() : ch.getChargePrice();
        final String unit = ch.getChargeTime();
        final String start = ch.getStartTime();
        final String end = ch.getEndTime();

        final boolean isPriceNotNumberic = !price.matches("^[0-9]+円$");

        boolean isChargePriceNotNumberic = false;
        if (!isMax) {
            isChargePriceNotNumberic = !unit.matches("^[0-9]+分$");
        }

        boolean isStartOrEndInvalid = true;
        if (start != null && end != null) {
            isStartOrEndInvalid = !(start.matches("[0-9]{2}:[0-9]{2}") && end.matches("[0-9]{2}:[0-9]{2}"));
        }

        return (isPriceNotNumberic || isChargePriceNotNumberic || isStartOrEndInvalid);
    }

    /**
     * Yesterday's overnight range is checked before today's record, and anything not decided by
     * either ends as BUSINESS_CLOSE, including the case where only yesterday's record exists and
     * it is not open.
     */
    private void updateOpenType(@NonNull final Calendar todayCal) {
        if (isOpenByPreviousDay(todayCal)) return;
        if (isOpenByTodayHours(todayCal)) return;
        openType = BusinessOpenType.BUSINESS_CLOSE;
    }

    /**
     * True when the text contains 有 or あり anywhere, or is exactly "true" in any letter case; "
     * true" with a leading space gives false.
     */
    private boolean isTrueText(String text) {
        if (text.matches(".*有.*")) {
            return true;
        } else if (text.matches(".*あり.*")) {
            return true;
        } else if (text.matches("[tT][rR][uU][eE]")) {
            return true;
        }

        return false;
    }

    /**
     * Joins the category strings with commas, so ["a","b"] gives "a,b"; while the joined text is
     * still empty, the next element replaces it rather than being appended.
     */
    private void applyCategories(JSONArray array) {
        if (array == null) return;

        for (int i = 0; i < array.length(); i++) {
            if (TextUtils.isEmpty(categories)) {
                categories = array.optString(i);
            } else {
                categories += "," + array.optString(i);
            }
        }
    }

    /**
     * Groups the price entries by their "devision" value in first-seen order; a missing object or
     * devision field throws JSONException, which discards the whole list.
     */
    private LinkedHashMap<String, ArrayList<ChargeInfo>> groupPriceList(JSONArray array) throws JSONException {
        LinkedHashMap<String, ArrayList<ChargeInfo>> map = new LinkedHashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            String devision = json.getString("devision");
            if (!map.containsKey(devision)) {
                map.put(devision, new ArrayList<ChargeInfo>());
            }
            map.get(devision).add(new ChargeInfo(json));
        }

        return map;
    }

    /**
     * Replaces four HTML entities in sequence; a null name gives an empty string.
     */
    private String unescapeHtml(String html) {
        if (html != null) {
            return html
                    .replaceAll("&#39;", "\'")
                    .replaceAll("&amp;", "&")
                    .replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">");
        } else {
            return "";
        }
    }

    /**
     * Reads the MapApp object. A missing Rating gives NaN from optDouble and replaces the 0.0
     * default, selfGasStation is only ever switched on, and the object's own
     * ParkingAvailabilityCode is applied before the outer Detail's.
     */
    private void applyDetailInfo(JSONObject detail) {
        if (detail == null) return;
        type = detail.optString("Type");
        this.rating = detail.optDouble("Rating");

        detail.optString("OpenTwentyFourHours").equals("24時間営業");
        if (detail.optString("Self").equals("セルフスタンド")) {
            selfGasStation = true;
        }
        oilPrice = detail.optInt("SignboardPriceRegular");
        brandCode = detail.optString("BrandCode1");
        driveThrough = isTrueText(detail.optString("DriveThrough"));
        detail.optString("DriveThrough");

        String guideCoordinates1 = detail.optString("GuideCoordinates1");
        parseCoordinates(guideCoordinates1);
        applyParkingAvailability(detail);
    }

    /**
     * Each element overwrites the code and name, so the last genre in the array wins.
     */
    private void applyGenres(JSONArray genreArray) {
        if (genreArray == null) return;

        for (int i = 0; i < genreArray.length(); i++) {
            JSONObject genre = genreArray.optJSONObject(i);

            genreCode = genre.optString("Code");
            genreName = genre.optString("Name");
        }
    }

    private void parseCoordinates(String coordsText) {
        if (TextUtils.isEmpty(coordsText)) return;
        String[] array = coordsText.split(",");

        if (array.length == 2) {
            // The text is "longitude,latitude", so index 1 is the latitude; the values are parsed
            // as floats.
            mapItem = new GuidePoint(new LatLng(Float.parseFloat(array[1]), Float.parseFloat(array[0])), 0);
        }
    }

    private void applyCountry(JSONObject country) {
        if (country == null) return;

        String countryCode = country.optString("Code");
        // An empty country code leaves domestic as it was.
        if (!countryCode.isEmpty()) {
            if (!countryCode.equals("JP")) {
                // JPの場合のみ国内のため、そうではない場合
                domestic = false;
            }
        }
    }

    /**
     * Geometry Coordinates ("longitude,latitude") set the location first, and then the Lat and Lon
     * values on the given object replace it when both are non-empty; neither is read when geometry
     * is null.
     */
    private void applyGeometry(@Nullable final JSONObject property, @Nullable final JSONObject geometry) {
        if (geometry == null) return;

        final String latLngText = geometry.optString("Coordinates");
        if (!TextUtils.isEmpty(latLngText)) {
            final String[] array = latLngText.split(",");
            if (array.length == 2) {
                location = new LatLng(Double.parseDouble(array[1]), Double.parseDouble(array[0]));
            }
        }

        final String lat = property.optString("Lat");
        final String lon = property.optString("Lon");
        if (!lat.isEmpty() && !lon.isEmpty()) {
            location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        }
    }

    /**
     * Mirrors getSelectedLocationMarkerType branch for branch, including the gas-station override
     * at the end, but returns cached-pin marker types.
     */
    public static CacheSelectedLocationFigures.CacheSelectedLocationMarkerType getCacheMarkerType(final SearchedData searchedData) {
        CacheSelectedLocationFigures.CacheSelectedLocationMarkerType type = CacheSelectedLocationFigures.CacheSelectedLocationMarkerType.NO_DATA_PIN;
        if (searchedData != null) {
            if (searchedData.getUniquePinData() != null) {
                type = CacheSelectedLocationFigures.CacheSelectedLocationMarkerType.UNIQUE_PIN;
                type.setUniquePinData(searchedData.getUniquePinData());
            } else if (searchedData.getPoiType() == SearchedData.PoiType.PARKING) {
                switch (searchedData.getParkingStatus()) {
                    case EMPTY:
                        type = CacheSelectedLocationFigures.CacheSelectedLocationMarkerType.EMPTY_PARKING_PIN;
                        break;
                    case FULL:
                        type = CacheSelectedLocationFigures.CacheSelectedLocationMarkerType.FULL_PARKING_PIN;
                        break;
                    case CONGESTION:
                        type = CacheSelectedLocationFigures.CacheSelectedLocationMarkerType.CONGESTION_PARKING_PIN;
                        break;
                    case NONE:
                        type = CacheSelectedLocationFigures.CacheSelectedLocationMarkerType.NODATA_PARKING_PIN;
                        break;
                }
            } else {
                switch (searchedData.getCurrentOpenType()) {
                    case BUSINESS_OPEN:
                        type = CacheSelectedLocationFigures.CacheSelectedLocationMarkerType.OPENED_STORE_PIN;
                        break;
                    case BUSINESS_CLOSE:
                        type = CacheSelectedLocationFigures.CacheSelectedLocationMarkerType.CLOSED_STORE_PIN;
                        break;
                    case BUSINESS_UNKNOWN:
                        break;
                }
            }
            if (searchedData.getGenreName() != null &&
                    searchedData.getGenreName().contains("ガソリンスタンド")) {
                type = CacheSelectedLocationFigures.CacheSelectedLocationMarkerType.GAS_STATION_SELECTED_PIN;
            }
        }
        return type;
    }

    /**
     * Delegates the range test to TimeRangeKt.isOpenAt and records BUSINESS_OPEN in openType on a
     * match; a miss leaves openType untouched.
     */
    private boolean isTimeEntityOpen(final TimeEntity timeEntity, final Calendar targetCal) {
        if (TimeRangeKt.isOpenAt(timeEntity, targetCal)) {
            openType = BusinessOpenType.BUSINESS_OPEN;
            return true;
        }
        return false;
    }

    /**
     * Carnavi data is read only for the "orbis" voice genre; the version is stored before
     * parseAdfInfos runs, because every intersection copies adfVersion.
     */
    private void applyCarnaviExtras(final String voiceGenre, final JSONObject mapApp) {
        if (voiceGenre != null && voiceGenre.equals("orbis")) {
            parseVoicePoints(mapApp);
            final String version = mapApp.optString("CarnaviAdfVersion");
            if (!TextUtils.isEmpty(version)) {
                adfVersion = version;
            }
            final String carnaviPoiId = mapApp.optString("CarnaviPoiId");
            parseCarnaviPoiId(carnaviPoiId);
            parseAdfInfos(mapApp);
        }
    }

    /**
     * Works on a copy, so the caller's calendar is not shifted; the result has the same time of
     * day one calendar day earlier.
     */
    private Calendar getDayBefore(@NonNull final Calendar from) {
        final Calendar dayBefore = Calendar.getInstance();
        dayBefore.setTimeInMillis(from.getTimeInMillis());
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        return dayBefore;
    }

    /**
     * Starts from an empty text and applies normal prices before maximum prices, so normal price
     * lines always come first.
     */
    private void applyParkingPrices(JSONObject supplementObj) {
        // 料金一覧を取得する
        priceText = "";
        final JSONObject parkingInfoList = supplementObj.optJSONObject("parkingInfoList");
        if (parkingInfoList != null) {
            final JSONObject normalPrice = parkingInfoList.optJSONObject("normalPrice");
            final JSONObject maxPrice = parkingInfoList.optJSONObject("maxPrice");
            applyPriceObject(normalPrice, false);
            applyPriceObject(maxPrice, true);
        }
    }

    /**
     * Shifts a copy of the calendar by the given number of days and formats it the same way as the
     * keys of the businessHour object, so -1 gives yesterday's key.
     */
    private String formatDateOffset(final int dayOffset, @NonNull final Calendar from) {
        final Calendar shifted = Calendar.getInstance();
        shifted.setTimeInMillis(from.getTimeInMillis());
        shifted.add(Calendar.DAY_OF_MONTH, dayOffset);
        return APISearch.API.formatDateStr(shifted.getTimeInMillis());
    }

    private void applyPriceObject(JSONObject jsonObject, boolean isMax) {
        if (jsonObject == null) return;

        // A non-empty priceList takes priority; otherwise a non-empty "text" value clears the
        // result for normal prices, or appends "最大料金あり" for maximum prices, but only after some
        // normal price text exists.
        if (jsonObject.optJSONArray("priceList") != null && jsonObject.optJSONArray("priceList").length() > 0) {
            applyPriceList(jsonObject, isMax);
        } else {
            if (!TextUtils.isEmpty(jsonObject.optString("text")) && jsonObject.optString("text").length() > 0) {
                if (!isMax) {
                    priceText = "";
                } else if (!TextUtils.isEmpty(priceText)) {
                    priceText = priceText.concat("最大料金あり");
                }
            }
        }
    }

    /**
     * Overwrites the fields from a detail result. The coordinates must be read before
     * GuidePoint.FACTORY.create, because the map item is built from location and genreName.
     * genreCode is not touched, so getPoiType keeps using any earlier code.
     */
    public void updateFromJson(JSONObject jsonObject) {
        if (jsonObject == null) return;
        this.rawJson = jsonObject;
        this.gid = JsonStringReader.INSTANCE.optStringOrEmpty(jsonObject, "gid");
        this.targetId = JsonStringReader.INSTANCE.optStringOrEmpty(jsonObject, "targetId");
        this.uid = JsonStringReader.INSTANCE.optStringOrEmpty(jsonObject, "uid");
        this.name = JsonStringReader.INSTANCE.optStringOrEmpty(jsonObject, "name");
        this.address = JsonStringReader.INSTANCE.optStringOrEmpty(jsonObject, "address");

        this.type = JsonStringReader.INSTANCE.optStringOrEmpty(jsonObject, "type");

        final JSONObject coordinatesObj = jsonObject.optJSONObject("coordinates");
        if (coordinatesObj != null) {
            // optDouble returns NaN for a missing key, so a coordinates object without lat or lon
            // still produces a LatLng.
            double lat = coordinatesObj.optDouble("lat");
            double lon = coordinatesObj.optDouble("lon");
            location = new LatLng(lat, lon);
        }

        JSONObject businessHour = jsonObject.optJSONObject("businessHour");
        try {
            parseBusinessHours(businessHour);
        } catch (JsonSyntaxException jsonException) {
            AppLogger.logException(jsonException);
        }

        this.genreName = PoiModuleParser.INSTANCE.getModuleText(jsonObject, "title001");
        this.mapItem = GuidePoint.FACTORY.create(jsonObject, location, genreName);
        JSONArray modulesArray = jsonObject.optJSONArray("modules");
        if (modulesArray != null) {
            for (int i = 0; i < modulesArray.length(); i++) {
                final JSONObject moduleObj = modulesArray.optJSONObject(i);
                if (moduleObj == null) continue;
                String moduleType = moduleObj.optString("type");
                if (moduleType == null) continue;
                if ("title001".equals(moduleType)) {
                    JSONObject contents = moduleObj.optJSONObject("contents");
                    if (contents == null) continue;
                    // The title module's star value replaces the rating; a missing value gives
                    // NaN.
                    this.rating = contents.optDouble("star");
                }
                if ("map001".equals(moduleType)) {
                    JSONObject contents = moduleObj.optJSONObject("contents");
                    if (contents != null) {
                        final JSONArray addressElements = contents.optJSONArray("addresselement");
                        if (addressElements != null) {
                            for (int j = 0; j < addressElements.length(); j++) {
                                JSONObject addressElement = addressElements.optJSONObject(j);
                                // Each prefecture-level address element overwrites the code, so
                                // the last one wins.
                                if (addressElement != null && "prefecture".equals(addressElement.optString("level"))) {
                                    prefectureCode = addressElement.optString("code");
                                }
                            }
                        }
                    }
                }
            }
        }

        final PoiSupplementReader supplementObj = PoiSupplementReader.INSTANCE;
        // Unlike the property path, which only turns it on, this overwrites parkingFlag and can
        // set it back to false.
        this.parkingFlag = supplementObj.hasSupplement(jsonObject, "haveParkingFlag");
        this.selfGasStation = supplementObj.hasSupplement(jsonObject, "selfGasStationFlag");
        try {
            JSONObject supplements = jsonObject.optJSONObject("supplements");
            if (supplements != null) {
                // getBoolean throws JSONException when the flag is missing or not a boolean, which
                // resets both drive-through fields; that exception is not logged, and
                // AppLogger.clearLog is called instead.
                this.driveThrough = supplements.getBoolean("driveThroughFlag");
                this.driveThroughType = this.driveThrough ? 1 : 2;
            }
        } catch (JSONException e) {
            this.driveThrough = false;
            this.driveThroughType = 0;
            AppLogger.clearLog();
        }

        JSONObject supplements = jsonObject.optJSONObject("supplements");
        final JSONObject oilPriceObj = supplements != null ? supplements.optJSONObject("oilPrice") : null;
        if (oilPriceObj != null) {
            String genPriceReg = oilPriceObj.optString("generalPriceRegular");
            String memPriceReg = oilPriceObj.optString("memberPriceRegular");
            try {
                // parseOilPrice throws when both prices are empty or the chosen one is not an
                // integer; the exception is swallowed and oilPrice keeps its previous value.
                this.oilPrice = parseOilPrice(genPriceReg, memPriceReg);
            } catch (Exception ex) {
            }
        }
        final JSONObject gasInfoListObj = supplements != null ? supplements.optJSONObject("gasStationInfoList") : null;
        if (gasInfoListObj != null) {
            this.carWash = gasInfoListObj.optBoolean("carWashFlag");
            this.convenienceStore = gasInfoListObj.optBoolean("convenienceStoreAttachedFlag");
            this.cafe = gasInfoListObj.optBoolean("cafeAttachedFlag");
        }

        this.reservedParking = supplementObj.hasSupplement(jsonObject, "reservedParkingFlag");
        this.reservationUrl = supplementObj.getSupplementValue(jsonObject, "parkingReservationUrl");
        this.parkingMapsAvailable = supplementObj.hasSupplement(jsonObject, "parkingMapsFlag");
        this.parkingMapsUrl = supplementObj.getSupplementValue(jsonObject, "parkingMapsUrl");

        String tag = PoiModuleParser.INSTANCE.getModuleText(jsonObject, "tag001");
        // The tag module text sets the parking status only while it is still NONE, so a status set
        // earlier on this object is kept.
        applyParkingStatusText(tag);

        if (supplements != null) {
            // applyParkingPrices resets priceText, so any earlier price text is replaced only when
            // supplements are present.
            applyParkingPrices(supplements);
        }

    }

    public String getGenreCode() {
        return genreCode;
    }

    public SearchedData(JSONObject feature) {
        if (feature == null) return;

        // The feature itself is passed as the property source, so top-level Lat and Lon keys can
        // replace the Geometry coordinates.
        applyGeometry(feature, feature.optJSONObject("Geometry"));
        this.name = feature.optString("Name");
        this.gid = feature.optString("Gid");

        final JSONArray categoryArray = feature.optJSONArray("Category");
        applyCategories(categoryArray);

        final JSONObject properties = feature.optJSONObject("Property");
        // Property holds the address, genres, hours, parking and Detail data; a missing Property
        // leaves all of them at their defaults.
        applyPropertyInfo(properties);
    }

    public SearchedData(JSONObject jsResult, boolean defaultPin) {
        if (jsResult == null) return;

        final JSONObject coordinatesObj = jsResult.optJSONObject("coordinates");
        if (coordinatesObj != null) {
            final double lat = coordinatesObj.optDouble("lat");
            final double lon = coordinatesObj.optDouble("lon");
            location = new LatLng(lat, lon);
        }
        name = jsResult.optString("name");
        gid = jsResult.optString("gid");
        address = jsResult.optString("address");
        uid = jsResult.optString("uid");
        type = jsResult.optString("type");
        JSONArray genres = jsResult.optJSONArray("genre");
        if (genres != null) {
            for (int i = 0; i < genres.length(); i++) {
                JSONObject genre = genres.optJSONObject(i);
                // The first genre starts the strings and later ones are appended, with names
                // joined by "," and codes by "_", so two genres give codes like
                // "0306005001_0412021001", which getPoiType splits again.
                if (i == 0) {
                    genreName = JsonStringReader.INSTANCE.optStringOrEmpty(genre, "name");
                    genreCode = JsonStringReader.INSTANCE.optStringOrEmpty(genre, "code");
                } else {
                    genreName += "," + JsonStringReader.INSTANCE.optStringOrEmpty(genre, "name");
                    genreCode += "_" + JsonStringReader.INSTANCE.optStringOrEmpty(genre, "code");
                }
            }
        }

        final JSONArray addressElements = jsResult.optJSONArray("addressElement");
        if (addressElements != null) {
            for (int i = 0; i < addressElements.length(); i++) {
                JSONObject addressElement = addressElements.optJSONObject(i);
                if (addressElement != null && "prefecture".equals(addressElement.optString("level"))) {
                    prefectureCode = addressElement.optString("code");
                }

            }
        }

        JSONObject businessHour = jsResult.optJSONObject("businessHour");
        try {
            parseBusinessHours(businessHour);
        } catch (JsonSyntaxException jsonException) {
            AppLogger.logException(jsonException);
        }

        // A missing star value gives NaN from optDouble.
        this.rating = jsResult.optDouble("star");

        mapItem = GuidePoint.FACTORY.create(jsResult, location, this.genreName);

        JSONArray tags = jsResult.optJSONArray("tags");
        if (tags != null && tags.length() > 0) {
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.optJSONObject(i);
                final String tagText = JsonStringReader.INSTANCE.optStringOrEmpty(tag, "text");
                // Each tag goes through the same first-recognised-wins rule, so a later tag cannot
                // replace 空車 with 満車; unrecognised tags leave the status at NONE.
                applyParkingStatusText(tagText);
            }
        }

        final JSONObject supplementObj = jsResult.optJSONObject("supplements");
        if (supplementObj != null) {
            this.selfGasStation = supplementObj.optBoolean("selfGasStationFlag");
            try {
                this.driveThrough = supplementObj.getBoolean("driveThroughFlag");
                // When the flag can't be read, only driveThroughType is reset to 0, and
                // driveThrough keeps its current value.
                this.driveThroughType = this.driveThrough ? 1 : 2;
            } catch (JSONException e) {
                this.driveThroughType = 0;
                AppLogger.clearLog();
            }

            // A false or missing flag leaves parkingFlag unchanged rather than clearing it.
            if (supplementObj.optBoolean("haveParkingFlag")) {
                this.parkingFlag = true;
            }

            final JSONObject oilPriceObj = supplementObj.optJSONObject("oilPrice");
            if (oilPriceObj != null) {
                String genPriceReg = oilPriceObj.optString("generalPriceRegular");
                String memPriceReg = oilPriceObj.optString("memberPriceRegular");
                try {
                    this.oilPrice = parseOilPrice(genPriceReg, memPriceReg);
                } catch (Exception ex) {
                }
            }
            final JSONObject gasInfoListObj = supplementObj.optJSONObject("gasStationInfoList");
            if (gasInfoListObj != null) {
                this.carWash = gasInfoListObj.optBoolean("carWashFlag");
                this.convenienceStore = gasInfoListObj.optBoolean("convenienceStoreAttachedFlag");
                this.cafe = gasInfoListObj.optBoolean("cafeAttachedFlag");
            }

            this.reservedParking = supplementObj.optBoolean("reservedParkingFlag");

            final JSONObject reservationUrl = supplementObj.optJSONObject("parkingReservationUrl");
            if (reservationUrl != null) {
                // The "sp" URL is preferred; "pc" is used only when "sp" is missing or empty.
                this.reservationUrl = reservationUrl.optString("sp");
                if (TextUtils.isEmpty(this.reservationUrl)) {
                    this.reservationUrl = reservationUrl.optString("pc");
                }
            }

            applyParkingPrices(supplementObj);

        }
    }

    /**
     * The general price wins whenever it is non-empty and the member price is used only when it is
     * empty, so ("158", "150") gives 158; both empty throws RuntimeException, which both callers
     * swallow.
     */
    private int parseOilPrice(String genPriceReg, String memPriceReg) {
        String priceStr = "";
        if (!genPriceReg.isEmpty() && !memPriceReg.isEmpty()) {
            priceStr = genPriceReg;
        } else if (!genPriceReg.isEmpty()) {
            priceStr = genPriceReg;
        } else if (!memPriceReg.isEmpty()) {
            priceStr = memPriceReg;
        }
        if (priceStr.isEmpty()) {
            throw new RuntimeException();
        }
        return Integer.parseInt(priceStr);
    }

    private void applyParkingStatusText(final String tag) {
        // Besides null, the literal text "null" is ignored, since JSONObject.NULL.toString()
        // returns that string.
        if (parkingStatus == ParkingStatus.NONE && tag != null && !JSONObject.NULL.toString().equals(tag)) {
            switch (tag) {
                case "空車":
                    parkingStatus = ParkingStatus.EMPTY;
                    break;
                case "満車":
                    parkingStatus = ParkingStatus.FULL;
                    break;
                case "混雑":
                    parkingStatus = ParkingStatus.CONGESTION;
                    break;
                default:
                    parkingStatus = ParkingStatus.NONE;
            }
        }
    }

    /**
     * Reads the capitalised Level and Code keys of the property layout; the last prefecture
     * element wins.
     */
    private void applyAddressElements(@Nullable final JSONArray addressElements) {
        if (addressElements == null) return;

        for (int i = 0; i < addressElements.length(); i++) {
            final JSONObject addressElement = addressElements.optJSONObject(i);
            if (addressElement != null && "prefecture".equals(addressElement.optString("Level"))) {
                prefectureCode = addressElement.optString("Code");
            }
        }
    }

    private void applyGovernmentCode(@Nullable final String governmentCode) {
        if (!governmentCode.isEmpty()) {
            // Takes the first two characters, so "12345" gives "12"; codes shorter than two
            // characters are ignored.
            if (governmentCode.length() >= 2) {
                prefectureCode = governmentCode.substring(0, 2);
            }
        }
    }

    private void applyMapApp(@Nullable final JSONObject detail) {
        if (detail == null) return;

        applyDetailInfo(detail.optJSONObject("MapApp"));

        detail.optString("CarnaviCouponFlag").equals("true");

        // Runs after the MapApp object has had its chance, so the outer Detail code is used only
        // when MapApp gave no recognised status.
        applyParkingAvailability(detail);
    }

    private void applyParkingAvailability(@Nullable final JSONObject source) {
        if (parkingStatus != ParkingStatus.NONE || source == null) return;
        // The has check matters because optInt returns 0 for a missing key, which would otherwise
        // map to EMPTY.
        if (!source.has("ParkingAvailabilityCode")) return;

        final int code = source.optInt("ParkingAvailabilityCode");
        // 0 maps to EMPTY, 1 to CONGESTION and 2 to FULL; any other code leaves the status at
        // NONE.
        switch (code) {
            case 0:
                parkingStatus = ParkingStatus.EMPTY;
                break;
            case 1:
                parkingStatus = ParkingStatus.CONGESTION;
                break;
            case 2:
                parkingStatus = ParkingStatus.FULL;
                break;
            default:
                parkingStatus = ParkingStatus.NONE;
        }
    }

    private void parseCarnaviPoiId(final String carnaviPoiId) {
        if (!TextUtils.isEmpty(carnaviPoiId)) {
            try {
                Integer.parseInt(carnaviPoiId);
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * A type of exactly "ADDRESS" wins first. Otherwise each genre code is matched by prefix,
     * unmatched codes are ignored, and two different recognised kinds give OTHER. resolvePoiType
     * is consulted only when genreCode is null.
     */
    public PoiType getPoiType() {
        if (type != null && type.equals("ADDRESS")) return PoiType.ADDRESS;

        if (genreCode != null) {
            // Splits on both separators used when joining genre codes, so "0306005001_0412021001"
            // yields a parking code and then a gas code, and returns OTHER; an empty genreCode
            // yields one empty code and OTHER.
            final String[] codes = genreCode.split("[,_]");
            PoiType poiType = PoiType.OTHER;
            // 異なる種別のジャンルが混在する場合はOTHERとする
            for (String code : codes) {
                if (code.startsWith("0306005")) {
                    if (poiType != PoiType.OTHER && poiType != PoiType.PARKING) return PoiType.OTHER;
                    poiType = PoiType.PARKING;
                } else if (code.startsWith("0412021")) {
                    if (poiType != PoiType.OTHER && poiType != PoiType.GAS) return PoiType.OTHER;
                    poiType = PoiType.GAS;
                } else if (code.startsWith("01")) {
                    if (poiType != PoiType.OTHER && poiType != PoiType.GOURMET) return PoiType.OTHER;
                    poiType = PoiType.GOURMET;
                } else if (code.startsWith("0401")) {
                    if (poiType != PoiType.OTHER && poiType != PoiType.HOSPITAL) return PoiType.OTHER;
                    poiType = PoiType.HOSPITAL;
                } else if (code.startsWith("0306006")) {
                    if (poiType != PoiType.OTHER && poiType != PoiType.STATION) return PoiType.OTHER;
                    poiType = PoiType.STATION;
                }
            }
            return poiType;
        }
        if (type != null) return resolvePoiType();
        return PoiType.OTHER;
    }

    public PoiType resolvePoiType() {
        // A null or empty type counts as an address.
        if (type == null || type.isEmpty()) return SearchedData.PoiType.ADDRESS;

        final PlaceResultType resultType = PlaceResultType.getFromTypeString(type);
        final PoiType poiType;
        switch (resultType) {
            case STATION:
                poiType = PoiType.STATION;
                break;
            case HOSPITAL:
                poiType = PoiType.HOSPITAL;
                break;
            case PARKING:
                poiType = PoiType.PARKING;
                break;
            case RESTAURANT:
                poiType = PoiType.GOURMET;
                break;
            case ADDRESS:
                poiType = PoiType.ADDRESS;
                break;
            // When the genre name does not start with the gas-station text, NORMAL falls through
            // to the default case and gives OTHER.
            case NORMAL:
                //ジャンル名がガソリンスタンドの場合はGASとする
                if (genreName != null && genreName.matches("ガソリンスタンド.*")) {
                    poiType = PoiType.GAS;
                    break;
                }
            default:
                poiType = PoiType.OTHER;
                break;
        }
        return poiType;
    }

    public String getGenreName() {
        return this.genreName;
    }

    public void setTargetId(final String targId) {
        targetId = targId;
    }

    public String getGid() {
        return (gid != null) ? gid : "";
    }

    public GuidePoint getMapItem() {
        // The fallback is built on every call and never stored, so repeated calls return different
        // GuidePoint objects.
        return (mapItem != null) ? mapItem : GuidePoint.FACTORY.create(new JSONObject(), location, genreName);
    }

    public void setUniquePinData(@NonNull final StyleRegistry.BitmapStyle bitmapStyle) {
        uniquePinData = bitmapStyle;
    }

    public LatLng getLocation() {
        return this.location;
    }

    public String getName() {
        if ((name != null) && (!name.equals(""))) {
            // Prefers the unescaped name, then the raw address, then an empty string, so a place
            // without a name is shown by its address.
            return unescapeHtml(name);
        }
        if (address != null) return address;
        return "";
    }

    public boolean isParking() {
        return this.parkingFlag;
    }

    public String getPriceText() {
        return this.priceText;
    }

    public ParkingStatus getParkingStatus() {
        return this.parkingStatus;
    }

    public String getPrefectureCode() {
        return prefectureCode;
    }

    public double getRating() {
        return rating;
    }

    public String getRecursiveQuery() {
        return (recursiveQuery != null) ? recursiveQuery : "";
    }

    public int getOilPrice() {
        return oilPrice;
    }

    public boolean isReservedParking() {
        return reservedParking;
    }

    public enum ParkingStatus {
        FULL,
        EMPTY,
        CONGESTION,
        NONE,
    }

    public String getReservationUrl() {
        return this.reservationUrl;
    }

    public String getTargetId() {
        return (targetId != null) ? targetId : "";
    }

    public String getUid() {
        return (uid != null) ? uid : "";
    }

    public StyleRegistry.BitmapStyle getUniquePinData() {
        return uniquePinData;
    }

    public boolean isDomestic() {
        return domestic;
    }

    public boolean isParkingType() {
        // Exact, case-sensitive comparison with "parking", unlike getPoiType's check for
        // "ADDRESS".
        return (type == null) ? false : type.equals("parking");
    }

    public boolean isSelfGasStation() {
        return selfGasStation;
    }


    /**
     * Exact match only and independent of this object's fields.
     */
    public boolean isHomeText(final String text) {
        return "自宅".equals(text);
    }

    public void setAddress(final String addr) {
        address = addr;
    }

    public void setChips(ArrayList<SimpleChip> source) {
        // Copies each chip so later changes to the caller's list or chips do not reach this
        // object; a null list throws NullPointerException.
        ArrayList<SimpleChip> cloned = new ArrayList<>();
        for (SimpleChip chip : source) {
            cloned.add(chip.copy());
        }
        this.chips = cloned;
    }

    public String getAddress() {
        return (address != null) ? address : "";
    }

    /**
     * Returns the internal list itself, or null when no weekly range was parsed.
     */
    public ArrayList<BizHours> getBizHours() {
        return bizHours;
    }

    public BusinessOpenType getCurrentOpenType() {
        // Builds "now" on the same fixed date used by parseWeeklyHours, then copies in the current
        // weekday, hour and minute, so it compares directly with the stored ranges; seconds stay
        // at zero.
        Calendar nowDate = Calendar.getInstance(Locale.JAPAN);
        nowDate.set(0, 0, 0, 0, 0, 0);
        nowDate.set(Calendar.DAY_OF_WEEK, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        nowDate.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        nowDate.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));

        ArrayList<BizHours> bizHours = getBizHours();
        if (bizHours == null || bizHours.size() <= 0) return BusinessOpenType.BUSINESS_UNKNOWN;

        for (int i = 0; i < bizHours.size(); i++) {
            BizHours bis = bizHours.get(i);
            // Both comparisons are strict, so for a 09:00 to 18:00 range the minutes 09:00 and
            // 18:00 count as closed, while 09:01 counts as open.
            if (nowDate.after(bis.getStartCalendar())
                    && nowDate.before(bis.getEndCalendar())) {
                return BusinessOpenType.BUSINESS_OPEN;
            }
        }
        return BusinessOpenType.BUSINESS_CLOSE;
    }

    public String getBrandCode() {
        return brandCode;
    }

    /**
     * Result of the per-date business-hour parse, which is separate from getCurrentOpenType; the
     * marker helpers use getCurrentOpenType.
     */
    public BusinessOpenType getOpenType() {
        return openType;
    }

    public void setName(final String setName) {
        name = setName;
    }

    public boolean isCafe() {
        return cafe;
    }

    public boolean isCarWash() {
        return carWash;
    }

    public ArrayList<SimpleChip> getChips() {
        return chips;
    }

    public boolean isConvenienceStore() {
        return convenienceStore;
    }

    public boolean isDriveThrough() {
        return driveThrough;
    }

    public int getDriveThroughType() {
        return driveThroughType;
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    /** Whether the place has the parking maps' entrance and exit route (supplement "parkingMapsFlag"). */
    public boolean isParkingMapsAvailable() {
        return parkingMapsAvailable;
    }

    /** The parking maps' page of the place (supplement "parkingMapsUrl"). */
    public String getParkingMapsUrl() {
        return parkingMapsUrl;
    }
}
