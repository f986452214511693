package jp.co.weltalin.android.customlog;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 各種ログを送信するクラスです。
 */
public class CustomLogSender {

    /**
     * Stays null if constructing CustomLogSender2 throws. Every method below then fails inside its
     * own try block, and the failure is only logged.
     */
    CustomLogSender2 mSender;

    public CustomLogSender() {
        // No context and an empty hierarchy ID. All constructors build a CustomLogSender2.
        this(null,"");
    }

    public CustomLogSender(Context context) {
        this(context,"");
    }

    @Deprecated
    public CustomLogSender(Context context, String hierarchyId) {
        // Construction failures are logged, not thrown, so the caller always gets an instance,
        // possibly without mSender.
        try {
            mSender = new CustomLogSender2(context,hierarchyId);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.CustomLogSender",ex);
        }
    }

    @Deprecated
    public CustomLogSender(Context context, String hierarchyId, String page) {
        try {
            mSender = new CustomLogSender2(context, hierarchyId, page);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.CustomLogSender",ex);
        }
    }

    /**
     * Senderの生成前にできるStartログ送信メソッドです。
     * staticメソッドのため、Senderインスタンスが無くても実行可能です。
     *
     * @param context Application Context
     */
    public static void logStart(Context context) {
        // Same as the three-argument form with no hierarchy ID and no common data.
        logStart(context, null, null);
    }

    /**
     * Senderの生成前にできるStartログ送信メソッドです。
     * staticメソッドのため、Senderインスタンスが無くても実行可能です。
     *
     * @param context Application Context
     * @param hierarchyId 階層ID
     * @param commonData アプリ毎の固有パラメータ
     */
    public static void logStart(Context context, String hierarchyId, HashMap<String, String> commonData) {
        try {
            // Static, so a start log can be sent without mSender, even when no sender instance
            // could be built.
            CustomLogSender2.sendStandaloneStart(context, hierarchyId, commonData);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logStart",ex);
        }
    }

    /**
     * ViewTimeログが保有しているviewable用記録データを即時送信するメソッドです。
     */
    public void flushViewable() {
        try {
            // Sends the viewable data that ViewTime recording holds, without waiting for
            // logPageOut.
            mSender.sendLastViewTime();
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.flushViewable",ex);
        }
    }

    /**
     * ログ送信時に使用されるPSIDを取得します。
     *
     * @return PSID ログ送信時に使用されるPSID
     */
    public String getPsid() {
        try {
            // The PSID is read through getAsid. null comes back when the call throws, including
            // when mSender is null.
            return mSender.getAsid();
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.getPsid",ex);
            return null;
        }
    }

    /**
     * 非同期でクリックログを送信します。
     *
     * @param module クリックした要素が配置されているmoduleを表す要素ラベル文字列。
     * @param link クリックした要素を表す要素ラベル文字列。
     * @param position 位置を表す文字列。
     *
     */
    public void logAsyncClick(final String module, final String link, final String position) {
        // index defaults to an empty string, and in the next overload linkData defaults to null.
        logAsyncClick(module, link, position, "");
    }

    /**
     * 非同期でクリックログを送信します。
     *
     * @param module クリックした要素が配置されているmoduleを表す要素ラベル文字列。
     * @param link クリックした要素を表す要素ラベル文字列。
     * @param position 位置を表す文字列。
     * @param index 同じ要素（moduleとlink）が複数ある場合に要素を特定するための表記。
     */
    public void logAsyncClick(final String module, final String link, final String position, final String index) {
        logAsyncClick(module, link, position, index, null);
      }

