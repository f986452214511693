/*
 * Bridges a native map engine and Android graphics: the native side asks this class to download
 * map data, draw text labels into a shared text bitmap and place mark images, and it hands back
 * finished map pixels. The expected order is the constructor, setBaseMapView, onMapSizeChanged
 * (which allocates the map and text bitmaps, starts the native surface and receives the user
 * layer), then draw and scroll calls, then onMapDrawDone for each finished frame, and finally
 * onMapDestroyed. Map size, the last allocated size and RETINA are static, so every renderer
 * instance shares them. Work for the view is posted to the main thread through handler, and
 * baseMapViewUpdate also waits for that work to finish. Most methods catch every Throwable and
 * carry on, and out-of-memory errors are reported to the view through sendOutOfMemoryError.
 */
package jp.co.garmeno.pamapctrl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import jp.co.garmeno.pamapHttpsClient.PAHttpConnectionClient;

public final class PAMapRenderer {
	private static String LOG_TAG = "PAMapRenderer";
	
	// 地図サイズに関する定義
	private static final int MAPSIZE_MAX_OLD  = 2048;                                        // 通常最大地図サイズ
	private static final int MAPSIZE_MAX_NEW  = 4096;                                        // 超拡大最大地図サイズ
	private static final int MAPSIZE_THRESHOLT= 1776;                                        // 通常最大の約87％
	
	/* Native メソッド */
	private final int JNI_TRUE      = 1;                                                    // Nativeのtrueをあらわすもの
	
	// 地図フォントサイズ
	private final float TEXT_SIZE       = 18f;                                              // フォントの大きさ

	// 基準のLCDのXdpi（横方向ドット/inch）
	private final float XDPI_BASE       = 160.42105f;
	
	/**
	 * The constructor writes this shared scale and passes it to the native side; it is clamped to
	 * at most 4, so the instance built last decides the value for all instances.
	 */
	protected static int RETINA = 1;					// 諧調表現倍率(2,4)
	private static int RETINA_THRESHOLT = 1100;			// 諧調表現倍率の解像度しきい値
	
	/**
	 * createMapBitmap compares the current size with this record to decide whether mapBitmap_ can
	 * be reused; onMapSizeChanged allocates mapBitmap_ without updating it.
	 */
	private static int mapLastWidth = 0;                                                    // 前回の地図サイズ
	private static int mapLastHeight = 0;                                                   // 前回の地図サイズ
	
	/**
	 * Height factor used instead of 1.6 after onMapSizeChanged fails to allocate twice; it also
	 * turns the front wide layer off.
	 */
	private static final double SIZE_PREVIOUS_MAGNIFICATION = 1.1 ;
	/**
	 * Returns the shared static height set by settingMapSize; it is 0 before the first size change
	 * or after a zero width or height.
	 */
	public static int getMapHeight() {
		return mapHeight;
	}
	public static int getMapWidth() {
		return mapWidth;
	}

	// 地図の描画メッセージ用の定義
	private final int MPNL_NORMAL           = 0x00;
	/**
	 * Frame and shadow bits for drawText: MPNL_FRECT (0x06) is MPNL_FRCT | MPNL_RCT, the frame
	 * switch looks only at flag & 7, and MPNL_VISIBLE is masked off when testing for plain text.
	 */
	private final int MPNL_SHADOW           = 0x01;
	private final int MPNL_FRCT             = 0x02;
	private final int MPNL_RCT              = 0x04;
	private final int MPNL_FRECT            = 0x06;
	private final int MPNL_NULL             = 0x08;
	private final int MPNL_VISIBLE          = 0x8000;
	/**
	 * Anchor codes read by getStrRect; any other value leaves the text rectangle as it was.
	 */
	private final int POS_STR_1LC           = 2;
	private final int POS_STR_LEFTMID       = 4;
	private final int POS_STR_CENTER        = 5;
	private final int POS_STR_RIGHTMID      = 6;
	private final int POS_STR_CENTBTM       = 9;
	
	/**
	 * Padding added on each side of the text rectangle to form the frame rectangle in drawText.
	 */
	private final float MARGIN_X        = 2f;                                               // 文字列のマージンをみる量
	private final float MARGIN_Y        = 1f;                                               // 文字列のマージンをみる量
	
	/* このviewサイズに対する地図サイズ */
	private static final double SIZE_DEFAULT_MAGNIFICATION = 1.6;                           // 地図のサイズ倍率
	/**
	 * Static and shared by all instances: width is the view width, and height is the view height
	 * multiplied by the magnification passed to settingMapSize.
	 */
	private static int mapWidth = 0;                                                        // 横方向の地図サイズ
	private static int mapHeight = 0;                                                       // 縦方向の地図サイズ

	private float fontScale_ = 1;                   // フォント拡大率

	private Bitmap textBitmap_ = null;              // Nativeと受け渡しする地図フォント画像
	/**
	 * Recycled and replaced by onMapSizeChanged, by createMapBitmap on out-of-memory, and by
	 * onMapDestroyed, so a reference held across those calls can end up pointing at a recycled
	 * bitmap.
	 */
	public Bitmap mapBitmap_ = null;               // 地図画像
	private Bitmap mapBitmapTmp_ = null;            // マップテンポラリ

	/**
	 * ByteBuffer.wrap shares the array given to createMapBitmap rather than copying it, so later
	 * writes to that array are visible through this buffer.
	 */
	public ByteBuffer mapBuffer = null;            // 地図画像のバッファ

	private Canvas textCanvas_ = null;              // 地図フォント描画用
	private Paint textPaint_ = null;                // テキストの他にも使う
	
	private Handler handler = null;
	private PAMapView baseMapView_ = null;
	/**
	 * Holds one client per native download thread, indexed by the threadNo in connectionMapDl;
	 * onMapDestroyed sets it to null before cancelling the clients, so downloads that arrive later
	 * get -1.
	 */
	private PAHttpConnectionClient mapDlClient []= null;		// 地図データダウンロード用接続クライアント
	/**
	 * Set to true on each size change and to false when allocation falls back to the smaller
	 * height; sendFrontWideNotification passes it to the view.
	 */
	private boolean	isEnableFrontWide_ = true;				// 広域レイヤを有効にするかどうか
	
	// ユーザレイヤの番号
	public int userLayer_;
	
	private Context mContext = null;
	
