/*
 * Final class without members; its private constructor blocks any instantiation.
 */
package jp.co.ralbevex.iot.phydsdk_app;

public final class R$anim {
    private R$anim() {
    }
}
