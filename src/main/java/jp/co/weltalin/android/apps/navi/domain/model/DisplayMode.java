/*
 * Four plain constants, smartphone, phablet, in-car and tablet, with no fields or behaviour.
 */
package jp.co.weltalin.android.apps.navi.domain.model;

public enum DisplayMode {
    /**
     * スマートフォン
     */
    SMARTPHONE,
    /**
     * ファブレット
     */
    PHABLET,
    /**
     * 車載
     */
    AUTO,
    /**
     * タブレット
     */
    TABLET,
}