	// 地図マーク情報
	private String [] stRegMarkTbl = {		// 地図上に存在するマークのリソース名の配列
			"pamap_reg01_00.png",			// 試験駐車
			"pamap_reg01_01.png",			// 試験駐車
			"pamap_reg03_01.png",			// 家事
			"pamap_reg03_02.png",			// 火事
			"pamap_reg03_03.png",			// 事故
			"pamap_reg03_04.png",			// 故障
			"pamap_reg03_05.png",			// 衝突
			"pamap_reg03_06.png",			// 車干
			"pamap_reg03_07.png",			// 人干
			"pamap_reg03_08.png",			// 交通規制
			"pamap_reg03_09.png",			// 渋滞
			"pamap_reg03_10.png",			// 降雨
			"pamap_reg03_11.png",			// 降雪
			"pamap_reg03_12.png",			// 注意灯
			"pamap_reg03_13.png",			// 洪水
			"pamap_reg03_14.png",			// 河川氾濫
			"pamap_reg03_15.png",			// 津波
			"pamap_reg04_00.png",			// 手動追加　規制（ぐるもん）(API用)
			"pamap_reg05_01.png",			// 点滅信号注意
			"pamap_reg05_03.png",			// スクールポイント（SP）
			"pamap_reg06_00.png",			// トンネル注意
			"pamap_reg07_01.png",			// ＥＴＣ渋滞注意（数字なし）
			"pamap_reg07_02.png",			// 道路工事着工可
			"pamap_reg08_00.png",			// 逆走注意
			"pamap_reg10_00.png",			// 強風(未使用)
			"pamap_cause01_00.png",			// 手動追加　事故.png(API用)
			"pamap_cause03_00.png",			// 手動追加　故障.png(API用)
			"pamap_cause04_00.png",			// 手動追加　衝突.png(API用)
			"pamap_cause05_00.png",			// 手動追加　車干.png(API用)
			"pamap_cause06_00.png",			// 手動追加　人干.png(API用)
			"pamap_cause08_07.png",			// 手動追加　火災.png(API用)
			"pamap_reg02_01.png",			// 通行止
			"pamap_reg02_02.png",			// 車線規制
			"pamap_reg02_03.png",			// 全車線規制
			"pamap_reg02_01.png",			// 全面通行止
			"0.png",						// 撮影停止中
			"pamap_reg_utility.png",		// 公社路等工事
			"pamap_cause02_00.png",			// 手動追加　過積載.png(API用)
			"pamap_cause08_09.png",			// 手動追加　強風※（注意箇所.png）(API用)
			"pamap_cause08_10.png"			// 手動追加　大雨※（注意箇所.png）(API用)
	};
	
	// 駐車場の混雑状況
	private String [] stParkingMarkTbl = {
			"pamap_pa_00.png",				// 空き少ない
			"pamap_pa_01.png",				// 空き
			"pamap_pa_02.png",				// 混雑
			"pamap_pa_03.png",				// 非常に混雑
			null,
			null,
			null,
			"pamap_pa_07.png",				// 混雑情報未対応
	};
	
	// ルートマーク情報
	private String [] stRteMarkTbl = {
			"pin_goal.png",		// 目的地
			"pin_pass.png"		// 経由地
	};
	
	// 追跡マーク情報.png
	private String track_ = "track.png";
	
	// 速度規制、カーブ注意
	private String acc_ = "pamap_caution_00.png";
	
	// マーク情報
	private MarkInfo trackMarkInfo_ = null;
	/**
	 * accMarkInfo_, trackMarkInfo_ and generalMarkInfo_ cache a loaded mark bitmap between calls;
	 * drawMarkFromMarkInfo reuses an entry while the resource name matches, and onMapDestroyed
	 * recycles all of them.
	 */
	private MarkInfo accMarkInfo_ = null;
	private MarkInfo generalMarkInfo_ = null;

