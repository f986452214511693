/*
 * Final class without members; its private constructor blocks any instantiation.
 */
package jp.co.weltalin.android.ads;

public final class R$bool {
    private R$bool() {
    }
}
