package jp.co.weltalin.android.apps.navi.ui.config;

/**
 * Int値を保持するホルダクラス
 *
 */
class IntHolder {
    /**
     * Int値
     */
    private int value;

    /**
     * コンストラクタ
     *
     * @param value Int値
     */
    IntHolder(int value) {
        // A mutable int box. Anonymous listeners can update it even though they cannot assign
        // captured local variables.
        this.value = value;
    }

    /**
     * Int値の取得
     *
     * @return Int値
     */
    int getValue() {
        return this.value;
    }

    /**
     * Int値の設定
     *
     * @param value Int値
     */
    void setValue(int value) {
        this.value = value;
    }

}
