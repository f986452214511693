/*
 * Final class with no members; the private constructor stops instantiation.
 */
package jp.co.weltalin.android.voice.wakeup;

public final class R$string {
    private R$string() {}
}
