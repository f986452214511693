package jp.co.garmeno.pamapctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's map view: the map image that PAMapRenderer draws (libpamapctrl), shown larger than
 * the view and scrolled inside it, the car's mark and the pins over it. PAMapViewScroll adds the
 * touch gestures.
 */
public class PAMapView extends RelativeLayout {

	static {
		// A load failure is swallowed as in PAMapMatching; the native calls then throw
		// UnsatisfiedLinkError, which the callers catch.
		try {
			System.loadLibrary("pamapsrvr");
			System.loadLibrary("pamapctrl");
		} catch (Throwable e) {
		}
	}

	/** What the map view tells its owner. */
	public interface PAMapViewListener {
		void onDoubleTap();
		void onTwoPointTap();
		void onGetMapPos(double longitude, double latitude);
		void onGetAnnotationInfo(PAAnnotation annotation);
		void onScroll();
		void onScaleBegin();
		void onMapSizeChanged();
		void onMapNewIntent(boolean newIntent);
		void didFinishDraw();
	}

	/** Extra pixels around a pin that still count as a tap on it. */
	protected static final float ANNOTATION_AREA_MARGIN = 8f;

	protected PAMapRenderer renderer_ = null;
	protected ImageView mapImgView_ = null;
	protected Scroller scroller_ = null;
	protected PAMapViewListener mListener = null;
	protected PAAnnotationManager mAnnotationManager = null;
	protected PACarMark mCarMark = null;
	protected final CopyOnWriteArrayList<PAAnnotation> pinUnits_ = new CopyOnWriteArrayList<PAAnnotation>();

	protected boolean tapEnabled_ = true;
	protected boolean scrollEnabled_ = true;
	protected boolean pinchEnabled_ = true;
	/** The map keeps the car's place under the car mark. */
	protected boolean followCar_ = true;
	protected boolean isOnSizeChangeDrawing_ = false;
	protected boolean bDuringFlingAnimation_ = false;
	protected boolean isDrawing_ = false;
	protected boolean isDragging_ = false;
	protected boolean bPinching_ = false;
	protected boolean needDraw = false;
	protected boolean mapMatrixRotate = false;

	/** How far the map image reaches past the view on the left and on the top. */
	protected float mMapViewOffsetX_ = 0;
	protected float mMapViewOffsetY_ = 0;
	protected float mScreenWidth_ = 0;
	protected float mScreenHeight_ = 0;
	/** The shift and turn of the shown image since it was drawn. */
	protected float animMapDiffX_ = 0;
	protected float animMapDiffY_ = 0;
	protected float animMapDiffDir_ = 0;
	/** The car's place in the view. */
	protected float mMapViewCarCenterX_ = 0;
	protected float mMapViewCarCenterY_ = 0;
	/** How far the car sits below the middle when more of the road ahead is shown. */
	protected float frontWideOffsetY_ = 0;
	/** Where the car sits, from the top, as a part of the view's height. */
	protected double verticalProportion = 0.5;
	protected int aniResultX = 0;
	protected int aniResultY = 0;
	/** The map's heading in degrees. */
	protected int fdDir = 0;
	protected Animation lastAnimation = null;

	private boolean frontWide_ = false;
	private double centerLongitude_ = 0;
	private double centerLatitude_ = 0;

	public PAMapView(Context context) {
		super(context);
		initMapView(context);
	}

