/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package jp.co.weltalin.android.apps.navi.evnonix;

public final class EvnoNixReservedA {
}
