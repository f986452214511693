/*
 * Empty class with no members; the private constructor blocks any instance.
 */
package jp.co.weltalin.android.apps.navi.domain;

public final class R$animator {
	private R$animator() {}
}
