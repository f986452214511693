/*
 * ImageView that acts as a BitmapCallback, showing each bitmap the ajax loader delivers.
 */
package jp.co.weltalin.android.apps.navi.ui.notificationDetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import ajax.AjaxConfig;
import ajax.BitmapCallback;

public class NotificationDetailHttpImageView extends ImageView implements BitmapCallback {

    public NotificationDetailHttpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCancelledAjax(AjaxConfig config) {
    }

    /**
     * The exception argument is not checked; the given bitmap replaces the current image as is,
     * and invalidate requests a redraw.
     */
    @Override
    public void onCallbackAjax(Bitmap result, Exception responseStatus, AjaxConfig config) {
        // 取得したデータをImageViewに設定
        setImageBitmap(result);
        // 画像を再描画
        invalidate();
    }

}
