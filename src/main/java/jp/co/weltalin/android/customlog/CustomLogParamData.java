package jp.co.weltalin.android.customlog;

import java.util.LinkedHashMap;

/**
 * The parameters of the link that a click log is about.
 */
public class CustomLogParamData extends LinkedHashMap<String, Object> {
}
