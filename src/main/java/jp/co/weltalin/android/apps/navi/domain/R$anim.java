/*
 * Empty holder class with no members; its private constructor prevents instances.
 */
package jp.co.weltalin.android.apps.navi.domain;

public final class R$anim {
	private R$anim() {}
}
