/*
 * Adds touch scrolling, flinging and pinch zooming to the map view by moving and scaling an
 * ImageView that holds the last rendered bitmap, then asks the native renderer for a fresh image.
 * onTouchEvent keeps the gesture flags, sends single-pointer events to a GestureDetector and
 * two-pointer events to a ScaleGestureDetector, and applies drag movement through scrollMove. The
 * detector listeners start drags, flings and matrix-based pinch zooms. A Scroller holds the scroll
 * offset that drag, fling, scrollEnd and the annotation layout all share. When the renderer
 * reports completion through didFinishDraw, the view installs the new bitmap and resets the image
 * matrix, scroll offset, scale factor and rotation to match it, then lays out the annotations
 * again.
 */
package jp.co.garmeno.pamapctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.util.concurrent.CopyOnWriteArrayList;

/***********************************************************************
 * PAMapViewScroll
 ***********************************************************************/
public class PAMapViewScroll extends PAMapView {

	
	/***************************** native function start *****************************/

	private native void nativeMapRequest3();

	/**
	 * Paired with nativeCheckZoomTimeStamp: setPAMapScale stamps an animated scale request here.
	 * didFinishDraw checks the stamp: when the check fails it requests another draw at once, and
	 * when it passes it goes on to install the rendered bitmap.
	 */
	private native void nativeSetZoomTimeStamp();

	private native boolean nativeCheckZoomTimeStamp();

	// 地図中心・スクロール状態の記録
	private native void recordCenterParameters();
	/**
	 * Called after scrollEnd requests a scroll, after setPAMapScale and when a fling ends, so the
	 * scroll state is recorded whenever the map request changes; recordCenterParameters plays the
	 * same role for setPAMapCenter.
	 */
	private native void recordScrollParameters();

	/**
	 * didFinishDraw treats a result of 0, together with needDraw, as a reason to request another
	 * draw right after it installs a bitmap.
	 */
	private native int bitmapUpToDate();

	/**
	 * As the tap handlers use it, the first Point receives the standard coordinates of the window
	 * point passed as the second; map_lib_stdtowin is called with the same output-first order.
	 */
	private native boolean map_lib_wintostd(Point p0, Point p1);
	/***************************** native function end *****************************/

	/** 速度計測用トラッカー. */
	private VelocityTracker mVelocity;

	private final int DECELERATE_DURATION = 1000;
	/**
	 * onFling multiplies the detector velocity by this factor and startFling divides it out again.
	 * The net fling speed therefore depends only on the 1280-based screen ratio in startFling.
	 */
	private final int DECELERATE_FACTOR = 4;

	// 定数
	private final double CST_JPN_LAT_10696 = 0.00010696;
	/**
	 * This and the neighbouring CST constants are the coefficients of the linear
	 * latitude/longitude correction that onSingleTapConfirmed applies before scaling. The LAT
	 * constants enter the y formula and the LON constants the x formula.
	 */
	private final double CST_JPN_LAT_17467 = 0.000017467;
	private final double CST_JPN_LAT_04602 = 0.004602;
	private final double CST_JPN_LON_46047 = 0.000046047;
	private final double CST_JPN_LON_83049 = 0.000083049;
	private final double CST_JPN_LON_10041 = 0.010041;

	/**
	 * Masks for invalidDoubleTapMode_: ANDing with the FLG mask clears bit0, and ANDing with the
	 * SET mask (-3, the byte 0xFD) clears bit1. For example, 0x03 & 0xFE leaves 0x02.
	 */
	private final byte INVALID_DOBULETAP_MASK_FLG = (byte)0xfe;		// bit0をOFFにするMASK
	private final byte INVALID_DOBULETAP_MASK_SET = (byte)(-3);		// bit1をOFFにするMASK
	/**
	 * Bit0 suppresses the next onDoubleTap notification. Bit1 keeps ACTION_UP from clearing bit0.
	 * A second finger going down sets both bits, ACTION_DOWN clears only bit1, and onDoubleTap
	 * clears bit0.
	 */
	private final byte INVALID_DOBULETAP_BIT_FLG = 0x01;			// 無効処理フラグ（ダブルタップ）
	private final byte INVALID_DOBULETAP_BIT_SET = 0x02;			// 無効処理フラグ（２点タップ）

	/**
	 * Pixel change in finger span, measured from the span recorded in onScaleBegin, that a pinch
	 * must exceed before onScale zooms. Fingers that start 300 px apart must get below 290 or
	 * above 310.
	 */
	private final float START_SCALE_THRESHOLD = 10.0f;

	/** スケール変換マトリクス. */
    private Matrix scaleMatrix_ = new Matrix();

    /** スケール倍率. */
    private float scaleFactor_ = 1.f;

    /** スクロール指のインデックス. */
	private int scrollFinger = 0;

	/** スクロール座標X. */
	private float scrollBeginX_ = 0;

	/** スクロール座標Y. */
    private float scrollBeginY_ = 0;

    /** スケール座標X. */
    private float scaleBeginX_ = 0;

    /** スケール座標Y. */
    private float scaleBeginY_ = 0;

    /** スクロールX座標開始値. */
    private int iScrollStartX_ = 0;

    /** スクロールY座標開始値. */
    private int iScrollStartY_ = 0;

    /**
     * タッチ押下フラグ
     */
    private boolean bKeyDown_ = false;

    /**
     * 地図画像リソース更新フラグ
     */
    private boolean bNeedMapImageViewUpdate_ = false;

    /** long press flag. */
    private boolean bLongPressed_ = false;

    /** touches count. */
    private int multiTouchCnt = 0;

    /** on scaling flag. */
    private boolean isScaling = false;

    /** disable two points tap flag. */
    private boolean bDisableTwoPointTap_ = false;

    /** 無効処理フラグ.<br> bit0 double tap<br> bit1 two points tap */
	private byte invalidDoubleTapMode_ = 0;

    /** forced finished flag. */
	private boolean bForceFinished_ = false;

	/**
	 * Set by cancelFling. While it is true, computeScroll only waits for the scroller to finish,
	 * then clears this flag and the fling flag and calls refreshMap.
	 */
	public boolean cancelFlingFlg = false;

	/** two fingers gesture on actionup flag. */
	private boolean twoFingerGestureOnActionUP = false;

    /** 地図画像初期化済みフラグ */
    private boolean mapImageInitialized = false;

    /** 地図表示サイズ. */
    private Point size_ = new Point();

    /** bitmap size changing flag. */
    private boolean isBitmapSizeChanging_ = false;

    /** spanメンバ変数用リスナー. */
    private GestureDetector.SimpleOnGestureListener gestureListener_ = null;

	/** scaleメンバ変数用リスナー. */
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleGestureListener_ = null;

    /** spanメンバ変数用マルチタッチリスナー. */
    private GestureDetector gestureDetector_ = null;

	/** scaleメンバ変数用マルチタッチリスナー. */
    private ScaleGestureDetector scaleGestureDetector_ = null;

    /** scale差分値. */
    private float onScaleBeginSpan_ = 0;

    /** scale dragged flags. */
    private boolean scaleChanged_ = false;

    /** dragged flag. */
    private boolean dragged_ = false;

    /** scale called flag. */
    private boolean isScaleCalled_ = false;

	/** measured last width. */
	private int prevMeasuredWidth = 0;
	/** measured last height. */
	private int prevMeasuredHeight = 0;

    /** 起動処理.
     * @param context アプリケーションコンテキスト.
     */
    private void init(Context context) {
    	// The detectors are built from the listener fields, so every constructor must assign
    	// gestureListener_ and scaleGestureListener_ before it calls init.
    	try {
	    	// ジェスチャーリスナー設定
	    	gestureDetector_ = new GestureDetector(context, gestureListener_);

	    	// 拡大縮小リスナー設定
	    	scaleGestureDetector_ = new ScaleGestureDetector(context, scaleGestureListener_);

	    	// フォーカスを有効にする
	        setFocusable(true);

	        // スクロール用初期化
	        scroller_ = new Scroller(context, new DecelerateInterpolator());

			// 表示色設定
			this.setBackgroundColor(Color.LTGRAY);
    	}
		catch(Exception e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError e) {
			// Running out of memory is reported to the renderer when one exists and is not
			// rethrown, so construction goes on with whatever fields were already set.
			if (renderer_ != null) {
				renderer_.sendOutOfMemoryError();
			}
		}
    }

