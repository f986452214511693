package jp.co.weltalin.android.customlog;

import java.util.LinkedHashMap;

/**
 * The page parameters sent with a view, click or event log. put takes the caller's keys (the
 * senders check them first); _put sets the SDK's own keys such as _sn and _cl_action.
 */
public class CustomLogPageData extends LinkedHashMap<String, Object> {
    void _put(String key, Object value) {
        super.put(key, value);
    }
}
