/*
 * Non-instantiable holder whose only member is the int constant arrayId.
 */
package jp.co.weltalin.android.navi.wrapper;

public final class R$array {
    private R$array() {
    }

    public static final int arrayId = 0x7f030001; // 2130903041
}
