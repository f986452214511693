/*
 * An ImageView that shows a square placeholder at once and later the bitmap fetched from a URL
 * through AjaxRequests. Both are scaled to imageSize dp tall. setHttpImageURL must come before
 * loadImage, and the view itself receives the bitmap callback.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.BitmapCallback;

import jp.co.weltalin.android.apps.navi.utility.UiUtils;

public class HttpImageView extends ImageView implements BitmapCallback {

	private String imageUrl = null;
	/**
	 * Stops repeated fetches for the same URL; setHttpImageURL clears it.
	 */
	private boolean loadRequested = false;
	/**
	 * Target height in dp for both the placeholder and the loaded image.
	 */
	private int imageSize = 106;

	/**
	 * コンストラクタ.
	 */
	public HttpImageView( Context context, AttributeSet attrs ) {
		super(context, attrs );
	}

	private void showPlaceholder(){
		final Bitmap placeholder = BitmapFactory.decodeResource(getResources(), 2131232055);
		int imageWidth = placeholder.getWidth();
		int imageHeight = placeholder.getHeight();
		int resultSize = imageHeight;

		int px = UiUtils.dpToPx(imageSize, getContext());
		float scale = (float)px/(float)resultSize;

		Matrix matrix = new Matrix();
		matrix.postScale( scale, scale );
		// Crops a centred square whose side equals the bitmap's height, then scales it to the
		// target. For example, a 300x200 placeholder is cut from x 50, 200 wide.
		Bitmap resultBitmap = Bitmap.createBitmap( placeholder, (imageWidth - imageHeight)/2, 0, resultSize, resultSize, matrix, true );
		this.setImageBitmap( resultBitmap );
		invalidate();
	}

	public void loadImage() {
		if( loadRequested == false ) {
			loadRequested = true;
			AjaxRequests.execBitmapUrl( getContext(), imageUrl, this );
		}
	}

	@Override
	public void onCallbackAjax(Bitmap bitmap, Exception exception, AjaxConfig config) {
		// A failed load leaves the placeholder shown; a cancelled one does nothing either.
		if( bitmap ==null ) {
			return;
	    }

		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		int resultSize = imageHeight;

		int px = UiUtils.dpToPx(imageSize, getContext());
		float scale = (float)px/(float)resultSize;

		Matrix matrix = new Matrix();
		matrix.postScale( scale, scale );
		// The loaded image is not cropped the way the placeholder is: its whole area is scaled so
		// that its height matches the target.
		Bitmap resultBitmap = Bitmap.createBitmap( bitmap, 0, 0, imageWidth, imageHeight, matrix, true );
		this.setImageBitmap( resultBitmap );
		invalidate();

	}

	@Override
	public void onCancelledAjax(AjaxConfig config) {
	}

	public void setHttpImageURL( String url ) {
		showPlaceholder();
		loadRequested = false;
		imageUrl = url;
	}
}
