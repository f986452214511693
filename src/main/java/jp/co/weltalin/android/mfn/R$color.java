/*
 * Empty color holder class; the private constructor stops anyone creating instances.
 */
package jp.co.weltalin.android.mfn;

public final class R$color {
    private R$color(){}
}
