/*
 * Declares no members, and its private constructor stops other classes from creating instances.
 */
package jp.co.weltalin.flutter_navi_sdk;

public final class R$dimen {

    private R$dimen() {
    }
}
