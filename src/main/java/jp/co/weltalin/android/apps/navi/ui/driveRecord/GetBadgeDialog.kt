/*
 * Shows the dialog for a badge the driver has just earned and lets them share it as text plus a
 * generated PNG. onCreateDialog reads the badge index from the arguments and looks up the badge
 * and its rank in DriveRecordBadgeManager. It fills in the dialog view and stores the share text,
 * the caption texts and the drawable ids in fields. The share and Twitter buttons first pass the
 * storage permission check, then call initShareIntent, which calls saveImage to draw and write the
 * PNG, and then call onShareClick or onTweetClick. The close button dismisses the dialog and
 * removes the written image.
 */
package jp.co.weltalin.android.apps.navi.ui.driveRecord

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.utility.AppLogger
import jp.co.weltalin.android.apps.navi.utility.PackageUtils
import navi.settings2.FileProviderPaths

/**
 * Dialog fragment whose share state is filled once in onCreateDialog and read later by the button
 * handlers through the shared mShareIntent.
 */
class GetBadgeDialog : DialogFragment() {
    private lateinit var mMainActivity: MainActivity

    // 表彰するためバッジ情報
    private var mShareImage = 0
    /**
     * Drawable id of the icon drawn onto the share image. It stays 0 when the rank matches none of
     * the three branches, and the same holds for mShareImage.
     */
    private var mShareIcon = 0
    private val CLASS_NAME_TWITTER = "com.twitter.composer.ComposerActivity"
    private var mShareMessage = ""
    /**
     * A single intent instance that is filled again on every share click rather than created anew
     * each time.
     */
    private val mShareIntent = Intent()
    private lateinit var mAnimationView: LottieAnimationView
    /**
     * Caption drawn near the top of the share image, and the badge name drawn lower down. Both are
     * set only in onCreateDialog.
     */
    private var mShareImageConditionText = ""
    private var mShareImageBadgeName = ""
    /**
     * Target widths in pixels: the background is scaled to 1080 wide and the icon to 384 wide
     * before drawing.
     */
    private val SHARE_ICON_RESIZE = 384f
    private val SHARE_IMAGE_RESIZE = 1080f

