/*
 * Final class without members; its private constructor blocks any instantiation.
 */
package jp.co.weltalin.android.ads.adrequest;

public final class R$xml {
    private R$xml() {
    }
}
