/*
 * Kinds of route time, each with a lowercase request tag; GOAL.getTag() returns "goal", and both
 * the constructor and getTag turn null into an empty string.
 */
package jp.co.weltalin.android.apps.navi.constant.enums;

/**
 * routeTime種別を示す
 */
public enum RouteTimeType {
    /**
     * 出発時刻種別
     */
    START("start"),
    /**
     * 到着時刻種別
     */
    GOAL("goal"),
    /**
     * 現在時刻種別
     */
    CURRENT("current");

    private String mRouteTimeTag = "";

    /**
     * コンストラクタ
     *
     * @param routeTimeTag タグ
     */
    RouteTimeType(String routeTimeTag) {
        if (routeTimeTag != null) {
            this.mRouteTimeTag = routeTimeTag;
        } else {
            this.mRouteTimeTag = "";
        }
    }

    /**
     * 各リクエストの文字列を取得する
     *
     * @return タグ文字列
     */
    public String getTag() {
        return (mRouteTimeTag != null) ? mRouteTimeTag : "";
    }

}
