/*
 * Three guidance states, declared in order from road guide off to route guide.
 */
package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

public enum YNGuidanceStatus {
    RoadGuide_OFF, RoadGuide_ON, RouteGuide
    //誘導中（停止）,誘導中（走行）,経路誘導中（走行）
}
