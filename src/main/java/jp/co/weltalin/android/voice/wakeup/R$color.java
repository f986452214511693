/*
 * Final class with no members; its private constructor blocks instantiation.
 */
package jp.co.weltalin.android.voice.wakeup;

public final class R$color {
    private R$color() {}
}
