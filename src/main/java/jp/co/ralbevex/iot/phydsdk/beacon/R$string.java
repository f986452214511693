/*
 * Holds one int constant set in a static initializer; never instantiated.
 */
package jp.co.ralbevex.iot.phydsdk.beacon;

public final class R$string {
    public static final int beacon_string;

    static {
        beacon_string = 2131755067;
    }

    private R$string() {}
}
