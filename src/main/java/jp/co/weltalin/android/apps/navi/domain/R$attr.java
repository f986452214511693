/*
 * Empty final class; nothing can instantiate it through the private constructor.
 */
package jp.co.weltalin.android.apps.navi.domain;

public final class R$attr {
	private R$attr() {}
}