    /**
     * Falls back to the default Dialog when there is no host activity or no arguments, so the
     * fields set further down stay unset in that case.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Activityがない場合、Argumentsがない場合はデフォルトのDialogを返す
        if (activity == null) {
            return super.onCreateDialog(savedInstanceState)
        }

        if (arguments == null) {
            return super.onCreateDialog(savedInstanceState)
        }

        // The host must be a MainActivity, because the permission check and the share counting go
        // through it. mMainActivity is assigned only here.
        mMainActivity = activity as MainActivity
        val inflater =
            mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // リソースとのひも付け
        val dialogView = inflater.inflate(R.layout.dialog_badge_get, null)

        val curBadgeIndex = requireArguments().getInt(BADGE_CLICKED_INDEX)
        val badge =
            DriveRecordBadgeManager.getBadge(curBadgeIndex)
        val curRank = DriveRecordBadgeManager.getRank(badge)
        val configValue =
            DriveRecordBadgeManager.countOf(badge)
        val condition = dialogView.resources.getString(R.string.drive_record_badge_dialog_page_description)
        val suffix = dialogView.resources.getString(R.string.get_badge_description_text_end)
        val start = dialogView.resources.getString(R.string.get_badge_description_text_pre)
        // Unit appended to the remaining count. It is the badge's own mOrder text, or the kai_text
        // string when mOrder is empty.
        val end =
            if (badge.mOrder.isEmpty()) dialogView.resources.getString(R.string.kai_text) else badge.mOrder

        // UI部品
        val txtBadge = dialogView.findViewById<TextView>(R.id.txt_badge)
        dialogView.findViewById<TextView>(R.id.txt_badge_name).text =
            dialogView.resources.getString(badge.titleRes)
        val desc = dialogView.findViewById<TextView>(R.id.txtDesc)
        val txtDistance = dialogView.findViewById<TextView>(R.id.txt_distance)
        val imgBadge = dialogView.findViewById<ImageView>(R.id.img_badge)
        mAnimationView = dialogView.findViewById(R.id.get_badge_animation)
        mShareImageBadgeName =
            start + dialogView.resources.getString(badge.titleRes) + suffix
        val distancePrint: Int
        var drawRank = ""
        // Each rank picks the label, image, animation, value for the description, rank text and
        // share drawables shown for this badge. Any other rank only sets distancePrint to 0 and
        // leaves the shared drawable ids at 0.
        when (curRank) {
            DriveRecordBadgeManager.BadgeRank.BRONZE -> {
                txtBadge.text = dialogView.resources.getString(R.string.badge_silver)
                imgBadge.setImageResource(badge.goldThreshold)
                mAnimationView.setAnimation(R.raw.badge_get_silver)
                distancePrint = badge.bronzeThreshold
                drawRank = dialogView.resources.getString(R.string.drive_record_badge_bronze)
                // Remaining count, for example iconRes 10 minus configValue 7 gives "3" followed
                // by the unit.
                txtDistance.text = dialogView.resources.getString(
                    R.string.next_badge_lv3,
                    (badge.iconRes - configValue).toString() + end
                )
                mShareImage = R.drawable.backgound_bronze
                mShareIcon = badge.goldThreshold
            }

            DriveRecordBadgeManager.BadgeRank.SILVER -> {
                txtBadge.text = dialogView.resources.getString(R.string.badge_gold)
                mAnimationView.setAnimation(R.raw.badge_get_gold)
                imgBadge.setImageResource(badge.lockedIconRes)
                distancePrint = badge.iconRes
                drawRank = dialogView.resources.getString(R.string.drive_record_badge_silver)
                txtDistance.text = dialogView.resources.getString(
                    R.string.next_badge_lv2,
                    (badge.silverThreshold - configValue).toString() + end
                )
                mShareImage = R.drawable.background_silver
                mShareIcon = badge.lockedIconRes
            }

            DriveRecordBadgeManager.BadgeRank.GOLD -> {
                txtBadge.text = dialogView.resources.getString(R.string.badge_platinum)
                imgBadge.setImageResource(badge.platinumThreshold)
                mAnimationView.setAnimation(R.raw.badge_get_platinum)
                distancePrint = badge.silverThreshold
                drawRank = dialogView.resources.getString(R.string.drive_record_badge_gold)
                // GOLD shows no remaining-count text.
                txtDistance.text = ""
                mShareImage = R.drawable.background_gold
                mShareIcon = badge.platinumThreshold
            }

            else -> distancePrint = 0
        }

        val descText =
            dialogView.resources.getString(badge.descRes, distancePrint)
        // Line breaks are stripped so the description fits on one line, both on screen and in the
        // single drawText call in saveImage; for example "a\nb" becomes "ab".
        val notBreakTextDescText = descText.replace("\n", "")
        desc.text = notBreakTextDescText + condition
        // Share text combines the flattened description, the badge title and the rank label from
        // the branch above.
        val share =
            dialogView.resources.getString(R.string.badge_share, notBreakTextDescText, dialogView.resources.getString(badge.titleRes), drawRank)
        // シェアするためのメッセージ
        mShareMessage = share
        mShareImageConditionText = notBreakTextDescText + condition

        val btnFacebook = dialogView.findViewById<RelativeLayout>(R.id.view_share)
        // shareボタンを押さしたら
        btnFacebook.setOnClickListener {
            // When the permission check returns false, the click ends here. The same two steps,
            // building the intent and then sharing, are left to the callback's onGranted.
            if (!isStoragePermission(object : SingleGrantCallback {
                    override fun onGranted() {
                        initShareIntent()
                        onShareClick()
                    }
                })) {
                return@setOnClickListener
            }

            initShareIntent()
            onShareClick()
        }

        val btnTwitter = dialogView.findViewById<RelativeLayout>(R.id.view_twitter)
        // Twitterシェアボタンを押したら
        btnTwitter.setOnClickListener {
            if (!isStoragePermission(object : SingleGrantCallback {
                    override fun onGranted() {
                        initShareIntent()
                        onTweetClick()
                    }
                })) {
                return@setOnClickListener
            }

            initShareIntent()
            onTweetClick()
        }

        // dialogの閉じるボタンを押したら
        val btnDialog = dialogView.findViewById<TextView>(R.id.btn_dialog)
        // Dismisses the dialog first and then removes the share image file and its folder.
        btnDialog.setOnClickListener {
            this.dismiss()
            deleteImage()
        }

        // ダイアログの設定
        val dialog = Dialog(mMainActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        // ダイアログの背景を指定
        val colorDrawable = GradientDrawable()
        // Replaces the default window background with a new GradientDrawable.
        dialog.window?.setBackgroundDrawable(colorDrawable) // 背景色設定
        return dialog
    }

    /**
     * シェア画像削除
     */
    private fun deleteImage() {
        // Deletes the image first, because File.delete on a folder only succeeds once the folder
        // is empty.
        val imageFile = File(FileProviderPaths.shareImagePath)
        val fileProvider = File(FileProviderPaths.fileProviderAuthority)
        imageFile.delete()
        fileProvider.delete()
    }