    /**
     * 非同期でクリックログを送信します。
     *
     * @param module クリックした要素が配置されているmoduleを表す要素ラベル文字列。
     * @param link クリックした要素を表す要素ラベル文字列。
     * @param position 位置を表す文字列。
     * @param index 同じ要素（moduleとlink）が複数ある場合に要素を特定するための表記。
     * @param linkData リンク要素についての付加データ。
     *
     */
    public void logAsyncClick(final String module, final String link, final String position, final String index, final HashMap<String,String> linkData) {
        // The send runs inside the posted Runnable, so its exception is caught and logged there,
        // not on the caller's thread. linkData is not copied here, so the Runnable sends from the
        // same map the caller passed in.
        SerialExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    mSender.sendClick(module, link, position, index, linkData);
                } catch (Throwable ex) {
                    CustomLogUtil.logException("CustomLogSender.logAsyncClick",ex);
                }
            }
        });
    }

    /**
     * 非同期でViewログを送信します。
     *
     * @param pageName ページ名を表す文字列。
     * @param linkJV リンク情報のリスト。
     *
     */
    public void logAsyncView(final String pageName, final CustomLogList linkJV) {
        // logView already catches and logs, so this Runnable needs no try block of its own.
        SerialExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                logView(pageName, linkJV);
            }
        });
    }

    /**
     * 非同期でViewログを送信します。
     *
     * @param pageName ページ名を表す文字列。
     * @param linkJV リンク情報のリスト。
     * @param linkData 付加データ。
     *
     */
    public void logAsyncView(final String pageName, final CustomLogList linkJV, final HashMap<String,String> linkData) {
        SerialExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                logView(pageName, linkJV, linkData);
            }
        });
    }

    /**
     * 非同期でカスタムビューログを送信します。
     *
     * @param pageName ページ名を表す文字列。
     * @param pageData 独自パラメータを格納した CustomLogMap 。
     *
     */
    public void logAsyncView(final String pageName, final CustomLogMap pageData) {
        SerialExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                logView(pageName, pageData);
            }
        });
    }

    /**
     * クリックログを送信します。
     *
     * @param module クリックした要素が配置されているmoduleを表す要素ラベル文字列。
     * @param link クリックした要素を表す要素ラベル文字列。
     * @param position 位置を表す文字列。
     *
     */
    public void logClick(String module, String link, String position) {
        // index defaults to an empty string and linkData to null. Unlike logAsyncClick, this
        // overload family sends on the calling thread.
        logClick(module, link, position, "");
    }

    /**
     * クリックログを送信します。
     *
     * @param module クリックした要素が配置されているmoduleを表す要素ラベル文字列。
     * @param link クリックした要素を表す要素ラベル文字列。
     * @param position 位置を表す文字列。
     * @param index 同じ要素（moduleとlink)が複数ある場合に要素を特定するための表記。
     *
     */
    public void logClick(String module, String link, String position, String index) {
        logClick(module, link, position, index, null);
    }

    /**
     * クリックログを送信します。
     *
     * @param module クリックした要素が配置されているmoduleを表す要素ラベル文字列。
     * @param link クリックした要素を表す要素ラベル文字列。
     * @param position 位置を表す文字列。
     * @param index 同じ要素（moduleとlink)が複数ある場合に要素を特定するための表記。
     * @param linkData リンク要素についての付加データ。
     *
     */
    public void logClick(String module, String link, String position, String index, HashMap<String,String> linkData) {
        try {
            mSender.sendClick(module, link, position, index, linkData);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logClick",ex);
        }
    }

    /**
     * イベントログを送信します。
     *
     * @param eventName イベントを表す要素ラベル名。
     * @param pageData 任意データを設定できるHashMapオブジェクト。
     *
     */
    public void logEvent(String eventName, HashMap<String,String> pageData) {
        try {
            mSender.sendEvent(eventName,pageData);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logEvent",ex);
        }
    }

    /**
     * バナーロガーのための関数。 logInViewsのラッピングです。
     *
     * @param module モジュール名
     * @param link リンク名
     */
    public void logInView(String module, String link) {
        // position defaults to an empty string.
        logInView(module, link, "");
    }

    /**
     * バナーロガーのための関数 複数同時の場合はlogInViewsで一括指定が可能。
     *
     * @param module モジュール名
     * @param link リンク名
     * @param position ポジション名
     */
    public void logInView(String module, String link, String position) {
        // A single link becomes a one-element list for logInViews. For example, logInView("top",
        // "banner") passes [{_cl_module=top, _cl_link=banner, _cl_position=""}].
        HashMap<String, String> linkData = new HashMap<String,String>();
        linkData.put(CustomLogger.KEY_MODULE, module);
        linkData.put(CustomLogger.KEY_LINK, link);
        linkData.put(CustomLogger.KEY_POSITION, position);
        ArrayList<HashMap<String,String>> linkDatas = new ArrayList<HashMap<String,String>>();
        linkDatas.add(linkData);
        logInViews(linkDatas);
    }

    /**
     * バナーロガーのための関数。表示されたリンクを記録します。
     *
     * @param links リンク情報のリスト
     */
    public void logInViews(ArrayList<HashMap<String,String>> links) {
        try {
            mSender.markLinksShown(links);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logInViews",ex);
        }
    }

    /**
     * バナーロガーのための関数。 logOutViewsのラッピングです。
     *
     * @param module モジュール名
     * @param link リンク名
     */
    public void logOutView(String module, String link) {
        // position defaults to an empty string.
        logOutView(module, link, "");
    }

    /**
     * バナーロガーのための関数 複数同時の場合はlogOutViewsで一括指定が可能。
     *
     * @param module モジュール名
     * @param link リンク名
     * @param position ポジション名
     */
    public void logOutView(String module, String link, String position) {
        // Builds the same one-entry map as logInView, with the _cl_ keys from CustomLogger, and
        // passes it to logOutViews.
        HashMap<String, String> linkData = new HashMap<String,String>();
        linkData.put(CustomLogger.KEY_MODULE, module);
        linkData.put(CustomLogger.KEY_LINK, link);
        linkData.put(CustomLogger.KEY_POSITION, position);
        ArrayList<HashMap<String,String>> linkDatas = new ArrayList<HashMap<String,String>>();
        linkDatas.add(linkData);
        logOutViews(linkDatas);
    }

    /**
     * バナーロガーのための関数。非表示になったリンクを記録します。
     *
     * @param links リンク情報のリスト
     */
    public void logOutViews(ArrayList<HashMap<String,String>> links) {
        try {
            mSender.markLinksHidden(links);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logOutViews",ex);
        }
    }

    /**
     * ViewTimeログ記録を開始します。
     *
     */
    public void logPageIn() {
        try {
            // Page-in starts ViewTime recording through sendViewTime. logPageOut ends it through
            // stopSession.
            mSender.sendViewTime();
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logPageIn",ex);
        }
    }

    /**
     * ViewTimeログ記録を停止します。
     *
     */
    public void logPageOut() {
        try {
            mSender.stopSession();
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logPageOut",ex);
        }
    }

    /**
     * Startログを送信します。
     *
     */
    public void logStart() {
        // Sends the start log with no hierarchy ID and no common data.
        logStart(null, null);
    }

    /**
     * Startログを送信します。
     *
     * @param hierarchyId 階層ID
     * @param commonData アプリ毎の固有パラメータ
     */
    public void logStart(String hierarchyId, HashMap<String, String> commonData) {
        try {
            mSender.sendStart(hierarchyId, commonData);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logStart",ex);
        }
    }

    /**
     * Viewログを送信します。
     *
     * @param pageName ページ名を表す文字列。
     * @param linkJV リンク情報のリスト。
     */
    public void logView(String pageName, CustomLogList linkJV) {
        try {
            mSender.sendViewWithLinks(pageName, linkJV);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logView",ex);
        }
    }

    /**
     * Viewログを送信します。
     *
     * @param pageName ページ名を表す文字列。
     * @param linkJV リンク情報のリスト。
     * @param pageData 付加データ。
     *
     */
    public void logView(String pageName, CustomLogList linkJV , HashMap<String,String> pageData) {
        try {
            mSender.sendViewWithLinksAndData(pageName, linkJV, pageData);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logView",ex);
        }
    }

    /**
     * Viewログを送信します。
     *
     * @param pageName ページ名を表す文字列。
     * @param linkJV リンク情報のリスト。
     * @param pageData CustomLogPageData オブジェクト。
     */
    @Deprecated
    public void logView(String pageName, CustomLogList linkJV , CustomLogPageData pageData) {
        try {
            mSender.sendViewWithLinksAndPageData(pageName, linkJV, pageData);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logView",ex);
        }
    }

    /**
     * カスタムViewログを送信します。
     *
     * @param pageName ページ名を表す文字列。
     * @param pageData 独自パラメータを格納した CustomLogMap 。
     *
     */
    public void logView(String pageName, CustomLogMap pageData) {
        try {
            mSender.sendViewMap(pageName, pageData);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logView",ex);
        }
    }

    /**
     * 直前に setViewDataSsv1() でセットしたデータでViewログを送信するメソッドです。
     *
     */
    @Deprecated
    public void logViewSsv1(String pageName) {
        try {
            // Sends with whatever data setViewDataSsv1 last applied. Nothing here checks that it
            // was called.
            mSender.sendPendingView(pageName);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.logViewSsv1",ex);
        }
    }

    /**
     * セッション管理データをClearするメソッドです。
     *
     */
    public void resetSession() {
        try {
            // セッション情報クリアのみ行う
            mSender.reset();
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.resetSession",ex);
        }
    }

    /**
     * CustomLogPublishListenerのインスタンスを登録します。
     *
     * @param eventListener CustomLogPublishListener インスタンス
     */
    @Deprecated
    public void setPublishListenerSsv1(CustomLogPublishListener eventListener) {
        try {
            mSender.setPublishListener(eventListener);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.setPublishListenerSsv1",ex);
        }
    }

    /**
     * カスタムのデータをセットします。
     *
     * @param pageData 任意データを設定できる CustomLogMap オブジェクト。
     */
    @Deprecated
    public void setViewDataSsv1(CustomLogMap pageData) {
        try {
            mSender.applyParams(pageData);
        } catch (Throwable ex) {
            CustomLogUtil.logException("CustomLogSender.setViewDataSsv1",ex);
        }
    }


}
