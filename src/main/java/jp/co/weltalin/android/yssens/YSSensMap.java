/*
 * String-keyed LinkedHashMap of arbitrary values, so entries iterate in the order they were first
 * put; constructors pass straight through.
 */
package jp.co.weltalin.android.yssens;

import java.util.LinkedHashMap;
import java.util.Map;

public class YSSensMap extends LinkedHashMap<String, Object> {

	public YSSensMap() {
		super();
	}

	public YSSensMap(int initialCapacity) {
		super(initialCapacity);
	}

	public YSSensMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public YSSensMap(Map<? extends String, ? extends Object> map) {
		super(map);
	}
}
