/*
 * Single-method callback that receives a time as a short and returns a short.
 */
package jp.co.weltalin.android.apps.navi.map;

public interface OnUpdateTimeListener {
    /**
     *
     * @param updateTime -1の場合は欠測を意味する
     */
    short onTimeUpdate(short updateTime);
}
