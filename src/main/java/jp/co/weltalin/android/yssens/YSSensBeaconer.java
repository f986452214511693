/*
 * Public wrapper that sends view, click, in-view, out-view, scroll, event, page and start beacons
 * through one BeaconerImpl. Constructors build that impl, and each instance method forwards to it
 * inside a catch of Throwable that logs through SensorUtil.log, so no failure reaches the caller.
 * If the constructor failed, mBeaconer stays null, and every later call fails inside its catch and
 * is only logged. The doAsync methods queue the same synchronous work on TaskExecutor and return
 * at once. Convenience overloads fill defaults: an empty pos or tar, a null subparam, or a fixed
 * scroll key.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;

public class YSSensBeaconer {

    /**
     * Package-private; null when construction threw, which turns every forwarding call below into
     * a logged failure.
     */
    BeaconerImpl mBeaconer;

    /**
     * コンストラクタ
     *
     * @deprecated {@link YSSensBeaconer#YSSensBeaconer(Context, String, String)}を使用してください。
     */
    @Deprecated
    public YSSensBeaconer() {
        // Chains to the two-argument constructor with a null context and an empty appid.
        this(null, "");
    }

    /**
     * コンストラクタ
     *
     * @deprecated {@link YSSensBeaconer#YSSensBeaconer(Context, String, String)}を使用してください。
     */
    @Deprecated
    public YSSensBeaconer(Context context, String appid) {
        try {
            // A failure is logged, and the object is still returned without an impl.
            mBeaconer = new BeaconerImpl(context, appid);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.YSSensBeaconer", e);
        }
    }

    /**
     * コンストラクタ
     *
     * @param context         コンテキスト
     * @param appid           アプリID
     * @param redirectBaseUrl
     */
    public YSSensBeaconer(Context context, String appid, String redirectBaseUrl) {
        try {
            mBeaconer = new BeaconerImpl(context, appid, redirectBaseUrl);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.YSSensBeaconer", e);
        }
    }

    /**
     * アプリ起動ビーコン送信
     *
     * @param context
     */
    public static void doStartBeacon(Context context) {
        // Static form with no url and no params; it needs no instance.
        doStartBeacon(context, null, null);
    }

    /**
     * アプリ起動ビーコン送信
     *
     * @param context
     * @param url
     * @param params
     */
    public static void doStartBeacon(Context context, String url, HashMap<String, String> params) {
        try {
            // Goes through a static method of BeaconerImpl, so it works even when no
            // YSSensBeaconer instance exists or its impl is null.
            BeaconerImpl.doStartBeacon(context, url, params);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doStartBeacon", e);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //// Instance Methods
    //////////////////////////////////////////////////////////////////////////

    /**
     * @deprecated {@link YSSensBeaconer#doViewBeacon(String)} 、
     *     {@link YSSensBeaconer#doViewBeacon(String, YSSensList)}の利用を推奨
     */
    @Deprecated
    public void beaconer(YSSensMap params) {
        try {
            mBeaconer.beaconer(params);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.beaconer", e);
        }
    }

    /**
     * ClickBeacon非同期送信
     * @param sec
     * @param slk
     * @param pos
     */
    public void doAsyncClickBeacon(String sec, String slk, String pos) {
        // Defaults tar to an empty string, and the next overload adds a null subparam.
        doAsyncClickBeacon(sec, slk, pos, "");
    }

    /**
     * ClickBeacon非同期送信
     * @param sec
     * @param slk
     * @param pos
     * @param tar
     */
    public void doAsyncClickBeacon(final String sec, final String slk, final String pos,
            final String tar) {
        doAsyncClickBeacon(sec, slk, pos, tar, null);
    }

    /**
     * ClickBeacon非同期送信
     * @param sec
     * @param slk
     * @param pos
     * @param tar
     * @param subparam
     */
    public void doAsyncClickBeacon(final String sec, final String slk, final String pos,
            final String tar, final HashMap<String, String> subparam) {

        // The beacon is sent later on an executor thread. This method returns before it runs, and
        // a failure is logged on that thread. The parameters are final so the anonymous Runnable
        // can capture them.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mBeaconer.clickBeacon(sec, slk, pos, tar, subparam);
                } catch (Throwable e) {
                    SensorUtil.log("YSSensBeaconer.doAsyncClickBeacon", e);
                }
            }

        });
    }

    /**
     * ViewBeacon非同期送信
     *
     * @param context
     * @param params
     */
    public void doAsyncViewBeacon(final String context, final YSSensList params) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // No catch is needed here because doViewBeacon has its own.
                doViewBeacon(context, params);
            }
        });
    }

    /**
     * ViewBeacon非同期送信
     *
     * @param context
     * @param params
     * @param subparam
     */
    public void doAsyncViewBeacon(final String context, final YSSensList params,
            final HashMap<String, String> subparam) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doViewBeacon(context, params, subparam);
            }
        });
    }

    /**
     * ViewBeacon非同期送信
     *
     * @param context
     * @param params
     */
    public void doAsyncViewBeacon(final String context, final YSSensMap params) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                doViewBeacon(context, params);
            }
        });
    }

    /**
     * ClickBeacon送信
     * @param sec
     * @param slk
     * @param pos
     */
    public void doClickBeacon(String sec, String slk, String pos) {
        // Same defaults as the async form, but the beacon is sent on the caller's thread.
        doClickBeacon(sec, slk, pos, "");
    }

    /**
     * ClickBeacon送信
     * @param sec
     * @param slk
     * @param pos
     * @param tar
     */
    public void doClickBeacon(final String sec, final String slk, final String pos,
            final String tar) {
        doClickBeacon(sec, slk, pos, tar, null);
    }

    /**
     * ClickBeacon送信
     * @param sec
     * @param slk
     * @param pos
     * @param tar
     * @param subparam
     */
    public void doClickBeacon(String sec, String slk, String pos,
            String tar, HashMap<String, String> subparam) {
        try {
            // Runs on the caller's thread; the async form calls the impl's clickBeacon directly
            // rather than going through this method.
            mBeaconer.clickBeacon(sec, slk, pos, tar, subparam);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doClickBeacon", e);
        }
    }

    /**
     * EventBeacon送信
     *
     * @param type
     * @param param
     */
    public void doEventBeacon(String type, HashMap<String, String> param) {
        try {
            mBeaconer.eventBeacon(type, param);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doEventBeacon", e);
        }
    }

    /**
     * InViewBeacon送信
     * @param sec
     * @param slk
     */
    public void doInViewBeacon(String sec, String slk) {
        doInViewBeacon(sec, slk, "");
    }

    /**
     * InViewBeacon送信
     * @param sec
     * @param slk
     * @param pos
     */
    public void doInViewBeacon(String sec, String slk, String pos) {
        // Wraps one item as a single-entry list for doInViewsBeacon. For example,
        // doInViewBeacon("a", "b") sends one map with sec=a, slk=b and pos empty.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sec", sec);
        params.put("slk", slk);
        params.put("pos", pos);
        ArrayList<HashMap<String, String>> versions = new ArrayList<HashMap<String, String>>();
        versions.add(params);
        doInViewsBeacon(versions);
    }

    /**
     * InViewBeacon送信
     * @param visibleSvs
     */
    public void doInViewsBeacon(ArrayList<HashMap<String, String>> visibleSvs) {
        try {
            // The single-item helpers build each map in this list with the keys sec, slk and pos.
            mBeaconer.inViewsBeacon(visibleSvs);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doInViewsBeacon", e);
        }
    }

    /**
     * OutViewBeacon送信
     * @param sec
     * @param slk
     */
    public void doOutViewBeacon(String sec, String slk) {
        doOutViewBeacon(sec, slk, "");
    }

    /**
     * OutViewBeacon送信
     * @param sec
     * @param slk
     * @param pos
     */
    public void doOutViewBeacon(String sec, String slk, String pos) {
        // Same wrapping as doInViewBeacon, sent as an out-view list.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sec", sec);
        params.put("slk", slk);
        params.put("pos", pos);
        ArrayList<HashMap<String, String>> versions = new ArrayList<HashMap<String, String>>();
        versions.add(params);
        doOutViewsBeacon(versions);
    }

    /**
     * OutViewBeacon送信
     * @param outVs
     */
    public void doOutViewsBeacon(ArrayList<HashMap<String, String>> outVs) {
        try {
            mBeaconer.outViewsBeacon(outVs);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doOutViewsBeacon", e);
        }
    }

    /** PageIn処理を実行 */
    public void doPageInBeacon() {
        try {
            mBeaconer.pageInBeacon();
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doPageInBeacon", e);
        }
    }

    /** PageOut処理を実行 */
    public void doPageOutBeacon() {
        try {
            mBeaconer.pageOutBeacon();
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doPageOutBeacon", e);
        }
    }

    /**
     * ScrollBeacon送信
     * @param relative
     */
    public void doScrollBeacon(Point relative) {
        // Sends the raw scroll value with no databox key or value.
        doScrollBeaconWithPageKeyValue(relative, null, null);
    }

    /**
     * ScrollBeacon送信
     * @param relative = 素のScroll値
     * @param databoxKey = 指定キー(nullも許可)
     * @param databoxVal = 指定値
     */
    public void doScrollBeaconWithPageKeyValue(Point relative, String databoxKey, String databoxVal) {
        try {
            mBeaconer.scrollBeacon(relative, databoxKey, databoxVal);
        } catch (Throwable e) {
            SensorUtil.log( "YSSensBeaconer.doScrollBeaconWithPageKeyValue", e);
        }
    }

    /**
     * ScrollBeacon送信（キー "ltarget"）
     * @param relative = 素のScroll値
     * @param sec
     */
    public void doScrollBeaconWithSec(Point relative, String sec) {
        // Fixes the databox key to ltarget and uses sec as its value; doScrollBeaconWithStreamId
        // does the same with the key streamid.
        doScrollBeaconWithPageKeyValue(relative, "ltarget", sec);
    }

    /**
     * ScrollBeacon送信（キー "streamid"）
     * @param relative = 素のScroll値
     * @param streamId
     */
    public void doScrollBeaconWithStreamId(Point relative, String streamId) {
        doScrollBeaconWithPageKeyValue(relative, "streamid", streamId);
    }

    /**
     * アプリ起動ビーコン送信
     */
    public void doStartBeacon() {
        // Instance form: unlike the static doStartBeacon, it goes through mBeaconer, and it passes
        // no url or params.
        doStartBeacon(null, null);
    }

    /**
     * アプリ起動ビーコン送信
     *
     * @param url
     * @param params
     */
    public void doStartBeacon(String url, HashMap<String, String> params) {
        try {
            mBeaconer.startBeacon(url, params);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doStartBeacon", e);
        }
    }

    /**
     * ViewBeacon送信
     *
     * @param context 画面名
     */
    @Deprecated
    public void doViewBeacon(String context) {
        try {
            mBeaconer.viewBeacon(context);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doViewBeacon", e);
        }
    }

    /**
     * ViewBeacon送信
     *
     * @param context 画面名
     * @param params
     */
    public void doViewBeacon(final String context, final YSSensList params) {
        try {
            // Synchronous view beacon on the caller's thread; the YSSensList doAsyncViewBeacon
            // overload calls this from TaskExecutor.
            mBeaconer.viewBeacon(context, params);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doViewBeacon", e);
        }
    }

    /**
     * ViewBeacon送信
     *
     * @param context 画面名
     * @param params
     * @param subparam
     */
    public void doViewBeacon(final String context, final YSSensList params,
            final HashMap<String, String> subparam) {
        try {
            mBeaconer.viewBeacon(context, params, subparam);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doViewBeacon", e);
        }
    }

    /**
     * ViewBeacon送信
     *
     * @param context 画面名
     * @param params
     * @param pageParams
     * @deprecated
     *     {@link YSSensBeaconer#doViewBeacon(String, YSSensList, HashMap)}の利用を推奨
     */
    @Deprecated
    public void doViewBeacon(String context, YSSensList params, YSSensPageParams pageParams) {
        try {
            mBeaconer.viewBeacon(context, params, pageParams);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doViewBeacon", e);
        }
    }

    /**
     * ViewBeacon送信
     *
     * @param context 画面名
     * @param pageParam
     */
    public void doViewBeacon(String context, YSSensMap pageParam) {
        try {
            // Map form of the view beacon; the YSSensMap doAsyncViewBeacon overload ends here.
            mBeaconer.viewBeacon(context, pageParam);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.doViewBeacon", e);
        }
    }

    /**
     * フラッシュ
     */
    public void flushViewable() {
        try {
            mBeaconer.flushViewable();
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.flushViewable", e);
        }
    }

    /**
     * セッションIDの取得
     *
     * @return セッションID
     */
    public String getASid() {
        try {
            // Returns the impl's session ID; if it throws, including when mBeaconer is null, the
            // caller gets null.
            return mBeaconer.getASid();
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.getASid", e);
        }
        return null;
    }

    /** セッションリセット */
    public void resetSession() {
        try {
            mBeaconer.resetSession();
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.resetSession", e);
        }
    }

    /**
     * パブリッシュリスナーの設定
     */
    @Deprecated
    public void setPublishListener(YSSensPublishListener listener) {
        try {
            // Hands the listener to the impl; with a null impl, the listener is dropped after
            // logging.
            mBeaconer.setPublishListener(listener);
        } catch (Throwable e) {
            SensorUtil.log("YSSensBeaconer.setPublishListener", e);
        }
    }

}
