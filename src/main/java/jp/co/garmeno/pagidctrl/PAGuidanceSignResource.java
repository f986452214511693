/*
 * Draws the text part of a guidance sign into a bitmap for a native module and passes back the
 * finished sign image. The native side calls pagidsign_event_callback_Mark to hand over the two
 * route-number marks, which are cached with their background made transparent.
 * pagidsign_event_callback_Text fetches the sign info and lays out names per sign type on a reused
 * 1024x1024 canvas. It then flips the canvas into RGBA bytes and sends them through signTextDraw.
 * The finished image arrives in pagidsign_event_callback_Image and is kept for getSignImageData;
 * getSignImageDataEnd or stop reports the end to the module.
 */
package jp.co.garmeno.pagidctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.garmeno.pagidctrl.enums.PAGID_SIGN_TYPE;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDANCE_SIGN_INFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDANCE_SIGN_NAME_INFO;

public class PAGuidanceSignResource {
	
	//キャンバスサイズ（ビットマップ）
	static final private int					PAGID_SIGN_CANVAS_WIDTH = 1024;
	/**
	 * The canvas is larger than the 640x480 area the layout coordinates use, so text occupies only
	 * its top-left part; the rest stays transparent.
	 */
	static final private int					PAGID_SIGN_CANVAS_HIGHT = 1024;
	//描画表示イメージのサイズ
	static final public int					PAGID_SIGN_IMAGE_WIDTH = 640;
	static final public int					PAGID_SIGN_IMAGE_HIGHT = 480;
	//文字サイズ
	static final private float					PAGID_SIGN_DEFAULT_FONT_SIZE = 56.0f;
	/**
	 * Size of the route number printed over a mark, scaled by the same factor as the mark itself.
	 */
	static final private float					PAGID_SIGN_MARK_FONT_SIZE = 40.0f;
	
	//緑地色
	static final private int					PAGID_SIGN_COLOR_GREEN_R = 0;
	static final private int					PAGID_SIGN_COLOR_GREEN_G = 153;
	static final private int					PAGID_SIGN_COLOR_GREEN_B = 0;
	//罫線線幅
	static final private int					PAGID_SIGN_WORD_BORDER_WIDTH = 2;

	//最大行数（最大文字数）
	static final private int					PAGID_SIGN_LINE_MAX_LENGTH = 22;	//最大行表示可能文字数
	/**
	 * Half of the 22-character line budget; a centre line of 11 characters or fewer draws at full
	 * size, longer ones shrink toward half size.
	 */
	static final private int					PAGID_SIGN_LINE_DEFAULT_LENGTH = 11;	//文字表示グループの最大文字数

	//最大左右行数（最大文字数）
	static final private int					PAGID_SIGN_WORD_LINES_MAX = 3;	//最大行表示可能文字列数
	//最大文字数
	static final private int					PAGID_SIGN_WORD_MAX_LENGTH_L = 16;	//最大文字数(T字A/T字B)
	/**
	 * A name longer than the matching limit is dropped from side columns rather than shrunk
	 * further.
	 */
	static final private int					PAGID_SIGN_WORD_MAX_LENGTH_S = 10;	//最大文字数(交差点/T字Y)

	static final private int					PAGID_SIGN_WORD_DEFAULT_LENGTH_L = 8;	//文字表示グループの最大文字数(T字A/T字B)
	/**
	 * Reference lengths for getFontScale: a side name of 5 characters (cross/Y types) or 8 (T
	 * types) or fewer draws at full size.
	 */
	static final private int					PAGID_SIGN_WORD_DEFAULT_LENGTH_S = 5;	//文字表示グループの最大文字数(交差点/T字Y)

	//文字グループのX軸初期位置（マージンを考慮）
	static final private int					PAGID_SIGN_WORD_LEFT_POS_X  = 20;
	/**
	 * Right-column x is the right edge that text is aligned to, so each name starts at this x
	 * minus its width.
	 */
	static final private int					PAGID_SIGN_WORD_RIGHT_POS_X  = 620;
	//文字グループのY軸下部初期位置（マージンを考慮）
	static final private int					PAGID_SIGN_WORD_POS_UNDER_Y  = 360;
	/**
	 * Bottom y from which side columns stack upward; the Y-shaped types start higher, at 300, than
	 * the others at 360.
	 */
	static final private int					PAGID_SIGN_WORD_POS_UPPER_Y  = 300;
	//直進矢印下の文字間のスペース指定
	static final private int					PAGID_SIGN_FONT_HEIGHT_MARGIN = 28;

	//中央行文字グループの初期位置（マージンを考慮）
	static final private int					PAGID_SIGN_LINE_POS_X  = (PAGID_SIGN_IMAGE_WIDTH/2);
	/**
	 * The centre line's text top is placed at this y minus the gap and the text height, so the
	 * line sits above y = 110.
	 */
	static final private int					PAGID_SIGN_LINE_POS_Y  = 110;

	//マーク画像サイズ
	static final private int					PAGID_SIGN_MARK_WIDTH = (92);
	/**
	 * Mark size matches the 92x74 pixel buffers copied in pagidsign_event_callback_Mark and the
	 * source rect used in wordToMark.
	 */
	static final private int					PAGID_SIGN_MARK_HEIGHT = (74);
	//マークと表記間のマージン
	static final private int					PAGID_SIGN_MARK_MARGIN = 20;

	//文字フォントサイズ
	static final private float					PAGID_SIGN_FONT_SCALE_MAX = 1.0f;
	/**
	 * getFontScale clamps every scale into this range, so text is never enlarged and never drawn
	 * below half the 56 px base size.
	 */
	static final private float					PAGID_SIGN_FONT_SCALE_MIN = 0.5f;


