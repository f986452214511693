package jp.co.weltalin.android.apps.navi.map;

/**
 * マップ関連のヘルパー<br>
 */
public final class MapHelper {
}
