/*
 * Static helpers around the custom logging library: they build ActionLogger instances, convert
 * org.json trees into CustomLogMap and CustomLogList, assemble page parameter maps, turn route
 * condition names into numeric codes and send one-off events. initLogger starts the shared
 * CustomLogger once with a user agent, hierarchy id and common data. Link data for views flows
 * from a JSON object through toLogMap into a LogData, which ActionLogger.sendViewWithData then
 * sends.
 */
package beacon2;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;

import app.log.VersionInfo;
import jp.co.weltalin.android.apps.navi.constant.enums.LoggerPageParameter;
import jp.co.weltalin.android.customlog.CustomLogList;
import jp.co.weltalin.android.customlog.CustomLogMap;
import jp.co.weltalin.android.customlog.CustomLogSender;
import jp.co.weltalin.android.customlog.CustomLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import navi.settings2.DebugBuildChecker;

public class LogHelper {
    /**
     * Each constant's ordinal is the code conditionCode returns, so reordering them changes the
     * codes sent: RECOMMEND is 0, FREEROAD 2, DISTANCE 4, HWYNOUSE 7.
     */
    enum ConditionType {
        CONDITION_RECOMMEND, CONDITION_TOLLROAD, CONDITION_FREEROAD, CONDITION_MULTIPLE, CONDITION_DISTANCE, CONDITION_ECO,
        CONDITION_CITYHWYNOUSE, CONDITION_HWYNOUSE
    }

    /**
     * Recursively copies a JSON array in order, nested objects becoming CustomLogMap and nested
     * arrays CustomLogList; other values, JSONObject.NULL included, are added as they are.
     */
    private static CustomLogList toLogList(JSONArray array) {
        CustomLogList logList = new CustomLogList();
        for (int i = 0; i < array.length(); ++i) {
            Object obj = array.opt(i);

            if (obj instanceof JSONObject) {
                logList.add(toLogMap((JSONObject) obj));
            } else if (obj instanceof JSONArray) {
                logList.add(toLogList((JSONArray) obj));
            } else {
                logList.add(obj);
            }
        }

        return logList;
    }

    /**
     * Same conversion for an object, one entry per key in the order its key iterator yields; the
     * two methods call each other for nesting of any depth.
     */
    private static CustomLogMap toLogMap(JSONObject map) {
        CustomLogMap logMap = new CustomLogMap();

        Iterator<String> keys = map.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object obj = map.opt(key);

            if (obj instanceof JSONObject) {
                logMap.put(key, toLogMap((JSONObject) obj));
            } else if (obj instanceof JSONArray) {
                logMap.put(key, toLogList((JSONArray) obj));
            } else {
                logMap.put(key, obj);
            }
        }

