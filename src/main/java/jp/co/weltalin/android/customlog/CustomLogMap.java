package jp.co.weltalin.android.customlog;

import java.util.LinkedHashMap;

/**
 * A JSON-like object of a custom log (page data, a link module, a link), keeping its keys in the
 * order they were put.
 */
public class CustomLogMap extends LinkedHashMap<String, Object> {
}
