/*
 * Downloads a response body as raw bytes on a background thread and reports it to an AjaxCallback
 * on the main thread as an ArrayList of Byte. The constructor records the config and callback,
 * clears the config's cached value and optionally shows a progress dialog. It then starts the task
 * itself, so creating one sends the request. doInBackground opens the connection through
 * AjaxConfig, reads the normal or error stream fully and disconnects in every case. onPostExecute
 * dismisses the dialog and calls back with either the data or an error, not both.
 */
package ajax;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.utility.DebugLog;

public class BytesTask extends AsyncTask<AjaxConfig, Void, AjaxResult<ArrayList<Byte>>> {
    private final AjaxConfig config;

    private final AjaxCallback<ArrayList<Byte>> callback;

    /**
     * Stays null unless a dialog was shown, which makes dismissDialog a no-op.
     */
    private ProgressDialog dialog = null;

    public BytesTask(final Context context, final AjaxConfig setting, final AjaxCallback<ArrayList<Byte>> callback) {
        config = setting;
        this.callback = callback;
        // getCachedResponse returns null, so this clears any value left on a reused config.
        setting.setCacheKey(getCachedResponse());
        if (setting.isDialogEnabled()) {
            showDialog(context, setting.getDialogMessage());
        }
        // An AsyncTask executes only once, so each instance sends exactly one request.
        execute(setting);
    }

    // キャッシュは使わない
    private String getCachedResponse() {
        return null;
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showDialog(final Context context, final String message) {
        // ProgressDialog needs an Activity; with any other context the request still runs, with no
        // dialog and a logged stack trace.
        if (context instanceof Activity == false) {
            DebugLog.writeInfo("Navi", "cannot use dialog: context isnot Activity instance.");
            DebugLog.logException(new Throwable());
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (message != null) {
            dialog.setMessage(message);
        } else {
            dialog.setMessage("検索中…");
        }
        dialog.show();
    }

    @Override
    protected AjaxResult doInBackground(final AjaxConfig... params) {
        // Only the first config is read; it is the instance the constructor passed to execute.
        AjaxConfig setting = params[0];
        if (setting == null) {
            return new AjaxResult<ArrayList<Byte>>(null, new NullPointerException("setting becomes null"));
        }
        HttpURLConnection conn = null;
        try {
            conn = setting.openConnection();
            Exception ex = null;
            InputStream is = null;
            // An HTTP error status makes getInputStream throw, so the error body is read instead.
            // The exception is kept, and onPostExecute reports it in place of the data.
            try {
                is = conn.getInputStream();
            } catch (IOException e) {
                is = conn.getErrorStream();
                DebugLog.writeInfo("API Error", "RESPONSE CODE: " + conn.getResponseCode());
                DebugLog.logException(e);
                ex = e;
            }
            // A null error stream makes readBytes throw, and the exception is caught below as an
            // error result.
            byte[] byteArr = StreamUtil.readBytes(is);
            ArrayList<Byte> data = new ArrayList<Byte>();
            // Boxes each byte in order; a 3-byte body {1, 2, 3} gives a list of three Byte
            // objects.
            for (int i = 0; i < byteArr.length; i++) {
                data.add(byteArr[i]);
            }
            return new AjaxResult<ArrayList<Byte>>(data, ex);
        } catch (Exception e) {
            return new AjaxResult<ArrayList<Byte>>(null, e);
        } finally {
            // Runs on both success and failure; the stream is not used after this point.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onCancelled(final AjaxResult<ArrayList<Byte>> result) {
        dismissDialog();
        callback.onCancelledAjax(config);
    }

    @Override
    protected void onPostExecute(final AjaxResult<ArrayList<Byte>> result) {
        // The dialog is dismissed before the callback, so it closes whatever the callback does.
        dismissDialog();
        if (result == null) {
            callback.onCallbackAjax(null, new NullPointerException("result becomes null"), config);
            return;
        }
        Exception error = result.getError();
        if (error != null) {
            callback.onCallbackAjax(null, error, config);
            return;
        }
        callback.onCallbackAjax(result.getResult(), error, config);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelledAjax(config);
    }
}
