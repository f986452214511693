/*
 * Non-instantiable class with no members besides its private constructor.
 */
package jp.co.weltalin.android.navi.wrapper;

public final class R$dimen {
    private R$dimen() {
    }
}