	/**
	 * mContext and textPaint_ are set before setMapFontScale runs, because that method returns
	 * early without a context and needs the paint to apply the size.
	 */
	public PAMapRenderer(Context context, float fontScaleRatio) {
		try {
			mContext = context;
			textPaint_ = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
			handler = new Handler(Looper.getMainLooper());
			
			// ダウンロードスレッド数分クライアントを生成
			int downloadNum = this.nativeGetDownloadThreadNum();
			// Creates one HTTP client for each download thread the native side reports;
			// connectionMapDl uses threadNo to pick the client.
			mapDlClient = new PAHttpConnectionClient[downloadNum];
			for (int i = 0; i < downloadNum; i++) {
				mapDlClient[i] = new PAHttpConnectionClient();
			}
			
			// 地図フォントの色
			textPaint_.setStyle(Paint.Style.FILL);
			// Default text color is opaque black; drawText sets its own colors on every call.
			textPaint_.setColor(Color.argb(255 ,0 ,0 ,0));
			
			setMapFontScale(fontScaleRatio);
			
			// Converts dots per inch to millimetres per dot, for example 160 dpi gives 25.4 / 160
			// = 0.15875 mm.
			double dpi = context.getResources().getDisplayMetrics().densityDpi;
			nativeSetDotPitch((float)(25.4/ dpi));
			// applyDimension of 1 dip returns the display density; halve it, add 0.9, truncate and
			// double. Density 1.0 gives (int)1.4*2 = 2, 2.0 gives (int)1.9*2 = 2, 3.0 gives
			// (int)2.4*2 = 4, and 5.0 gives 6, which the next check clamps to 4.
			RETINA = (int)((TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,  context.getResources().getDisplayMetrics())/2)+0.9)*2;
			if(RETINA>4){
				RETINA = 4;
			}
			nativeSetRetina(RETINA);
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// baseMapView_ is still null during construction, so this report returns without doing
			// anything; the stack trace is the only trace left.
			sendOutOfMemoryError();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 地図ビューの更新をメインスレッドで行い、完了を待つ
	private void baseMapViewUpdate() {
		try {
			// On a worker thread the view update is posted to the main thread and this thread
			// waits for it; on the main thread it runs directly, because blocking the main looper
			// while waiting for its own posted runnable would never finish.
			if(!Thread.currentThread().equals(Looper.getMainLooper().getThread())){
				final CountDownLatch endGate = new CountDownLatch(1);
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							baseMapViewUpdateSync();
							// The latch is counted down in both the success path and the failure
							// path, so a throwing didFinishDraw does not hold the waiting thread
							// for the full timeout.
							endGate.countDown();
						} catch (Throwable e) {
							endGate.countDown();
							e.printStackTrace();
						}
					}
				});
				// After 5 seconds the wait gives up and only logs; the posted update may still run
				// later.
				if (!endGate.await(5, TimeUnit.SECONDS)) {
					Log.w(LOG_TAG, "baseMapViewUpdate Timeout");
				}
			}else{
				this.baseMapViewUpdateSync();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized on the renderer, so it cannot run while another thread holds the renderer lock;
	 * callers that wait for it from a worker thread must not hold that lock, or both threads stall
	 * until the timeout.
	 */
	synchronized private void baseMapViewUpdateSync() {
		try {
			if (null == baseMapView_) {
				return;
			}
			
			baseMapView_.didFinishDraw();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts without waiting; baseMapView_ is checked again inside the runnable because the view
	 * may have been detached before it runs.
	 */
	private void clearBaseMapImage() {
		try {
			handler.post(new Runnable() {
				public void run() {
					if (null == baseMapView_) {
						return;
					}
					
					baseMapView_.clearMapImageBitmap();
				}
			});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Erases the whole text bitmap to transparent through the canvas; it does nothing until
	 * onMapSizeChanged has created the canvas.
	 */
	private void clearCanvas() {
		try {
			if (null == textCanvas_) {
				return;
			}
			
			textCanvas_.drawColor(0, PorterDuff.Mode.CLEAR);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/* Nativeメソッドから呼ばれるメソッド */
	private int connectionMapDl(int threadNo, byte [] bUrl, byte [] bPostPath, int postSize, byte [] bPostData, byte [] bReqHeader, int waitMS, byte [][] retStatusData, byte [][] retBodyData) {
		// Returns -1 when the clients have been released by onMapDestroyed, or when anything
		// throws, including a threadNo outside the client array.
		int sts = -1;
		try {
			if (null == mapDlClient) {
				return sts;
			}
			
			// The request bytes and the output arrays are passed unchanged to
			// PAMapHttpUtil.connectionGet, together with the client for this thread; its return
			// value becomes the status.
			sts = PAMapHttpUtil.connectionGet(bUrl, bPostPath, postSize, bPostData, bReqHeader, waitMS, retStatusData, retBodyData, mapDlClient[threadNo]);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return sts;
	}
	
	/*
	 * 受け取ったビットマップを、ｘ、ｙサイズが2のべき乗でないテクスチャに描画する際に使うビットマップを生成する<br>
	 * 受け取ったビットマップの周りに透明なピクセルをパディングして2のべき乗サイズのビットマップを生成し返す<br>
	 * bmpSrc.getRowBytes() * bmpSrc.getHeight()の値が小さい場合、描画結果が画面端から途中で切れたり画像がおかしくなる場合がある為、使うときに注意する<br>
	 * <br>
	 * @param <i>bmpSrc</i> パディングするビットマップ<br>
	 * @param <i>nMag</i> 倍率<br>
	 * @return パディングした新しいビットマップ<br>
	 */
	private Bitmap createBitmapForTexture(Bitmap bmpSrc, int nMag) {
		// Returns null for a null source or on any failure; an out-of-memory error is also
		// reported to the view.
		if (null == bmpSrc) {
			return null;
		}
		
		try {
			int wSrc = bmpSrc.getWidth();
			int hSrc = bmpSrc.getHeight();
			int wDst = padPowerOfTwo(wSrc);
			int hDst = padPowerOfTwo(hSrc);
			// For example, a 64x32 source with nMag 1 is returned as is, while a 40x30 source gets
			// a new 64x32 bitmap. Any nMag other than 1 forces a copy but never scales the image.
			if ((1 == nMag) && (wSrc == wDst) && (hSrc == hDst)) {
				// パディングするまで無い場合はそのまま返す
				return bmpSrc;
			}
			// The padded target is always ARGB_8888, whatever the source config is.
			Bitmap bmpDst = Bitmap.createBitmap(wDst, hDst, Bitmap.Config.ARGB_8888);
			if (null == bmpDst) {
				return null;
			}
			// The source pixels are copied to the top-left corner, and eraseColor(0) first makes
			// the rest fully transparent, so the padding falls to the right and below the image.
			int [] cols = new int [bmpSrc.getRowBytes() * hSrc];
			bmpSrc.getPixels(cols, 0, wSrc, 0, 0, wSrc, hSrc);
			bmpDst.eraseColor(0);
			bmpDst.setPixels(cols, 0, wSrc, 0, 0, wSrc, hSrc);
			
			return bmpDst;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			sendOutOfMemoryError();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * drawableリソース名を指定してBitmapを生成する.<br>
	 * <br>
	 *    @param resName 生成するBitmapのリソース名<br>
	 *    @return 生成したBitmap<br>
	 * <br>
	 */
	private Bitmap createBitmapFromJar(String resName) {
		try {
			Resources resource = mContext.getResources();
			if (null == resource) {
				return null;
			}
			
			// Only the part before the first dot is looked up, so "pamap_pa_00.png" becomes the
			// drawable name "pamap_pa_00" in the app's package.
			String[] resDirs = resName.split(Pattern.quote("."));
			int resId = resource.getIdentifier(resDirs[0], "drawable", mContext.getPackageName());
			// getIdentifier returns 0 when there is no drawable with that name, so an unknown mark
			// name draws nothing.
			if (0 == resId) {
				return null;
			}

			return BitmapFactory.decodeResource(resource, resId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/* Bitmapをネイティブ側で描画する */
	private void drawBitmapForTexture(Bitmap bmpSrc, int x, int y, int width, int height, int nMag) {
		// (x, y) is the mark centre and width/height are the unpadded source size, so centring
		// uses the visible image rather than the padded bitmap.
		if (null == bmpSrc) {
			return;
		}
		
		try {
			Bitmap bmpDst = bmpSrc;
			// With nMag 1, a 40x30 mark padded to 64x32 and centred at (100,100) is drawn at
			// (80,85) with a size of 64x32, and the padding extends past the right and bottom
			// edges.
			int desWidth = bmpSrc.getWidth() * nMag;
			int desHeight = bmpSrc.getHeight() * nMag;
			int drawX = x - width / 2;
			int drawY = y - height / 2;
			// With nMag above 1 the padded bitmap is scaled without filtering, and the origin is
			// recomputed from either the scaled size or the scaled source size, depending on
			// whether the source was already a power of two.
			if (1 < nMag) {
				bmpDst = Bitmap.createScaledBitmap(bmpSrc, desWidth, desHeight, false);
				if (null == bmpDst) {
					return;
				}
				int wSize = padPowerOfTwo(width);
				int hSize = padPowerOfTwo(height);
				if ((wSize == width) && (hSize == height)) {
					// 大きさが2のべき乗の場合
					drawX = x - desWidth / 2;
					drawY = y - desHeight / 2;
				} else {
					// パディングが入っている場合
					drawX = x - (width * nMag) / 2;
					drawY = y - (height * nMag) / 2;
				}
			}
			// The native side draws the bitmap at the computed top-left corner and size.
			this.nativeDrawBitmap(drawX, drawY, desWidth, desHeight, bmpDst);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * マーク画像を描画<br>
	 * <br>
	 * @param x 描画中心X<br>
	 * @param y 描画中心Y<br>
	 * @param nMark マーク画像のリソース名<br>
	 * @param nMag 倍率(未使用)<br>
	 * <br>
	 */
	private void drawMark(int x, int y, String nMark, int nMag) {
		// The mark is loaded from resources and recycled again on every call, without caching;
		// nMag is not used and the mark always loads at 1.
		try {
			// マーク情報を取得する
			MarkInfo markInfo = getMarkInfo(nMark, 1);
			if (null == markInfo) {
				return;
			}
			
			drawBitmapForTexture(markInfo.bmpDst, x, y, markInfo.wSrc, markInfo.hSrc, 1);
			markInfo.bmpDst.recycle();
			markInfo.bmpDst = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// MarkInfoを使ってマークを描画する
	private MarkInfo drawMarkFromMarkInfo(int x, int y, int nMag, MarkInfo markInfo, String nMark) {
		// A null name returns null, which clears the caller's cache field; the returned MarkInfo
		// must be stored by the caller so the next call can reuse it.
		if (null == nMark) {
			return null;
		}
		
		try {
			if (null == markInfo) {
				markInfo = getMarkInfo(nMark, 1);
			} else if (true != nMark.equals(markInfo.res)) {
				recycleMarkInfoBitmap(markInfo);
				markInfo = getMarkInfo(nMark, 1);
			} else if (1 != markInfo.nMag) {
				recycleMarkInfoBitmap(markInfo);
				markInfo = getMarkInfo(nMark, 1);
			}
			if (null == markInfo) {
				return null;
			}
			drawBitmapForTexture(markInfo.bmpDst, x, y, markInfo.wSrc, markInfo.hSrc, 1);
			
			return markInfo;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/*
	 * テクスチャに文字列を描画するメソッド<br>
	 * (x,y)は表示位置を示す。ポジションにより、このポイントが指す点が変化する(getStrRect参照)。<br>
	 * <br>
	 *    @param <i>nCenterX</i> ポイントX<br>
	 *    @param <i>nCenterY</i> ポイントY<br>
	 *    @param <i>pszStr</i> 描画文字列(Shift_JIS)<br>
	 *    @param <i>position</i> 文字列を描画するポジション。<br>
	 *    @param <i>reverse</i> 1なら色反転。<br>
	 *    @param <i>flag</i> 枠・影の指定(MPNL_*)。<br>
	 *    @param <i>cur1</i> 文字色指定(BGR)。<br>
	 *    @param <i>cur2</i> 背景色指定(BGR)。<br>
	 * <br>
	 */
	private void drawText(int nCenterX, int nCenterY, byte [] pszStr, int position, int reverse, int flag, int cur1, int cur2) {
		try {
			// Label bytes from the native side are decoded as Shift_JIS.
			String text = new String(pszStr, "Shift_JIS");
			Paint.FontMetrics fontMetrics = textPaint_.getFontMetrics();
			float fontHeightSize = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
			PointF strRectSize = new PointF();
			// 文字列の行数を取得
			int nStrLength = getStrRectSize(text, fontMetrics, strRectSize);
			// BGRの色指定をARGBに変換
			int foreColor = Color.argb(255, Color.blue(cur1), Color.green(cur1), Color.red(cur1));
			int backColor = Color.argb(255, Color.blue(cur2), Color.green(cur2), Color.red(cur2));
			
			// 文字の領域を取得
			RectF strRect = new RectF();
			// strRect is positioned from the anchor code; for an unknown code it stays at 0,0,0,0.
			getStrRect(position, strRectSize.x, strRectSize.y, nCenterX, nCenterY, strRect);

			// 枠の領域
			RectF markRect = new RectF();
			// 影付き（枠なし）のときにマーカを広げる
			if ((0 == (flag & MPNL_FRCT))
					&& (0 != (flag & MPNL_SHADOW))
					&& (Color.WHITE != foreColor)) {
				// フォント高さの1/16だけ広げる
				markRect.left = strRect.left - MARGIN_X - (fontHeightSize / 16);
				markRect.top = strRect.top - MARGIN_Y - (fontHeightSize / 16);
				markRect.right = strRect.right + MARGIN_X + (fontHeightSize / 16);
				markRect.bottom = strRect.bottom + MARGIN_Y + (fontHeightSize / 16);
			} else {
				markRect.left = strRect.left - MARGIN_X;
				markRect.top = strRect.top - MARGIN_Y;
				markRect.right = strRect.right + MARGIN_X;
				markRect.bottom = strRect.bottom + MARGIN_Y;
			}

			// 描画前にアンチエイリアスを停止
			boolean mapBitmapAliasing = textPaint_.isAntiAlias();
			// Frame rectangles are drawn without anti-aliasing, and it is switched back on
			// afterwards, so text edges stay smooth while frames keep hard edges.
			if (true == mapBitmapAliasing) {
				textPaint_.setAntiAlias(false);
			}
			// 線の幅
			textPaint_.setStrokeWidth(1f);

			// 枠を描画
			switch (flag & 7) {
			// flag & 7 selects the frame: 2 fills, 4 or 5 strokes, and 6 fills with the background
			// and then strokes with the text color.
			case MPNL_FRCT: // 塗りつぶし
				textPaint_.setStyle(Paint.Style.FILL);
				textPaint_.setColor(backColor);
				textCanvas_.drawRect(markRect, textPaint_);
				break;
			case MPNL_RCT: // 枠線
			case MPNL_RCT | MPNL_SHADOW:
				textPaint_.setStyle(Paint.Style.STROKE);
				textPaint_.setColor(backColor);
				textCanvas_.drawRect(markRect, textPaint_);
				break;
			case MPNL_FRECT: // 塗りつぶし・枠線
				textPaint_.setStyle(Paint.Style.FILL);
				textPaint_.setColor(backColor);
				textCanvas_.drawRect(markRect, textPaint_);
				textPaint_.setStyle(Paint.Style.STROKE);
				textPaint_.setColor(foreColor);
				textCanvas_.drawRect(markRect, textPaint_);
				break;
			// Values 0, 1, 3 and 7 draw no frame.
			default: // マーカなし
				break;
			}

			// 描画後にアンチエイリアスを開始
			if (true == mapBitmapAliasing) {
				textPaint_.setAntiAlias(true);
			}

			// 着色反転
			if (1 == reverse) {
				// XOR with 0x00ffffff flips the RGB channels and keeps the alpha, so opaque white
				// 0xFFFFFFFF becomes opaque black 0xFF000000.
				foreColor = (foreColor ^ 0x00ffffff);   // 色反転
				backColor = (backColor ^ 0x00ffffff);   // 色反転
			}

			// 文字色を設定
			if ((flag & ~MPNL_VISIBLE) == MPNL_NORMAL) { // 表示フラグ以外の指定が無い場合は背景色を文字の色とする
				// When flag holds nothing but MPNL_VISIBLE, the text is drawn in the background
				// color instead.
				textPaint_.setColor(backColor);
			} else {
				textPaint_.setColor(foreColor);
			}

			// 影付き（文字色が白以外）
			if (((0 == (flag & MPNL_FRCT)) && (0 != (flag & MPNL_SHADOW))) && (Color.WHITE != foreColor)) {
				// 白で縁取りしてから文字を描画する
				int backColor2 = Color.argb(255, Color.WHITE, Color.WHITE, Color.WHITE);
				// A shadowed label is drawn twice: first as a white stroke, then filled with the
				// text color on top, which leaves a white outline.
				textPaint_.setColor(backColor2);
				// Outline width is an eighth of the font height, for example 3 px for a 24 px
				// font.
				textPaint_.setStrokeWidth(fontHeightSize / 8f);
				textPaint_.setStyle(Paint.Style.STROKE);
				// テキストの描画
				if (1 == nStrLength) {
					drawTextSingle(text, fontMetrics, strRect);
				} else {
					drawTextMultiple(text, fontMetrics, strRect);
				}

				textPaint_.setStyle(Paint.Style.FILL);
				textPaint_.setColor(foreColor);
				// テキストの描画
				if (1 == nStrLength) {
					drawTextSingle(text, fontMetrics, strRect);
				} else {
					drawTextMultiple(text, fontMetrics, strRect);
				}
			} else {
				textPaint_.setStyle(Paint.Style.FILL);
				if (1 == nStrLength) {
					drawTextSingle(text, fontMetrics, strRect);
				} else {
					drawTextMultiple(text, fontMetrics, strRect);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			sendOutOfMemoryError();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 複数行のテキストを描画（内部処理のみ）<br>
	 * <br>
	 * textCanvas_PaintのStyleはすでにセットされている前提<br>
	 * <br>
	 * <br>
	 *    @param <i>pszStr</i> 描画文字列<br>
	 *    @param <i>fontMetrics</i> フォント属性値が格納されたオブジェクト<br>
	 *    @param <i>strRect</i> 描画範囲<br>
	 * <br>
	 */
	private void drawTextMultiple(String pszStr, Paint.FontMetrics fontMetrics, RectF strRect) {
		// Expects the paint style and color to be set by drawText already; it changes neither.
		if ((null == pszStr) || (null == fontMetrics) || (null == strRect)) {
			return;
		}
		
		try {
			// Lines are split on CRLF only, so a bare LF stays inside a single line.
			String [] splitStr = pszStr.split("\r\n");
			if (null == splitStr) {
				return;
			}
			int lineNum = splitStr.length;
			if (0 == lineNum) {
				return;
			}
			
			// Each line gets an equal share of the rectangle height; a 60 px rectangle with 2
			// lines and descent 5 puts the baselines at top+25 and top+55.
			float fontHeightSize = strRect.height() / lineNum;
			// 描画開始位置算出
			float currentWidth = strRect.left;
			// 先頭行のポジション
			float currentHeight = strRect.top + fontHeightSize - fontMetrics.descent;
			// 改行ごとにテキストを描画していく
			for (String line : splitStr) {
				if (null != line) {
					textCanvas_.drawText(line, currentWidth, currentHeight, textPaint_);
				}
				// 次行のポジション
				currentHeight += fontHeightSize;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 一行のテキストを描画（内部処理のみ）<br>
	 * <br>
	 * textCanvas_PaintのStyleはすでにセットされている前提<br>
	 * <br>
	 * <br>
	 *    @param <i>pszStr</i> 描画文字列<br>
	 *    @param <i>fontMetrics</i> フォント属性値が格納されたオブジェクト<br>
	 *    @param <i>strRect</i> 描画範囲<br>
	 * <br>
	 */
	private void drawTextSingle(String pszStr, Paint.FontMetrics fontMetrics, RectF strRect) {
		if ((null == pszStr) || (null == fontMetrics) || (null == strRect)) {
			return;
		}
		
		try {
			// 描画開始位置算出
			float currentWidth = strRect.left;
			// 行のベースライン位置
			float currentHeight = strRect.bottom - fontMetrics.descent;
			textCanvas_.drawText(pszStr, currentWidth, currentHeight, textPaint_);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 文字列の表示範囲を取得する<br>
	 * <br>
	 * <br>
	 *    @param <i>position</i> 文字列を描画するポジション。<br>
	 *    @param <i>fontWidth</i> 文字列のピクセル幅<br>
	 *    @param <i>fontHeight</i> 文字列のピクセル高さ<br>
	 *    @param <i>centerX</i> ポイントX<br>
	 *    @param <i>centerY</i> ポイントY<br>
	 *    @param <i>rectStr</i> 表示範囲オブジェクト<br>
	 * <br>
	 */
	private void getStrRect(int position, float fontWidth, float fontHeight, float centerX, float centerY, RectF rectStr) {
		if (null == rectStr) {
			return;
		}
		
		try {
			float strWidthHalf = 0;
			float strHeightHalf = 0;

			// Each case anchors the rectangle at a different point: left-middle, right-middle,
			// top-centre, bottom-centre or centre.
			switch (position) {
			case POS_STR_LEFTMID: // ポイント(centerX, centerY)が指す地点は文字列表示の左端中央<br>
				// 左端が引数のcenterX
				rectStr.left = centerX;
				strHeightHalf = fontHeight / 2;
				rectStr.top = centerY - strHeightHalf;
				rectStr.right = centerX + fontWidth;
				rectStr.bottom = centerY + strHeightHalf;
				break;
			case POS_STR_RIGHTMID: // ポイント(centerX, centerY)が指す地点は文字列表示の右端中央<br>
				rectStr.left = centerX - fontWidth;
				strHeightHalf = fontHeight / 2;
				rectStr.top = centerY - strHeightHalf;
				rectStr.right = centerX;
				rectStr.bottom = centerY + strHeightHalf;
				break;
			case POS_STR_1LC: // ポイント(centerX, centerY)が指す地点は文字列表示の上端中央<br>
				strWidthHalf = fontWidth / 2;
				rectStr.left = centerX - strWidthHalf;
				rectStr.top = centerY;
				rectStr.right = centerX + strWidthHalf;
				rectStr.bottom = centerY + fontHeight;
				break;
			case POS_STR_CENTBTM: // 文字列の中下表示、ポイント(centerX, centerY)が指す地点は文字列表示の中下<br>
				strWidthHalf = fontWidth / 2;
				rectStr.left = centerX - strWidthHalf;
				rectStr.top = centerY - fontHeight;
				rectStr.right = centerX + strWidthHalf;
				rectStr.bottom = centerY;
				break;
			case POS_STR_CENTER: // 文字列の中央表示、ポイント(centerX, centerY)が指す地点は文字列表示の中央<br>
				strWidthHalf = fontWidth / 2;
				rectStr.left = centerX - strWidthHalf;
				strHeightHalf = fontHeight / 2;
				rectStr.top = centerY - strHeightHalf;
				rectStr.right = centerX + strWidthHalf;
				rectStr.bottom = centerY + strHeightHalf;
				break;
			default:
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/*
	 * 文字列の表示範囲のサイズを取得する<br>
	 * <br>
	 * <br>
	 *    @param <i>text</i> 文字列データ<br>
	 *    @param <i>fontMetrics</i> フォント属性値が格納されたオブジェクト<br>
	 *    @param <i>strRectSize</i> フォント領域のサイズが格納されたオブジェクト<br>
	 *    @return 行数<br>
	 * <br>
	 */
	private int getStrRectSize(String text, Paint.FontMetrics fontMetrics, PointF strRectSize) {
		if ((null == text) || (null == fontMetrics) || (null == strRectSize)) {
			return 0;
		}
		
		try {
			strRectSize.x = 0f;
			strRectSize.y = 0f;
			
			// 文字列の配列を取得する
			String [] splitText = text.split("\r\n");
			if (null == splitText) {
				return 0;
			}
			int lineNum = splitText.length;
			
			// 1行の高さ
			float fontHeightSize = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
			// 全行の中で最大の横幅を取得しておく
			for (String line : splitText) {
				if (null != line) {
					float widthSize = textPaint_.measureText(line);
					if (strRectSize.x < widthSize) {
						strRectSize.x = widthSize;
					}
					// Height is the line count times |ascent| + |descent|, and width is the widest
					// line.
					strRectSize.y += fontHeightSize;    // 全行をつなげた場合の高さ
				}
			}
			return lineNum;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	private void mapBitmapClear() {
		try {
			if (null != mapBitmap_) {
				mapBitmap_.recycle();
				mapBitmap_ = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 以下のような値を取得<br>
	 * 値が2のべき乗なら、そのまま<br>
	 * 値が2のべき乗でない場合、直近の大きい2のべき乗値を返す<br>
	 * <br>
	 *    @param <i>nNum</i> 元の値<br>
	 *    @return 2のべき乗値<br>
	 * <br>
	 */
	private static int padPowerOfTwo(int nNum) {
		// Zero or a negative value gives 0. Otherwise the value is rounded up to the next power of
		// two through logarithms, for example 1080 becomes 2048.
		if (0 >= nNum) {
			return 0;
		}
		
		try {
			return (int) Math.pow(2, Math.ceil(Math.log(nNum) / Math.log(2)));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	private void recycleMarkInfoBitmap(MarkInfo markInfo) {
		if (null == markInfo) {
			return;
		}
		
		try {
			if (null != markInfo.bmpDst) {
				markInfo.bmpDst.recycle();
				markInfo.bmpDst = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/*
	 * この地図幅or高さの４の倍数化（絶対値が大きくなる方向へ）<br>
	 * <br>
	 *    @param <i>value</i> 地図幅or地図高さ<br>
	 *    @return ４の倍数にした変更後の数（地図幅or地図高さ）<br>
	 * <br>
	 */
	public static int roundMultiplesOf4(int value) {
		// Rounds away from zero: 10 gives (2 + 1) * 4 = 12, and -10 gives (-2 - 1) * 4 = -12,
		// because integer division truncates toward zero.
		try {
			// 4で割り切れる場合はそのまま
			if (0 == (value  % 4)) {
				return value;
			}
			// 次の4の倍数へ
			int quotient = value / 4;
			int sign = (value < 0) ? -1 : 1 ;
			return (quotient + sign) * 4;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Any missing context, resources or display metrics sets both sizes to 0, which later makes
	 * createMapBitmap return at once.
	 */
	private void settingMapSize(int width, int height, double magnification) {
		try {
			if (null == mContext) {
				mapWidth = 0;
				mapHeight = 0;
				return;
			}
			Resources resources = mContext.getResources();
			if (null == resources) {
				mapWidth = 0;
				mapHeight = 0;
				return;
			}
			DisplayMetrics dm = resources.getDisplayMetrics();
			if (null == dm) {
				mapWidth = 0;
				mapHeight = 0;
				return;
			}
			// マップサイズを求める（高さは倍率を掛ける）
			if ((0 == width) || (0 == height)) {
				mapWidth = 0;
				mapHeight = 0;
			} else {
				// For example, a 1080x1920 view at 1.6 gives a map of 1080x3072, and at 1.1 a map
				// of 1080x2112.
				mapWidth = width;
				mapHeight = (int) ((height * magnification));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The native global reference to the text bitmap is released before the bitmap is recycled.
	 * The canvas is dropped too, which makes onMapDraw, onMapScroll and setMapScale return early.
	 */
	private void textBitmapClear() {
		try {
			if (null != textBitmap_) {
				nativeTextBitmapDeleteGlobalRef();
				textBitmap_.recycle();
				textBitmap_ = null;
				textCanvas_ = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void abortMapDraw() {
		try {
			this.nativeAbortMapDraw();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the native check throws.
	 */
	public boolean checkDisp() {
		boolean ret = false;
		try {
			ret = hmn_mng_checkdisp();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return ret;
	}
		
	/*
	 * Native側のバッファを保持し、地図Bitmapを生成する<br>
	 * <br>
	 * @param    buff Native側バックバッファ<br>
	 * <br>
	 */
	public void createMapBitmap(byte[] buff) {
		// Returns at once while the map size is zero. Otherwise it wraps the native buffer and
		// allocates a new map bitmap only when the size differs from the last one recorded.
		try {
			if ((mapWidth <= 0) || (mapHeight <= 0)) {
				return;
			}
			
			// メモリ不足時はリトライする
			int retryCount = 3;
			for (int i = 0; i < retryCount; ++i) {
				try {
					mapBuffer = ByteBuffer.wrap(buff);
					// 前回のWidth・Heightとの値と同じなら、mapBitmap生成せず再使用
					if ((mapLastWidth != mapWidth) || (mapLastHeight != mapHeight)) {
						// mapWidth・Heightからビットマップを生成する。
						mapBitmap_ = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
						mapLastWidth = mapWidth;
						mapLastHeight = mapHeight;
					}
					return;
				} catch (OutOfMemoryError e) {
					// On out-of-memory the map bitmap is freed and a garbage collection is
					// requested before the next try; after the third failure the view image is
					// cleared and the error is reported.
					if (null != mapBitmap_) {
						mapBitmapClear();
					}
					System.gc();
					if ((retryCount - 1) == i) {
						e.printStackTrace();
						clearBaseMapImage();
						sendOutOfMemoryError();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies mapBitmap_ once and returns that same copy until deleteTmpBitmap runs, so it is a
	 * snapshot from the first call. It returns null when there is no map bitmap or the copy fails.
	 */
	public Bitmap createTmpBitmap() {
		try {
			if (null == mapBitmap_) {
				return null;
			}
			if (null != mapBitmapTmp_) {
				return mapBitmapTmp_;
			}
			
			mapBitmapTmp_ = mapBitmap_.copy(Bitmap.Config.ARGB_8888, true);
			return mapBitmapTmp_;
		} catch (Throwable e) {}
		return null;
	}
	
	/**
	 * Recycles the snapshot, so the next createTmpBitmap copies the current map bitmap again.
	 */
	public void deleteTmpBitmap() {
		try {
			if (null != mapBitmapTmp_) {
				mapBitmapTmp_.recycle();
				mapBitmapTmp_ = null;
			}
		} catch (Throwable e) {}
	}

	// 注意マークの描画
	synchronized public void drawAccMark(int x, int y, int nMag) {
		// The cached MarkInfo is replaced with the result, and a failed draw leaves it null.
		try {
			accMarkInfo_ = drawMarkFromMarkInfo(x, y, nMag, accMarkInfo_, this.acc_);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	// 一般のマークの描画
	synchronized public void drawMarkByName(int x, int y, int nMag, byte[] strResByte) {
		try {
			// Mark names from the native side are decoded as UTF-8, unlike label text.
			String strRes = new String(strResByte, "UTF-8");
			generalMarkInfo_ = drawMarkFromMarkInfo(x, y, nMag, generalMarkInfo_, strRes);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	// 駐車場の混雑マークの描画
	synchronized public void drawParkingMark(int x, int y, int nMark, int nMag) {
		try {
			// A negative index throws, and the exception is caught, so nothing is drawn.
			if (nMark >= this.stParkingMarkTbl.length) {
				return;
			}
			// Slots 4 to 6 of the parking table are null, so those status codes draw nothing.
			if (null == this.stParkingMarkTbl[nMark]) {
				return;
			}
			drawMark(x, y, this.stParkingMarkTbl[nMark], nMag);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	// 規制マークの描画
	synchronized public void drawRegMark(int x, int y, int nMark, int nMag) {
		try {
			// The index is the native mark code, so the table order matters; the same file can
			// appear at more than one index.
			if (nMark >= this.stRegMarkTbl.length) {
				return;
			}
			drawMark(x, y, this.stRegMarkTbl[nMark], nMag);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	// ルートマークの描画
	synchronized public void drawRteMark(int x, int y, int nMark, int nMag) {
		try {
			if (nMark >= this.stRteMarkTbl.length) {
				return;
			}
			drawMark(x, y, this.stRteMarkTbl[nMark], nMag);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	// トラックマークの描画
	synchronized public void drawTrackMark(int x, int y, int nMag) {
		try {
			trackMarkInfo_ = drawMarkFromMarkInfo(x, y, nMag, trackMarkInfo_, this.track_);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	synchronized public int getMapScale() {
		int	mapScale = 0;
		try {
			mapScale = this.nativeGetMapScale();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return mapScale;
	}
	
	/**
	 * Returns the padded bitmap together with the unpadded size, which drawBitmapForTexture needs
	 * to centre the mark.
	 */
	MarkInfo getMarkInfo(String res, int magnification) {
		try {
			Bitmap bmpSrc = createBitmapFromJar(res);
			if (null == bmpSrc) {
				return null;
			}
			// 元画像の幅高さ
			int wSrc = bmpSrc.getWidth();
			int hSrc = bmpSrc.getHeight();
			
			// テクスチャ用にパディングする
			Bitmap bmpDst = createBitmapForTexture(bmpSrc, magnification);
			// The source is recycled only when padding made a new bitmap; when the source itself
			// is returned, it is the bitmap stored in the result.
			if (bmpDst != bmpSrc) {
				bmpSrc.recycle();
			}
			if (null == bmpDst) {
				return null;
			}
			
			MarkInfo markInfo = new MarkInfo();
			markInfo.res = res;
			markInfo.bmpDst = bmpDst;
			markInfo.wSrc = wSrc;
			markInfo.hSrc = hSrc;
			markInfo.nMag = magnification;
			return markInfo;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			sendOutOfMemoryError();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	synchronized public boolean isWaitingCallback() {
		int retVal = 0;
		try {
			retVal = this.nativeIsWaitingCallback();
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		
		// Only a native result of exactly 1 counts as waiting.
		return (1 == retVal) ? true : false;
	}	
	
	synchronized public void mapScrollPrepare() {
		try {
			this.nativeOnMapScrollPrepare();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Selects the layer number returned by nativeOnSurfaceChanged, then asks the native side
	 * whether it is ready to draw. Both must succeed, and any exception gives false.
	 */
	public boolean nativeAccessAvailable() {
		boolean retVal = false;
		try {
			// ユーザレイヤを選択
			if (false == api_frm_selectlayer(userLayer_)) {
				return false;
			}
			// Nativeの描画準備状態をチェック
			retVal = hmn_mng_checkdisp();
			if (false == retVal) {
				return false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/*
		地図サーフェイス生成時の処理<br>
		Nativeへ通知し、地図ビューを更新する<br>
	*/
	public void onMapCreated() {
		try {
			synchronized (this) {
				this.nativeOnSurfaceCreated();
			}
			// The view update runs after the lock is released, because on a worker thread it waits
			// for baseMapViewUpdateSync, which needs the same lock on the main thread.
			this.baseMapViewUpdate();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/*
		地図サーフェイス破棄時の処理<br>
		リソースの破棄を行う<br>
		・ダウンロードクライアント破棄<br>
		・Bitmap破棄<br>
		・Canvas破棄<br>
	*/
	public void onMapDestroyed() {
		// mapDlClient is set to null before its clients are cancelled, so a download callback that
		// arrives during teardown gets -1 instead of using a cancelled client.
		try {
			mContext = null;
			if (null != mapDlClient) {
				PAHttpConnectionClient [] mapDlClient_ = mapDlClient;
				mapDlClient = null;
				for (int i = 0; i < mapDlClient_.length; ++i) {
					mapDlClient_[i].cancel();
					mapDlClient_[i] = null;
				}
			}
			mapBitmapClear();
			clearBaseMapImage();
			textBitmapClear();
			// The native surface is torn down after the text bitmap and its global reference are
			// released, and the JNI callbacks are cleared after that.
			this.nativeOnSurfaceDestroyed();
			this.clearJNICallbacks();
			recycleMarkInfoBitmap(trackMarkInfo_);
			trackMarkInfo_ = null;
			recycleMarkInfoBitmap(accMarkInfo_);
			accMarkInfo_ = null;
			recycleMarkInfoBitmap(generalMarkInfo_);
			generalMarkInfo_ = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/* 地図描画 */
	synchronized public void onMapDraw() {
		try {
			// textCanvas_ exists only after a successful onMapSizeChanged, so drawing is skipped
			// before that and after destruction.
			if (null == textCanvas_) {
				return;
			}
			this.nativeOnMapDraw();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/*
		地図描画完了時の処理<br>
	*/
	public void onMapDrawDone(byte [] buff, int mapWidth, int mapHeight) {
		try {
			// A finished frame whose size differs from the current shared size comes from an older
			// layout and is dropped.
			if ((mapWidth != PAMapRenderer.mapWidth) || (mapHeight != PAMapRenderer.mapHeight)) {
				return;
			}
		
			createMapBitmap(buff);
			// ベース画像更新
			baseMapViewUpdate();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	synchronized public void onMapScroll(float dx, float dy, double lastScale) {
		try {
			if (null == textCanvas_) {
				return;
			}
			
			this.nativeOnMapScroll(dx, dy, lastScale);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	// ビューサイズ変更＆初期化時の処理
	synchronized public void onMapSizeChanged(int width, int height) {
		try {
			// 地図ピクセルデータを生成する
			isEnableFrontWide_ = true;

			// The old map bitmap is recycled before the size is recalculated, so it is not kept
			// alive next to the new allocation.
			if (null != mapBitmap_) {
				mapBitmapClear();
			}
			// With a 1080x1920 view the map is 1080x3072, and the text bitmap is padded to
			// 2048x4096.
			this.settingMapSize(width, height, SIZE_DEFAULT_MAGNIFICATION);
			int textWidth = padPowerOfTwo(mapWidth);
			int textHeight = padPowerOfTwo(mapHeight);
			textBitmapClear();
			int retryCount = 3;
			// Three attempts: the first failure retries at the same size, the second switches to
			// the 1.1 height and disables the front wide layer, and the third reports the error
			// and returns without starting the native surface.
			for (int i = 0; i < retryCount; ++i) {
				try {
					mapBitmap_ = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
					if (null == mapBitmap_) {
						return;
					}
					textBitmap_ = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
					if (null == textBitmap_) {
						return;
					}
					textCanvas_ = new Canvas(textBitmap_);
					break;
				} catch (OutOfMemoryError e) {
					mapBitmapClear();
					clearBaseMapImage();
					textBitmapClear();
					textCanvas_ = null;
					System.gc();
					if (0 == i) {
						// 最初の確保でエラーの場合は、同じサイズでリトライ
					} else if (1 == i) {
						// 2回目のエラーの場合は、小さくしてリトライ
						Log.w(LOG_TAG, "Warning: MapSizeScaled. (Low Memory) ");
						isEnableFrontWide_ = false;
						settingMapSize(width, height, SIZE_PREVIOUS_MAGNIFICATION);
						textWidth = padPowerOfTwo(mapWidth);
						textHeight = padPowerOfTwo(mapHeight);
					} else {
						e.printStackTrace();
						sendOutOfMemoryError();
						return;
					}
				} catch (Throwable e) {
					e.printStackTrace();
					return;
				}
			}

			// Nativeの初期化（ユーザレイヤの番号を受け取る）
			userLayer_ = nativeOnSurfaceChanged(mapWidth, mapHeight, textBitmap_);
			// The native surface is started with the final map size and text bitmap, and its
			// return value becomes userLayer_; the front wide flag is then posted to the view.
			this.sendFrontWideNotification();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	synchronized public void sendFrontWideNotification() {
		if (null == baseMapView_) {
			return;
		}
		
		try {
			handler.post(new Runnable() {
				public void run() {
					if (null == baseMapView_) {
						return;
					}
					// isEnableFrontWide_ is read when the runnable runs, not when it is posted.
					baseMapView_.onFrontWideNotification(isEnableFrontWide_);
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing until setBaseMapView has been called; the view is notified later on the main
	 * thread.
	 */
	synchronized public void sendOutOfMemoryError() {
		if (null == baseMapView_) {
			return;
		}
		
		try {
			handler.post(new Runnable() {
				public void run() {
					if (null == baseMapView_) {
						return;
					}
					baseMapView_.onOutOfMemoryError();
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void setBaseMapView(PAMapView baseMapView) {
		baseMapView_ = baseMapView;
	}
	
	public void setMapFontScale(float scaleRatio) {
		try {
			// A negative ratio is ignored and keeps the old scale; a ratio of 0 is stored, but
			// then no text size is applied.
			if (0f <= scaleRatio) {
				this.fontScale_ = scaleRatio;
			}
			
			if (0f >= this.fontScale_) {
				return;
			}
			
			if (null == mContext) {
				return;
			}
			Resources resources = mContext.getResources();
			if (null == resources) {
				return;
			}
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			if (null == displayMetrics) {
				return;
			}
			
			// The size scales with horizontal density relative to 160.42105 dpi; at xdpi 320 and
			// scale 1.0 it is 18 * 1.99475 ≈ 35.9 px.
			float fontSize = TEXT_SIZE * (displayMetrics.xdpi / XDPI_BASE) * this.fontScale_;
			if (0f >= fontSize) {
				return;
			}
			
			textPaint_.setTextSize(fontSize);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	synchronized public void setMapScale(int scale) {
		try {
			if (null == textCanvas_) {
				return;
			}
			this.nativeSetMapScale(scale);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/* Nativeメソッド */
	/* コールバックメソッドをクリア */
	private native void clearJNICallbacks();
	/* レイヤの設定 */
	private native boolean api_frm_selectlayer(int nUserLayer);
	
	/* 地図サイズから測定Rendererのサイズを取得する */
	public static int getMeasuredRendererHeight(int mapHeight_) {
		// Applies the same 1.6 factor as onMapSizeChanged, so a height of 1000 gives 1600; the
		// width passes through unchanged.
		return (int) (mapHeight_ * SIZE_DEFAULT_MAGNIFICATION);
	}
	
	/* 地図サイズから測定Rendererのサイズを取得する */
	public static int getMeasuredRendererWidth(int mapWidth_) {
		return mapWidth_;
	}
	
	/* マップ地図描画の準備ができているかチェックする */
	private native boolean hmn_mng_checkdisp();
	/* 地図描画キャンセル */
	private native void nativeAbortMapDraw();
	/* ビットマップを描画 */
	private native void nativeDrawBitmap(int dstX, int dstY, int dstWidth, int dstHeight, Bitmap mark);
	/* ダウンロードするスレッド数を取得する */
	private native int nativeGetDownloadThreadNum();
	/* 現在の地図スケールを取得 */
	private native int nativeGetMapScale();
	/* マップ地図描画の準備ができているかチェックする */
	private native int nativeHmnMngCheckDisp();
	/* コールバック待ち状態かを確認 */
	private native int nativeIsWaitingCallback();
	/* 地図描画 */
	private native void nativeOnMapDraw();
	private native void nativeOnMapScroll(float x, float y, double lastRectScale);
	private native void nativeOnMapScrollPrepare();
	private native int nativeOnSurfaceChanged(int width, int height, Bitmap textBitmap);
	private native void nativeOnSurfaceCreated();
	private native void nativeOnSurfaceDestroyed();
	/* メッシュの変更 */
	private native void nativePAMapSetMeshGrid(int centX, int centY);
	/* 1ドットあたりの長さ（mm）を設定 */
	private native void nativeSetDotPitch(float dotPitch);
	/* 地図スケールを変更 */
	private native void nativeSetMapScale(int mapScale);
	private native void nativeSetRetina(int retina);
	// Nativeの参照を解放（TextBitmapGlobalRef)
	private native void nativeTextBitmapDeleteGlobalRef();
	
	/**
	 * One loaded mark: the resource name used for cache matching, the padded bitmap, the unpadded
	 * source size used for centring, and the magnification it was loaded at.
	 */
	private class MarkInfo {
		public String	res;
		public Bitmap	bmpDst;
		public int		wSrc;
		public int		hSrc;
		public int		nMag;
	}
}
