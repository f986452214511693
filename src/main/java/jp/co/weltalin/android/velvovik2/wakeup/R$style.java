/*
 * Final class with no members whose private constructor blocks outside instantiation.
 */
package jp.co.weltalin.android.velvovik2.wakeup;

public final class R$style {
    private R$style() {
    }
}
