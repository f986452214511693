package jp.co.lorrara.networkreachability.throughput.speedParameter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import jp.co.lorrara.networkreachability.task.TaskUtils;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedDetailParameter;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedDetailParameterDao;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedParameter;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedParameterDao;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedParameterDatabaseHelper;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.ServerSettings;

/**
 * Fetches the speed measurement parameters of one country from the measurement server, a JSON
 * object {"parameter": {SpeedParameter columns}, "details": [{SpeedDetailParameter columns}]},
 * and replaces that country's rows of both tables with them.
 */
public class SpeedParameterLoader {
    private static final String TAG = "SpeedParameterLoader";
    public static final Object LOCK = new Object();
    public static final String PARAMETER_URL = "https://measure.example/speed/parameter";

    public final Context context;
    public final String countryCode;

    public SpeedParameterLoader(Context context, String countryCode) {
        this.context = context;
        this.countryCode = countryCode;
    }

    /** True when the parameters were fetched and stored; the stored ones stay on any failure. */
    public boolean update() {
        HttpURLConnection conn = null;
        try {
            String spec = ServerSettings.url(context, PARAMETER_URL) + "?country=" + URLEncoder.encode(countryCode, "UTF-8");
            conn = (HttpURLConnection) new URL(spec).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("X-Authentication-Sender", AppPrefs.getAuthentication(context));
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DebugLog.debug(TAG, "status " + conn.getResponseCode());
                return false;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONObject parameter = json.getJSONObject("parameter");
            JSONArray details = json.getJSONArray("details");

            SQLiteDatabase db = SpeedParameterDatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            try {
                SpeedParameterDao.getInstance().deleteByCountryCode(context, countryCode);
                SpeedDetailParameterDao.getInstance().deleteByCountryCode(context, countryCode);
                ContentValues values = new ContentValues();
                for (String column : SpeedParameter.COLUMNS) {
                    if (parameter.has(column)) {
                        values.put(column, parameter.getString(column));
                    }
                }
                values.put("countryCode", countryCode);
                if (db.insert("SpeedParameter", null, values) == -1) {
                    return false;
                }
                for (int i = 0; i < details.length(); i++) {
                    SpeedDetailParameterDao.getInstance().insert2(context, toDetail(details.getJSONObject(i)));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            TaskUtils.saveSpeedCountryVersion(context, countryCode);
            return true;
        } catch (Exception e) {
            DebugLog.error(TAG, "update " + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private SpeedDetailParameter toDetail(JSONObject item) throws Exception {
        SpeedDetailParameter detail = new SpeedDetailParameter();
        for (String column : SpeedDetailParameter.COLUMNS) {
            if (!item.has(column) || item.isNull(column)) {
                continue;
            }
            Field field = SpeedDetailParameter.class.getField(column);
            Class<?> type = field.getType();
            if (type == Integer.class) {
                field.set(detail, item.getInt(column));
            } else if (type == Double.class) {
                field.set(detail, item.getDouble(column));
            } else if (type == Float.class) {
                field.set(detail, (float) item.getDouble(column));
            } else {
                field.set(detail, item.getString(column));
            }
        }
        detail.countryCode = countryCode;
        return detail;
    }
}
