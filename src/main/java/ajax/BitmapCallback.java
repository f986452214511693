/*
 * Callback type that receives the decoded Bitmap from BitmapTask.
 */
package ajax;

import android.graphics.Bitmap;

public interface BitmapCallback extends AjaxCallback<Bitmap> {
}
