/*
 * Eight causes for an optimum reroute outcome: none, distance or time below a threshold to a pass
 * point or to the destination, or one or both routes lying within a safety distance section.
 */
package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

public enum YNOptimumRerouteNG_Couse {
    /**
     * 種別なし.
     */
    NONE,
    /**
     * 距離(経由地まで).
     */
    Distance_UnderThreshold_PassPoint,
    /**
     * 距離(目的地まで).
     */
    Distance_UnderThreshold_Destination,
    /**
     * 時間(経由地まで).
     */
    Time_UnderThreshold_PassPoint,
    /**
     * 時間(目的地まで).
     */
    Time_UnderThreshold_Destination,
    /**
     * GPと引き込みルートが安全運転距離区画内.
     */
    Safety_RecommendRoute_GP_UnderSafetyDistance,
    /**
     * GPと誘導中ルートが安全運転距離区画内.
     */
    Safety_GuidingRoute_GP_UnderSafetyDistance,
    /**
     * 引き込みルートと誘導中ルート両方が安全運転距離区画内.
     */
    Safety_BothRoute_GP_UnderSafetyDistance
}
