/*
 * Enum of four voice volume levels, each carrying an int index numbered 0 to 3 in declaration
 * order; the index can be read, and it can also be overwritten at runtime.
 */
package jp.co.weltalin.android.apps.mic.navi.model;

public enum NavigationVoiceVolume {
    /**
     * 無効にする.
     */
    NOVOLUME(0),
    /**
     * 小.
     */
    SMALLVOLUME(1),
    /**
     * 中.
     */
    MEDIUMVOLUME(2),
    /**
     * 大.
     */
    LARGEVOLUME(3);

    NavigationVoiceVolume(final int indexValue) {
        // The constructor body runs after the field initializer, so the default of 3 is always
        // replaced by the value passed in here.
        this.indexValue = indexValue;
    }

    /**
     * indexValue.
     */
    private int indexValue = 3;

    /**
     * @return indexValue
     */
    public final int getIndexValue() {
        return indexValue;
    }

    /**
     * @param indexValue セットする indexValue
     */
    public final void setIndexValue(final int indexValue) {
        // Changes the index on the shared constant itself, so every later getIndexValue call
        // anywhere in the process sees the new value.
        this.indexValue = indexValue;
    }
}
