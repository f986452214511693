package jp.co.weltalin.android.yssens;

import java.util.LinkedHashMap;

/**
 * The parameters of a yssens log, in the order they were put. _put sets a value as given, the
 * SDK's own keys (_sn, _E ...) included.
 */
public class BaseParams extends LinkedHashMap<String, Object> {
    void _put(String key, Object value) {
        super.put(key, value);
    }
}