    /**
     * Builds both gesture listeners as anonymous classes bound to this view's state, then runs
     * init. The other two constructors build identical listeners, so a change to gesture behaviour
     * has to be made in all three.
     */
    public PAMapViewScroll(Context context) {
        super(context);

		try {
	        // 地図タッチリスナー生成
	        gestureListener_ = new GestureDetector.SimpleOnGestureListener(){
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					try {
						// When taps are disabled or a size-change redraw is running, the method
						// returns true without touching the flag. Otherwise the listener hears the
						// double tap only if bit0 is clear, and bit0 is then cleared, so one
						// two-finger touch suppresses at most one double tap.
						if(false == tapEnabled_) return true;

						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return true;

						// 無効処理でない
						if(INVALID_DOBULETAP_BIT_FLG != (invalidDoubleTapMode_ & INVALID_DOBULETAP_BIT_FLG) ){
							if(null != mListener) mListener.onDoubleTap();	// タップイベント発行(インターフェース)
						}

						// 無効処理フラグクリア
						invalidDoubleTapMode_ &= INVALID_DOBULETAP_MASK_FLG;
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}

					return true;
				}

				@Override
				public boolean onDown(MotionEvent e)
				{
					// 地図タッチ禁止処理
					if(true == isOnSizeChangeDrawing_) return true;

					// Flingアニメーション途中があればキャンセルする
					OnTouchAnimationCancel();

					// タッチ押下を記録
					bKeyDown_ = true;
					// Records whether this touch stopped a running fling. ACTION_CANCEL, or an
					// unhandled ACTION_UP in onTouchEvent, then calls scrollEnd so the map is
					// requested at the position where the fling stopped.
					bForceFinished_ = false;

					// スクロールアニメーション中の場合は停止する
					if(true == bDuringFlingAnimation_){
						if(null != scroller_) {
							scroller_.forceFinished(true);
							// スクロールを強制停止したことを記録
							bForceFinished_ = true;
						}
						else{
							bForceFinished_ = false;
							// A fling is flagged but there is no scroller: false is passed back as
							// this event's handled result.
							return false;
						}
					}
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
				{
					// 地図タッチ禁止処理
					if(true == isOnSizeChangeDrawing_) return true;

					// Flings are consumed without effect during a size-change redraw or while
					// scrolling is disabled. They are refused (false) while a pinch has left
					// scaleFactor_ other than 1.
					if(true != scrollEnabled_) return true;

					// スケールが１以外の場合、アニメーションはしない
					if(1f != scaleFactor_) return false;

					// スクロール終了後、地図データをすべて再描画する為、地図画像を未更新に戻す
	    			bNeedMapImageViewUpdate_ = false;

	    			// 高速スクロール強制（xy各４倍）
					velocityX *= DECELERATE_FACTOR;
					velocityY *= DECELERATE_FACTOR;

					// フリック情報を元にダイナミックモーション(スクロール)を開始
					startFling(velocityX, velocityY);
					// Example: a detector velocity of 1000 px/s becomes 4000 here. On a 720x1280
					// view startFling multiplies by 1280/1280/4 = 0.25, giving 1000 again before
					// the value is negated for the scroller.
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e)
				{
					try {
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return;

						// ピンチやマルチタッチの場合は禁止
						if(true == isScaling || 1 < multiTouchCnt) return;
	
						// まだ描画中の場合は禁止
						if(true == isDrawing_) return;
	
						// Marks the touch so that, on the unhandled ACTION_UP after the drag,
						// onTouchEvent starts a fling from the VelocityTracker instead of calling
						// scrollEnd directly.
						bLongPressed_ = true;
	
	                    Point mapCenterStd = new Point();
	                    Point tapStd = new Point();
	                    Point mapCenterWin = new Point();
	                    Point tapWin = new Point();
	                    
	                    Location mapCenter = getPAMapCenter();
						// The center is scaled into standard coordinates with the same factors
						// that later divide the tapped point back into degrees. The two steps
						// mirror each other apart from int truncation.
						mapCenterStd.x = (int)(mapCenter.getLongitude() * 0x50 * 0x4000);
	                    mapCenterStd.y = (int)((mapCenter.getLatitude() + 0x5A) * 0x78 * 0x4000);
	
	                    // 変換１：現在の地図中心を標準座標から画面座標に変換
	                    map_lib_stdtowin(mapCenterWin, mapCenterStd);
	
	                    // 変換２：地図画面サイズとタップ座標から、画面中心との差を取得（画面座標）
	                    double incrementX = e.getX() - getWidth() / 2;
	                    // Offset of the press from the view center, with integer halving of the
	                    // size. For a 1080-wide view and x = 700, incrementX = 700 - 540 = 160.
	                    double incrementY = e.getY() - getHeight() / 2;
	
	                    // 変換３：地図オフセット位置を取得して相殺する（地図描画の原点オフセットに合わせる）
	                    tapWin.x = mapCenterWin.x + (int)incrementX - (int)mMapViewOffsetX_;
	                    // Adding the offset to the center's window position and subtracting the
	                    // current image offset gives the pressed point in the same window space
	                    // that map_lib_stdtowin produced.
	                    tapWin.y = mapCenterWin.y + (int)incrementY - (int)mMapViewOffsetY_;
	
	                    // 変換４：画面座標から標準座標に変換
	                    map_lib_wintostd(tapStd, tapWin);
	
	                    // 緯度経度取得
	                    double tapLongitude = tapStd.x / (double)0x50 / (double)0x4000;
	                    // Reverses the center's scaling: x is divided by both factors; y is
	                    // divided by both and then has 0x5A subtracted.
	                    double tapLatitude  = tapStd.y / (double)0x78 / (double)0x4000 - (double)0x5A;
	                    
	    				if(null != mListener) mListener.onGetMapPos(tapLongitude, tapLatitude);
	
	    				// With scrolling disabled the position is still reported, but no drag
	    				// starts.
	    				if(true != scrollEnabled_) return;
	
	                    // ドラッグ始まったことを記録
	    				isDragging_ = true;
	
						// Flingアニメーション途中があればキャンセルする
						OnTouchAnimationCancel();
	
		                // Starting the drag at the press point lets the ACTION_MOVE events that
		                // follow move the map through scrollMove in onTouchEvent.
		                scrollBegin(e.getX(), e.getY());
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
				}
	
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
				{
					try {
						// Only the first call of a drag does work here: it marks the drag and
						// records its start point. The movement itself is applied by scrollMove
						// from ACTION_MOVE in onTouchEvent, so distanceX and distanceY are not
						// used.
						if(true != scrollEnabled_) return true;
	
						// Pinchジェスチャー状態でのみ禁止
						if(true != pinchEnabled_ && true == bPinching_) return true;
	
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return true;
	
						// ドラッグ始まったことを記録
						if(!isDragging_)
						{
							isDragging_ = true;
	
							// スクロールアニメーションがあればキャンセルする
							OnTouchAnimationCancel();
	
							// スクロールが始まった場所を記録
	                    	scrollBegin(e2.getX(), e2.getY());
	
	                    	// The listener hears onScroll once here when the drag starts, and then
	                    	// again on every scrollMove.
	                    	if(null != mListener) mListener.onScroll();
						}
	
		                return true;
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
	
	                return true;
	    		}
	
				/**
				 * ユーザーがシングルタップを行ったことを通知します。<br />
				 * ダブルタップと区別します。
				 */
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e)
				{
					try {
						// Single taps are ignored, returning false, while a draw or a size-change
						// redraw is running.
						if(true == isDrawing_) return false;			// 描画処理中
						if(true == isOnSizeChangeDrawing_) return false;			// サイズ変更描画中
	
						Point base_std = new Point(0,0);
						Point targetStd = new Point(0,0);
						Point anotherStd = new Point(0,0);
						Point base_win = new Point(0,0);
						Point targetWin = new Point(0,0);
						Point anotherWin = new Point(0,0);
						RectF rectf = new RectF();
	
						//アノテーションクリック処理
	                    Location mapCenter = getPAMapCenter();
	                    double longitude = mapCenter.getLongitude();
	                    double latitude = mapCenter.getLatitude();
	                    // 緯度経度補正
	                    base_std.x = (int)((
	                    		longitude
	                    		+ (latitude * CST_JPN_LON_46047)
	                    		+ (longitude * CST_JPN_LON_83049)
	                    		- CST_JPN_LON_10041) * 0x50 * 0x4000);
	
	                    // The center goes through the same linear correction and scaling as each
	                    // annotation below, so the tapped point and the annotation points are
	                    // converted the same way.
	                    base_std.y = (int)((
	                    		latitude
	                    		+ (latitude * CST_JPN_LAT_10696)
	                    		- (longitude * CST_JPN_LAT_17467)
	                    		- CST_JPN_LAT_04602 + 0x5A) * 0x78 * 0x4000);
	
	                    map_lib_stdtowin(base_win, base_std);
	                    // The tap offset from the view center is added to the center's window
	                    // position, minus the image offset, to give the tapped point in the window
	                    // space the annotation boxes use.
	                    double incrementX = e.getX() - getWidth() / 2;
	                    double incrementY = e.getY() - getHeight() / 2;
	                    targetWin.x = base_win.x + (int)incrementX - (int)mMapViewOffsetX_;
	                    targetWin.y = base_win.y + (int)incrementY - (int)mMapViewOffsetY_;
	
		                map_lib_wintostd(targetStd, targetWin);
	
	                    // The loop runs over a snapshot copy from the highest index down. The
	                    // highest-index visible annotation whose box holds the tap is chosen, and
	                    // changes to pinUnits_ during the loop do not affect it.
	                    CopyOnWriteArrayList<PAAnnotation> copy = new CopyOnWriteArrayList<PAAnnotation>(pinUnits_);
	                    for (int i = copy.size() - 1; i >= 0; i--) {
	                        PAAnnotation pin = (PAAnnotation)copy.get(i);
	                        if (pin.visible) {
		                        // 緯度経度補正
		                        longitude = pin.location.getLongitude();
		                        latitude = pin.location.getLatitude();
		                        anotherStd.x = (int)((
		                        		longitude
		                        		+ (latitude * CST_JPN_LON_46047)
		                        		+ (longitude * CST_JPN_LON_83049)
		                        		- CST_JPN_LON_10041) * 0x50 * 0x4000);
	
		                        anotherStd.y = (int)((
		                        		latitude
		                        		+ (latitude * CST_JPN_LAT_10696)
		                        		- (longitude * CST_JPN_LAT_17467)
		                        		- CST_JPN_LAT_04602 + 0x5A) * 0x78 * 0x4000);
		
			                    map_lib_stdtowin(anotherWin, anotherStd);
		
			                    // Hit box: one tenth of the image size, centered on the
			                    // annotation's window point and widened by ANNOTATION_AREA_MARGIN
			                    // on every side. A 200x100 image with a margin of 5 gives a box 30
			                    // px wide and 20 px tall.
			                    int shrinkSize = 10;		// 画像は１０分の１に縮小して処理
			                    float pinWidth = (pin.image.getWidth() / shrinkSize);
			                    float pinHeight = (pin.image.getHeight() / shrinkSize);
	
		                        // Here top holds the larger y and bottom the smaller one, and the
		                        // test below checks bottom < ty < top to match. A tap exactly on
		                        // an edge misses.
		                        rectf.right = anotherWin.x + pinWidth / 2.f + ANNOTATION_AREA_MARGIN;
		                        rectf.top = anotherWin.y + pinHeight / 2.f + ANNOTATION_AREA_MARGIN;
		                        rectf.left = anotherWin.x - pinWidth / 2.f - ANNOTATION_AREA_MARGIN;
		                        rectf.bottom = anotherWin.y - pinHeight / 2.f - ANNOTATION_AREA_MARGIN;
	
		                        int tx = targetWin.x;
		                        int ty = targetWin.y;
		                        if (tx > rectf.left && tx < rectf.right && ty > rectf.bottom && ty < rectf.top) {
	
		                        	// Only the first hit is reported. The method returns false
		                        	// whether or not a pin was hit.
		                        	mListener.onGetAnnotationInfo(pin);
		                            return false;
		                        }
	                        }
	                    }
	
						return false;
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
					return false;
	    		}
	    	};
	
	    	// 拡大縮小リスナー生成
	    	// 拡大縮小は、imageViewのマトリクスで実現
	    	scaleGestureListener_ = new ScaleGestureDetector.SimpleOnScaleGestureListener()
	    	{
	    		@Override
	    		public boolean onScale(ScaleGestureDetector d)
	    		{
	    			// Each call first sets dragged_, which keeps a two-point tap from firing on
	    			// release. Movement is then ignored until the span differs by more than
	    			// START_SCALE_THRESHOLD from the span recorded in onScaleBegin.
	    			if(d == null) return false;

					try {
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return false;

						dragged_ = true;

	    				// Returning false makes the detector keep measuring getScaleFactor from
	    				// the last accepted event, so the movement inside the threshold is not
	    				// lost once zooming starts.
	    				if (Math.abs(d.getCurrentSpan() - onScaleBeginSpan_) <= START_SCALE_THRESHOLD) {
	    					bDisableTwoPointTap_ = false;
	    					return false;
	    				} else {
	    					// 擬似拡大縮小
	    		    		if(true == pinchEnabled_) {
			    				mapImgView_.setScaleType(ImageView.ScaleType.MATRIX);
			    				// A step that would take the map scale outside
			    				// isValidScaleFactor's range is consumed (true) without changing
			    				// scaleFactor_, so the image stops at the limit.
			    				if(!isValidScaleFactor(scaleFactor_ * d.getScaleFactor())) {
			    					scaleChanged_ = false;
			    					bDisableTwoPointTap_ = true;
			    					return true;		// 範囲外は無処理
			    				}
	    		    		}
	
	    		    		if(true == pinchEnabled_) drawAnnotationsOnMap();

		                    bNeedMapImageViewUpdate_ = true;
							// isScaling lets onScaleEnd commit the zoom, and while it is set it
							// blocks drag movement, long press and animation(); scaleEnd clears
							// it.
							isScaling = true;
							scaleChanged_ = true;
							bDisableTwoPointTap_ = true;

							// 拡大縮小処理が始まったことを記録
							OnTouchAnimationCancel();
	
	    		    		// scaleFactor_ builds up the per-event ratios, relative to the bitmap
	    		    		// last installed by didFinishDraw, which resets it to 1. Ratios of 1.1
	    		    		// and then 1.2 give 1.32.
	    		    		if(true == pinchEnabled_) scaleFactor_ *= d.getScaleFactor();
	
							bForceFinished_ = false;
		                    // The matrix is rebuilt around the current focus, so the zoom center
		                    // follows the fingers.
		                    if(true == pinchEnabled_) {
		                    	// 描画
		                    	imageViewScalePinch(d.getFocusX(), d.getFocusY());
	
		                    	if(null != mListener) mListener.onScroll();
		                    }
	    				}
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
					return true;
	    		}
	
	    		@Override
	    		public boolean onScaleBegin(ScaleGestureDetector d)
	    		{
	    			// Records the span and focus that onScale and imageViewScalePinch measure from
	    			// and clears the per-pinch flags. It also sets isScaleCalled_, so onTouchEvent
	    			// stops deciding on its own whether two fingers are pinching.
	    			if(d == null) return true;

	    			try {
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return true;

						onScaleBeginSpan_ = d.getCurrentSpan();
						bDisableTwoPointTap_ = false;				// 擬似拡大縮小 Init
						scaleChanged_ = false;
						isScaleCalled_ = true;

						scaleBeginX_ = d.getFocusX();
						scaleBeginY_ = d.getFocusY();

	    				if(true == pinchEnabled_) drawAnnotationsOnMap();

						bPinching_ = true;
						if(true == pinchEnabled_) {
							// imageViewBegin sets isDrawing_, which blocks long press and single
							// tap until didFinishDraw clears it.
							imageViewBegin();

	              			if(null != mListener) mListener.onScaleBegin();
		    			}
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
					return true;
	    		}
	
	    		@Override
	    		public void onScaleEnd(ScaleGestureDetector d)
	    		{
	    			// Only a pinch that actually zoomed (isScaling) commits. Otherwise dragged_ is
	    			// cleared, so a small two-finger touch can still count as a two-point tap.
	    			if(d == null) return;

					try {
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return;

						// 一度拡大時にのみ実行
						if(!isScaling) {
							dragged_ = false;
							return;
						}

						// 擬似拡大縮小
			    		if(true == pinchEnabled_) {
							// The last ratio is applied only while it stays in range, and scaleEnd
							// runs either way. The new map is requested later, when ACTION_UP
							// finds scaleFactor_ other than 1 and calls scrollEnd.
							if(!isValidScaleFactor(scaleFactor_ * d.getScaleFactor())) {
								scaleEnd();
								return;			// 範囲外は無処理
							}
							scaleFactor_ *= d.getScaleFactor();
			    		}

						// 擬似拡大縮小終了
						scaleEnd();
	    			}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
	    		}
	    	};
		}
		catch(OutOfMemoryError e) {
            if(renderer_ != null) {
            	renderer_.sendOutOfMemoryError();
            }
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

    	// 初期化処理
        init(context);
    }

    /**
     * Builds the same listeners as the single-argument constructor after the attribute-set
     * superclass constructor has run; the detectors are then created in init.
     */
    public PAMapViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);

		try {
	        // 地図タッチリスナー生成
	        gestureListener_ = new GestureDetector.SimpleOnGestureListener(){
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					try {
						// Same double-tap handling as the first constructor: bit0 of
						// invalidDoubleTapMode_ decides whether the listener is notified.
						if(false == tapEnabled_) return true;

						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return true;

						// 無効処理でない
						if(INVALID_DOBULETAP_BIT_FLG != (invalidDoubleTapMode_ & INVALID_DOBULETAP_BIT_FLG) ){
							if(null != mListener) mListener.onDoubleTap();	// タップイベント発行(インターフェース)
						}

						// 無効処理フラグクリア
						invalidDoubleTapMode_ &= INVALID_DOBULETAP_MASK_FLG;
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}

					return true;
				}

				@Override
				public boolean onDown(MotionEvent e)
				{
					// 地図タッチ禁止処理
					if(true == isOnSizeChangeDrawing_) return true;

					// Flingアニメーション途中があればキャンセルする
					OnTouchAnimationCancel();

					// タッチ押下を記録
					bKeyDown_ = true;
					// Cleared on every press and set only when this press stops a fling, which
					// later decides whether the release calls scrollEnd.
					bForceFinished_ = false;

					// スクロールアニメーション中の場合は停止する
					if(true == bDuringFlingAnimation_){
						if(null != scroller_) {
							scroller_.forceFinished(true);
							// スクロールを強制停止したことを記録
							bForceFinished_ = true;
						}
						else{
							bForceFinished_ = false;
							return false;
						}
					}
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
				{
					// 地図タッチ禁止処理
					if(true == isOnSizeChangeDrawing_) return true;

					// Flings are ignored during a size-change redraw or with scrolling disabled,
					// and refused while scaleFactor_ is not 1.
					if(true != scrollEnabled_) return true;

					// スケールが１以外の場合、アニメーションはしない
					if(1f != scaleFactor_) return false;

					// スクロール終了後、地図データをすべて再描画する為、地図画像を未更新に戻す
	    			bNeedMapImageViewUpdate_ = false;

	    			// 高速スクロール強制（xy各４倍）
					velocityX *= DECELERATE_FACTOR;
					velocityY *= DECELERATE_FACTOR;

					// フリック情報を元にダイナミックモーション(スクロール)を開始
					startFling(velocityX, velocityY);
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e)
				{
					try {
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return;

						// ピンチやマルチタッチの場合は禁止
						if(true == isScaling || 1 < multiTouchCnt) return;
	
						// まだ描画中の場合は禁止
						if(true == isDrawing_) return;
	
						// Lets the release after this long-press drag start a fling from the
						// tracked velocity.
						bLongPressed_ = true;
	
	                    Point mapCenterStd = new Point();
	                    Point tapStd = new Point();
	                    Point mapCenterWin = new Point();
	                    Point tapWin = new Point();
	                    
	                    Location mapCenter = getPAMapCenter();
						mapCenterStd.x = (int)(mapCenter.getLongitude() * 0x50 * 0x4000);
	                    mapCenterStd.y = (int)((mapCenter.getLatitude() + 0x5A) * 0x78 * 0x4000);
	
	                    // 変換１：現在の地図中心を標準座標から画面座標に変換
	                    map_lib_stdtowin(mapCenterWin, mapCenterStd);
	
	                    // 変換２：地図画面サイズとタップ座標から、画面中心との差を取得（画面座標）
	                    double incrementX = e.getX() - getWidth() / 2;
	                    double incrementY = e.getY() - getHeight() / 2;
	
	                    // 変換３：地図オフセット位置を取得して相殺する（地図描画の原点オフセットに合わせる）
	                    tapWin.x = mapCenterWin.x + (int)incrementX - (int)mMapViewOffsetX_;
	                    // Tapped point in window space: the center's window position plus the
	                    // offset from the view center, minus the image offset.
	                    tapWin.y = mapCenterWin.y + (int)incrementY - (int)mMapViewOffsetY_;
	
	                    // 変換４：画面座標から標準座標に変換
	                    map_lib_wintostd(tapStd, tapWin);
	
	                    // 緯度経度取得
	                    double tapLongitude = tapStd.x / (double)0x50 / (double)0x4000;
	                    double tapLatitude  = tapStd.y / (double)0x78 / (double)0x4000 - (double)0x5A;
	                    
	    				if(null != mListener) mListener.onGetMapPos(tapLongitude, tapLatitude);
	
	    				// The map position has already been reported; a drag starts only if
	    				// scrolling is enabled.
	    				if(true != scrollEnabled_) return;
	
	                    // ドラッグ始まったことを記録
	    				isDragging_ = true;
	
						// Flingアニメーション途中があればキャンセルする
						OnTouchAnimationCancel();
	
		                scrollBegin(e.getX(), e.getY());
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
				}
	
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
				{
					try {
						// As in the first constructor, this only starts the drag; ACTION_MOVE in
						// onTouchEvent moves the map.
						if(true != scrollEnabled_) return true;
	
						// Pinchジェスチャー状態でのみ禁止
						if(true != pinchEnabled_ && true == bPinching_) return true;
	
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return true;
	
						// ドラッグ始まったことを記録
						if(!isDragging_)
						{
							isDragging_ = true;
	
							// スクロールアニメーションがあればキャンセルする
							OnTouchAnimationCancel();
	
							// スクロールが始まった場所を記録
	                    	scrollBegin(e2.getX(), e2.getY());
	
	                    	if(null != mListener) mListener.onScroll();
						}
	
		                return true;
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
	
	                return true;
	    		}
	
				/**
				 * ユーザーがシングルタップを行ったことを通知します。<br />
				 * ダブルタップと区別します。
				 */
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e)
				{
					try {
						// Taps during drawing or a size-change redraw are not tested against
						// annotations.
						if(true == isDrawing_) return false;			// 描画処理中
						if(true == isOnSizeChangeDrawing_) return false;			// サイズ変更描画中
	
						Point base_std = new Point(0,0);
						Point targetStd = new Point(0,0);
						Point anotherStd = new Point(0,0);
						Point base_win = new Point(0,0);
						Point targetWin = new Point(0,0);
						Point anotherWin = new Point(0,0);
						RectF rectf = new RectF();
	
						//アノテーションクリック処理
	                    Location mapCenter = getPAMapCenter();
	                    double longitude = mapCenter.getLongitude();
	                    double latitude = mapCenter.getLatitude();
	                    // 緯度経度補正
	                    base_std.x = (int)((
	                    		longitude
	                    		+ (latitude * CST_JPN_LON_46047)
	                    		+ (longitude * CST_JPN_LON_83049)
	                    		- CST_JPN_LON_10041) * 0x50 * 0x4000);
	
	                    base_std.y = (int)((
	                    		latitude
	                    		+ (latitude * CST_JPN_LAT_10696)
	                    		- (longitude * CST_JPN_LAT_17467)
	                    		- CST_JPN_LAT_04602 + 0x5A) * 0x78 * 0x4000);
	
	                    map_lib_stdtowin(base_win, base_std);
	                    double incrementX = e.getX() - getWidth() / 2;
	                    double incrementY = e.getY() - getHeight() / 2;
	                    targetWin.x = base_win.x + (int)incrementX - (int)mMapViewOffsetX_;
	                    targetWin.y = base_win.y + (int)incrementY - (int)mMapViewOffsetY_;
	
		                map_lib_wintostd(targetStd, targetWin);
	
	                    // The hit test walks a copy of the annotation list from the highest index
	                    // down and stops at the first box holding the tap.
	                    CopyOnWriteArrayList<PAAnnotation> copy = new CopyOnWriteArrayList<PAAnnotation>(pinUnits_);
	                    for (int i = copy.size() - 1; i >= 0; i--) {
	                        PAAnnotation pin = (PAAnnotation)copy.get(i);
	                        if (pin.visible) {
		                        // 緯度経度補正
		                        longitude = pin.location.getLongitude();
		                        latitude = pin.location.getLatitude();
		                        anotherStd.x = (int)((
		                        		longitude
		                        		+ (latitude * CST_JPN_LON_46047)
		                        		+ (longitude * CST_JPN_LON_83049)
		                        		- CST_JPN_LON_10041) * 0x50 * 0x4000);
	
		                        anotherStd.y = (int)((
		                        		latitude
		                        		+ (latitude * CST_JPN_LAT_10696)
		                        		- (longitude * CST_JPN_LAT_17467)
		                        		- CST_JPN_LAT_04602 + 0x5A) * 0x78 * 0x4000);
		
			                    map_lib_stdtowin(anotherWin, anotherStd);
		
			                    int shrinkSize = 10;		// 画像は１０分の１に縮小して処理
			                    float pinWidth = (pin.image.getWidth() / shrinkSize);
			                    float pinHeight = (pin.image.getHeight() / shrinkSize);
	
		                        rectf.right = anotherWin.x + pinWidth / 2.f + ANNOTATION_AREA_MARGIN;
		                        rectf.top = anotherWin.y + pinHeight / 2.f + ANNOTATION_AREA_MARGIN;
		                        rectf.left = anotherWin.x - pinWidth / 2.f - ANNOTATION_AREA_MARGIN;
		                        rectf.bottom = anotherWin.y - pinHeight / 2.f - ANNOTATION_AREA_MARGIN;
	
		                        int tx = targetWin.x;
		                        int ty = targetWin.y;
		                        if (tx > rectf.left && tx < rectf.right && ty > rectf.bottom && ty < rectf.top) {
	
		                        	mListener.onGetAnnotationInfo(pin);
		                            return false;
		                        }
	                        }
	                    }
	
						return false;
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
					return false;
	    		}
	    	};
	
	    	// 拡大縮小リスナー生成
	    	// 拡大縮小は、imageViewのマトリクスで実現
	    	scaleGestureListener_ = new ScaleGestureDetector.SimpleOnScaleGestureListener()
	    	{
	    		@Override
	    		public boolean onScale(ScaleGestureDetector d)
	    		{
	    			if(d == null) return false;

					try {
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return false;

						dragged_ = true;

	    				// The pinch only zooms once the span has moved more than
	    				// START_SCALE_THRESHOLD from its starting value.
	    				if (Math.abs(d.getCurrentSpan() - onScaleBeginSpan_) <= START_SCALE_THRESHOLD) {
	    					bDisableTwoPointTap_ = false;
	    					return false;
	    				} else {
	    					// 擬似拡大縮小
	    		    		if(true == pinchEnabled_) {
			    				mapImgView_.setScaleType(ImageView.ScaleType.MATRIX);
			    				if(!isValidScaleFactor(scaleFactor_ * d.getScaleFactor())) {
			    					scaleChanged_ = false;
			    					bDisableTwoPointTap_ = true;
			    					return true;		// 範囲外は無処理
			    				}
	    		    		}
	
	    		    		if(true == pinchEnabled_) drawAnnotationsOnMap();

		                    bNeedMapImageViewUpdate_ = true;
							isScaling = true;
							scaleChanged_ = true;
							bDisableTwoPointTap_ = true;

							// 拡大縮小処理が始まったことを記録
							OnTouchAnimationCancel();
	
	    		    		if(true == pinchEnabled_) scaleFactor_ *= d.getScaleFactor();
	
							bForceFinished_ = false;
		                    if(true == pinchEnabled_) {
		                    	// 描画
		                    	imageViewScalePinch(d.getFocusX(), d.getFocusY());
	
		                    	if(null != mListener) mListener.onScroll();
		                    }
	    				}
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
					return true;
	    		}
	
	    		@Override
	    		public boolean onScaleBegin(ScaleGestureDetector d)
	    		{
	    			if(d == null) return true;

	    			try {
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return true;

						// The starting span and focus are stored for onScale and
						// imageViewScalePinch to measure from.
						onScaleBeginSpan_ = d.getCurrentSpan();
						bDisableTwoPointTap_ = false;				// 擬似拡大縮小 Init
						scaleChanged_ = false;
						isScaleCalled_ = true;

						scaleBeginX_ = d.getFocusX();
						scaleBeginY_ = d.getFocusY();

	    				if(true == pinchEnabled_) drawAnnotationsOnMap();

						bPinching_ = true;
						if(true == pinchEnabled_) {
							imageViewBegin();

	              			if(null != mListener) mListener.onScaleBegin();
		    			}
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
					return true;
	    		}
	
	    		@Override
	    		public void onScaleEnd(ScaleGestureDetector d)
	    		{
	    			if(d == null) return;

					try {
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return;

						// 一度拡大時にのみ実行
						if(!isScaling) {
							dragged_ = false;
							return;
						}

						// 擬似拡大縮小
			    		if(true == pinchEnabled_) {
							if(!isValidScaleFactor(scaleFactor_ * d.getScaleFactor())) {
								scaleEnd();
								return;			// 範囲外は無処理
							}
							scaleFactor_ *= d.getScaleFactor();
			    		}

						// 擬似拡大縮小終了
						scaleEnd();
	    			}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
	    		}
	    	};
		}
		catch(OutOfMemoryError e) {
            if(renderer_ != null) {
            	renderer_.sendOutOfMemoryError();
            }
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

    	// 初期化処理
        init(context);
    }

    /**
     * Variant taking a float style argument, which is passed straight to the superclass. The
     * listeners are the same as in the other constructors.
     */
    public PAMapViewScroll(Context context, AttributeSet attrs, float defStyle) {
        super(context, attrs, defStyle);

		try {
	        // 地図タッチリスナー生成
	        gestureListener_ = new GestureDetector.SimpleOnGestureListener(){
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					try {
						// Double taps are dropped, still returning true, when taps are disabled.
						if(false == tapEnabled_) return true;

						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return true;

						// 無効処理でない
						if(INVALID_DOBULETAP_BIT_FLG != (invalidDoubleTapMode_ & INVALID_DOBULETAP_BIT_FLG) ){
							if(null != mListener) mListener.onDoubleTap();	// タップイベント発行(インターフェース)
						}

						// 無効処理フラグクリア
						invalidDoubleTapMode_ &= INVALID_DOBULETAP_MASK_FLG;
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}

					return true;
				}

				@Override
				public boolean onDown(MotionEvent e)
				{
					// 地図タッチ禁止処理
					if(true == isOnSizeChangeDrawing_) return true;

					// Flingアニメーション途中があればキャンセルする
					OnTouchAnimationCancel();

					// タッチ押下を記録
					bKeyDown_ = true;
					bForceFinished_ = false;

					// スクロールアニメーション中の場合は停止する
					if(true == bDuringFlingAnimation_){
						if(null != scroller_) {
							scroller_.forceFinished(true);
							// スクロールを強制停止したことを記録
							bForceFinished_ = true;
						}
						else{
							bForceFinished_ = false;
							return false;
						}
					}
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
				{
					// 地図タッチ禁止処理
					if(true == isOnSizeChangeDrawing_) return true;

					// Scrolling disabled: the fling is consumed without moving the map.
					if(true != scrollEnabled_) return true;

					// スケールが１以外の場合、アニメーションはしない
					if(1f != scaleFactor_) return false;

					// スクロール終了後、地図データをすべて再描画する為、地図画像を未更新に戻す
	    			bNeedMapImageViewUpdate_ = false;

	    			// 高速スクロール強制（xy各４倍）
					velocityX *= DECELERATE_FACTOR;
					velocityY *= DECELERATE_FACTOR;

					// フリック情報を元にダイナミックモーション(スクロール)を開始
					startFling(velocityX, velocityY);
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e)
				{
					try {
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return;

						// ピンチやマルチタッチの場合は禁止
						if(true == isScaling || 1 < multiTouchCnt) return;
	
						// まだ描画中の場合は禁止
						if(true == isDrawing_) return;
	
						// Makes the release after this long-press drag start a fling.
						bLongPressed_ = true;
	
	                    Point mapCenterStd = new Point();
	                    Point tapStd = new Point();
	                    Point mapCenterWin = new Point();
	                    Point tapWin = new Point();
	                    
	                    Location mapCenter = getPAMapCenter();
						mapCenterStd.x = (int)(mapCenter.getLongitude() * 0x50 * 0x4000);
	                    mapCenterStd.y = (int)((mapCenter.getLatitude() + 0x5A) * 0x78 * 0x4000);
	
	                    // 変換１：現在の地図中心を標準座標から画面座標に変換
	                    map_lib_stdtowin(mapCenterWin, mapCenterStd);
	
	                    // 変換２：地図画面サイズとタップ座標から、画面中心との差を取得（画面座標）
	                    double incrementX = e.getX() - getWidth() / 2;
	                    double incrementY = e.getY() - getHeight() / 2;
	
	                    // 変換３：地図オフセット位置を取得して相殺する（地図描画の原点オフセットに合わせる）
	                    tapWin.x = mapCenterWin.x + (int)incrementX - (int)mMapViewOffsetX_;
	                    tapWin.y = mapCenterWin.y + (int)incrementY - (int)mMapViewOffsetY_;
	
	                    // 変換４：画面座標から標準座標に変換
	                    map_lib_wintostd(tapStd, tapWin);
	
	                    // 緯度経度取得
	                    double tapLongitude = tapStd.x / (double)0x50 / (double)0x4000;
	                    double tapLatitude  = tapStd.y / (double)0x78 / (double)0x4000 - (double)0x5A;
	                    
	    				if(null != mListener) mListener.onGetMapPos(tapLongitude, tapLatitude);
	
	    				if(true != scrollEnabled_) return;
	
	                    // ドラッグ始まったことを記録
	    				isDragging_ = true;
	
						// Flingアニメーション途中があればキャンセルする
						OnTouchAnimationCancel();
	
		                scrollBegin(e.getX(), e.getY());
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
				}
	
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
				{
					try {
						// Only the first scroll event of a drag sets up state; scrollMove does the
						// moving.
						if(true != scrollEnabled_) return true;
	
						// Pinchジェスチャー状態でのみ禁止
						if(true != pinchEnabled_ && true == bPinching_) return true;
	
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return true;
	
						// ドラッグ始まったことを記録
						if(!isDragging_)
						{
							isDragging_ = true;
	
							// スクロールアニメーションがあればキャンセルする
							OnTouchAnimationCancel();
	
							// スクロールが始まった場所を記録
	                    	scrollBegin(e2.getX(), e2.getY());
	
	                    	if(null != mListener) mListener.onScroll();
						}
	
		                return true;
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
	
	                return true;
	    		}
	
				/**
				 * ユーザーがシングルタップを行ったことを通知します。<br />
				 * ダブルタップと区別します。
				 */
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e)
				{
					try {
						if(true == isDrawing_) return false;			// 描画処理中
						if(true == isOnSizeChangeDrawing_) return false;			// サイズ変更描画中
	
						Point base_std = new Point(0,0);
						Point targetStd = new Point(0,0);
						Point anotherStd = new Point(0,0);
						Point base_win = new Point(0,0);
						Point targetWin = new Point(0,0);
						Point anotherWin = new Point(0,0);
						RectF rectf = new RectF();
	
						//アノテーションクリック処理
	                    Location mapCenter = getPAMapCenter();
	                    double longitude = mapCenter.getLongitude();
	                    double latitude = mapCenter.getLatitude();
	                    // 緯度経度補正
	                    base_std.x = (int)((
	                    		longitude
	                    		+ (latitude * CST_JPN_LON_46047)
	                    		+ (longitude * CST_JPN_LON_83049)
	                    		- CST_JPN_LON_10041) * 0x50 * 0x4000);
	
	                    base_std.y = (int)((
	                    		latitude
	                    		+ (latitude * CST_JPN_LAT_10696)
	                    		- (longitude * CST_JPN_LAT_17467)
	                    		- CST_JPN_LAT_04602 + 0x5A) * 0x78 * 0x4000);
	
	                    map_lib_stdtowin(base_win, base_std);
	                    double incrementX = e.getX() - getWidth() / 2;
	                    double incrementY = e.getY() - getHeight() / 2;
	                    targetWin.x = base_win.x + (int)incrementX - (int)mMapViewOffsetX_;
	                    targetWin.y = base_win.y + (int)incrementY - (int)mMapViewOffsetY_;
	
		                map_lib_wintostd(targetStd, targetWin);
	
	                    CopyOnWriteArrayList<PAAnnotation> copy = new CopyOnWriteArrayList<PAAnnotation>(pinUnits_);
	                    for (int i = copy.size() - 1; i >= 0; i--) {
	                        PAAnnotation pin = (PAAnnotation)copy.get(i);
	                        if (pin.visible) {
		                        // 緯度経度補正
		                        longitude = pin.location.getLongitude();
		                        latitude = pin.location.getLatitude();
		                        anotherStd.x = (int)((
		                        		longitude
		                        		+ (latitude * CST_JPN_LON_46047)
		                        		+ (longitude * CST_JPN_LON_83049)
		                        		- CST_JPN_LON_10041) * 0x50 * 0x4000);
	
		                        anotherStd.y = (int)((
		                        		latitude
		                        		+ (latitude * CST_JPN_LAT_10696)
		                        		- (longitude * CST_JPN_LAT_17467)
		                        		- CST_JPN_LAT_04602 + 0x5A) * 0x78 * 0x4000);
		
			                    map_lib_stdtowin(anotherWin, anotherStd);
		
			                    int shrinkSize = 10;		// 画像は１０分の１に縮小して処理
			                    float pinWidth = (pin.image.getWidth() / shrinkSize);
			                    float pinHeight = (pin.image.getHeight() / shrinkSize);
	
		                        rectf.right = anotherWin.x + pinWidth / 2.f + ANNOTATION_AREA_MARGIN;
		                        rectf.top = anotherWin.y + pinHeight / 2.f + ANNOTATION_AREA_MARGIN;
		                        rectf.left = anotherWin.x - pinWidth / 2.f - ANNOTATION_AREA_MARGIN;
		                        rectf.bottom = anotherWin.y - pinHeight / 2.f - ANNOTATION_AREA_MARGIN;
	
		                        int tx = targetWin.x;
		                        int ty = targetWin.y;
		                        // Box test against the tapped window point; the first matching
		                        // annotation is reported.
		                        if (tx > rectf.left && tx < rectf.right && ty > rectf.bottom && ty < rectf.top) {
	
		                        	mListener.onGetAnnotationInfo(pin);
		                            return false;
		                        }
	                        }
	                    }
	
						return false;
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
					return false;
	    		}
	    	};
	
	    	// 拡大縮小リスナー生成
	    	// 拡大縮小は、imageViewのマトリクスで実現
	    	scaleGestureListener_ = new ScaleGestureDetector.SimpleOnScaleGestureListener()
	    	{
	    		@Override
	    		public boolean onScale(ScaleGestureDetector d)
	    		{
	    			if(d == null) return false;

					try {
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return false;

						dragged_ = true;

	    				// Small span changes are left to build up in the detector, because the
	    				// method returns false.
	    				if (Math.abs(d.getCurrentSpan() - onScaleBeginSpan_) <= START_SCALE_THRESHOLD) {
	    					bDisableTwoPointTap_ = false;
	    					return false;
	    				} else {
	    					// 擬似拡大縮小
	    		    		if(true == pinchEnabled_) {
			    				mapImgView_.setScaleType(ImageView.ScaleType.MATRIX);
			    				if(!isValidScaleFactor(scaleFactor_ * d.getScaleFactor())) {
			    					scaleChanged_ = false;
			    					bDisableTwoPointTap_ = true;
			    					return true;		// 範囲外は無処理
			    				}
	    		    		}
	
	    		    		if(true == pinchEnabled_) drawAnnotationsOnMap();

		                    bNeedMapImageViewUpdate_ = true;
							isScaling = true;
							scaleChanged_ = true;
							bDisableTwoPointTap_ = true;

							// 拡大縮小処理が始まったことを記録
							OnTouchAnimationCancel();
	
	    		    		if(true == pinchEnabled_) scaleFactor_ *= d.getScaleFactor();
	
							bForceFinished_ = false;
		                    if(true == pinchEnabled_) {
		                    	// 描画
		                    	imageViewScalePinch(d.getFocusX(), d.getFocusY());
	
		                    	if(null != mListener) mListener.onScroll();
		                    }
	    				}
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
					return true;
	    		}
	
	    		@Override
	    		public boolean onScaleBegin(ScaleGestureDetector d)
	    		{
	    			if(d == null) return true;

					try {
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return true;

						// Starting span and focus are recorded for the zoom that follows.
						onScaleBeginSpan_ = d.getCurrentSpan();
						bDisableTwoPointTap_ = false;				// 擬似拡大縮小 Init
						scaleChanged_ = false;
						isScaleCalled_ = true;

						scaleBeginX_ = d.getFocusX();
						scaleBeginY_ = d.getFocusY();

	    				if(true == pinchEnabled_) drawAnnotationsOnMap();

						bPinching_ = true;
						if(true == pinchEnabled_) {
							imageViewBegin();

	              			if(null != mListener) mListener.onScaleBegin();
		    			}
					}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
					return true;
	    		}
	
	    		@Override
	    		public void onScaleEnd(ScaleGestureDetector d)
	    		{
	    			if(d == null) return;

					try {
						// 地図タッチ禁止処理
						if(true == isOnSizeChangeDrawing_) return;

						// 一度拡大時にのみ実行
						if(!isScaling) {
							dragged_ = false;
							return;
						}

						// 擬似拡大縮小
			    		if(true == pinchEnabled_) {
							// An out-of-range last ratio is dropped, but scaleEnd still clears
							// isScaling.
							if(!isValidScaleFactor(scaleFactor_ * d.getScaleFactor())) {
								scaleEnd();
								return;			// 範囲外は無処理
							}
							scaleFactor_ *= d.getScaleFactor();
			    		}

						// 擬似拡大縮小終了
						scaleEnd();
	    			}
					catch (Throwable e2) {
						e2.printStackTrace();
					}
	    		}
	    	};
		}
		catch(OutOfMemoryError e) {
            if(renderer_ != null) {
            	renderer_.sendOutOfMemoryError();
            }
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

    	// 初期化処理
        init(context);
    }

	@Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		try{
		    super.onSizeChanged(width, height, oldw, oldh);

			// Runs only for a real size change with a renderer present. isOnSizeChangeDrawing_
			// then blocks every gesture handler until didFinishDraw clears it, which happens once
			// the background size change has finished.
			if(oldw == width && oldh == height) return;
	        
			if(renderer_ == null) return;

			isOnSizeChangeDrawing_ = true;						// 地図サイズ変更に伴う地図画像の再描画開始
			adjustAnnotation();
			drawAnnotationsOnMap();

	        allAnimationCancel();

			// サイズ保存
			mScreenWidth_ = width;
			mScreenHeight_ = height;

	    	// 地図画像Bitmapのコピー
	    	copyMapImageBitmap();

        	// When the image is rotated, a zero-length, fill-after animation set applies the
        	// current angle again, with translations by minus and plus the map offset around the
        	// rotation, leaving a static transform on the image view.
        	if(0 != animMapDiffDir_){
                AnimationSet as = new AnimationSet(true);
                
	        	// 現在のオフセットに補正をかける
	            TranslateAnimation taba = new TranslateAnimation(- mMapViewOffsetX_, - mMapViewOffsetX_, - mMapViewOffsetY_, - mMapViewOffsetY_);
	         
	            // 現在のオフセットに補正をかける
	        	TranslateAnimation taba1 = new TranslateAnimation( mMapViewOffsetX_,  mMapViewOffsetX_,  mMapViewOffsetY_,  mMapViewOffsetY_);
	        	
	        	// Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5f, 0.5f puts the pivot at the
	        	// image view's center.
	        	RotateAnimation taba2 = new RotateAnimation(animMapDiffDir_, animMapDiffDir_, 1, 0.5f, 1, 0.5f);
	        	
	        	as.setFillAfter(true);
	        	as.setFillEnabled(true);
	        	as.setDuration(0);															// 必ずアニメーションさせない
	        	
	        	as.addAnimation(taba);
	        	as.addAnimation(taba2);
	        	as.addAnimation(taba1);
	        	
                mapImgView_.startAnimation(as);
        	}

    		// size_ keeps the new view size.
    		if(size_ == null) size_ = new Point();					// サイズ保存
    		size_.x = width;
    		size_.y = height;

            // サイズ変更に伴う地図画像の再描画
            new Thread(){
            	// A plain method of this Thread subclass. It is called only through the
            	// main-looper post in run, so its view and listener work happens on the UI thread
            	// after the renderer has been told the new size.
            	protected void onPostExecute(){
		    	   	try {
                        updateFrontWideOffsetY();									// 画像データオフセット更新
                        needDraw = true;
                        redrawMapImage();											// 地図イメージの再描画
						isBitmapSizeChanging_ = false;
                        if(null == mListener) return;
                        mListener.onMapSizeChanged();
                        mListener.onMapNewIntent(false);
		    	   	}
		    	   	catch (Throwable e2) {
		    	   		e2.printStackTrace();
		    	   	}
				}

            	@Override
            	public void run() {
	            	try {
			            // Set on the worker thread before the renderer request and cleared in
			            // onPostExecute. While it is true, didFinishDraw returns early, so no
			            // bitmap of the old size is installed.
			            isBitmapSizeChanging_ = true;
			            viewSizeChanged((int)mScreenWidth_, (int)mScreenHeight_);		// 地図表示サイズ変更リクエスト

						// ＵＩスレッドで画面イメージを変更
						Handler mainHandler = new Handler(Looper.getMainLooper());
						// Hands control back to the main thread once the renderer has been told
						// the new size.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
				    	   		try {
				    	   			onPostExecute();
				    	   		}
				    	   		catch (Throwable e2) {
				    	   			e2.printStackTrace();
				    	   		}
							}
						});
	            	}
	            	catch (Throwable e1) {
	            		e1.printStackTrace();
	            	}
            	}
            }.start();

    	}
    	catch(Throwable e2) {
    		e2.printStackTrace();
    	}
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        // Nothing is resized until the image view exists.
	        if (mapImgView_ == null) return;

			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// The image view is resized only when the measured size differs from the last one
			// recorded. Recording the size first means repeated measure passes at the same size do
			// nothing.
			if(true == isChangeMeasuredSize(width, height)) {
				setPrevMeasuredSize(width, height);
		        setSizeImageView(width, height);
        		mapImgView_.measure(widthMeasureSpec, heightMeasureSpec);
			}
		}
    	catch(Throwable e2) {
    		e2.printStackTrace();
    	}
    }

	/**
	 * 計測サイズが前回から変わったか
	 */
	private boolean isChangeMeasuredSize(int width, int height) {
		try {
			// Either dimension differing counts as a change; a first measure at 0x0 does not.
			if(height != prevMeasuredHeight) return true;
			return width != prevMeasuredWidth;
		}
		catch(Throwable e) {
			e.printStackTrace();
			// On an error it returns false, so the resize is skipped.
			return false;
		}
	}

	/**
	 * 計測サイズを保存
	 */
	private void setPrevMeasuredSize(int prevMeasuredWidth, int prevMeasuredHeight) {
		try {
			this.prevMeasuredWidth = prevMeasuredWidth;
			this.prevMeasuredHeight = prevMeasuredHeight;
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 地図画像ビューのサイズを設定（中央配置）
	 */
	private void setSizeImageView(int width, int height) {
		try {
			int rendererWidth = PAMapRenderer.getMeasuredRendererWidth(width);
			int rendererHeight = PAMapRenderer.getMeasuredRendererHeight(height);
			// Each margin is half the difference between the view and renderer sizes, and is
			// negative when the renderer is larger. A 1080-wide view with a 1280-wide renderer
			// gets -100 on each side, keeping the larger image centered.
			int marginX = (width - rendererWidth) / 2;
			int marginY = (height - rendererHeight) / 2;
			// The cast needs the image view's parameters to be RelativeLayout ones; any exception
			// is caught and printed, and no size is applied.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapImgView_.getLayoutParams();
			params.setMargins(marginX, marginY, marginX, marginY);
			params.width = rendererWidth;
			params.height = rendererHeight;
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mapImgView_.setLayoutParams(params);
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	try {
	    	super.onLayout(changed, l, t, r, b);

	        if (mAnnotationManager != null) {
				// Passes the current scroll and rotation differences and the pivot (half the
				// width, and the height times verticalProportion) to the annotations before
				// layout, as adjustAnnotation also does.
				PAMapAnnotation.setMapDiff(animMapDiffX_, animMapDiffY_, animMapDiffDir_, mScreenWidth_ * .5f, mScreenHeight_ * (float)verticalProportion);
				mAnnotationManager.performLayout();
	        }
    	}
    	catch(Throwable e) {
    		e.printStackTrace();
    	}
	}

    /**
     * ビューの描画.<br>オーバーライド
     * @param canvas 描画キャンバス.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * タッチイベント<br>オーバーライド_追加処理
     * @param event モーションイベントタッチ画面情報.
     */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// A null event is refused before any state changes.
		if (event == null) return false;

		boolean ret = false;
    	try {
			// The pointer count is stored before the initialization check, so long press and
			// ACTION_POINTER_DOWN always see the latest count.
			multiTouchCnt = event.getPointerCount();		// マルチタッチ数取得

			// Every touch is refused until didFinishDraw has installed the first bitmap and set
			// mapImageInitialized.
			if (this.mapImageInitialized == false) return false;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// A new gesture clears only bit1, replaces the VelocityTracker, goes back to
					// tracking finger 0 and clears the pinch state.
					invalidDoubleTapMode_ &= INVALID_DOBULETAP_MASK_SET;					// ２点タップ無効フラグクリア
					if (mVelocity != null) mVelocity.recycle();
					mVelocity = VelocityTracker.obtain();
					scrollFinger = 0;
					twoFingerGestureOnActionUP = false;
					bPinching_ = false;
					break;

				case MotionEvent.ACTION_UP:
					bKeyDown_ = false;
					bDisableTwoPointTap_ = false;				// 擬似拡大縮小 Init
					// On release bit0 is cleared only when bit1 is clear, so a two-finger touch in
					// this gesture keeps the double-tap suppression alive past the release.
					if (!(INVALID_DOBULETAP_BIT_SET == (invalidDoubleTapMode_ & INVALID_DOBULETAP_BIT_SET))) {
						invalidDoubleTapMode_ &= INVALID_DOBULETAP_MASK_FLG;		// ダブルタップ無効フラグクリア
					}

					// After a pinch (scale not 1) or a pending image update, a release without an
					// active drag requests the map through scrollEnd when pinching is enabled.
					// Without pinching, the pending update is dropped.
					if ((true == bNeedMapImageViewUpdate_ || 1 != scaleFactor_) && !isDragging_) {
						if (true != pinchEnabled_) {
							bNeedMapImageViewUpdate_ = false;
						} else {
							scrollEnd();									// 地図の座標を再リクエスト
							bNeedMapImageViewUpdate_ = false;
						}
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if (mVelocity != null) {
						mVelocity.addMovement(event);

						// Drag movement is applied here, not in onScroll, and is skipped while a
						// pinch is zooming.
						if (true == isDragging_ && !isScaling) {							// ドラッグ情報を処理

							if (true != scrollEnabled_) return true;
							// 地図タッチ禁止処理
							if (true == isOnSizeChangeDrawing_) return true;

							// 有効なポインタ番号に絞る
							int fingerIdx = Math.min(scrollFinger, event.getPointerCount() - 1);

							// Math.min keeps the pointer index valid: with scrollFinger 1 but only
							// one pointer left, index 0 is read.
							float x = event.getX(fingerIdx);
							float y = event.getY(fingerIdx);

							dragged_ = true;

							// Moves the image so the map follows the finger.
							scrollMove(x, y);
						}
					} else {
						// Without a tracker (no ACTION_DOWN seen), moves are refused.
						return false;
					}

				    // ピンチ中は２点タップを無効にする
					if(false == isScaleCalled_){
						// Before the scale detector reports a begin, a pinch that onTouchEvent has
						// flagged disables the two-point tap while the fingers move.
						if(true == bPinching_) bDisableTwoPointTap_ = true;		// 擬似拡大縮小
					}
			        break;

				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture clears every drag, pinch and long-press flag, so the
					// next ACTION_DOWN starts clean.
					isDragging_ = false;
					bKeyDown_ = false;
					isScaling = false;
					scaleChanged_ = false;
					dragged_ = false;
					bPinching_ = false;
					bLongPressed_ = false;
					twoFingerGestureOnActionUP = false;
					// If this gesture stopped a fling, the map is requested at the stopped
					// position.
					if (true == bForceFinished_) {
						bForceFinished_ = false;
						scrollEnd();
					} else if (null != renderer_ && !renderer_.isWaitingCallback()) {
						// Otherwise the renderer redraws unless a callback is already pending; the
						// current draw is aborted first when the car is not being followed.
						if (!followCar_) renderer_.abortMapDraw();
						renderer_.onMapDraw();
					}
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger sets both tap bits and resets the per-pinch flags, so this
					// two-finger touch is judged on its own.
					if (2 == multiTouchCnt) {
						// ダブルタップ及び２点タップを無効にする
						invalidDoubleTapMode_ |= INVALID_DOBULETAP_BIT_FLG | INVALID_DOBULETAP_BIT_SET;
						twoFingerGestureOnActionUP = false;
						bPinching_ = false;
						scaleChanged_ = false;
						dragged_ = false;
						isScaleCalled_ = false;
					}
					break;

				case MotionEvent.ACTION_POINTER_UP:
					// 残った指でスクロールを継続する
					if (0 == ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT)) {
						// The lifted pointer's index is taken from the action bits. If pointer 0
						// lifted, the remaining finger is index 1, and the scroll start is reset
						// to its position so the map does not jump.
						scrollFinger = 1;
						if (pinchEnabled_) scrollBegin(event.getX(1), event.getY(scrollFinger));
					} else {
						scrollFinger = 0;
						if (!bPinching_) bDisableTwoPointTap_ = false;
						if (pinchEnabled_) scrollBegin(event.getX(0), event.getY(scrollFinger));
					}
					break;
			}

			// On the final release, an armed two-finger gesture fires onTwoPointTap unless the
			// fingers moved or scaled (dragged_). With pinching disabled, bDisableTwoPointTap_ can
			// also block it.
			if(1 == event.getPointerCount()) {
		        if(MotionEvent.ACTION_UP == event.getAction() && true == twoFingerGestureOnActionUP) {
		        	if(!dragged_) {
		        		if(true != pinchEnabled_){
				        	if(!bDisableTwoPointTap_) mListener.onTwoPointTap();
				        }
			        	else mListener.onTwoPointTap();
		        	}
		            twoFingerGestureOnActionUP = false;
		            bPinching_ = false;
		        }

		        if(null == gestureDetector_) return false;

				// 拡大縮小ディテクタ優先
		        if (true == scaleGestureDetector_.isInProgress()) {
		        	// While the scale detector is still in progress, single-pointer events bypass
		        	// the gesture detector and keep isScaling set.
		        	isScaling = true;
		        	OnTouchAnimationCancel();
		            return true;
		        }
		        // The detector's result decides the release handling below: only an unhandled
		        // release ends a drag here.
		        ret = gestureDetector_.onTouchEvent(event);	 // 処理不可能 false
		        if (!ret) {
		            if (MotionEvent.ACTION_UP == event.getAction()) {
			            if(true == isDragging_) {

			            	// A drag that began with a long press flings with the tracker's
			            	// pixels-per-second velocity (units of 1000 ms). Any other drag calls
			            	// scrollEnd.
			            	isDragging_ = false;

			            	if(true == bLongPressed_){
				            	// フリック処理
								mVelocity.computeCurrentVelocity(1000);

								startFling(mVelocity.getXVelocity(), mVelocity.getYVelocity());
			            		bLongPressed_ = false;
							}
			            	else scrollEnd();								// 地図画像の最終更新

							ret = true;
						}else if(true == bForceFinished_){
							// スクロールのキャンセルを行っても適用
							scrollEnd();								// 地図画像の最終更新
							bForceFinished_ = false;
						}

						if(true == bKeyDown_) {
							bKeyDown_ = false;
						}

			    		// If the annotation manager reports nothing drawn, the pending update is
			    		// dropped and handled on a later input.
			    		if(true == bNeedMapImageViewUpdate_ && null != mAnnotationManager ) {
							if( ! mAnnotationManager.didDrawAnnotations()){
								// 次のターンの入力で再度処理
								bNeedMapImageViewUpdate_ = false;
							}
						}
	            	}
				}
			} else if (2 == event.getPointerCount()) {
		        // Two-pointer events go to the scale detector first, so its callbacks have updated
		        // the flags before the checks below.
		        if(null == scaleGestureDetector_) return false;

				// 先にスケールの処理があるかを試す
				scaleGestureDetector_.onTouchEvent(event);

				// ２本指ピンチ開始
				if(true != isScaleCalled_){
					// Until onScaleBegin runs, any two-pointer event other than a raw
					// ACTION_POINTER_DOWN with two fingers marks the touch as pinching.
					if(MotionEvent.ACTION_POINTER_DOWN != event.getAction() && 2 == multiTouchCnt && false == bPinching_){
						bDisableTwoPointTap_ = false;			// 擬似拡大縮小
						bPinching_ = true;
					}
				}

				// A two-finger touch that has neither scaled nor dragged stays eligible for a
				// two-point tap.
				if(false == isScaleCalled_) if(false == scaleChanged_ && false == dragged_){
					bDisableTwoPointTap_ = false;
				}

				// 拡大縮小中は処理しない
				if (true == scaleGestureDetector_.isInProgress()) return true;

				// disable two points gesture
				int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				// Lifting pointer 0 before any pinch keeps the two-point tap possible.
				if(true != isScaleCalled_) {
					if(MotionEvent.ACTION_POINTER_UP == event.getAction() && index == 0 && bPinching_ == false) bDisableTwoPointTap_ = false;
				}

				// 擬似拡大縮小スイッチがONの場合は無処理
				if (true != bDisableTwoPointTap_) {
					// ２点タップ判定(リリース時に通知)
					if (null != mListener && MotionEvent.ACTION_POINTER_DOWN != event.getAction() && 2 == multiTouchCnt && MotionEvent.ACTION_MOVE != event.getAction() &&  true == tapEnabled_) {
						// This only arms the tap; onTwoPointTap fires at the final ACTION_UP, in
						// the single-pointer branch above.
						twoFingerGestureOnActionUP = true;
					}
					ret = true;
				}
			}
    	} catch(Throwable e2) {
    		e2.printStackTrace();
            // Any exception reports the event as handled.
            ret = true;
    	}
        return ret;
    }

    /**
     * 地図中心設定<br>オーバーライド_追加処理
     * @param long_point 経度.
     * @param lat_point 緯度.
     */
	@Override
	public void setPAMapCenter(double long_point, double lat_point) {
        // The superclass moves the center first; recording it and refreshing annotation locations
        // both use the new center.
        super.setPAMapCenter(long_point, lat_point);

        // 地図中心座標の記録
        recordCenterParameters();

    	if(null != mAnnotationManager) {
    		mAnnotationManager.updateLocations();
    	}
	}

    /**
     * 地図スケール設定<br>オーバーライド_追加処理
     * @param scale 地図スケール.
     * @param isAnimated アニメーションの有無.
     */
	@Override
	public void setPAMapScale(int scale, boolean isAnimated) {
		try {

			if(null == mapImgView_) return;

			int scaleCurrent = 0;
	        int scaleRequest = 0;
	        float scaleUpDown = 0.f;

			if(true == isAnimated && true != isOnSizeChangeDrawing_) {
				mapImgView_.setScaleType(ImageView.ScaleType.MATRIX);											// Scale変更中と判断させる
			}

			super.setPAMapScale(scale, isAnimated);

	        scaleCurrent = PAMapScale();
	        scaleRequest = PAMapGetScaleReqEx(renderer_.userLayer_);

	        // Nothing more is done when both the current scale (or 0) and the renderer's requested
	        // scale already equal the target.
	        if((scaleCurrent == scale || scaleCurrent == 0) && (scaleRequest == scale)) {
	        	return;						// スケールが変更しない場合
	        }

			// 描画処理
			if(true == isAnimated) {
				// 擬似拡大縮小、計算で求める
				scaleUpDown = scaleCurrent / 1.f / scale;
		        // The pseudo-zoom ratio is current divided by target. Going from 25000 to 50000
		        // gives 0.5, which shrinks the image around the image view's center; the ratio is
		        // applied only if the resulting map scale passes isValidScaleFactor.
		        if(true == isValidScaleFactor(scaleUpDown)) {
		        	scaleFactor_ *= scaleUpDown;
			        imageViewScale(mapImgView_.getWidth() / 2, mapImgView_.getHeight() / 2);
		        }

				nativeSetZoomTimeStamp();				// 擬似拡大縮小リクエストスタンプ
			}

			drawAnnotationsOnMap();

			// Annotations are laid out at the scroller's final position before any fling is cut
			// short.
			updateMapScroll(- scroller_.getFinalX(), - scroller_.getFinalY());

	        if(renderer_ == null) return;

            // A running or force-stopped fling is ended and its position requested before the new
            // scale is sent to the renderer.
            if(true != scroller_.isFinished() || bForceFinished_){
                // もし高速動作しているなら、以降の高速動作をキャンセル
                scroller_.forceFinished(true);
                scrollEnd(); // 地図画像の最終更新
                bForceFinished_ = false; // フラグリセット
            }

			// The renderer request comes last, after the image and scroll state match the request.
			renderer_.setMapScale(scale);		// マップリクエスト

			// 地図スクロール状態の記録
			recordScrollParameters();
        } catch(Throwable e) {
    		e.printStackTrace();
    	}
	}

	/**
	 * アニメーション処理<br>ドラッグ中・拡大縮小中は行わない
	 */
	@Override
	protected void animation() {
		try {
			// Superclass animation is held off during a drag or a zoom, so it cannot move the
			// image under the finger.
			if(!isDragging_ && !isScaling) super.animation();
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}

    /**
     * スクロールアニメーション処理<br>オーバーライド_追加処理
     */
    @Override
    public void computeScroll() {
		try {
	        super.computeScroll();

	        // After onDestroy the scroller is null and no scrolling is computed.
	        if(scroller_ == null) {
	            return;
	        }

	        // フリングキャンセル中は終了を待つ
			if(true == cancelFlingFlg){
		        if(true == scroller_.isFinished()){
		        	cancelFlingFlg = false;
					bDuringFlingAnimation_ = false;					// 高速スクロール時にアニメーション初期化
		        	refreshMap();
		        }
	        	return;
	        }

	        // computeScrollOffset advances the scroller and returns true while it moves. Each step
	        // scrolls the image to the scroller position and stores the jump in animMapDiffX_/Y_
	        // for the annotation correction.
	        if(scroller_.computeScrollOffset()) {
		        // アニメーションする
	        	int dx = scroller_.getCurrX();
	            int dy = scroller_.getCurrY();

	            // 現在のオフセットに補正をかける
	            int bx = mapImgView_.getScrollX();
	            int by = mapImgView_.getScrollY();

	            // スクロールが途中に割り込まれない場合は、従来どおり
	            if(null == lastAnimation){
		    		// When an interrupted animation left lastAnimation set, its intermediate
		    		// aniResultX/Y replace the scroller position, and the image is not scrolled in
		    		// this step.
		    		animMapDiffX_ = bx - dx;
		    		animMapDiffY_ = by - dy;			// スクロール後の補正に使用

		    		// スクロールの更新
		            mapImgView_.scrollTo(dx, dy);
	            }else{
	            	// アニメーションの中間座標が設定されていた場合は、先に中間座標を適用する
	            	dx = aniResultX;
	            	dy = aniResultY;
	    		    animMapDiffX_ = bx - dx;
	    		    animMapDiffY_ = by - dy;
	            }

	            // 地図スクロール位置の更新
	            updateMapScroll(- dx, - dy);

	            // 再描画
	            postInvalidate();
	        }
	    	else if(true == bDuringFlingAnimation_) {
	        	// When the fling ends its flag is cleared. With a finger down, the touch handling
	        	// ends the scroll; otherwise the final state is recorded and the map requested.
	        	bDuringFlingAnimation_ = false;					// 高速スクロール時にアニメーション初期化
	        	if(bKeyDown_) return;
	        	else{
	        		// 地図スクロール状態の記録
	        		recordScrollParameters();
	        		scrollEnd();			// 地図画像の最終更新
	        	}
	        }
		}
    	catch(Throwable e) {
    		e.printStackTrace();
    	}
    }

    /**
     * レンダリング終了<br>描画の終了の通知を行い、以降の処理を実行する.
     */
    @Override
    public void didFinishDraw() {
		try {
	    	super.didFinishDraw();

	    	// サイズ変更描画中
	        if(true == isBitmapSizeChanging_) return;

			// サイズ変更終了
			isOnSizeChangeDrawing_ = false;

			// 高速移動中
	        if(true == bDuringFlingAnimation_) {
				// During a fling the fresh bitmap is not installed; the flag records that an
				// update is still owed.
				bNeedMapImageViewUpdate_ = true;
	        	return;
	        }

			//スクロールしている場合は地図を描画しない。
			if(true == isDragging_) return;

	        // 拡大縮小リクエストのタイムスタンプを確認
	        if(nativeCheckZoomTimeStamp()){
		        // A zoom-stamped draw finishing while a finger is down is put off, only flagged
		        // for update.
		        if(true == bKeyDown_) {
		        	bNeedMapImageViewUpdate_ = true;
		            return;
		        }
		    }
	        else{
	        	//すぐに地図リクエストを行う
	        	renderer_.onMapDraw();
	        	// A failed stamp check means the draw is out of date, so another is requested and
	        	// nothing is installed.
	        	return;
	        }

	        if(null == renderer_) {
                isDrawing_ = false;
                return;
            }

	    	// When not following the car, a pending renderer callback means a newer draw is
	    	// coming, so this one is not installed.
	    	if(!followCar_ && true == renderer_.isWaitingCallback()) return;

	        if(null != mapImgView_) {

	    		//地図のリクエスト
	    		nativeMapRequest3();

	    		// 地図の方向更新
	    		fdDir = PAMapGetDirEx(renderer_.userLayer_) * 360 / 256 % 360;

                renderer_.mapScrollPrepare();

                // ピンチ後の地図画像に対して、再取得した地図画像を更新させる為、マトリクスをリセット
                mapImgView_.setImageMatrix(null);
                mapMatrixRotate = false;

	            // Pixels are copied only when the buffer holds exactly width*height*4 bytes (four
	            // per pixel). On a mismatch the previous bitmap stays shown.
	            if(null != renderer_.mapBuffer && null != renderer_.mapBitmap_ && renderer_.mapBuffer.capacity() == renderer_.mapBitmap_.getWidth() * renderer_.mapBitmap_.getHeight() * 4) {
	            	renderer_.mapBitmap_.copyPixelsFromBuffer(renderer_.mapBuffer);
	    			mapImgView_.setImageBitmap(renderer_.mapBitmap_);

	    			// 作業完了後に一時バッファーを削除
	    			renderer_.deleteTmpBitmap();

	    			// CENTER replaces the pinch MATRIX scale type, so the new bitmap shows
	    			// unscaled.
	    			mapImgView_.setScaleType(ImageView.ScaleType.CENTER);
					mapImgView_.forceLayout();

	            }

	            // アニメーションリセット
                allAnimationCancel();
                lastAnimation = null;      // 割り込み時のアニメーション状態を定義
                // The image scrolls back to minus the map offset and the scroller is pinned there
                // without animation, so drags and flings start from the offset that matches the
                // new bitmap.
                mapImgView_.scrollTo((int)mMapViewOffsetX_ * -1, (int)mMapViewOffsetY_ * -1);			// 中心位置に戻す(左上の座標に変える)
                scroller_.setFinalX((int)mMapViewOffsetX_ * -1);
                scroller_.setFinalY((int)mMapViewOffsetY_ * -1);
                scroller_.forceFinished(true);
                scroller_.abortAnimation();

                animMapDiffX_ = 0;
                animMapDiffY_ = 0;

				updateMapScroll(- scroller_.getFinalX(), - scroller_.getFinalY());

	            // The new bitmap already has the requested scale, so the pinch factor goes back to
	            // 1; onFling refuses to fling while it is not 1.
	            scaleFactor_ = 1.f;                                                                 // 拡大縮小係数リセット

	            bPinching_ = false;
	            mapImageInitialized = true;
	            animMapDiffDir_ = 0;

				// リクエストした地図中心座標を取得
				Point base_std = new Point(0,0);
				// The renderer's requested center, turned into window coordinates, shows how far
				// the shown map must shift.
				base_std.set(nativePAMapGetCrdReqMapX(renderer_.userLayer_), nativePAMapGetCrdReqMapY(renderer_.userLayer_));

				// Raw directions become degrees by *360/256: 64 gives 90 and 128 gives 180.
				int dir_src = PAMapGetDirReqEx(renderer_.userLayer_) * 360 / 256;
				int dir_dst = PAMapGetDirEx(renderer_.userLayer_) * 360 / 256;

				// 標準座標を画面座標に変換
				Point base_win = new Point(0,0);
				map_lib_stdtowin(base_win, base_std);

				// 自車中心からの差分
				float ba_x = base_win.x - mMapViewCarCenterX_;
				float ba_y = base_win.y - mMapViewCarCenterY_;

                final int sx = mapImgView_.getScrollX();
                final int sy = mapImgView_.getScrollY();
                // Gap between where the requested center falls relative to the car center and the
                // current scroll; for example ba_x 30 with scroll 10 gives tx 20. When not
                // following the car, the image is shifted by this gap and the scroller placed at
                // the new position.
                final int tx = (int) ba_x - sx;
                final int ty = (int) ba_y - sy;
                if (!followCar_ && (tx != 0 || ty != 0)) {
                    mapImgView_.scrollBy(tx, ty);
                    scroller_.setFinalX((int) ba_x);
                    scroller_.setFinalY((int) ba_y);
                    scroller_.forceFinished(true);
                    scroller_.abortAnimation();

                    animMapDiffX_ = -tx;
                    animMapDiffY_ = -ty;

                    updateMapScroll(-(int) ba_x, -(int) ba_y);
                }

	    		// When the requested direction differs from the drawn one, the difference is
	    		// applied at once as a fill-after rotation about the car center and kept in
	    		// animMapDiffDir_ for scrollEnd and the annotations.
	    		if(dir_src != dir_dst){
			        // 方向の差分だけ回転させる
			        RotateAnimation tabar = new RotateAnimation(-(dir_src - dir_dst), -(dir_src - dir_dst), mMapViewCarCenterX_, mMapViewCarCenterY_);

			        // 回転角度を記録
			        animMapDiffDir_ = -(dir_src - dir_dst);
			        tabar.setFillAfter(true);
			        tabar.setFillEnabled(true);
			        tabar.setDuration(0);							// アニメーション不要

			        mapImgView_.startAnimation(tabar);

	    		}

				// アノテーションの位置を現在の地図に合わせる
				if(null != renderer_.mapBitmap_ && null != mAnnotationManager) {
					mAnnotationManager.updateMapScale(renderer_.getMapScale());
	                // アノテーションの更新
	                mAnnotationManager.onMapRefresh();
	            }

				adjustAnnotation();

	            if(null != mListener) mListener.didFinishDraw();					// 描画完了を通知

				// 地図画像が最新でなければ再描画
				if(0 == bitmapUpToDate() && true == needDraw){
					// Cleared before the request, so a stale bitmap triggers at most one extra
					// draw per needDraw.
					needDraw = false;

					if(!followCar_ ) renderer_.abortMapDraw();
					renderer_.onMapDraw();
				}

	        }

	        // 拡大縮小中
            else if (1 != scaleFactor_) {
		    	// A pinch factor still not 1 without an image view leads straight to a new draw.
		    	if(!followCar_ ) renderer_.abortMapDraw();					// マップ描画キャンセル
            	renderer_.onMapDraw();										// 地図更新
	        }

	        // 地図データ更新の場合は、直ぐに更新
	        if(false == renderer_.isWaitingCallback() && true == needDraw) {
	            // Pending data changes are drawn now if no callback is outstanding.
	            needDraw = false;
		    	if(!followCar_ ) renderer_.abortMapDraw();
	            renderer_.onMapDraw();
	        }

	        // Clearing isDrawing_ here lets long press and single tap work again.
	        isDrawing_ = false;
		}
		catch(Throwable e2) {
			e2.printStackTrace();
		}
    }

    /**
     * スクロールムーブ
     */
	private void scrollMove(float x, float y) {
		// All three of image view, scroller and listener must exist, or the move is ignored.
		try {
		    // ImageViewにより地図のスクロールをアニメーションさせる
		    if (null == mapImgView_) return;
		    if (null == scroller_) return;
		    if (null == mListener) return;

			drawAnnotationsOnMap();

			// 地図更新
		    bNeedMapImageViewUpdate_ = true;

		    // Target scroll equals the start scroll minus the finger's travel. With a start of
		    // 100, a begin x of 300 and a current x of 250, the target is 150, so the content
		    // follows the finger left.
		    float targetOffsetOnWinX_ = (float)(iScrollStartX_ - (x - scrollBeginX_));
		    float targetOffsetOnWinY_ = (float)(iScrollStartY_ - (y - scrollBeginY_));

		    // スクロールの更新
		    mapImgView_.scrollTo((int)targetOffsetOnWinX_, (int)targetOffsetOnWinY_);

		    // スクロールアニメーション中止
		    lastAnimation = null;

		    // スクロールの最終位置を設定
		    scroller_.setFinalX((int)targetOffsetOnWinX_);
		    // The scroller's final position carries the drag offset, which adjustAnnotation and
		    // setPAMapScale read back through getFinalX/Y.
		    scroller_.setFinalY((int)targetOffsetOnWinY_);

		    mListener.onScroll(); // スクロールイベント通知

			// 地図スクロール位置の更新
			updateMapScroll(-(int)targetOffsetOnWinX_, -(int)targetOffsetOnWinY_);
		}
		catch(Throwable e2) {
			e2.printStackTrace();
		}
    }

    /**
     * スクロール開始
     * @param x 開始座標X
     * @param y 開始座標Y
     */
	private void scrollBegin(float x, float y) {
		try {
			if(null == scroller_) return;
	        // imageViewBegin sets isDrawing_ first, blocking long press and single taps while the
	        // drag runs.
	        imageViewBegin();               // 先にビューのフラグを立てる

	        scrollBeginX_ = x;
	        scrollBeginY_ = y;
	        // The start offset is the scroller's current position, so a drag that interrupts a
	        // fling goes on from where the fling stopped.
	        iScrollStartX_ = scroller_.getCurrX();
	        iScrollStartY_ = scroller_.getCurrY();

			drawAnnotationsOnMap();
		}
		catch(Throwable e2) {
			e2.printStackTrace();
		}
    }

    /** スクロール終了
     */
    private void scrollEnd() {
    	try {
			if(null == mapImgView_) return;
			if(null == scroller_) return;
			if(null == renderer_) return;

	        // All three of image view, scroller and renderer are required; otherwise nothing is
	        // requested and the pending flag stays.
	        float currX = scroller_.getCurrX();
			float currY = scroller_.getCurrY();

		    // 画面スクロール座標を地図座標に再設定
		    float basePointX = -(currX + mMapViewOffsetX_) / scaleFactor_;
		    float basePointY = -(currY + mMapViewOffsetY_) / scaleFactor_;

		    // 画像回転時は座標を逆回転
		    if(0 != animMapDiffDir_){
		        // Rotates by the negative angle. For 90 degrees the point (20, 0) becomes (0,
		        // -20).
		        double angle = animMapDiffDir_;
		        // 回転行列
		        double matrix_sin = Math.sin(Math.toRadians(-angle));
		        double matrix_cos = Math.cos(Math.toRadians(-angle));

		        float x_rot = (float)(matrix_cos * basePointX - matrix_sin * basePointY);
		        float y_rot = (float)(basePointX * matrix_sin + basePointY * matrix_cos);

		        basePointX = x_rot;
		        basePointY = y_rot;
		    }

			// スケールが１以外の場合は、表示マトリクスによるずれを補正
			if(1f != scaleFactor_){
				// When scaled, the car-center point is mapped through the inverse image matrix and
				// the difference is added. If an exception occurs, dst stays at 0,0.
				float[] src = new float[2];
				float[] dst = new float[2];
				src[0] = mMapViewCarCenterX_;
				src[1] = mMapViewCarCenterY_;
				dst[0] = 0;
				dst[1] = 0;

				try{
					Matrix inverse_ = new Matrix();
					mapImgView_.getImageMatrix().invert(inverse_);

					// マップの表示座標から地図データ原点座標に変換
					inverse_.mapPoints(dst,src);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			    
				basePointX += src[0] - dst[0];
				basePointY += src[1] - dst[1];
			}

			// Mode 0 only redraws when an update is pending; mode 1 sends a scroll request with
			// the computed base point and scale.
			int mode = 0;

			// 地図画像が移動・拡大縮小された場合は再リクエスト
			if(true == bNeedMapImageViewUpdate_ && (0 != basePointX || 0 != basePointY || 1.f != scaleFactor_)) mode = 1;

			// 拡大縮小中、又はアノテーション描画済みの場合は再リクエスト
			if(1.f != scaleFactor_ || (null != mAnnotationManager && true == mAnnotationManager.didDrawAnnotations())) mode = 1;

			// スクロール座標が地図画像の範囲外の場合は再リクエスト
		    if(0 > currX ||
			    	currX > PAMapRenderer.getMapWidth() - mScreenWidth_ ||
			    	0 > currY ||
			    	currY > PAMapRenderer.getMapHeight() - mScreenHeight_) mode = 1;

		  	// Mode 1 is used when a pending update comes with movement or scaling, when the scale
		  	// is not 1, when annotations were drawn, or when the scroll lies outside 0..map size
		  	// minus screen size. With a map 2000 wide and a screen 1080 wide, currX 950 selects
		  	// it.
		  	switch (mode) {
			    case 0:
			    default:
			    	if(true == bNeedMapImageViewUpdate_) {
			    		if(!followCar_ ) renderer_.abortMapDraw();
			    		renderer_.onMapDraw(); // update the map image
			    	}
				break;

				case 1:		// スクロールの調整が必要な場合
			  		if(!followCar_ ) renderer_.abortMapDraw();
			  		renderer_.onMapScroll(basePointX, basePointY, scaleFactor_); // update the map image from data buffer

		            // 地図スクロール状態の記録
		            recordScrollParameters();
			    break;
			}
	    	// The pending-update flag is cleared in both modes.
	    	bNeedMapImageViewUpdate_ = false;
    	}
    	catch(Throwable e2) {
    		e2.printStackTrace();
    	}
    }

	/**
	 * 拡大縮小終了
	 */
	private void scaleEnd() {
		try {
			// Ending a zoom also clears the fling flag and, with pinching enabled, stops the
			// scroller, so no fling goes on over the scaled image.
			isScaling = false;
			bDuringFlingAnimation_ = false;
			if(true == pinchEnabled_) scroller_.forceFinished(true);
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 地図表示サイズ変更リクエスト
	 */
	private void viewSizeChanged(int width, int height) {
		// The current draw is aborted before the new size is sent, so no draw of the old size
		// finishes afterwards.
		try {
			if(null == renderer_) return;
			renderer_.abortMapDraw();
			renderer_.onMapSizeChanged(width, height);
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * ダイナミックビューのアニメーションを停止<br>モーションスクロール(フリック処理)終了
	 */
    @Override
    public void cancelFling(){
		// This only stops the scroller and sets cancelFlingFlg; computeScroll does the rest of the
		// cleanup.
		try {
            if(scroller_ != null) {
                scroller_.forceFinished(true);
                scroller_.abortAnimation();
                cancelFlingFlg = true;
            }
		}
		catch(Throwable e2) {
			e2.printStackTrace();
		}
    }

    /**
     * フリックスクロールアニメーション開始<br>
     * 指でスクロールの後、フリックスクロールアニメーションを行う
     */
    private void startFling(float velocityX, float velocityY) {

		// With no scroller (after onDestroy) nothing happens.
		try {
	        if(scroller_ == null) {
	            return;
	        }

	        // スクロールキーを無効にする
	        bKeyDown_ = false;
	        isDragging_ = false;

	        // A zero velocity ends the scroll at once through scrollEnd instead of starting a
	        // fling.
	        if (0 == velocityX && 0 == velocityY) {
	        	// 座標補正
	        	scrollEnd();
	        }else {
	            bDuringFlingAnimation_ = true;

	            // スクロール速度を画面サイズに合わせる（フリック時の４倍分を戻す）
	            final float index = 1280f / Math.max(getHeight(), getWidth()) / DECELERATE_FACTOR;
	            // On a 1080x1920 view the index is 1280/1920/4, about 0.167, so 4000 px/s becomes
	            // about 667. The velocities are negated because the scroll offset moves opposite
	            // to the finger, and the bounds are left open.
	            velocityX *= index;
	            velocityY *= index;

	            // ダイナミックモーション開始
	            scroller_.fling(scroller_.getCurrX(), scroller_.getCurrY(), (int)(-velocityX), (int)(-velocityY),
	                    Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);

	            // ペイント処理
	            invalidate();
	        }
		}
		catch(Throwable e2) {
			e2.printStackTrace();
		}
    }

    /**
     * スクロールアニメーションを停止<br>座標補正を行う
     */
	@Override
	public void finishFlingNow() {
    	try {
			// もし高速動作しているなら、以降の高速動作をキャンセル
			if (scroller_ != null) {
				if (!scroller_.isFinished()) {
					scroller_.forceFinished(true);
					scroller_.abortAnimation();
		        	// 座標補正
		            scrollEnd();
				}
			}
    	}
    	catch(Throwable e2) {
			e2.printStackTrace();
    	}
	}

    /**
     * Blocks long press and single tap until didFinishDraw clears isDrawing_.
     */
    private void imageViewBegin() {
        isDrawing_ = true;
    }

    /**
     * A ratio is valid when the current map scale divided by it, truncated to int, lies in
     * 1000..12800000. With scale 25000, a ratio of 2 gives 12500 (valid) and 30 gives 833
     * (rejected); zero and a failed scale read return false.
     */
    private boolean isValidScaleFactor(float sf) {
		// ズーム可能な地図縮尺か
		if(0 == sf) return false;
		int mapScale = 0;
		try {
			mapScale = PAMapScale();
		}
		catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		int sc = (int)(mapScale / sf);

		if(1000 <= sc && 12800000 >= sc) return true;
		else return false;
    }

	/**
	 * タッチによるアニメーション静止命令<br>タップ、フリック、ピンチアクション時に呼ばれる。
	 */
	private void OnTouchAnimationCancel(){

    	// Cancels running animations, then keeps any rotation they were holding as an image matrix
    	// rotating about the car center in scrolled image coordinates, so the map does not snap
    	// back.
    	try{
	        allAnimationCancel();

			if(0 != animMapDiffDir_) {
				// 回転状態をマトリクスで維持する
				Matrix matrix = new Matrix();
				matrix.setRotate(animMapDiffDir_, mapImgView_.getScrollX() + mMapViewCarCenterX_,
						mapImgView_.getScrollY() + mMapViewCarCenterY_);
				mapImgView_.setScaleType(ImageView.ScaleType.MATRIX);
				mapImgView_.setImageMatrix(matrix);
				mapImgView_.invalidate();
				mapMatrixRotate = true;
	        }

	        if (null != mAnnotationManager) mAnnotationManager.cancelAnimationAll();             // アノテーションのアニメーション強制停止

	        // Clears the intermediate animation position that computeScroll would otherwise apply.
	        aniResultX = 0;
	        aniResultY = 0;
    	}
    	catch(Throwable e2){
    		e2.printStackTrace();
    	}
    }

	/**
	 * ピンチによる地図画像の拡大縮小
	 */
    private void imageViewScalePinch(float px, float py) {
		// Builds the pinch matrix only when the image view exists.
		try {
	    	if(null != mapImgView_) {

	    		// 平行移動と倍率をもとにスケーリングさせるためのマトリックスの設定を行う.
		    	float offsetX = (float)((PAMapRenderer.getMapWidth() - mScreenWidth_) / 2.0);
		    	float offsetY = (float)((PAMapRenderer.getMapHeight() - mScreenHeight_) / 2.0);
		    	float px_ = scroller_.getCurrX() + px + offsetX;
		    	float py_ = scroller_.getCurrY() + py + frontWideOffsetY_ + offsetY;
		    	// Translation follows the focus movement since onScaleBegin, multiplied by
		    	// scaleFactor_, so the map moves with the fingers as well as scaling.
		    	float transX = (px - scaleBeginX_) * scaleFactor_;
		        float transY = (py - scaleBeginY_) * scaleFactor_;
		        scaleMatrix_.reset();

		        // Order: rotate about the bitmap center, then scale about the pivot, then
		        // translate.
		        scaleMatrix_.setRotate(animMapDiffDir_, (float)(PAMapRenderer.getMapWidth() / 2.0), (float)(PAMapRenderer.getMapHeight() / 2.0));
		        scaleMatrix_.postScale(scaleFactor_, scaleFactor_, px_, py_);
		        scaleMatrix_.postTranslate(transX, transY);

		        //ヒットエリアをリサイズ
		        drawAnnotationsOnMap();

                mapImgView_.setImageMatrix(scaleMatrix_);                 //set the new matrix on imageView
		        mapImgView_.invalidate();
		        mapMatrixRotate = true;
	    	}
		}
    	catch(OutOfMemoryError e) {
            if(renderer_ != null) {
            	renderer_.sendOutOfMemoryError();
            }
		}
		catch(Throwable e2) {
			e2.printStackTrace();
		}
    }

	/**
	 * 地図画像の拡大縮小
	 */
    private void imageViewScale(float px, float py) {
    	// Scales about the given view point moved into bitmap coordinates, with rotation first and
    	// no translation; setPAMapScale uses it for animated scale steps.
    	try {
	    	if(null != mapImgView_) {

	    		// 倍率をもとにスケーリングさせるためのマトリックスの設定を行う.
		    	px += scroller_.getCurrX();
		    	py = py + scroller_.getCurrY() + frontWideOffsetY_;
		        scaleMatrix_.reset();
		        scaleMatrix_.setRotate(animMapDiffDir_, (float)(PAMapRenderer.getMapWidth() / 2), (float)(PAMapRenderer.getMapHeight() / 2));
		        scaleMatrix_.postScale(scaleFactor_, scaleFactor_, px, py);

		        //ヒットエリアをリサイズ
		    	drawAnnotationsOnMap();

                mapImgView_.setImageMatrix(scaleMatrix_);                 //set the new matrix on imageView
		        mapImgView_.invalidate();
		        mapMatrixRotate = true;
	    	}
    	}
    	catch(OutOfMemoryError e) {
            if(renderer_ != null) {
            	renderer_.sendOutOfMemoryError();
            }
		}
    	catch(Throwable e2) {
    		e2.printStackTrace();
    	}
    }

	/**
	 * アノテーション座標を再調整<br>ドラッグ_ピンチアクション
	 */
	private void adjustAnnotation() {
		try {
	        // Left alone during a drag so the finger keeps control of the scroll.
	        if(true == isDragging_) return;

	        // While following the car and the car mark is VISIBLE (0), the scroll is pinned to the
	        // mark's offset minus the image offset, and only when it differs.
	        if(followCar_){
	            if(null != mCarMark && 0 == mCarMark.getVisibility()) {
		    		// 現在スクロール座標＋自車座標
		    		int startPntX = mCarMark.centerOffsetX() - (int)mMapViewOffsetX_;
		    		int startPntY = mCarMark.centerOffsetY() - (int)mMapViewOffsetY_;

		    		// 現在スクロール座標とずれている場合のみ適用
		    		if(startPntX != scroller_.getCurrX() || startPntY != scroller_.getCurrY()){
		                scroller_.setFinalX(startPntX);
		                scroller_.setFinalY(startPntY);
		                scroller_.forceFinished(true);
		                scroller_.abortAnimation();

		                // スクロールの更新
				        mapImgView_.scrollTo(startPntX, startPntY);
		                lastAnimation = null;
					}
	            }
	        }

			// マップの座標に合わせてアノテーションレイアウト
			updateMapScroll(- scroller_.getFinalX(), - scroller_.getFinalY());

			// アノテーションに地図の差分を渡す
			PAMapAnnotation.setMapDiff(animMapDiffX_, animMapDiffY_, animMapDiffDir_, mScreenWidth_ * .5f, mScreenHeight_ * (float)verticalProportion);
			// Annotations get the scroll and rotation differences before layout, as in onLayout.
			if(null != mAnnotationManager) mAnnotationManager.performLayout();
		}
    	catch(Throwable e2) {
    		e2.printStackTrace();
    	}
	}

    /**
     * 地図アノテーションの再描画.
     */
	public void drawAnnotationsOnMap() {
	    // Does nothing without an annotation manager.
	    if(null != mAnnotationManager) mAnnotationManager.drawAnnotations(mapImgView_);
	}

	/**
	 * 自車アノテーションもこれで更新
	 */
	public void drawCarMarkOnMap() {
		// Car mark and annotations are drawn by the same call.
		drawAnnotationsOnMap();
	}

	/** 破棄処理 */
	@Override
	public void onDestroy() {
		// After the superclass teardown the scroller and detectors are dropped. Methods that check
		// for a null scroller then return early.
		super.onDestroy();

		scroller_ = null;

		// The tracker is handed back to the system pool before its reference is dropped.
		if (mVelocity != null) mVelocity.recycle();
		mVelocity = null;
		gestureListener_ = null;
		scaleGestureListener_ = null;
		gestureDetector_ = null;
		scaleGestureDetector_ = null;
	}

    /** 地図生成通知 */
	public void onCreate() {
    	// Without a renderer the notice is skipped.
    	if(null == renderer_) return;
    	renderer_.onMapCreated();
	}

    @Override
    public void refreshMap() {
    	super.refreshMap();
    }

    /**
     * True from the start of a fling until computeScroll, scaleEnd or a cancelled fling clears it.
     */
    public boolean isDuringAnimation() {
        return bDuringFlingAnimation_;
    }

    public boolean isKeyDown() {
        return bKeyDown_;
    }
}