	// 表記種別（コード値）
	static final private int					PAGID_SIGN_CODE_DEST_GENERAL		= 1;	// 1.一般行き先
	/**
	 * Names with this code get a green box with a white border in wordToWord.
	 */
	static final private int					PAGID_SIGN_CODE_DEST_TOLL			= 2;	// 2.有料行き先
	/**
	 * Codes 3 and 13 (and 4 and 14 below) are drawn as a mark plus number unless the name itself
	 * contains the road word; see wordToImage.
	 */
	static final private int					PAGID_SIGN_CODE_NATIONAL			= 3;	// 3.国道番号
	static final private int					PAGID_SIGN_CODE_PREFECTURAL			= 4;	// 4.県道番号
	/**
	 * Names with this code are skipped when they consist only of digits; see isDigit.
	 */
	static final private int					PAGID_SIGN_CODE_OTHER				= 5;	// 5.その他
	static final private int					PAGID_SIGN_CODE_TOLL				= 12;	// 12.有料道路名
	static final private int					PAGID_SIGN_CODE_TOLL_NATIONAL 		= 13;	// 13.国道名
	static final private int					PAGID_SIGN_CODE_TOLL_PREFECTURAL 	= 14;	// 14.都道府県道名

	static final private int					PAGID_SIGN_DISPLAY_POSITION_0		= 0;//center
	static final private int					PAGID_SIGN_DISPLAY_POSITION_1		= 1;//right
	/**
	 * What each position means depends on the sign type: the cross type uses 0/1/2 as
	 * centre/right/left, while T and Y types reuse 0 and 1 for other areas.
	 */
	static final private int					PAGID_SIGN_DISPLAY_POSITION_2		= 2;//left

	//エントリを揃える
	static final private int					PAGID_SIGN_WORD_CENTERING			= 0;
	static final private int					PAGID_SIGN_WORD_JUSTIFY_RIGHT		= 1;
	/**
	 * Alignment modes understood only by drawLineText.
	 */
	static final private int					PAGID_SIGN_WORD_JUSTIFY_LEFT		= 2;

	/**
	 * Called from pagidsign_event_callback_Image with the sign type of the image that just
	 * arrived.
	 */
	public interface PAGuidanceSignResourceListener{
		// 次の案内表示の画像データを準備
		public void setNextSignImage(int id);
	}

	/**
	 * Last finished image handed over by the native module; replaced on every image callback.
	 */
	private byte[]		signImageData;
	/**
	 * Reused 4 MiB RGBA buffer filled by getBitmapData; each conversion overwrites the previous
	 * contents.
	 */
	private byte[]		textBitmapData;	//テキストパターンの画像をビットマップデータとして保持
	private Context		mContext;
	private Handler		mHandler;
	private PAGID_GUIDANCE_SIGN_INFO guidanceSignInfo;

	/**
	 * Created on the first text request and reused afterwards; recycled only in dealloc.
	 */
	private Bitmap	textBitmap;
	private Canvas	textCanvas;
	/**
	 * Route-number marks, built once from the first mark callback and kept until dealloc; later
	 * mark data is ignored while these are non-null.
	 */
	private Bitmap	nationalImage;
	private Bitmap	prefecturalImage;

	public	PAGuidanceSignResourceListener	listener_;
	
	//ガイダンス標識モジュールの初期化（内部で初期化関数がコールされる。）
    public PAGuidanceSignResource(Context context,PAGuidanceSignResourceListener listener){
    	try{
			// With a null context nothing is initialised, including the native module setup.
			if(context==null)
				return;
			mContext = context;
			mHandler = new Handler(android.os.Looper.getMainLooper());
			listener_ = listener;
			signImageData = null;;
			textBitmapData = null;
			nationalImage = null;
			prefecturalImage = null;
			//モジュール初期化
			pagidSignTaskSetup();
		}catch(Throwable ex){
			ex.printStackTrace();
		}
    }	

    //ガイダンス標識モジュールのデストラクタ
	public void dealloc(){
		try{
			pagidSignTaskDelete();
			clearJNICallbacks();
			// Recycled bitmaps are nulled so a later textToImage would build a new canvas instead
			// of drawing into a recycled one.
			if(textBitmap!=null){
				textBitmap.recycle();
				textBitmap=null;
			}
			if(nationalImage!=null){
				nationalImage.recycle();
				nationalImage=null;
			}
			if(prefecturalImage!=null){
				prefecturalImage.recycle();
				prefecturalImage=null;
			}
			mContext=null;
			mHandler=null;
			signImageData = null;;
			textCanvas = null;
			textBitmapData = null;
			listener_ = null;

		}catch(Throwable ex){
			ex.printStackTrace();
		}

	}

	//標識描画要求
	public void drawSignImage(PAGID_GUIDANCE_SIGN_INFO sign,int disp){
		// Unknown sign types are ignored without any native call; every other type is passed on
		// with the display argument.
		if(PAGID_SIGN_TYPE.PAGID_SIGN_UNKNOWN==sign.signType){
			return;
		}
		pagidSignDraw(sign, disp);
	}

	//画像データ取得関数
	public byte[] getSignImageData(){
		// Returns the array held by this object; the next image callback replaces it.
		return signImageData;
	}

	//画像データ取得完了をモジュールへ通知
	public void getSignImageDataEnd(){
		getImageDataEnd();
	}

	//標識画像完了コールバックを受け取る
	public void pagidsign_event_callback_Image(int signType,byte[] imgData){
		// The data is stored before the listener is told, so a listener calling getSignImageData
		// from setNextSignImage sees the new image.
		this.signImageData = imgData;
		if(listener_!=null)
			listener_.setNextSignImage(signType);
		else
			getImageDataEnd();
	}

	//標識テキスト列指定
	public void pagidsign_event_callback_Text(){
		try{
			// A fresh info object is filled by the native module for each request.
			PAGID_GUIDANCE_SIGN_INFO signInfo = new PAGID_GUIDANCE_SIGN_INFO();
			pagidGetSignInfo(signInfo);
			textToImage(signInfo);
		}catch (Exception e) {
			e.printStackTrace();
			// textToImage catches its own errors and requests its own cancel, so a cancel is
			// requested here only when creating or fetching the sign info fails.
			requestDrawCancel();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			requestDrawCancel();
		}
	}

