/*
 * Declares no members; the private constructor prevents any instance.
 */
package jp.co.ralbevex.iot.phydsdk.beacon;

public final class R$bool {
    private R$bool() {}
}
