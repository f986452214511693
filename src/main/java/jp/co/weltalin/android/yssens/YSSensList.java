/*
 * ArrayList subclass whose constructors pass straight to ArrayList; used for list values inside
 * YSSensMap.
 */
package jp.co.weltalin.android.yssens;

import java.util.ArrayList;
import java.util.Collection;

public class YSSensList<E> extends ArrayList<E> {

	public YSSensList() {
		super();
	}

	public YSSensList(int initialCapacity) {
		super(initialCapacity);
	}

	public YSSensList(Collection<E> c) {
		super(c);
	}
}