	//描画停止
	public void stop(){
		// Uses the same native end notification as getSignImageDataEnd.
		getImageDataEnd();
	}

	//標識マーク画像取得（左上のピクセル色を背景色とみなして透過に置き換える）
	public void pagidsign_event_callback_Mark(byte[] nationalByteData,byte[] prefecturalByteData){
		int[] tmpIntArray;
		try{
			// 92*74 is the mark width times height, one int per pixel.
			tmpIntArray = new int[92*74];
			if(nationalImage==null){
				nationalImage = Bitmap.createBitmap(PAGID_SIGN_MARK_WIDTH, PAGID_SIGN_MARK_HEIGHT, Bitmap.Config.ARGB_8888);
				// copyPixelsFromBuffer copies raw bytes, so the data must hold at least 92*74*4 =
				// 27232 bytes in the bitmap's own pixel layout, or the call throws and the mark
				// stays half built.
				ByteBuffer byteBuffer = ByteBuffer.wrap(nationalByteData);
				nationalImage.copyPixelsFromBuffer(byteBuffer);
				nationalImage.getPixels(tmpIntArray, 0, PAGID_SIGN_MARK_WIDTH, 0, 0, PAGID_SIGN_MARK_WIDTH, PAGID_SIGN_MARK_HEIGHT);
				// The top-left pixel is taken as the background colour; every pixel with exactly
				// the same ARGB value becomes fully transparent (0).
				int replaceColor = nationalImage.getPixel(0, 0);
				for(int y=0; y<PAGID_SIGN_MARK_HEIGHT; y++){
					for(int x=0; x<PAGID_SIGN_MARK_WIDTH; x++){
						if(tmpIntArray[y*PAGID_SIGN_MARK_WIDTH+x]==replaceColor)
							tmpIntArray[y*PAGID_SIGN_MARK_WIDTH+x]=0;
					}
				}
				nationalImage.eraseColor(Color.argb(0,0,0,0));
				nationalImage.setPixels(tmpIntArray, 0, PAGID_SIGN_MARK_WIDTH, 0, 0, PAGID_SIGN_MARK_WIDTH, PAGID_SIGN_MARK_HEIGHT);
			}
			// Same background removal as for the national mark, with the shared pixel array
			// reused.
			if(prefecturalImage==null){
				prefecturalImage = Bitmap.createBitmap(PAGID_SIGN_MARK_WIDTH, PAGID_SIGN_MARK_HEIGHT, Bitmap.Config.ARGB_8888);
				ByteBuffer byteBuffer = ByteBuffer.wrap(prefecturalByteData);
				prefecturalImage.copyPixelsFromBuffer(byteBuffer);
				prefecturalImage.getPixels(tmpIntArray, 0, PAGID_SIGN_MARK_WIDTH, 0, 0, PAGID_SIGN_MARK_WIDTH, PAGID_SIGN_MARK_HEIGHT);
				int replaceColor = prefecturalImage.getPixel(0, 0);
				for(int y=0; y<PAGID_SIGN_MARK_HEIGHT; y++){
					for(int x=0; x<PAGID_SIGN_MARK_WIDTH; x++){
						if(tmpIntArray[y*PAGID_SIGN_MARK_WIDTH+x]==replaceColor)
							tmpIntArray[y*PAGID_SIGN_MARK_WIDTH+x]=0;
					}
				}
				prefecturalImage.eraseColor(Color.argb(0,0,0,0));
				prefecturalImage.setPixels(tmpIntArray, 0, PAGID_SIGN_MARK_WIDTH, 0, 0, PAGID_SIGN_MARK_WIDTH, PAGID_SIGN_MARK_HEIGHT);
			}
			tmpIntArray = null;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	
	/*
	 機能：標識種別に合わせてテキスト画像を描画し、モジュールへ渡す

	 引数：signInfo	：標識情報
	 */
	private void textToImage(PAGID_GUIDANCE_SIGN_INFO signInfo){
		// Inner layout helpers catch their own errors, so a partial layout is still sent; only
		// failures in canvas creation, conversion or the native call reach the catches below and
		// cancel the request.
		try{
			//Bitmapの生成
			if(textCanvas == null){
				//キャンバスが作成されていなければあらたに生成
				textBitmap = Bitmap.createBitmap(PAGID_SIGN_CANVAS_WIDTH, PAGID_SIGN_CANVAS_HIGHT, Bitmap.Config.ARGB_8888);
				textCanvas = new Canvas(textBitmap);
			}else{
				//キャンバスが作成済みならば、内容を消去する。
				textCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
			}


			Paint mPaint = new Paint();
			// Stroke width is used only by the toll-destination border in wordToWord.
			mPaint.setStrokeWidth(PAGID_SIGN_WORD_BORDER_WIDTH);
			//アンチエリアス
			mPaint.setAntiAlias(false);
			// White is the default text colour; wordToWord switches to green only for the box fill
			// and sets white again before drawing text.
			mPaint.setColor(Color.WHITE);
			//矢印タイプに合わせたテキストイメージ
			switch(signInfo.signType){
			case PAGID_SIGN_TYPE1:
			case PAGID_SIGN_TYPE2:
			case PAGID_SIGN_TYPE3:
				textToImageCross(signInfo,textCanvas,mPaint);
				break;
			case PAGID_SIGN_TYPE4:
				textToImageTA(signInfo,textCanvas,mPaint);
				break;
			case PAGID_SIGN_TYPE5:
				textToImageTB(signInfo,textCanvas,mPaint);
				break;
			case PAGID_SIGN_TYPE6:
			case PAGID_SIGN_TYPE7:
				textToImageTY(signInfo,textCanvas,mPaint);
				break;
			}

			// The native module receives the whole 1024x1024 canvas as bottom-up RGBA bytes.
			signTextDraw(getBitmapData(textBitmap));
		} catch(Exception e){
			e.printStackTrace();
			requestDrawCancel();
		} catch(OutOfMemoryError e){
			e.printStackTrace();
			requestDrawCancel();
		}

	}

	//上下を反転し、RGBA順のバイト列に変換する
	private byte[] getBitmapData(Bitmap bitmapImage){
		try{
			if(textBitmapData==null){
				// Allocated once: 1024*1024*4 = 4194304 bytes.
				textBitmapData = new byte[PAGID_SIGN_CANVAS_WIDTH*PAGID_SIGN_CANVAS_HIGHT*4];
			}

			if(bitmapImage == null)
				return null;

			for(int y = 0; y < PAGID_SIGN_CANVAS_WIDTH; y++){
				for(int x = 0; x < PAGID_SIGN_CANVAS_HIGHT; x++){
					int px = bitmapImage.getPixel(x, y);
					// Rows are written in reverse order, so canvas row y lands at buffer row
					// 1023-y; pixel (0,0) goes to index 1023*1024 = 1047552, byte offset 4190208.
					int idx = (PAGID_SIGN_CANVAS_WIDTH-y-1)*PAGID_SIGN_CANVAS_WIDTH + x;
					// getPixel returns packed ARGB; the bytes are reordered to R, G, B, A.
					textBitmapData[idx*4] = (byte)((px & 0xff0000) >> 16);//R
					textBitmapData[idx*4+1] = (byte)((px & 0xff00) >> 8);//G
					textBitmapData[idx*4+2] = (byte)(px & 0xff);//B
					textBitmapData[idx*4+3] = (byte)((px & 0xff000000) >> 24);//A
				}
			}
			return textBitmapData;
		}catch(Throwable e){
			e.printStackTrace();
		}
		return null;
	}

	/*
	機能：交差点型の標識（中央・右・左）の表記を描画する

	引数：signInfo	：標識情報
	 	 	textCanvas	：キャンバス
	 	 	mPaint	：ペイント
	*/
	private void textToImageCross(PAGID_GUIDANCE_SIGN_INFO signInfo,Canvas textCanvas,Paint mPaint){
		try{
			ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> centerArray = new ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO>();
			ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> rightArray  = new ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO>();
			ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> leftArray   = new ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO>();
			for(int index=0; index < signInfo.nameCount; index++){
				PAGID_GUIDANCE_SIGN_NAME_INFO addt = signInfo.getNameInfo(index);
				int code = addt.code;

				// Only codes accepted by checkCodeType are laid out, and code 5 names that are all
				// digits are skipped.
				if(true==checkCodeType(code)&&(PAGID_SIGN_CODE_OTHER != code||true!=isDigit(addt.name))){
					// 表記文字取得
					float multi = getFontScale(addt.name.length(),PAGID_SIGN_WORD_DEFAULT_LENGTH_S);
					mPaint.setTextSize(multi*PAGID_SIGN_DEFAULT_FONT_SIZE);

					switch(addt.position){
					case PAGID_SIGN_DISPLAY_POSITION_0:
						centerArray.add(addt);
						break;
					case PAGID_SIGN_DISPLAY_POSITION_1:
						//rightに追加
						if(PAGID_SIGN_WORD_LINES_MAX > rightArray.size()&&PAGID_SIGN_WORD_MAX_LENGTH_S >= addt.name.length()){
							// Inserting at the front reverses the order, so
							// drawWordTextRight/Left, which stack upward from index 0, show the
							// first name topmost.
							rightArray.add(0,addt);
						}
						break;
					case PAGID_SIGN_DISPLAY_POSITION_2:
						//leftに追加
						if(PAGID_SIGN_WORD_LINES_MAX > leftArray.size()&&PAGID_SIGN_WORD_MAX_LENGTH_S >= addt.name.length()){
							leftArray.add(0,addt);
						}
						break;
					}
				}

			}
			//中央部の表記処理
			drawLineText(centerArray,textCanvas,mPaint,PAGID_SIGN_WORD_CENTERING);
			//右部の表記処理
			PointF position = new PointF(PAGID_SIGN_WORD_RIGHT_POS_X,PAGID_SIGN_WORD_POS_UNDER_Y);
			// Right column stacks upward from (620, 360), with each name ending at x = 620.
			drawWordTextRight(rightArray,position,textCanvas,mPaint,PAGID_SIGN_WORD_DEFAULT_LENGTH_S);
			//左部の表記処理
			position.x = PAGID_SIGN_WORD_LEFT_POS_X;
			position.y = PAGID_SIGN_WORD_POS_UNDER_Y;
			// The same PointF is reused for the left column; its coordinates are reset before the
			// call.
			drawWordTextLeft(leftArray,position,textCanvas,mPaint,PAGID_SIGN_WORD_DEFAULT_LENGTH_S);
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}

	/*
	機能：T字A型の標識の表記を描画する（中央行は右揃え、位置1の表記は左部に描画）

	引数：signInfo	：標識情報
	 	 	textCanvas	：キャンバス
	 	 	mPaint	：ペイント
	*/
	private void textToImageTA(PAGID_GUIDANCE_SIGN_INFO signInfo,Canvas textCanvas,Paint mPaint){
		try{
			ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> centerArray = new ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO>();
			ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> rightArray  = new ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO>();
			for(int index=0; index < signInfo.nameCount; index++){
				PAGID_GUIDANCE_SIGN_NAME_INFO addt = signInfo.getNameInfo(index);
				int code = addt.code;
				// Same filter as the cross type, but with the longer 16/8 character limits.
				if(true==checkCodeType(code)&&(PAGID_SIGN_CODE_OTHER != code||true != isDigit(addt.name))){
					// 表記文字取得
					float multi = getFontScale(addt.name.length(),PAGID_SIGN_WORD_DEFAULT_LENGTH_L);
					mPaint.setTextSize(multi*PAGID_SIGN_DEFAULT_FONT_SIZE);

					switch(addt.position){
					case PAGID_SIGN_DISPLAY_POSITION_0:
						centerArray.add(addt);
						break;
					case PAGID_SIGN_DISPLAY_POSITION_1:
						//追加先を決める
						if(PAGID_SIGN_WORD_LINES_MAX > rightArray.size()&&PAGID_SIGN_WORD_MAX_LENGTH_L >= addt.name.length()){
							// rightArray holds position-1 names, which this type draws in the left
							// column.
							rightArray.add(0,addt);
						}
						break;
					}
				}
			}
			//中央部の表記処理
			drawLineText(centerArray,textCanvas,mPaint,PAGID_SIGN_WORD_JUSTIFY_RIGHT);

			//左部の表記処理
			drawWordTextLeft(rightArray,new PointF(PAGID_SIGN_WORD_LEFT_POS_X,PAGID_SIGN_WORD_POS_UNDER_Y),textCanvas,mPaint,PAGID_SIGN_WORD_DEFAULT_LENGTH_L);
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}

	//T字B型の標識の表記を描画する（中央行は左揃え、位置1の表記は右部に描画）
	private void textToImageTB(PAGID_GUIDANCE_SIGN_INFO signInfo,Canvas textCanvas,Paint mPaint){
		try{
			ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> centerArray = new ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO>();
			ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> rightArray  = new ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO>();
			for(int index=0; index < signInfo.nameCount; index++){
				PAGID_GUIDANCE_SIGN_NAME_INFO addt = signInfo.getNameInfo(index);
				int code = addt.code;
				if(true==checkCodeType(code)&&(PAGID_SIGN_CODE_OTHER != code||true != isDigit(addt.name))){
					// 表記文字取得
					float multi = getFontScale(addt.name.length(),PAGID_SIGN_WORD_DEFAULT_LENGTH_L);
					mPaint.setTextSize(multi*PAGID_SIGN_DEFAULT_FONT_SIZE);
					switch(addt.position){
					case PAGID_SIGN_DISPLAY_POSITION_0:
						//追加先を決める
						centerArray.add(addt);
						break;
					case PAGID_SIGN_DISPLAY_POSITION_1:
						//追加先を決める
						if(PAGID_SIGN_WORD_LINES_MAX > rightArray.size()&&PAGID_SIGN_WORD_MAX_LENGTH_L >= addt.name.length()){
							// Position-1 names go to the right column here, the mirror of
							// textToImageTA.
							rightArray.add(0,addt);
						}
						break;
					}
				}
			}
			//中央部の表記処理
			drawLineText(centerArray,textCanvas,mPaint,PAGID_SIGN_WORD_JUSTIFY_LEFT);

			//右部の表記処理
			drawWordTextRight(rightArray,new PointF(PAGID_SIGN_WORD_RIGHT_POS_X,PAGID_SIGN_WORD_POS_UNDER_Y),textCanvas,mPaint,PAGID_SIGN_WORD_DEFAULT_LENGTH_L);

		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}

	//T字Y型の標識の表記を描画する（位置0は右上部、位置1は左上部に描画）
	private void textToImageTY(PAGID_GUIDANCE_SIGN_INFO signInfo,Canvas textCanvas,Paint mPaint){
		try{
			ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> rightArray  = new ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO>();
			ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> leftArray   = new ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO>();
			for(int index=0; index < signInfo.nameCount; index++){
				PAGID_GUIDANCE_SIGN_NAME_INFO addt = signInfo.getNameInfo(index);
				int code = addt.code;
				if(true==checkCodeType(code)&&(PAGID_SIGN_CODE_OTHER != code||true != isDigit(addt.name))){
					// 表記文字取得
					float multi = getFontScale(addt.name.length(),PAGID_SIGN_WORD_DEFAULT_LENGTH_S);
					mPaint.setTextSize(multi*PAGID_SIGN_DEFAULT_FONT_SIZE);

					switch(addt.position){
					case PAGID_SIGN_DISPLAY_POSITION_0:
						//追加先を決める
						if(PAGID_SIGN_WORD_LINES_MAX > rightArray.size()&&PAGID_SIGN_WORD_MAX_LENGTH_S >= addt.name.length()){
							rightArray.add(0,addt);
						}
						break;
					case PAGID_SIGN_DISPLAY_POSITION_1:
						//追加先を決める
						if(PAGID_SIGN_WORD_LINES_MAX > leftArray.size()&&PAGID_SIGN_WORD_MAX_LENGTH_S >= addt.name.length()){
							leftArray.add(0,addt);
						}
						break;
					}
				}

			}
			//右部の表記処理
			PointF position = new PointF(PAGID_SIGN_WORD_RIGHT_POS_X,PAGID_SIGN_WORD_POS_UPPER_Y);
			// Y types stack both columns upward from y = 300 instead of 360.
			drawWordTextRight(rightArray,position,textCanvas,mPaint,PAGID_SIGN_WORD_DEFAULT_LENGTH_S);
			//左部の表記処理
			position.x = PAGID_SIGN_WORD_LEFT_POS_X;
			position.y = PAGID_SIGN_WORD_POS_UPPER_Y;
			drawWordTextLeft(leftArray,position,textCanvas,mPaint,PAGID_SIGN_WORD_DEFAULT_LENGTH_S);
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}
	/*
	 機能：中央行の表記を全角スペース区切りで一行に並べて描画する
	 
	 引数：names：PAGID_GUIDANCE_SIGN_NAME_INFOの配列
	 	 	 canvas	：キャンバス
	 	 	 paint	：ペイント
	 	 	 makeal		:左・中央・右のエントリの位置合わせ
	 
	 戻り値：なし
	 
	 区切りのスペースを含めて最大文字数に収まる表記だけを並べ、
	 全体の文字数からフォントサイズを算出する。
	 */
	private void drawLineText(ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> names,Canvas canvas,Paint paint,int makeal){
		float multi;
		int index;
		//文字表記を何回行うか
		int loop_count = 0;
		// margin_count sums the accepted name lengths; loop_count counts accepted names and so the
		// separators placed before each new one.
		int margin_count = 0;
		ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> accepted = new ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO>();
		
		for(index=0; index < names.size(); index++){
			PAGID_GUIDANCE_SIGN_NAME_INFO addt = names.get(index);
			int length = nameLengthCount(addt);
			// A name is accepted if it fits with the space before it; lengths 8, 6, 9 give 8+0+0=8
			// and 6+8+1=15 accepted, 9+14+2=25 skipped; a later shorter name can still fit.
			if(PAGID_SIGN_LINE_MAX_LENGTH >= length+margin_count+loop_count){
				margin_count+=length;
				loop_count++;
				accepted.add(addt);
			}
		}
		names = accepted;
		// Adds one separator per gap; for the 8 and 6 example, 14+1 = 15 characters, scale 11/15 ≈
		// 0.73. With nothing accepted this gives -1, which getFontScale clamps to 0.5.
		margin_count+=(loop_count-1);

		//フォントサイズの算出
		multi = getFontScale(margin_count,PAGID_SIGN_LINE_DEFAULT_LENGTH);
		paint.setTextSize(PAGID_SIGN_DEFAULT_FONT_SIZE*multi);

		if(loop_count>0){
			//全角スペースの文字イメージを取得
			float spaceWidthF= paint.measureText("　");
			//ここでSpace分を考慮する
			float loopWidthF=(loop_count-1)*spaceWidthF;
			float maxHeight = 0;

			//全長の演算
			for(index=0; index < loop_count; index++){
				PAGID_GUIDANCE_SIGN_NAME_INFO addt = names.get(index);
				RectF rect =getSizeWriteWord(addt,multi,paint);
				if(null==rect)
					return;
				loopWidthF+=rect.width();
				// Every rect height comes from the same paint text size, so the last one equals
				// all the others.
				maxHeight = rect.height();
			}
			float basePoint = 0;

			switch(makeal){
				case PAGID_SIGN_WORD_CENTERING:
					// センタリング処理（起点がかわる）
					basePoint = PAGID_SIGN_LINE_POS_X - (loopWidthF/2) ;
					break;
				case PAGID_SIGN_WORD_JUSTIFY_RIGHT:
					// 右エントリ処理
					basePoint = PAGID_SIGN_WORD_RIGHT_POS_X - loopWidthF;
					break;
				case PAGID_SIGN_WORD_JUSTIFY_LEFT:
					// 左エントリ処理
					basePoint = PAGID_SIGN_WORD_LEFT_POS_X;
					break;
				default:
					break;
			}
			//文字列の開始座標
			float top_margin = PAGID_SIGN_LINE_POS_Y-(PAGID_SIGN_FONT_HEIGHT_MARGIN+maxHeight);
			try{
				for(index=0; index < loop_count; index++){
					PAGID_GUIDANCE_SIGN_NAME_INFO addt = names.get(index);
					// Each name advances the start by its drawn width plus one space; a failed
					// mark returns 0, so only the space is added.
					basePoint	+= wordToImage(addt,new PointF(basePoint,top_margin),canvas,paint,multi,maxHeight)+spaceWidthF;
				}
			}catch(Exception e){
				e.printStackTrace();
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}
		}
	}

	/*
	 機能：基準座標から上方向へ表記を積み上げ、左揃えで描画する

	 引数： names：PAGID_GUIDANCE_SIGN_NAME_INFOの配列
	 	 	 basePoint		：基準座標（左下）
	 	 	 canvas	：キャンバス
	 	 	 paint	：ペイント
	 	 	 fontSize	：フォントサイズ算出の基準文字数

	 戻り値：なし
	 */
	private void drawWordTextLeft(ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> names, PointF basePoint,Canvas canvas,Paint paint,int fontSize){
		float multi;
		try{
			// lastPoint moves upward from basePoint; basePoint is only read for its x and starting
			// y.
			PointF lastPoint = new PointF(basePoint.x,basePoint.y);
			//文字表記位置を算出（基準TOP,インターバルの調整）
			for(int index=0; index < names.size(); index++){
				//文字列の開始座標の取得
				PAGID_GUIDANCE_SIGN_NAME_INFO addt = names.get(index);
				//フォントサイズの算出
				multi = getFontScale(addt.name.length(),fontSize);
				paint.setTextSize(PAGID_SIGN_DEFAULT_FONT_SIZE*multi);

				RectF rect =getSizeWriteWord(addt,multi,paint);
				//文字表記位置を算出
				lastPoint.x = basePoint.x;
				// Moving up by height plus 28 before drawing puts the first name's top just above
				// the base y, and each later name higher.
				lastPoint.y -= rect.height()+PAGID_SIGN_FONT_HEIGHT_MARGIN;
				Paint.FontMetrics fm1 = paint.getFontMetrics();
				// The full ascent-to-descent height is passed so toll boxes and mark numbers use
				// this name's own font height.
				float fontHeight = (fm1.descent - fm1.ascent);
				wordToImage(addt,lastPoint,canvas,paint,multi,fontHeight);

			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}

	//基準座標から上方向へ表記を積み上げ、右揃えで描画する
	private void drawWordTextRight(ArrayList<PAGID_GUIDANCE_SIGN_NAME_INFO> names, PointF basePoint,Canvas canvas,Paint paint,int fontSize){

		float multi;
		try{
			PointF lastPoint = new PointF(basePoint.x,basePoint.y);
			//文字表記位置を算出（基準TOP,インターバルの調整）
			for(int index=0; index < names.size(); index++){
				//文字列の開始座標の取得
				PAGID_GUIDANCE_SIGN_NAME_INFO addt = names.get(index);
				//フォントサイズの算出
				multi = getFontScale(addt.name.length(),fontSize);
				paint.setTextSize(PAGID_SIGN_DEFAULT_FONT_SIZE*multi);

				RectF rect =getSizeWriteWord(addt,multi,paint);
				//文字表記位置を算出
				lastPoint.x = basePoint.x-rect.width();
				lastPoint.y -= rect.height()+PAGID_SIGN_FONT_HEIGHT_MARGIN;
				Paint.FontMetrics fm1 = paint.getFontMetrics();
				float fontHeight = (fm1.descent - fm1.ascent);
				wordToImage(addt,lastPoint,canvas,paint,multi,fontHeight);
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}
	/*
	 *機能：全角数字を半角数字に変換する
	 *引数：text:変換対象文字列
	 *戻り値：変換済み文字列
	 */
	static private String fullWidthNumberToHalfWidthNumber(String text){
		String sp = null;
		try{
			if (text == null) {
				return null;
			}	
			StringBuffer buffer = new StringBuffer(text);
			for(int i = 0; i < buffer.length(); i++) {
				char tmp = buffer.charAt(i);
				// Only the full-width digits ０-９ are shifted by their offset to ASCII, e.g. "２４６"
				// becomes "246"; all other characters are kept.
				if('０' <= tmp && tmp <= '９') {
					buffer.setCharAt(i, (char)(tmp - '０' + '0'));
				}
			}
			sp = buffer.toString();
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		return sp;
	}
	
	/*
	 機能：表記の描画サイズを返す（国道・県道番号はマーク幅）

	 引数：addt		：表記情報
	 	 	multi	：フォントスケール
	 	 	paint	：ペイント
	 戻り値：表記サイズの矩形
	 */
	private RectF getSizeWriteWord(PAGID_GUIDANCE_SIGN_NAME_INFO addt,float multi,Paint paint){
		// The mark test here must stay the same as in wordToImage and nameLengthCount, or measured
		// and drawn widths will disagree.
		int type = addt.code;
		String text = addt.name;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fontHeight = fm.descent - fm.ascent;
		try{
			if((PAGID_SIGN_CODE_NATIONAL==type||PAGID_SIGN_CODE_TOLL_NATIONAL==type)&&-1==text.indexOf("国道")){
				// A mark is as wide as the scaled mark image; at scale 0.5 this is 46 px whatever
				// the number of digits.
				return new RectF(0,0,multi*PAGID_SIGN_MARK_WIDTH,fontHeight);
			}else if((PAGID_SIGN_CODE_PREFECTURAL==type||PAGID_SIGN_CODE_TOLL_PREFECTURAL==type)&&-1==text.indexOf("県道")){
				return new RectF(0,0,multi*PAGID_SIGN_MARK_WIDTH,fontHeight);
			}else{
				// Plain text width comes from the paint's current text size, which callers set
				// just before measuring.
				return new RectF(0,0,paint.measureText(text),fontHeight);
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		// Callers that keep this result must handle the null returned after a caught error;
		// drawLineText returns without drawing in that case.
		return null;
	}

	/**
	 * 国道・県道番号はマーク、それ以外は文字として描画し、描画幅を返す
	 */
	private float wordToImage(PAGID_GUIDANCE_SIGN_NAME_INFO addt,PointF position,Canvas canvas,Paint paint,float multi,float maxHeight){
		int signType = addt.code;
		String text = addt.name;
		switch(signType){
		case PAGID_SIGN_CODE_NATIONAL:
		case PAGID_SIGN_CODE_TOLL_NATIONAL:
			// A national or prefectural code whose text already contains the road word is drawn as
			// plain text instead of a mark.
			if(-1==text.indexOf("国道")){
				return wordToMark(addt,position,canvas,paint,multi,maxHeight);
			}
			break;
		case PAGID_SIGN_CODE_PREFECTURAL:
		case PAGID_SIGN_CODE_TOLL_PREFECTURAL:
			if(-1==text.indexOf("県道")){
				return wordToMark(addt,position,canvas,paint,multi,maxHeight);
			}
			break;
		}
		return wordToWord(addt,position,canvas,paint,maxHeight);
	}

	
	/*
	 機能：マーク表記に関する処理（国道・県道）

	 引数：addt		：表記情報
	 	 	position	：表記位置
	 	 	canvas	：キャンバス
	 	 	paint	：ペイント
	 	 	multi	：フォントスケール
	 	 	maxHeight	：文字の高さ

	 戻り値：描画幅
	 */
	private float wordToMark(PAGID_GUIDANCE_SIGN_NAME_INFO addt,PointF position,Canvas canvas,Paint paint,float multi,float maxHeight){
		try{
			String text = fullWidthNumberToHalfWidthNumber(addt.name);
			int type = addt.code;
			float drawStart_x = position.x;
			float drawStart_y = position.y;
			// The mark is drawn 20*multi below the given top and is 74*multi tall; at multi 1 it
			// spans y+20 to y+94.
			float drawLabel_y = (PAGID_SIGN_MARK_MARGIN*multi+drawStart_y);	//マーク描画のY座標
			float drawLabel_h = (PAGID_SIGN_MARK_HEIGHT*multi+drawLabel_y);	//マーク描画矩形の下端

			// The number's baseline sits 2 px above the bottom of the text height passed in,
			// measured from the given top.
			float margeY = drawStart_y+maxHeight-(2);	//Y方向の座標値並びに余白
			float strSize = PAGID_SIGN_MARK_FONT_SIZE*multi;

			paint.setTextSize(strSize);
			Bitmap bmpImg = null;

			// Source rectangle is the whole 92x74 mark bitmap, scaled into the destination rect.
			Rect coordinatesStart = new Rect(0, 0, 92, 74);
			float markWidth = PAGID_SIGN_MARK_WIDTH*multi;
			RectF coordinatesEnd = new RectF(drawStart_x,drawLabel_y,drawStart_x+markWidth,drawLabel_h);

			float strWidth;
			if(PAGID_SIGN_CODE_NATIONAL==type||PAGID_SIGN_CODE_TOLL_NATIONAL==type){
				// 国道処理
				bmpImg = nationalImage;
				canvas.drawBitmap(bmpImg, coordinatesStart, coordinatesEnd, new Paint());
				strWidth = paint.measureText(text);
				// The number is centred horizontally within the scaled mark width.
				canvas.drawText(text,drawStart_x+(markWidth-strWidth)/2,margeY,paint);
			}else{
				// 都道府県道処理
				bmpImg = prefecturalImage;
				canvas.drawBitmap(bmpImg, coordinatesStart, coordinatesEnd, new Paint());
				strWidth = paint.measureText(text);
				canvas.drawText(text,drawStart_x+(markWidth-strWidth)/2,margeY,paint);
			}

			// The text size is restored to the normal scaled size because callers keep measuring
			// and drawing with this paint.
			paint.setTextSize(PAGID_SIGN_DEFAULT_FONT_SIZE*multi);
			return coordinatesEnd.width();
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		return 0;
	}

	private float wordToWord(PAGID_GUIDANCE_SIGN_NAME_INFO addt,PointF position, Canvas canvas, Paint paint,float maxHeight){
		try{
			String text = addt.name;
			int code = addt.code;
			//フォントサイズに関する情報を取得
			float strSize = paint.measureText(text);
			Paint.FontMetrics metrics = paint.getFontMetrics();
			// Text width is measured before any drawing, using the text size the caller set.
			if(null==metrics){
				return 0;
			}
			//有料行き先は緑地に白枠で描画
			if(PAGID_SIGN_CODE_DEST_TOLL==code){
				RectF rect = new RectF();
				// The box extends 2 px (the border width) past the text on each side and is
				// maxHeight + 4 px tall.
				rect.left=position.x-PAGID_SIGN_WORD_BORDER_WIDTH;
				rect.top=position.y-PAGID_SIGN_WORD_BORDER_WIDTH;
				rect.right = rect.left+strSize+PAGID_SIGN_WORD_BORDER_WIDTH*2;
				rect.bottom = rect.top+(maxHeight+PAGID_SIGN_WORD_BORDER_WIDTH*2);
				paint.setColor(Color.argb(0xFF,PAGID_SIGN_COLOR_GREEN_R,PAGID_SIGN_COLOR_GREEN_G,PAGID_SIGN_COLOR_GREEN_B));
				paint.setStyle(Paint.Style.FILL);
				// The same rectangle is drawn twice: first filled green, then outlined in white
				// with the 2 px stroke set in textToImage.
				canvas.drawRect(rect, paint);
				
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(rect, paint);
			}
			//文字列描画
			paint.setStyle(Paint.Style.FILL);
			// Subtracting the negative ascent moves the baseline down, so the top of the text lies
			// at position.y.
			canvas.drawText(text,position.x,position.y - metrics.ascent,paint);
			// Only the text width is returned; the 2 px box border is not counted in the advance.
			return paint.measureText(text);
		}catch(Throwable e){
			e.printStackTrace();
		}
		return 0;
	}
	
	
	private int nameLengthCount(PAGID_GUIDANCE_SIGN_NAME_INFO addt){
		int signType = addt.code;
		String text = addt.name;

		//マーク表記は2文字分として数える
		switch(signType){
			case PAGID_SIGN_CODE_NATIONAL:
			case PAGID_SIGN_CODE_TOLL_NATIONAL:
				// In the centre-line budget a mark counts as 2 characters whatever its digits;
				// text names count their full length.
				if(-1==text.indexOf("国道")){
					return 2;
				}
				break;
			case PAGID_SIGN_CODE_PREFECTURAL:
			case PAGID_SIGN_CODE_TOLL_PREFECTURAL:
				if(-1==text.indexOf("県道")){
					return 2;
				}
				break;
		}
		return text.length();
	}

	/**
	 * Scale is defaultCount/length clamped to 0.5..1.0: 5/4 = 1.25 gives 1.0, 5/7 ≈ 0.71 stays,
	 * 5/12 ≈ 0.42 gives 0.5; length 0 divides to infinity and clamps to 1.0.
	 */
	public float getFontScale(int length, int defaultCount) {
		float multi = (float)defaultCount/length;
		if(PAGID_SIGN_FONT_SCALE_MAX<multi){
			multi = PAGID_SIGN_FONT_SCALE_MAX;
		}else if (PAGID_SIGN_FONT_SCALE_MIN>multi){
			multi = PAGID_SIGN_FONT_SCALE_MIN;
		}
		return multi;
	}

	/**
	 * 文字列がすべて数字（全角または半角）か
	 * @return すべて数字ならtrue
	 */
	private boolean isDigit(String str){
		// An empty string is not treated as numeric, so empty code-5 names pass the filter.
		if(str.length()<=0){
			return false;
		}

		// Anchored at both ends, so find() succeeds only when every character is an ASCII or
		// full-width digit.
		Pattern p  = Pattern.compile("^[0-9０-９]+$"); 
		Matcher m = p.matcher(str);
		if(m.find()){
			return true;
		}
		return false;
	}
	private boolean checkCodeType(int type){
		// Accepted codes are 1 to 5 and 12, 13, 14; anything else, such as 6 or 11, is not drawn.
		if((PAGID_SIGN_CODE_DEST_GENERAL<=type&&PAGID_SIGN_CODE_OTHER>=type)||PAGID_SIGN_CODE_TOLL==type||PAGID_SIGN_CODE_TOLL_NATIONAL==type||PAGID_SIGN_CODE_TOLL_PREFECTURAL==type){
			return true;
		}
		return false;
	}

	//モジュール初期化
	private native void pagidSignTaskSetup();
	//モジュール破棄
	private native void pagidSignTaskDelete();

	//標識描画開始
	private native void pagidSignDraw(PAGID_GUIDANCE_SIGN_INFO sign,int disp);

	//標識テキスト設定
	private native void signTextDraw(byte[] bitmap);

	//標識取得
	private native void pagidGetSignInfo(PAGID_GUIDANCE_SIGN_INFO sign);

	//コールバック解放
	private native void clearJNICallbacks();

	//描画終了
	private native void getImageDataEnd();

	//描画要求キャンセル
	private native void requestDrawCancel();
}
