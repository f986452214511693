/*
 * Empty final class; a private constructor prevents any instances being made.
 */
package jp.co.weltalin.android.voice.wakeup;

public final class R$dimen {
    private R$dimen() {}
}
