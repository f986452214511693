/*
 * Empty final class; the private constructor stops callers creating instances.
 */
package jp.co.weltalin.android.voice.wakeup;

public final class R$id {
    private R$id() {}
}
