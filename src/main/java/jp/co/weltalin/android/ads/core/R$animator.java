/*
 * Has no fields or methods, and its private constructor stops instantiation from other classes.
 */
package jp.co.weltalin.android.ads.core;

public final class R$animator {

    private R$animator() {}
}
