/*
 * Empty class whose private constructor blocks any instance from being made.
 */
package jp.co.weltalin.android.hssens;

public final class R$xml {
    private R$xml() {
    }
}
