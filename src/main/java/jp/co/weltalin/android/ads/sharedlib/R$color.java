/*
 * Declares no fields or methods, and its private constructor stops instantiation from other
 * classes.
 */
package jp.co.weltalin.android.ads.sharedlib;

public final class R$color {

    private R$color() {}
}