    /**
     * シェアするためのバッジアイコンBitmapを取得する
     */
    private fun getBadgeIconBitmap(context: Context, id: Int): Bitmap? {
        // Rasterises the drawable at its intrinsic size into an ARGB_8888 bitmap so that it can be
        // scaled and drawn onto the share image.
        val vectorDrawable = context.getDrawable(id) ?: return null
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)
        return bitmap
    }

    /**
     * シェアするためのIntent作成する
     */
    internal fun initShareIntent() {
        // Sets the action, the text and the PNG type on the reused intent. Calling saveImage here
        // rewrites the image file each time.
        mShareIntent.action = Intent.ACTION_SEND
        mShareIntent.putExtra(Intent.EXTRA_TEXT, mShareMessage)
        val image = saveImage()
        // saveImage returns Uri.EMPTY when writing failed, and in that case no stream extra is
        // added.
        if (image.toString().isNotEmpty()) {
            mShareIntent.putExtra(Intent.EXTRA_STREAM, image)
        }
        mShareIntent.type = "image/png"
    }

    /**
     * Delegates to MainActivity. A true result means the caller may share right away.
     */
    private fun isStoragePermission(callback: SingleGrantCallback): Boolean {
        return mMainActivity.checkStoragePermission(callback)
    }

    /**
     * バッジ獲得時のシェアするボタンを押した時に呼ばれる関数
     */
    internal fun onShareClick() {
        // Opens whatever target the intent resolves to, then records the share through
        // DriveRecordBadgeManager.
        startActivity(mShareIntent)
        DriveRecordBadgeManager.onBadgeShared(mMainActivity)
    }

    /**
     * twitter共有ボタンをクリックした時のハンドラ
     */
    internal fun onTweetClick() {
        val app = "com.twitter.android"
        // Sends the intent straight to the Twitter composer activity when the package is
        // installed, and counts that as a share. Otherwise it opens the store page, and no share
        // is counted.
        if (PackageUtils.isPackageInstalled(mMainActivity, app)) {
            mShareIntent.setClassName(app, CLASS_NAME_TWITTER)
            startActivity(mShareIntent)
            DriveRecordBadgeManager.onBadgeShared(mMainActivity)
        } else {
            val playIntent =
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("market://details?id=com.twitter.android")
                }
            startActivity(playIntent)
        }
    }

    /**
     * 獲得したバッジ画像をシェアするために保存する
     * @return 保存した画像のuri
     */
    private fun saveImage(): Uri {
        return try {
            // バッジ画像を取得
            var bgBitmap =
                BitmapFactory.decodeResource(mMainActivity.resources, mShareImage).copy(Bitmap.Config.ARGB_8888, true)
            // Scale factor for a width of 1080. For example, a 720-wide background gives 1.5 and
            // so becomes 1080 wide, with the height scaled by the same amount.
            val ratio = SHARE_IMAGE_RESIZE / bgBitmap.width
            val matrix = Matrix()
            matrix.postScale(ratio, ratio)
            bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.width, bgBitmap.height, matrix, true)
            // 文字を描画
            val paint = Paint()
            paint.color = mMainActivity.resources.getColor(R.color.share_text_color)
            paint.textSize = 42f
            val canvas = Canvas(bgBitmap)
            val textLengthDesc = paint.measureText(mShareImageConditionText)
            // Centres the text horizontally. For example, a 1080-wide image with 400 px of text
            // starts drawing at x = 540 - 200 = 340. The baselines are fixed at 154 and 808.
            val centerXForDesc = bgBitmap.width / 2f - textLengthDesc / 2f
            canvas.drawText(
                mShareImageConditionText,
                centerXForDesc,
                154f,
                paint
            )

            val paintName = Paint()
            paintName.color = mMainActivity.resources.getColor(R.color.share_text_color)
            paintName.textSize = 64f
            val textLength = paintName.measureText(mShareImageBadgeName)
            val centerX = bgBitmap.width / 2f - textLength / 2f
            canvas.drawText(
                mShareImageBadgeName,
                centerX,
                808f,
                paintName
            )
            // バッジアイコンを描画
            val iconBitmap = getBadgeIconBitmap(mMainActivity, mShareIcon)
            if (iconBitmap != null) {
                // For example, a 96-wide icon is scaled by 4 to 384 and drawn at x = 540 - 192 =
                // 348, y = 272. When the bitmap is null, the icon is left out.
                val iconRatio = SHARE_ICON_RESIZE / iconBitmap.width
                val iconMatrix = Matrix()
                iconMatrix.postScale(iconRatio, iconRatio)
                val scaledIconBitmap = Bitmap.createBitmap(
                    iconBitmap, 0, 0, iconBitmap.width, iconBitmap.height, iconMatrix, true
                )
                canvas.drawBitmap(
                    scaledIconBitmap,
                    bgBitmap.width / 2f - scaledIconBitmap.width / 2f,
                    272f,
                    paintName
                )
            }
            // 画像を出力
            File(FileProviderPaths.fileProviderAuthority).mkdir()
            // The folder is created first because FileOutputStream does not create missing
            // parents. The stream then overwrites any earlier image at the same path.
            val path = FileProviderPaths.shareImagePath
            val outputStream =
                FileOutputStream(path, false)
            // use closes the stream even when compress or flush throws.
            outputStream.use {
                bgBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.flush()
            }
            // Returns a content URI from the app's FileProvider authority so the receiving app can
            // read the file.
            FileProvider.getUriForFile(
                mMainActivity,
                FileProviderPaths.getAuthority(mMainActivity),
                File(path)
            )
        } catch (e: IOException) {
            // Only IOException is caught. It is logged and turned into Uri.EMPTY, which
            // initShareIntent then skips.
            AppLogger.logInfo(e)
            Uri.EMPTY
        }
    }

    /**
     * Holds the argument key that onCreateDialog reads the badge index with.
     */
    companion object {
        /** クリックされたバッジのインデックスを渡す引数のキー */
        private const val BADGE_CLICKED_INDEX = "BadgeClickedIndex"
    }
}
