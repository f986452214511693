/*
 * Keeps route-avoid dialogs and road-pricing snack bars taken from the route event settings.
 * update replaces both lists and their counts. The active getters then filter them by whether the
 * current time falls between each item's open and close dates. Each dialog starts loading its
 * image on construction, so the image may still be null when the dialog is first read.
 */
package notice

import android.graphics.Bitmap
import android.graphics.Matrix
import app.settings2.AppSettingsData
import ajax.AjaxConfig
import ajax.AjaxRequests
import ajax.BitmapCallback
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.MainActivityHolder
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.utility.DateTimeUtils
import java.util.Calendar
import java.util.Locale

object NoticeManager {
	private val dialogProperties = ArrayList<DialogProperties>()

	private val snackBarProperties = ArrayList<SnackBarProperties>()

	/**
	 * Set from the event's count and used only as an on/off gate: zero or a missing section hides
	 * dialogs even when items exist.
	 */
	@Suppress("CanBeParameter", "RedundantSuppression")
	private var dialogLimit = 0

	@Suppress("CanBeParameter", "RedundantSuppression")
	private var snackBarLimit = 0

	private fun lookupActivity(): MainActivity? {
		return MainActivityHolder.getMainActivity()
	}

	/**
	 * @return ダイアログの表示期間内にあるものだけの一覧
	 */
	val activeDialogs: ArrayList<DialogProperties>
		get() {
			// A new list is returned each call, so callers can change it without touching the
			// stored properties.
			val validDialogs = ArrayList<DialogProperties>()
			if (!shouldShowDialogs()) return validDialogs
			for (dialog in dialogProperties) {
				// The current time is taken per item, with a Japanese locale, and compared against
				// the parsed open and close dates.
				if (DateTimeUtils.isBetween(dialog.openDate, dialog.closeDate, Calendar.getInstance(Locale.JAPAN))) validDialogs.add(dialog)
			}
			return validDialogs
		}

	/**
	 * @return 通知の表示期間内にあるものだけの一覧
	 */
	val activeSnackBars: ArrayList<SnackBarProperties>
		get() {
			val activeSnackBars = ArrayList<SnackBarProperties>()
			if (!shouldShowSnackBars()) return activeSnackBars
			for (snackBar in snackBarProperties) {
				if (DateTimeUtils.isBetween(snackBar.openDate, snackBar.closeDate, Calendar.getInstance(Locale.JAPAN))) activeSnackBars.add(snackBar)
			}
			return activeSnackBars
		}

	/**
	 * Returns the backing list itself, so changes made by callers alter what the active getters
	 * see.
	 */
	val dialogList: ArrayList<DialogProperties>
		get() = dialogProperties

	val snackBarList: ArrayList<SnackBarProperties>
		get() = snackBarProperties

	fun shouldShowDialogs(): Boolean {
		return dialogLimit > 0 && !dialogProperties.isEmpty()
	}

	fun shouldShowSnackBars(): Boolean {
		return snackBarLimit > 0 && !snackBarProperties.isEmpty()
	}

	/**
	 * @param eventData EventData
	 */
	fun update(eventData: AppSettingsData.RouteEvent?) {
		// Clearing comes before the null check, so a null event still leaves both lists empty.
		dialogProperties.clear()
		snackBarProperties.clear()

		// オブジェクトが存在しない場合も考慮
		if (eventData == null) return

		// 回避ルート周知
		val routeAvoid = eventData.routeAvoid
		dialogLimit = routeAvoid?.count ?: 0
		// Missing open, close or image fields become empty strings before parsing and fetching.
		routeAvoid?.items?.let { dialogProperties.addAll(it.map { item -> DialogProperties(item.open ?: "", item.close ?: "", item.dialogImg ?: "") }) }

		// 高速道路料金
		val roadPricing = eventData.roadPricing
		snackBarLimit = roadPricing?.count ?: 0
		roadPricing?.items?.let { snackBarProperties.addAll(it.map { item -> SnackBarProperties(item.open ?: "", item.close ?: "", item.text ?: "", item.link ?: "") }) }
	}

	class DialogProperties(openDate: String = "", closeDate: String = "", imageUrl: String = "") {

		val openDate: Calendar = DateTimeUtils.parseDateTime(openDate)

		val closeDate: Calendar = DateTimeUtils.parseDateTime(closeDate)

		private var image: Bitmap? = null

		init {
			// The image is fetched asynchronously; getImage returns null until the callback
			// succeeds, and a cancelled request leaves it null.
			AjaxRequests.execBitmapUrl(NoticeManager.lookupActivity(), imageUrl, object : BitmapCallback {
				override fun onCallbackAjax(bitmap: Bitmap?, e: Exception?, ajaxConfig: AjaxConfig?) {
					// A failed fetch delivers a null bitmap, which leaves the image unset; the
					// exception argument is not inspected.
					val bitmap = bitmap ?: return
					NoticeManager.lookupActivity()?.let {
						val requiredWidth: Int = it.resources.getDimensionPixelSize(R.dimen.select_balloon_width)
						val maximumHeight: Int = it.resources.getDimensionPixelSize(R.dimen.snack_bar_image_height)
						// Width and height are scaled separately, so aspect ratio is not kept. For
						// example, a 600×200 bitmap into a 300-wide, 100-high frame scales by 0.5
						// and 0.5, but into a 300×150 frame by 0.5 and 0.75.
						val scaleWidth = requiredWidth.toFloat() / bitmap.width
						val scaleHeight = maximumHeight.toFloat() / bitmap.height
						// 画像を表示枠のサイズに合わせて拡縮する
						val matrix = Matrix()
						matrix.postScale(scaleWidth, scaleHeight)
						this@DialogProperties.image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
					}
				}

				override fun onCancelledAjax(setting: AjaxConfig) {
				}
			})
		}
		fun getImage(): Bitmap? = image
		fun setImage(image: Bitmap?) { this.image = image }
	}

	class SnackBarProperties(openDate: String = "", closeDate: String = "", text: String = "", link: String = "") {

		val openDate: Calendar = DateTimeUtils.parseDateTime(openDate)

		val closeDate: Calendar = DateTimeUtils.parseDateTime(closeDate)

		val text: String = text

		val link: String = link
	}
}
