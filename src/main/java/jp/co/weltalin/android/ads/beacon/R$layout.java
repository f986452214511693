/*
 * Holds no members; the final modifier and the private constructor rule out instances and
 * subclasses.
 */
package jp.co.weltalin.android.ads.beacon;

public final class R$layout {

    private R$layout() {}
}
