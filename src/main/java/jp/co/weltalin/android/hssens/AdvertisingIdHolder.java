/*
 * Fetches the Google Play advertising ID and the limit-ad-tracking flag, then caches them for the
 * two getters, which return null until a fetch succeeds. The context is taken from the HSSensCore
 * singleton at construction. fetchAdvertisingId must run off the main thread. A main-thread call,
 * or any exception or error during the lookup, resets both values to null.
 */
package jp.co.weltalin.android.hssens;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Google Play Service Advertising ID 取得処理を保持するクラス
 */
class AdvertisingIdHolder {

	//コンテキスト
	Context context = null;

	//AdvertisingID
	private String advertisingId = null;

	//LimitAdTrackingEnabled
	private Boolean limitAdTracking = null;

	/**
	 * コンストラクタ
	 */
	AdvertisingIdHolder() {
		// The context is read once here, so a holder built while the core context is null can
		// never fetch.
		this.context = HSSensCore.getInstance().context;
	}

	/**
	 * AdvertisingIDを取得
	 * @return AdvertisingID。未取得の場合はnull。
	 */
	protected String getAdvertisingId() {
		return this.advertisingId;
	}

	/**
	 * LimitAdTrackingEnabledを取得
	 * @return true : LimitAdTracking有効、false : LimitAdTracking無効、null : 未取得
	 */
	protected Boolean getLimitAdTracking() {
		return this.limitAdTracking;
	}

	/**
	 * GoogleAdIdやLimitAdTrackingEnabledを取得します。
	 */
	protected void fetchAdvertisingId() {
		//Contextがnullなら取得失敗とする。
		if (this.context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Returns without resetting anything, so the cached values keep whatever they held
			// before.
			return;
		}
		try {
			AdvertisingIdClient.Info adInfo;

			//Google Play Service からAdvertisingID取得処理をコール
			//Androidのメインスレッドからは呼び出し不可
			if (Looper.myLooper() == Looper.getMainLooper()) {
				SdkUtils.logErrorMessage("GooglePlayService メインスレッドからは呼び出せません。");
			} else {
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
					if (adInfo != null) {
						this.advertisingId = adInfo.getId();
						this.limitAdTracking = adInfo.isLimitAdTrackingEnabled();
						SdkUtils.logDebug("GooglePlayService AdvertisingID 取得成功 : " + this.advertisingId);
					}
					// A successful call returns here and skips the reset below. A null Info also
					// returns here and leaves the previous values as they were.
					return;
				} catch (Exception e) {
					SdkUtils.logErrorMessage("GooglePlayService AdvertisingID 取得失敗");
					SdkUtils.logDebug(SdkUtils.getStackTraceString(e));
				}
			}
		} catch (Throwable e) {
			// Catches Throwable, so errors as well as exceptions end up here and then fall through
			// to the reset.
			SdkUtils.logDebug("GooglePlayService から AdvertisingID 取得に失敗");
			SdkUtils.logDebug(SdkUtils.getStackTraceString(e));
		}
		//失敗時は値を未取得の状態に戻す。
		this.advertisingId = null;
		this.limitAdTracking =null;
	}
}