        return logMap;
    }
        /**
         * Passes name as the service_type argument and an empty service.
         */
        public static ActionLogger newLogger(Context context, String name, JSONObject param) {
        return new ActionLogger(context, "", name);
    }

    public static ActionLogger newLoggerWithPageData(Context context, String id, String pageDataString) {
        // pageDataString holds a "key=value" pair, whose value may be empty ("a=" keeps a -> "").
        // For "a=b=c" only a -> b is kept.
        String[] pageData = pageDataString.split("=", -1);
        ActionLogger actionLogger = new ActionLogger(context, "", "");
        CustomLogMap logMap = new CustomLogMap();
        LinkedHashMap<String, Object> pageDataMap = new CustomLogMap();
        // pageDataString must contain '='; without one, split returns a single element and reading
        // index 1 throws ArrayIndexOutOfBoundsException.
        pageDataMap.put(pageData[0], pageData[1]);

        // The result is {pageData: {key: value}, hierarchyId: id}, so "page=top" with id "h1"
        // gives {pageData: {page: top}, hierarchyId: h1}, which sendView later sends.
        logMap.put("pageData", pageDataMap);
        logMap.put("hierarchyId", id);
        actionLogger.logMap = logMap;
        return actionLogger;
    }

    /**
     * Returns the converted linkData entry of logJs[key], or null when logJs, that object or
     * linkData is missing; linkData is expected to be a JSON array, which toLogMap turns into a
     * CustomLogList.
     */
    private static CustomLogList getLinkData(String key, JSONObject logJs) {
        if (logJs != null) {
            logJs = logJs.optJSONObject(key);
            if (logJs != null) {
                @SuppressWarnings("unchecked")
                LinkedHashMap<String, CustomLogList> logData = (LinkedHashMap<String, CustomLogList>) (Object) toLogMap(logJs);
                if (logData != null && logData.get("linkData") != null) {
                    return logData.get("linkData");
                }
            }
        }

        return null;
    }

    public static LogData createLinkHolder(String key, JSONObject logJs) {
        LogData holder = new LogData();
        holder.logList = getLinkData(key, logJs);
        return holder;
    }
    public static HashMap<String, String> buildPageParams(String service, boolean login) {
        // A space id that names no page (the screens pass "") gives empty page and content types.
        LoggerPageParameter param = LoggerPageParameter.getLoggerPageParameter(service);
        HashMap<String, String> params = new HashMap<>();
        params.put("pagetype", param == null ? "" : param.getPageType());
        params.put("conttype", param == null ? "" : param.getContTyep());
        // status is "login" or "logout"; vtgrpid and vtestid are always sent empty.
        if (login) params.put("status", "login");
        else params.put("status", "logout");
        params.put("vtgrpid", "");
        params.put("vtestid", "");

        return params;
    }

    public static HashMap<String, String> buildPageParamsWith(String service,
                                                              boolean login,
                                                              HashMap<String, String> extraParams
    ) {
        HashMap<String, String> params = buildPageParams(service, login);
        // Extra entries overwrite base ones with the same key, but null values are skipped so the
        // base value stays: {status: "x", foo: null} gives status "x" and no foo.
        if (extraParams != null) {
            for (String key : extraParams.keySet()) {
                if (extraParams.get(key) == null) continue;
                params.put(key, extraParams.get(key));
            }
        }
        return params;
    }

    /**
     * "TOLLROAD" gives "1" and "CITYHWYNOUSE" gives "6"; any other name, "MULTIPLE" and "ECO"
     * included, gives null, and a null condition throws NullPointerException from the string
     * switch.
     */
    public static String conditionCode(String condition) {
        switch (condition) {
            case "FREEROAD":
                return String.valueOf(ConditionType.CONDITION_FREEROAD.ordinal());
            case "TOLLROAD":
                return String.valueOf(ConditionType.CONDITION_TOLLROAD.ordinal());
            case "HWYNOUSE":
                return String.valueOf(ConditionType.CONDITION_HWYNOUSE.ordinal());
            case "CITYHWYNOUSE":
                return String.valueOf(ConditionType.CONDITION_CITYHWYNOUSE.ordinal());

            case "DISTANCE":
                return String.valueOf(ConditionType.CONDITION_DISTANCE.ordinal());
            case "RECOMMEND":
                return String.valueOf(ConditionType.CONDITION_RECOMMEND.ordinal());
        }
        return null;
    }

    /**
     * The caller's map is changed in place: pagetype, conttype and opttype are overwritten before
     * sending.
     */
    public static void logTopEvent(Context context, String url, HashMap<String, String> param) {
        param.put("pagetype", "top");
        param.put("conttype", "navmap");
        param.put("opttype", "smartphone");
        new CustomLogSender(context).logEvent(url, param);
    }

    public static void logTopEventParams(Context context, String url, String... params) {
        HashMap<String, String> ps = new HashMap<>();
        ps.put("pagetype", "top");
        ps.put("conttype", "navmap");
        ps.put("opttype", "smartphone");
        // params alternate key and value; an odd trailing element is dropped, so ("a", "1", "b")
        // sends only a=1. Pairs are put after the fixed entries and can override them.
        for (int i = 1; i < params.length; i += 2) {
            ps.put(params[i - 1], params[i]);
        }
        new CustomLogSender(context).logEvent(url, ps);
    }

    /**
     * a must not be null; its sender is used directly.
     */
    public static void logEvent(ActionLogger a, String url, HashMap<String, String> param) {
        a.sender.logEvent(url, param);
    }

    public static void logEventParams(ActionLogger a, String url, String... params) {
        HashMap<String, String> ps = new HashMap<>();

        for (int i = 1; i < params.length; i += 2) {
            ps.put(params[i - 1], params[i]);
        }
        a.sender.logEvent(url, ps);
    }

    public static void initLogger(Context context) {
        startCustomLogger(context);
    }

    private static void startCustomLogger(Context context) {
        // Returns at once when the shared CustomLogger has started, so later initLogger calls do
        // nothing.
        if (CustomLogger.getInstance().isStarted()) return;
        Properties properties = new Properties();

        boolean isStaging = DebugBuildChecker.isDebugSigned(context);
        // The user agent ends with the package name and version name joined by '/'.
        properties.setProperty("CONFIG_KEY_CUSTOMUSERAGENT",
                "YJApp-ANDROID " + context.getPackageName() + "/" + VersionInfo.INSTANCE.getVersionName(context));

        if (isStaging) {
            properties.setProperty("CONFIG_KEY_APP_HIERARCHYID", "YOUR_APP_HIERARCHY_ID");
        } else {

            properties.setProperty("CONFIG_KEY_APP_HIERARCHYID", "YOUR_APP_HIERARCHY_ID");
        }

        CustomLogger logger = CustomLogger.getInstance();
        logger.start(context, properties);   // Contextが必要
        logger.setValueToCommonData("service", "apps.navi");
        logger.setValueToCommonData("opttype", "smartphone");
        logger.setValueToCommonData("sender", "customlogger");
    }
}
