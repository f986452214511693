/*
 * Static entry points that build a bytes, bitmap or JSON task and wrap it in an AjaxTask handle
 * used for cancelling. Each task constructor calls execute itself, so every method starts its
 * request at once. The Url variants use a fresh config with the default GET method.
 */
package ajax;

import android.content.Context;

public class AjaxRequests {
    public static AjaxTask execBytes(Context context, AjaxConfig setting, ByteArrayCallback callback) {
        return new AjaxTask(new BytesTask(context, setting, callback));
    }

    public static AjaxTask execBitmapUrl(Context context, String url, BitmapCallback callback) {
        return execBitmap(context, new AjaxConfig(url), callback);
    }

    public static AjaxTask execBitmap(Context context, AjaxConfig setting, BitmapCallback callback) {
        return new AjaxTask(new BitmapTask(context, setting, callback));
    }

    public static AjaxTask execJsonUrl(Context context, String url, JsonCallback callback) {
        return execJson(context, new AjaxConfig(url), callback);
    }

    public static AjaxTask execJson(Context context, AjaxConfig setting, JsonCallback callback) {
        return new AjaxTask(new JsonTask(context, setting, callback));
    }
}
