/*
 * Defines what touching a route point does, and getDisplayMode maps a constant's exact name back
 * to the constant.
 */
package jp.co.weltalin.android.apps.navi.constant.enums;

import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;

/**
 * 経路地点のタッチ時処理モードを定義
 */
public enum RoutePointChangeMode {

    /**
     * モードなし
     */
    NONE,

    /**
     * 出発地を変更
     */
    START_POINT_OVERRIDE,

    /**
     * 経由地を追加
     */
    VIA_POINT_ADD,

    /**
     * 経由地を変更
     */
    VIA_POINT_OVERRIDE,

    /**
     * 目的地を追加
     */
    GOAL_POINT_ADD,

    /**
     * 目的地を変更
     */
    GOAL_POINT_OVERRIDE;

    /**
     * DisplayModeの取得
     *
     * @param displayType DisplayModeのString値
     * @return DisplayMode
     */
    public static RoutePointChangeMode getDisplayMode(String displayType) {
        // Null or empty strings return null without scanning. Otherwise the match is exact and
        // case-sensitive, so "VIA_POINT_ADD" gives VIA_POINT_ADD while "via_point_add" gives null,
        // not NONE.
        if (!RouteListUtils.isNullOrEmpty(displayType)) {
            RoutePointChangeMode[] list = RoutePointChangeMode.values();
            for (RoutePointChangeMode displayMode : list) {
                if (displayType.equals(displayMode.toString())) {
                    return displayMode;
                }
            }
        }
        return null;
    }

}
