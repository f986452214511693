/*
 * Empty final class; its private constructor blocks instantiation by callers.
 */
package jp.co.weltalin.android.voice.wakeup;

public final class R$interpolator {
    private R$interpolator() {}
}
