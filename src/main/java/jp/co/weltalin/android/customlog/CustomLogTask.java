package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * The debug display: shows on screen what a view, click or event log carries, and builds the
 * text it shows.
 */
class CustomLogTask implements Runnable {
    private final Context context;
    private final long hierarchyId;
    private final String type;
    private final String value;

    CustomLogTask(Context context, long hierarchyId, String type, String value) {
        this.context = context;
        this.hierarchyId = hierarchyId;
        this.type = type;
        this.value = value;
    }

    @Override
    public void run() {
        if (context == null) {
            return;
        }
        Toast.makeText(context, "[" + type + "] " + hierarchyId + "\n" + value, Toast.LENGTH_LONG).show();
    }

    static String createClickData(String module, String link, String position, HashMap<String, String> pageData) {
        return "module=" + module + " link=" + link + " position=" + position + describe(pageData);
    }

    static String createEventData(String name, HashMap<String, String> pageData) {
        return "event=" + name + describe(pageData);
    }

    static String createViewData(CustomLogMap data) {
        return data == null ? "" : data.toString();
    }

    private static String describe(Map<String, ?> pageData) {
        return pageData == null || pageData.isEmpty() ? "" : " " + pageData;
    }
}
