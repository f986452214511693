/*
 * String-keyed LinkedHashMap, so iteration follows insertion order; it adds only passthrough
 * constructors.
 */
package jp.co.weltalin.android.hssens;

import java.util.LinkedHashMap;
import java.util.Map;

public class HSSensMap extends LinkedHashMap<String, Object> {
    public HSSensMap() {
    }

    public HSSensMap(int i) {
        super(i);
    }

    public HSSensMap(int i, float f) {
        super(i, f);
    }

    public HSSensMap(Map<? extends String, ? extends Object> map) {
        super(map);
    }
}
