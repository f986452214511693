/*
 * Kinds of routing request, each with a fixed public integer from 0 to 6 that follows declaration
 * order; ADD_VIA_POINT.value is 5.
 */
package jp.co.weltalin.android.apps.navi.constant.enums;

/**
 * ルーティングのリクエスト種別
 */
public enum RoutingRequestType {
    /**
     * 通常ルート検索
     */
    NORMAL(0),
    /**
     * 通常のrerouteのリクエスト
     */
    NORMAL_REROUTE(1),
    /**
     * 一般道/有料道路の設定変更によるreroute
     */
    CHANGE_GEN_TOLL(2),
    /**
     * マイルート　マニュアル選択
     */
    MY_ROUTE_MANUAL(3),
    /**
     * マイルート　自動設定
     */
    MY_ROUTE_AUTO(4),
    /**
     * 経由地追加
     */
    ADD_VIA_POINT(5),
    /**
     * JTIS ON/OFF
     */
    JTIS_ON_OFF(6);

    public final int value;

    RoutingRequestType(int value) {
        this.value = value;
    }

}
