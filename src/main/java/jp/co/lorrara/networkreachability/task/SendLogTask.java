/*
 * Uploads the .json-suffixed files in the app's netLib directory to a log server, one
 * gzip-compressed POST per file. A file is deleted only when its upload returns HTTP 201. run
 * checks the INTERNET permission and the directory, and skips the whole run when there are fewer
 * files than a limit stored in preferences. Otherwise it sorts the files by path and tries at most
 * the first 100. A failed file is kept for a later run, and the loop moves on to the next one.
 */
package jp.co.lorrara.networkreachability.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.ServerSettings;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;

/**
 * A Task to send logs to server
 */
public class SendLogTask extends StoppableTask {
    public static final String TAG = SendLogTask.class.getSimpleName();
    public final Context context;
    /**
     * The same netLib path that NotifyTask creates; this class never creates it.
     */
    public File logDir;

    public SendLogTask(Context context) {
        this.context = context;
        this.logDir = new File(context.getFilesDir() + File.separator + "netLib");
    }

    /**
     * Returns true only on a 201 response. Any IOException or RuntimeException is logged and
     * yields false, and the connection and streams are closed in every case.
     */
    public final boolean sendFile(File file) {
        boolean success = false;
        String authentication = AppPrefs.getAuthentication(context);
        String appoptioninfo = new PreferenceHelper(context).preferences.getString("pref_key_speed_send_log_appptioninfo", "");
        String agoopdevicekey = new PreferenceHelper(context).preferences.getString("pref_key_lorrara_device_key", null);
        String urlSpec = ServerSettings.url(context, String.format("%s%s", "https://log.examplecorp.example/mobile", "/log/action"));
        HttpURLConnection conn = null;
        GZIPOutputStream gzos = null;
        FileInputStream fis = null;
        try {
            conn = (HttpURLConnection) new URL(urlSpec).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("X-Authentication-Sender", authentication);
            // The device header is sent only when a device key is stored, and appOptionInfo only
            // when non-empty.
            if (!TextUtils.isEmpty(agoopdevicekey))
                conn.setRequestProperty("X-Authentication-Device", agoopdevicekey);
            if (!TextUtils.isEmpty(appoptioninfo)) {
                conn.setRequestProperty("appOptionInfo", appoptioninfo);
                DebugLog.debug(TAG, String.format("UserHeadInfo: %s(%s)", "appOptionInfo", appoptioninfo));
            }
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setDoOutput(true);
            conn.connect();
            // The file is compressed on the fly while it is written to the request body, in chunks
            // of up to 8192 bytes.
            gzos = new GZIPOutputStream(conn.getOutputStream());
            fis = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = fis.read(buf, 0, buf.length)) != -1) {
                gzos.write(buf, 0, len);
            }
            gzos.flush();
            // Closing writes the gzip trailer, so the body is complete before the response code is
            // read.
            gzos.close();
            // Only 201 Created counts as success; a 200 response is treated as a failure and the
            // file is kept.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
                success = true;
            }
        } catch (IOException | RuntimeException ex) {
            DebugLog.error(TAG, "Exception sending logs " + ex.getMessage());
        } finally {
            if (gzos != null) {
                try {
                    gzos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return success;
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        DebugLog.debug(TAG, "run");
        String errMsg;
        if (ContextCompat.checkSelfPermission(context, "android.permission.INTERNET")
                != PackageManager.PERMISSION_GRANTED) {
            errMsg = "INTERNET permission is required.";
            DebugLog.error(TAG, errMsg);
            return;
        }
        if (!logDir.exists()) {
            errMsg = logDir + " does not exists.";
            DebugLog.error(TAG, errMsg);
            return;
        }
        File[] files = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith("json");
            }
        });

        PreferenceHelper helper = new PreferenceHelper(context);
        SharedPreferences pref = helper.preferences;
        // Defaults to 1. For example, with a limit of 5 and 3 matching files, nothing is sent this
        // run.
        int limit = pref.getInt("pref_log_unsend_limit", 1);
        if (files.length < limit) {
            return;
        }
        // Sorted by full path name, so the order in which files are sent follows their file names.
        Arrays.sort(files);

        // Caps one run at 100 upload attempts; the remaining files wait for the next run.
        for (int i = 0; i < files.length && i < 100; i++) {
            File file = files[i];
            boolean success = sendFile(file);
            if (success) {
                // The result of delete is ignored, so a file that fails to delete would be sent
                // again next run.
                file.delete();
            }
        }
    }
}
