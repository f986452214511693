package jp.co.weltalin.android.apps.navi.ui.keywordSelect;

/**
 * ListViewの選択状態のポジションを受け取るインターフェース.
 *
 */
public interface SelectionHandler {

    /**
     * 選択状態のListView上のポジションを渡す.
     *
     * @param position 選択状態のポジション
     */
    void setSelectedPosition(int position);
}
