package jp.co.weltalin.android.customlog;

import org.json.JSONObject;

/**
 * One queued custom log: its kind and the JSON that is sent for it.
 */
class LogEntry {
    enum LogType {
        CLICK("click"),
        EVENT("event"),
        LINKVIEWS("linkviews");

        final String wireName;

        LogType(String wireName) {
            this.wireName = wireName;
        }
    }

    final LogType type;
    final JSONObject json;

    LogEntry(LogType type, JSONObject json) {
        this.type = type;
        this.json = json;
    }
}
