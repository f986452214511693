/*
 * Non-instantiable holder whose only member is the int constant stringId.
 */
package jp.co.weltalin.android.navi.wrapper;

public final class R$string {
    private R$string() {
    }

    public static final int stringId = 0x7f1001b1; // 2131755441
}
