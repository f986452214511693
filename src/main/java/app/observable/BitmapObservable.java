/*
 * Holds one Bitmap and recycles the previous one when a different bitmap replaces it; setting the
 * same instance again keeps it alive.
 */
package app.observable;

import android.graphics.Bitmap;

import java.util.Observable;

public class BitmapObservable extends Observable {
    private Bitmap bitmap = null;

    public BitmapObservable() {
        super();
    }

    public void setBitmap(Bitmap bitmap) {
        if(bitmap != this.bitmap && this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }

        this.bitmap = bitmap;
        this.setChanged();
    }
}
