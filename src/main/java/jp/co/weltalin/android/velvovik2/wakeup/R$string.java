/*
 * Empty final class; the private constructor keeps outside code from instantiating it.
 */
package jp.co.weltalin.android.velvovik2.wakeup;

public final class R$string {
    private R$string() {
    }
}
