/*
 * Keeps the display configuration taken from AppSettingsData.MenuPR, namely a status count and a
 * list of items, each with an icon fetched over the network. applyConfig replaces the items and
 * then notifies SettingsObservable, so observers should read status and items after that notice.
 * hasEnabledItem decides whether anything should be shown.
 */
package app.beacon4

import ajax.AjaxConfig
import ajax.AjaxRequests
import ajax.BitmapCallback
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.settings2.AppSettingsData
import java.util.ArrayList
import java.util.Observable
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.MainActivityHolder
import jp.co.weltalin.android.apps.navi.R

object BeaconSettingsHolder {

    private val activity: MainActivity?
        get() = MainActivityHolder.getMainActivity()


    // 0 の場合は有効な項目があっても表示しない
    var status: Int = 0
        private set

    // 表示項目の一覧
    val items = ArrayList<BeaconItem>()

    /**
     * Returns true only when status is nonzero and at least one item is enabled. An empty list or
     * a status of 0 gives false.
     */
    fun hasEnabledItem(): Boolean {
        if (status == 0 || items.isEmpty()) return false

        for (item in items) {
            if (item.isEnabled) return true
        }

        return false
    }

    /**
     * 設定情報を適用するメソッド
     */
    fun applyConfig(menuPr: AppSettingsData.MenuPR?) {
        // A null menuPr leaves status and items as they were, but observers are still notified
        // below.
        menuPr?.let {
            status = it.count
            // Earlier entries are removed before the new items are added.
            items.clear()
            // If the items list is null, the cleared list stays empty.
            it.items?.let { pars ->
                for (item in pars) {
                    items.add(BeaconItem(
                        item.enable,
                        item.icon,
                        item.text,
                        item.link
                    ))
                }
            }
        }
        SettingsObservable.getInstance().notifyChanged()
    }

    /**
     * 表示項目の設定クラス
     */
    class BeaconItem(
        /**
         * 有効かどうか
         */
        val isEnabled: Boolean = false,
        /**
         * 表示する画像のURL
         */
        imageUrl: String? = "",
        /**
         * アイテム名
         */
        val title: String? = "",
        /**
         * 掲載するリンク先
         */
        val link: String? = ""
    ) {
        /**
         * 画像の読み込みが終わるまではデフォルトの画像
         */
        var icon: Drawable? = null

        /**
         * The default drawable is set synchronously and the image at imageUrl is then requested.
         * The callback replaces icon only when a bitmap arrives, so a failed or cancelled load
         * keeps the default.
         */
        init {
            icon = activity?.resources?.getDrawable(R.drawable.ic_logo_defoldtfix_55x55)
            AjaxRequests.execBitmapUrl(activity, imageUrl, object : BitmapCallback {
                override fun onCallbackAjax(bitmap: Bitmap?, e: Exception?, setting: AjaxConfig?) {
                    bitmap ?: return
                    activity?.also { a ->
                        val defaultWidth = a.resources.getDimension(R.dimen._55dp).toInt()
                        // The bitmap is scaled to a square whose side is the 55dp dimension in
                        // pixels, for example 165 by 165 at a density of 3, without preserving its
                        // aspect ratio.
                        val resized = Bitmap.createScaledBitmap(
                            bitmap, defaultWidth, defaultWidth, false
                        )
                        // Replacing icon sends no SettingsObservable notice, so views show the
                        // loaded image only when they next read icon.
                        icon = BitmapDrawable(activity?.resources, resized)
                    }
                }

                override fun onCancelledAjax(setting: AjaxConfig) {
                }
            })
        }
    }


    /**
     * 設定の変化を通知するObservable
     */
    object SettingsObservable : Observable() {
        private var currentInstance: SettingsObservable? = null

        fun getInstance(): SettingsObservable {
            return currentInstance ?: SettingsObservable
        }

        /**
         * 値の変化を通知する
         */
        fun notifyChanged() {
            setChanged()
            notifyObservers()
        }
    }
}
