/*
 * Static entry points for user counting and session tracking, all forwarding to one AnalyticsImpl
 * created when the class is first loaded, so every call shares its state. Most methods first
 * replace a type that SensorUtil.isValid rejects with SENDER_TYPE_APP, then forward the call. They
 * catch any Exception and hand it to SensorUtil.log tagged with the method signature, so the
 * caller gets neither an exception nor a result. Shorter overloads fill in type app and an empty
 * subtype before calling the full form.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;

public class YSSensAnalytics {

    /**
     * Created once in the static initializer; every static method below calls this same instance.
     */
    static AnalyticsImpl analyticsImple;
    static {analyticsImple = new AnalyticsImpl();}

    /**
     * SENDER_TYPE values go in the type argument, while FROM_TYPE values are aliases passed as the
     * from argument of sessionFlowFrom.
     */
    public static final String SENDER_TYPE_APP = "app";
    public static final String SENDER_TYPE_PUSH = "push";
    public static final String SENDER_TYPE_WIDGET = "widget";
    public static final String SENDER_TYPE_WEAR = "wear";
    public static final String SENDER_TYPE_BGTASK = "bgtask";

    public static final String FROM_TYPE_APP = "app";
    public static final String FROM_TYPE_WEB = "web";
    public static final String FROM_TYPE_PUSH = "push";
    public static final String FROM_TYPE_ICON = "icon";
    public static final String FROM_TYPE_WIDGET = "widget";
    public static final String FROM_TYPE_APP_INDEXING = "appindexing";
    public static final String FROM_TYPE_WEAR = "wear";
    public static final String FROM_TYPE_OTHER = "other";

    /**
     * ユーザ数カウント
     */
    public static void countUser() {
        countUser(SENDER_TYPE_APP, "");
    }

    /**
     * ユーザ数カウント
     * @param type SENDER_TYPE_APP / SENDER_TYPE_PUSH / SENDER_TYPE_WIDGET / SENDER_TYPE_WEAR
     * @param subtype
     */
    public static void countUser(String type, String subtype) {
        try {
            // Whatever isValid rejects is replaced here, so the implementation gets either an
            // accepted type or app; subtype is passed through unchecked.
            type = SensorUtil.isValid(type) ? type : SENDER_TYPE_APP;
            analyticsImple.countUser(type, subtype);
        } catch (Exception e) {
            SensorUtil.log("YSSensAnalytics.countUser(String type, String subtype)", e);
        }
    }

    /**
     * Widget ユーザカウント
     * @param subtype
     * @param widgetId
     */
    public static void countWidgetUser(String subtype, int widgetId) {
        try {
            // The widget counts do no type check and pass the subtype and the widget id or ids
            // straight through.
            analyticsImple.countWidgetUser(subtype, widgetId);
        } catch (Exception e) {
            SensorUtil.log("YSSensAnalytics.countWidgetUser(String subtype, int widgetId)", e);
        }
    }

    /**
     * Widget ユーザカウント
     * @param subtype
     * @param widgetIds
     */
    public static void countWidgetUser(String subtype, int[] widgetIds) {
        try {
            analyticsImple.countWidgetUser(subtype, widgetIds);
        } catch (Exception e) {
            SensorUtil.log("YSSensAnalytics.countWidgetUser(String subtype, int[] widgetIds)", e);
        }
    }

    public static void sessionActive(Context context) {
        sessionActive(context,SENDER_TYPE_APP, "");
    }

    public static void sessionActive(Context context, String type, String subtype) {
        try {
            type = SensorUtil.isValid(type) ? type : SENDER_TYPE_APP;
            analyticsImple.sessionActive(type, subtype);
        } catch (Exception e) {
            SensorUtil.log("YSSensAnalytics.sessionActive(String type, String subtype)", e);
        }
    }

    public static void sessionActivePush(Context context) {
        // Push is recorded as the subtype under type app, not as type push; sessionInactivePush
        // does the same.
        sessionActive(context, SENDER_TYPE_APP, SENDER_TYPE_PUSH);
    }

    /**
     * セッションの非アクティブ化
     * @param context コンテキスト
     */
    public static void sessionInactive(Context context) {
        sessionInactive(context, SENDER_TYPE_APP, "");
    }

    /**
     * セッションの非アクティブ化
     * @param context コンテキスト
     * @param type SENDER_TYPE_APP / SENDER_TYPE_PUSH / SENDER_TYPE_WIDGET / SENDER_TYPE_WEAR
     * @param subtype
     */
    public static void sessionInactive(Context context, String type, String subtype) {
        try {
            type = SensorUtil.isValid(type) ? type : SENDER_TYPE_APP;
            analyticsImple.sessionInactive(type, subtype);
        } catch (Exception e) {
            SensorUtil.log("YSSensAnalytics.sessionInactive(String type, String subtype)", e);
        }
    }
    public static void sessionInactivePush(Context context) {
        sessionInactive(context, SENDER_TYPE_APP, SENDER_TYPE_PUSH);
    }

    /**
     * セッションのスタート指定
     * @param from URI文字列やSDKで定義された別名文字列
     */
    public static void sessionFlowFrom(String from) {
        sessionFlowFrom(from, SENDER_TYPE_APP, "");
    }

    /**
     * セッションのスタート指定
     * @param from URI文字列やSDKで定義された別名文字列
     * @param type SENDER_TYPE_APP / SENDER_TYPE_PUSH / SENDER_TYPE_WIDGET / SENDER_TYPE_WEAR
     * @param subtype
     */
    public static void sessionFlowFrom(String from, String type, String subtype) {
        try {
            type = SensorUtil.isValid(type) ? type : SENDER_TYPE_APP;
            // The public method takes from first, while the implementation takes type, subtype,
            // then from.
            analyticsImple.sessionFlowFrom(type, subtype, from);
        } catch (Exception e) {
            SensorUtil.log("YSSensAnalytics.sessionFlowFrom(String from, String type, String subtype)", e);
        }
    }

    /**
     * アプリインデクシングによるセッションのスタート指定
     */
    public static void sessionFlowFromAppIndexing() {
        try {
            // Records the app-indexing alias as the session start, with type app, an empty subtype
            // and no scheme.
            analyticsImple.sessionFlowFrom(SENDER_TYPE_APP, "", FROM_TYPE_APP_INDEXING);
        } catch (Exception e) {
            SensorUtil.log("YSSensAnalytics.sessionFlowFromAppIndexing()", e);
        }
    }

    /**
     * アプリインデクシングによるセッションのスタート指定
     */
    public static void sessionFlowFromAppIndexing(String scheme) {
        try {
            // The scheme is recorded first, then the start alias. Both share one try, so if
            // flowFromScheme throws, the alias is not recorded.
            analyticsImple.flowFromScheme(SENDER_TYPE_APP, "", scheme);
            analyticsImple.sessionFlowFrom(SENDER_TYPE_APP, "", FROM_TYPE_APP_INDEXING);
        } catch (Exception e) {
            SensorUtil.log("YSSensAnalytics.sessionFlowFromAppIndexing(String scheme)", e);
        }
    }

    /**
     * セッションのゴール指定
     * @param to URI文字列やSDKで定義された別名文字列
     */
    public static void sessionFlowTo(String to) {
        sessionFlowTo(to, SENDER_TYPE_APP, "");
    }

    /**
     * セッションのゴール指定
     * @param to URI文字列やSDKで定義された別名文字列
     * @param type SENDER_TYPE_APP / SENDER_TYPE_PUSH / SENDER_TYPE_WIDGET / SENDER_TYPE_WEAR
     * @param subtype
     */
    public static void sessionFlowTo(String to, String type, String subtype) {
        try {
            type = SensorUtil.isValid(type) ? type : SENDER_TYPE_APP;
            analyticsImple.sessionFlowTo(type, subtype, to);
        } catch (Exception e) {
            SensorUtil.log("YSSensAnalytics.sessionFlowTo(String from, String type, String subtype)", e);
        }
    }

    /**
     * セッションでの補足データ指定
     * @param key キー英数文字列
     * @param val String値
     */
    public static void setSessionData(String key, String val) {
        // Unlike the other short forms, this passes an empty type and lets the isValid check in
        // the full overload choose the type; unsetSessionData does the same.
        setSessionData(key, val, "", "");
    }

    /**
     * セッションでの補足データ指定
     * @param key キー英数文字列
     * @param val String値
     * @param type SENDER_TYPE_APP / SENDER_TYPE_PUSH / SENDER_TYPE_WIDGET / SENDER_TYPE_WEAR
     * @param subtype
     */
    public static void setSessionData(String key, String val, String type, String subtype) {
        try {
            type = SensorUtil.isValid(type) ? type : SENDER_TYPE_APP;
            // The implementation takes type and subtype first, then key and value.
            analyticsImple.setSessionData(type, subtype, key, val);
        } catch (Exception e) {
            SensorUtil.log("YSSensAnalytics.setSessionData(String key, String val, String type, String subtype)", e);
        }
    }

    /**
     * セッションでの補足データ解除指定
     * @param key キー英数文字列
     */
    public static void unsetSessionData(String key) {
        unsetSessionData(key, "", "");
    }

    /**
     * セッションでの補足データ解除指定
     * @param key キー英数文字列
     * @param type SENDER_TYPE_APP / SENDER_TYPE_PUSH / SENDER_TYPE_WIDGET / SENDER_TYPE_WEAR
     * @param subtype
     */
    public static void unsetSessionData(String key, String type, String subtype) {
        try {
            type = SensorUtil.isValid(type) ? type : SENDER_TYPE_APP;
            analyticsImple.unsetSessionData(type, subtype, key);
        } catch (Exception e) {
            SensorUtil.log("YSSensAnalytics.unsetSessionData(String key, String type, String subtype)", e);
        }
    }
}
