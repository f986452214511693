/*
 * Final class with no members; a private constructor prevents any instances.
 */
package jp.co.weltalin.android.voice.wakeup;

public final class R$attr {
    private R$attr() {}
}
