/*
 * Final class with no members that cannot be instantiated from outside.
 */
package jp.co.weltalin.android.apps.navi.domain;

public final class R$interpolator {
	private R$interpolator() {}
}