	public PAMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMapView(context);
	}

	public PAMapView(Context context, AttributeSet attrs, float defStyle) {
		super(context, attrs, (int) defStyle);
		initMapView(context);
	}

	private void initMapView(Context context) {
		try {
			setWillNotDraw(false);
			mapImgView_ = new ImageView(context);
			mapImgView_.setScaleType(ImageView.ScaleType.CENTER);
			addView(mapImgView_, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			int markSize = (int) (24 * context.getResources().getDisplayMetrics().density);
			mCarMark = new PACarMark(context);
			addView(mCarMark, new RelativeLayout.LayoutParams(markSize, markSize));

			mAnnotationManager = new PAAnnotationManager(this);
			renderer_ = new PAMapRenderer(context, context.getResources().getConfiguration().fontScale);
			renderer_.setBaseMapView(this);
		} catch (OutOfMemoryError e) {
			if (null != renderer_) {
				renderer_.sendOutOfMemoryError();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setPAMapViewListener(PAMapViewListener listener) {
		mListener = listener;
	}

	/** Puts a pin on the map. */
	public void addAnnotation(PAAnnotation annotation) {
		if (null == annotation) {
			return;
		}
		pinUnits_.add(annotation);
		mAnnotationManager.updateLocations();
		mAnnotationManager.drawAnnotations(mapImgView_);
	}

	public void removeAnnotation(PAAnnotation annotation) {
		pinUnits_.remove(annotation);
		mAnnotationManager.updateLocations();
		mAnnotationManager.drawAnnotations(mapImgView_);
	}

	/** The longitude and latitude at the middle of the map. */
	public Location getPAMapCenter() {
		Location center = new Location("pamapctrl");
		center.setLongitude(centerLongitude_);
		center.setLatitude(centerLatitude_);
		return center;
	}

	/** Moves the middle of the map there and draws it again. */
	public void setPAMapCenter(double long_point, double lat_point) {
		try {
			centerLongitude_ = long_point;
			centerLatitude_ = lat_point;
			if (null == renderer_) {
				return;
			}
			nativePAMapSetCenter(renderer_.userLayer_, long_point, lat_point);
			refreshMap();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** The scale of the drawn map. */
	public int PAMapScale() {
		return null == renderer_ ? 0 : renderer_.getMapScale();
	}

	/** Asks for a map of that scale. */
	public void setPAMapScale(int scale, boolean isAnimated) {
		try {
			if (null == renderer_) {
				return;
			}
			nativePAMapSetScaleReq(renderer_.userLayer_, scale);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** While the map follows the car, keeps the car's place under the car mark. */
	protected void animation() {
		if (!followCar_ || null == mCarMark || VISIBLE != mCarMark.getVisibility() || null == mapImgView_) {
			return;
		}
		int x = (int) (mMapViewCarCenterX_ - mCarMark.centerOffsetX());
		int y = (int) (mMapViewCarCenterY_ - mCarMark.centerOffsetY());
		if (0 != x || 0 != y) {
			mCarMark.offsetLeftAndRight(x);
			mCarMark.offsetTopAndBottom(y);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		animation();
	}

	/** Draws the map again from the engine's present state. */
	public void refreshMap() {
		needDraw = true;
		redrawMapImage();
	}

	/** The renderer has drawn a new map image (on the main thread). */
	public void didFinishDraw() {
		isDrawing_ = true;
	}

	/** The renderer dropped its image: nothing is shown until the next one. */
	public void clearMapImageBitmap() {
		if (null != mapImgView_) {
			mapImgView_.setImageDrawable(null);
		}
	}

	/** The renderer tells whether it draws more of the road ahead of the car. */
	public void onFrontWideNotification(boolean enable) {
		frontWide_ = enable;
		updateFrontWideOffsetY();
	}

	/** Memory ran out while drawing: the drawing stops and the image is let go. */
	public void onOutOfMemoryError() {
		try {
			if (null != renderer_) {
				renderer_.abortMapDraw();
			}
			clearMapImageBitmap();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		try {
			if (null != renderer_) {
				renderer_.abortMapDraw();
				renderer_.onMapDestroyed();
				renderer_.setBaseMapView(null);
			}
			renderer_ = null;
			mListener = null;
			pinUnits_.clear();
			clearMapImageBitmap();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Stops a fling; the plain view has none. */
	public void cancelFling() {
	}

	/** Ends a fling at once; the plain view has none. */
	public void finishFlingNow() {
	}

	/** Stops what the map image is animating. */
	protected void allAnimationCancel() {
		if (null != mapImgView_) {
			mapImgView_.clearAnimation();
		}
		lastAnimation = null;
	}

	/** Keeps showing a copy of the present image while the renderer makes a new one. */
	protected void copyMapImageBitmap() {
		try {
			if (null == renderer_ || null == mapImgView_ || null == renderer_.mapBitmap_
					|| renderer_.mapBitmap_.isRecycled()) {
				return;
			}
			Bitmap copy = renderer_.mapBitmap_.copy(renderer_.mapBitmap_.getConfig(), false);
			mapImgView_.setImageBitmap(copy);
		} catch (OutOfMemoryError e) {
			onOutOfMemoryError();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Has the renderer draw the map again when a draw is due. */
	protected void redrawMapImage() {
		try {
			if (null == renderer_ || !needDraw) {
				return;
			}
			needDraw = false;
			renderer_.abortMapDraw();
			renderer_.onMapDraw();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the image's reach past the view and the car's place from the view's size: the image is
	 * centred on the view, and with more road ahead shown the car sits lower, at verticalProportion
	 * of the height.
	 */
	protected void updateFrontWideOffsetY() {
		verticalProportion = frontWide_ ? 0.75 : 0.5;
		frontWideOffsetY_ = (float) (mScreenHeight_ * (verticalProportion - 0.5));
		mMapViewOffsetX_ = (PAMapRenderer.getMeasuredRendererWidth((int) mScreenWidth_) - mScreenWidth_) / 2f;
		mMapViewOffsetY_ = (PAMapRenderer.getMeasuredRendererHeight((int) mScreenHeight_) - mScreenHeight_) / 2f;
		mMapViewCarCenterX_ = mScreenWidth_ / 2f;
		mMapViewCarCenterY_ = (float) (mScreenHeight_ * verticalProportion);
	}

	/** Tells the engine how far the image is scrolled from where it was drawn. */
	protected void updateMapScroll(int x, int y) {
		try {
			if (null == renderer_) {
				return;
			}
			nativePAMapSetScroll(renderer_.userLayer_, x, y);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (null != mAnnotationManager) {
			mAnnotationManager.draw(canvas);
		}
	}

	/** Standard coordinates to the window point in the drawn map image; false when not on it. */
	protected native boolean map_lib_stdtowin(Point win, Point std);

	protected native int PAMapGetScaleReqEx(int layer);

	protected native int PAMapGetDirEx(int layer);

	protected native int PAMapGetDirReqEx(int layer);

	protected native int nativePAMapGetCrdReqMapX(int layer);

	protected native int nativePAMapGetCrdReqMapY(int layer);

	private native void nativePAMapSetCenter(int layer, double longitude, double latitude);

	private native void nativePAMapSetScaleReq(int layer, int scale);

	private native void nativePAMapSetScroll(int layer, int x, int y);
}
