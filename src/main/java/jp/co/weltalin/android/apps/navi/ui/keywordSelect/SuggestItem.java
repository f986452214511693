package jp.co.weltalin.android.apps.navi.ui.keywordSelect;

import jp.co.weltalin.android.apps.navi.map.LatLng;

/**
 * サジェスト候補を表すクラス.
 *
 */
public class SuggestItem {
    /** サジェストアイテム種別. */
    public SuggestType type = SuggestType.None;

    /** 表示名称. */
    public String name;

    /** 表示ラベル. */
    public String label;

    /** 所在地名称. */
    public String address;

    /** 表示よみがな. */
    public String reading;

    /** エリア名. */
    public String areaName;

    /** 備考. */
    public String note;

    /** 出発点位置. */
    public LatLng fromLocation;

    /** 終着位置. */
    public LatLng toLocation;
}
