/*
 * Turns the shared logData map into one JSON log record and broadcasts it to a receiver class
 * whose name is read from preferences. run stamps a fresh ID into logData itself, gives up when
 * there are no coordinates, and copies the map under its lock before merging extraFields, logType
 * and a creation time. It then derives actionType from errorCode and strips entries that cannot be
 * serialized. Date values become strings, and null values or invalid Integer values are dropped
 * before encodeAndSendBroadcast sends the JSON. The constructor creates the netLib directory under
 * the app's files dir.
 */
package jp.co.lorrara.networkreachability.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;

/**
 * A Task that builds a log record and broadcasts it to the app's callback receiver
 */
public class NotifyTask extends StoppableTask {

    public static final String TAG = NotifyTask.class.getSimpleName();
    public final File logDir;
    public final int logType;
    public final Map<String, Object> extraFields;
    /**
     * Shared, live map; run writes createID and sometimes sameLoggingKey into it directly, so
     * those keys stay there after the run.
     */
    public final Map<String, Object> logData;
    public final Context context;

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        DebugLog.debug(TAG, "run");

        // A new random ID for every run, stored as createID.
        String logID = UUID.randomUUID().toString();

        logData.put("createID", logID);
        // Set only when absent, so later runs on the same map keep the first run's ID as their
        // sameLoggingKey.
        if (logData.get("sameLoggingKey") == null) {
            logData.put("sameLoggingKey", logID);
        }

        // The record is skipped only when both coordinates are null or equal to Integer 0; one
        // usable coordinate is enough to continue.
        if ((logData.get("currentLongitude") == null || logData.get("currentLongitude").equals(0)) &&
                (logData.get("currentLatitude") == null || logData.get("currentLatitude").equals(0))) {
            DebugLog.warn(TAG, "No valid location data, Task stopped");
            return;
        }

        //logData contains live data( like stats ), copy it under lock here to avoid
        // concurrent access.
        Map<String, Object> newData = null;
        // The lock guards only this copy; later steps work on newData, so changes other threads
        // make to logData no longer affect this record.
        synchronized (logData) {
            newData = new HashMap<>(logData);
        }

        // Applied after the copy, so an extraFields entry replaces a logData entry with the same
        // key.
        if (extraFields != null) {
            newData.putAll(extraFields);
        }

        newData.put("logType", logType);
        newData.put("createAt", new Date());

        // Default 8 when there is no errorCode. For example, "-1003" gives 11, "-2004" gives 12,
        // and any other code such as "500" gives 100.
        int actionType = 8;
        // The cast requires errorCode to be a String or absent; any other type throws
        // ClassCastException here.
        String errorCode = (String) newData.get("errorCode");
        if (!TextUtils.isEmpty(errorCode) && !"".equals(errorCode)) {
            switch (errorCode) {
                case "-1003":
                    actionType = 11;
                    break;
                case "-1001":
                case "-1004":
                case "-2001":
                case "-2004":
                    actionType = 12;
                    break;
                default:
                    actionType = 100;
                    break;
            }
            // an ongoing CDMA call overrides the error based action type
            if (null != logData.get("isCdmaCalling")) {
                // The CDMA flag is read from logData, and it can replace the action type only when
                // an errorCode is present.
                Boolean isCdmaCalling = (Boolean) logData.get("isCdmaCalling");
                if (null != isCdmaCalling && isCdmaCalling) {
                    actionType = 13;
                }
            }
        }
        newData.put("actionType", actionType);
        // The flag only feeds actionType and is not sent in the record itself.
        if (null != newData.get("isCdmaCalling")) {
            newData.remove("isCdmaCalling");
        }
        // Dates come out with milliseconds and a numeric zone offset, for example the shape
        // ...T10:15:30.123+0900.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        // Entries are removed through the iterator, which is the only way to delete from a HashMap
        // while walking it.
        for (Iterator<Map.Entry<String, Object>> iterator = newData.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> entry = iterator.next();
            if (entry.getValue() != null) {
                if (entry.getValue() instanceof Date) {
                    Date value = (Date) entry.getValue();
                    entry.setValue(format.format(value));
                } else if (entry.getValue() instanceof Integer) {
                    Integer value = (Integer) entry.getValue();
                    if (!TaskUtils.isValidInt(value)) {
                        iterator.remove();
                    }
                }
            } else {
                iterator.remove();
            }
        }

        // Built after the cleanup, so the JSON holds no null values and no Date objects.
        final JSONObject logJson = new JSONObject(newData);

        // 送信メソッド
        encodeAndSendBroadcast(logJson);

        // The record is only logged locally after the broadcast; nothing here writes to logDir or
        // contacts a server.
        String logString = String.valueOf(logJson.toString());
        DebugLog.debug(TAG, logString);
        DebugLog.debug(TAG, "Don't send log to server");
    }

    public NotifyTask(Context context, Map<String, Object> extraFields, int logType,
                      Map<String, Object> logData) {
        this.extraFields = extraFields;
        this.logData = logData;
        this.logType = logType;
        this.context = context;
        // mkdir creates only the last path element, and its result is ignored.
        logDir = new File(context.getFilesDir() + File.separator + "netLib");
        if (!logDir.exists()) {
            logDir.mkdir();
        }
    }

    /**
     * Sends logJson by broadcast to the callback receiver registered in the preferences
     *
     * @param logJson the log record
     */
    private void encodeAndSendBroadcast(JSONObject logJson) {

        DebugLog.warn(TAG, "notifyToApp called.");

        // 接收端を取得
        String className = new PreferenceHelper(context).preferences.getString("pref_on_network_connectivity_listener_key", null);
        // Without a stored receiver class name, the record is dropped and only a warning is
        // logged.
        if (className == null) {
            DebugLog.warn(TAG, "The callback receiver didn't set to examplecorp SDK.");
        } else {
            // broadcast send
            try {
                // The stored name is resolved with Class.forName and used as an explicit component
                // in this context's package. A name that does not resolve is only logged.
                Intent intent = new Intent(context, Class.forName(className));
                // The JSON is pretty-printed with an indent of 4 spaces; toString(4) can throw the
                // JSONException caught below.
                intent.putExtra("key_on_network_connectivity_listener_json_string", logJson.toString(4));
                context.sendBroadcast(intent);
            } catch (ClassNotFoundException e) {
                DebugLog.error(TAG, "Broadcast sending failed: " + e.getMessage());
            } catch (JSONException e) {
                DebugLog.error(TAG, "Broadcast sending failed: " + e.getMessage());
            }
        }
    }
}
