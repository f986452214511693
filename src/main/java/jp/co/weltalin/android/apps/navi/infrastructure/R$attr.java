/*
 * Empty final class; the private constructor stops it from being instantiated or subclassed.
 */
package jp.co.weltalin.android.apps.navi.infrastructure;

public final class R$attr {
    private R$attr() {}
}
