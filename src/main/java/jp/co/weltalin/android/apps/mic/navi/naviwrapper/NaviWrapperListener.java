/*
 * Callback contract that a navigation wrapper uses to push notifications to one implementer. It
 * covers start, progress, route calculation results, remaining distance and time, matching status,
 * sound state and volume, arrival, reroute, map images, direction and lane info. Every method
 * returns void, so information flows only from the wrapper to the listener. Both onEvent and
 * onEventAt deliver a NaviEvent; onEventAt adds an int option.
 */
package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

import android.graphics.Bitmap;

import app.navi.bridge.RerouteOption;
import app.navi.bridge.RouteResult;

import java.util.List;

import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_DIRECTION;

public interface NaviWrapperListener {
    /**
     * Failures are handed over as an Exception object, since no callback here can return a status.
     */
    void onError(Exception error);

    /**
     * NaviStartInfoか外部からのルート設定からルート計算前に呼ばれる.
     */
    void onStart();

    /**
     * NaviStartInfoの段階的案内用プログレスバーを表示したい場合に呼ばれる.
     */
    void onProgress(int position, int finish);

    /**
     * 経路検索実行完了時に呼ばれる.
     * @param result WrapperAPI経路検索結果
     * @param routeData YahooDBリンク
     * @param dbType YNRouteCalcType
     */
    void onRouteCalculated(RouteResult result, List<YNNaviWrapper.RouteData> routeData, YNNaviWrapper.YNRouteCalcType dbType);

    /**
     * 誘導中の残り距離時間が更新されるたびに呼ばれる.
     */
    void onDistanceUpdate(long sec, long len);

    /**
     * 誘導レンジ外やマッキング結果など位置情報状態に応じてステータス値更新時に呼ばれる.
     */
    void onMatchingStatus(YNNaviWrapper.YNMatchingStatus state);

    void onSoundState(boolean isMute);

    void onNaviStatus(YNNaviWrapper.GuidanceSnapshot info);

    /**
     * 音声合成エンジンの初期化状態.
     * @param result YNSoundEngineInitResult
     */
    void onSoundEngineInit(YNNaviWrapper.YNSoundEngineInitResult result);

    /**
     * YNWrapperという窓口の内部状態.
     */
    void onStateChanged(boolean isGuide);

    /**
     * YNWrapperから発生するイベント用.
     */
    void onEvent(long type, NaviEvent event);

    void onNaviStopped();

    void onVoiceVolumeChanged(int volume);

    /**
     * OnEventで拾えないもの用.
     */
    void onArrival();
    /**
     * OnEventで拾えないもの用.
     */
    void onReroute();

    /**
     * The bitmap has no documented nullability, whereas onLaneInfo explicitly allows null.
     */
    void onMapImage(Bitmap bitmap);

    void onRoute(RerouteOption option);

    void onDirectionChanged(YNTYPE_DIRECTION dir);

    /**
     * @param param 車線情報 null有り
     */
    void onLaneInfo(YNNaviWrapper.MatchingState param);

    /**
     * Carries the same long type and NaviEvent as onEvent, plus an int option that the interface
     * does not define further.
     */
    void onEventAt(long eventtype, int option, NaviEvent event);
}
