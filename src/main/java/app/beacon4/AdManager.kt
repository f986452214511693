/*
 * Holds the ad banner list and its on/off count, built from menu settings data, and tells
 * observers when either changes. applyConfig copies the count into status, rebuilds the list from
 * the data's items and then notifies through AdNotifier. Each AdItem shows the close-button
 * drawable as its icon at first and starts an asynchronous image load that may later replace it.
 * The activity is fetched fresh from MainActivityHolder on every use, so icon work is skipped once
 * it is gone.
 */
package app.beacon4

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.settings2.AppSettingsData
import ajax.AjaxConfig
import ajax.AjaxRequests
import ajax.BitmapCallback
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.MainActivityHolder
import jp.co.weltalin.android.apps.navi.R
import java.util.Observable

/**
 * ADバナー管理
 */
object AdManager {

    /**
     * Copied from the settings count; zero makes hasActiveAd false even when enabled ads exist.
     */
    var status = 0
        private set

    class AdItem internal constructor(
        val enabled: Boolean = false,
        private val imageUrl: String? = "",
        val label: String? = "",
        val isClose: Boolean = false,
        val url: String? = "",
        val beaconValue: String? = ""
    ) {
        /**
         * Starts as the close-button drawable and is swapped for the loaded image only when the
         * download yields a bitmap, so readers may see either.
         */
        var icon: Drawable? = null

        init {

            this.icon = AdManager.activity?.resources?.getDrawable(R.drawable.common_alert_btn_close)

            AjaxRequests.execBitmapUrl(
                AdManager.activity,
                imageUrl,
                object : BitmapCallback {
                    override fun onCallbackAjax(bm: Bitmap?, e: Exception?, config: AjaxConfig?) {
                        // A failed or empty load leaves the close-button drawable in place.
                        if (bm == null) {
                            return
                        }
                        val activity = AdManager.activity ?: return
                        val resources = activity.resources
                        val iconSize = resources.getDimension(R.dimen.ad_icon_size).toInt()
                        // Scales to a square of ad_icon_size without filtering, so non-square
                        // images are stretched.
                        val scaledBm = Bitmap.createScaledBitmap(bm, iconSize, iconSize, false)
                        icon = BitmapDrawable(resources, scaledBm)
                    }

                    override fun onCancelledAjax(setting: AjaxConfig) {
                    }
                }
            )
        }
    }

    /**
     * Callers register as observers here to hear about list or status changes from applyConfig.
     */
    internal object AdNotifier : Observable() {

        private var sInstance: AdNotifier? = null

        fun getInstance(): AdNotifier {
            // Always yields this object itself when sInstance is null.
            return sInstance ?: AdNotifier
        }

        fun notifyChanged() {
            // setChanged must come first, or Observable skips the notifyObservers call.
            setChanged()
            notifyObservers()
        }
    }

    private val activity: MainActivity?
        get() = MainActivityHolder.getMainActivity()

    val ads = ArrayList<AdItem>()

    /**
     * True only when status is non-zero and at least one ad is enabled.
     */
    fun hasActiveAd(): Boolean {
        if (status == 0 || ads.isEmpty()) {
            return false
        }
        for (ad in ads) {
            if (ad.enabled) {
                return true
            }
        }
        return false
    }

    /**
     * A null argument changes nothing but still notifies. A non-null argument with null items
     * updates status but keeps the old list.
     */
    fun applyConfig(firstdata: AppSettingsData.MenuFirst?) {
        if (firstdata != null) {
            status = firstdata.count
            val firstdatas = firstdata.items
            if (firstdatas != null) {
                // Items replace the ads already in the list.
                ads.clear()
                for (dataNode in firstdatas) {

                    ads.add(
                        AdItem(
                            dataNode.enable,
                            dataNode.icon,
                            dataNode.text,
                            dataNode.login,
                            dataNode.link,
                            dataNode.beaconValue
                        )
                    )
                }
            }
        }
        AdNotifier.getInstance().notifyChanged()
    }

}
