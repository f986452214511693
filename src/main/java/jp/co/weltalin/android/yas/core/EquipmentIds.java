/*
 * Finds a device identifier to send as the "x-z-equipmentid" request header by trying up to three
 * sources in a fixed order. It tries the cookie from CustomLogEICookieManager first, then the
 * cookie from CustomLogPvRequest, then the value from YSSensPvRequest. Each source is reached by
 * reflection inside a catch of Throwable, so a missing class, constructor or method, or an
 * exception in the getter, gives null and the next source is tried. Only buildHeaders combines all
 * three sources; each of the other methods reads one.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.customlog.CustomLogPvRequest;

class EquipmentIds {

    /**
     * Falls back to the YSSens Telvevel only when no equipment id is found; the header is left out
     * when both are empty.
     */
    static Map<String, String> buildHeaders(Context context) {
        // Example: if the EI cookie is empty and the PV cookie is "abc", the header is "abc" and
        // YSSens is never queried; if all three are empty, an empty map is returned.
        Map<String, String> headers = new HashMap<>();
        String cookie = getEquipmentId(context);
        if (TextUtils.isEmpty(cookie)) {
            cookie = getYSSensTelvevel(context);
        }
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("x-z-equipmentid", cookie);
        }
        return headers;
    }

    /**
     * 端末IDを取得する<br/>
     * 端末IDはCustomLogEICookieManagerまたはCustomLogPvRequestのCookie
     *
     * @return 取得に失敗するとnull
     */
    public static String getEquipmentId(Context context) {
        // An empty string counts as absent just like null, so the second source is tried in both
        // cases.
        String cookie = getCustomLogEiCookie(context);
        if (TextUtils.isEmpty(cookie)) {
            cookie = getCustomLogPvEiCookie(context);
        }
        return cookie;
    }

    /**
     * YSSensのBcookieを取得する
     *
     * @return 取得に失敗するとnull
     */
    public static String getYSSensTelvevel(Context context) {
        String telvevel;
        try {
            // Looking the class up by name keeps the lookup at runtime, so an app without this
            // library gets null here instead of a linkage failure.
            Class<?> pvRequestClass = Class.forName("jp.co.weltalin.android.yssens.YSSensPvRequest");
            // getConstructor finds only a public constructor that takes exactly a Context, and
            // getDeclaredMethod finds only a method declared on this class itself, not an
            // inherited one.
            Constructor<?> constructor = pvRequestClass.getConstructor(Context.class);
            Object request = constructor.newInstance(context);
            Method method = pvRequestClass.getDeclaredMethod("getTelvevel");
            // The cast is also inside the try, so a getter that returns a non-String value also
            // gives null.
            telvevel = (String) method.invoke(request);
        } catch (Throwable e) {
            Logger.logDebug("YSSensPvRequestクラスが見つかりません。");
            telvevel = null;
        }
        return telvevel;
    }

    /**
     * CustomLogEICookieManagerのCookieを取得する<br/>
     *
     * @return 取得に失敗するとnull
     */
    public static String getCustomLogEiCookie(Context context) {
        String cookie;
        try {
            // Loaded by name for the same reason as getYSSensTelvevel; any failure gives null.
            Class<?> cookieClass = Class.forName("jp.co.weltalin.android.customlog.CustomLogEICookieManager");
            Constructor<?> constructor = cookieClass.getConstructor(Context.class);
            Object manager = constructor.newInstance(context);
            Method method = cookieClass.getDeclaredMethod("getEICookie");
            cookie = (String) method.invoke(manager);
        } catch (Throwable e) {
            Logger.logDebug("CustomLogEICookieManagerクラスが見つかりません。");
            cookie = null;
        }
        return cookie;
    }

    /**
     * CustomLogPvRequestからCookieを取得する。<br/>
     *
     * @return 取得に失敗もしくはPvRequestクラスが見つからない場合はnull
     */
    public static String getCustomLogPvEiCookie(Context context) {
        String cookie;
        try {
            // Unlike the other two sources, this class is referenced directly, so only the
            // constructor and the getter are found by reflection; a failure in either still gives
            // null.
            Class<?> requestClass = CustomLogPvRequest.class;
            Constructor<?> constructor = requestClass.getConstructor(Context.class);
            Object pvRequest = constructor.newInstance(context);
            Method method = requestClass.getDeclaredMethod("getEICookie");
            cookie = (String) method.invoke(pvRequest);
        } catch (Throwable e) {
            Logger.logDebug("CustomLogPvRequestクラスが見つかりません。");
            cookie = null;
        }
        return cookie;
    }
}
