/*
 * Shows a medal dialog whose texts, Lottie animation and share image all come from the fragment
 * arguments, and lets the user share the result. onCreateDialog fills the layout and builds the
 * share message. Each share button goes through MainActivity.refererText, then runs
 * initShareIntent, which writes the image to a file and attaches its content URI, and then
 * onShareClick or onTweetClick. The share intent and image URI live in fields that are reused
 * across clicks, and the close label removes the written files.
 */
package jp.co.weltalin.android.apps.navi.ui.driveRecord

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment

import com.airbnb.lottie.LottieAnimationView

import java.io.File
import java.io.FileOutputStream

import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ui.components.ClickableLabel
import jp.co.weltalin.android.apps.navi.utility.PackageUtils

import navi.settings2.FileProviderPaths

class GetMedalDialog : DialogFragment() {

    private val CLASS_NAME_TWITTER = "com.twitter.composer.ComposerActivity"

    private var mShareMessage: String = ""
    private lateinit var mMainActivity: MainActivity
    /**
     * Reused for every click: initShareIntent rewrites its action, extras and type each time, and
     * onTweetClick also sets its target class on it.
     */
    private val mShareIntent: Intent = Intent()
    /**
     * Assigned only in saveImage, so this lateinit field cannot be read before saveImage has run
     * with arguments present.
     */
    private lateinit var mResultImage: Uri
    private lateinit var mAnimationView: LottieAnimationView

    /**
     * Removes the written PNG first and then the path that saveImage creates as a directory;
     * java.io.File.delete removes a directory only when it is empty, and it returns false instead
     * of throwing.
     */
    private fun deleteImage() {
        File(FileProviderPaths.shareImagePath).delete()
        File(FileProviderPaths.fileProviderAuthority).delete()
    }

    internal fun initShareIntent() {
        mShareIntent.apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, mShareMessage)
            // Has to come before EXTRA_STREAM, because saveImage is what assigns mResultImage.
            saveImage()
            putExtra(Intent.EXTRA_STREAM, mResultImage)
            type = "image/png"
        }
    }

    private fun isStoragePermission(callback: SingleGrantCallback): Boolean {
        return mMainActivity.refererText(callback)
    }

    internal fun onShareClick() {
        startActivity(mShareIntent)
        DriveRecordBadgeManager.onBadgeShared(mMainActivity)
    }

    internal fun onTweetClick() {
        if (PackageUtils.isPackageInstalled(mMainActivity, "com.twitter.android")) {
            mShareIntent.setClassName("com.twitter.android", CLASS_NAME_TWITTER)
            startActivity(mShareIntent)
            DriveRecordBadgeManager.onBadgeShared(mMainActivity)
        } else {
            // Without the app installed, this opens its store page through a market: URI, and no
            // badge share is recorded.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")))
        }
    }

    private fun saveImage() {
        val gotBitmap: Bitmap
        val arguments = arguments
        if (arguments != null) {
            gotBitmap = BitmapFactory.decodeResource(resources, arguments.getInt("share_image"))

            File(FileProviderPaths.fileProviderAuthority).mkdir()
            val fileName = FileProviderPaths.shareImagePath
            // append=false overwrites the image from any earlier click; PNG is lossless, so the
            // quality value of 100 has no effect.
            FileOutputStream(fileName, false).use { os ->
                gotBitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                os.flush()
            }
            mResultImage = FileProvider.getUriForFile(mMainActivity, FileProviderPaths.getAuthority(mMainActivity), File(fileName))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog
        if (activity == null) {
            dialog = super.onCreateDialog(savedInstanceState)
        } else {
            // The cast requires the host activity to be MainActivity; any other host throws
            // ClassCastException.
            mMainActivity = activity as MainActivity
            val lytFlater = mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = lytFlater.inflate(R.layout.get_driverecord_medal_dialog, null)

            val txtDistance = view.findViewById<TextView>(R.id.T17)
            val txtUnit = view.findViewById<TextView>(R.id.T18)
            val arguments = arguments
            var distance: Int? = null
            if (arguments != null) {
                distance = arguments.getInt("drive_distance")
            }
            // A nonzero distance hides R7 and shows the number with grouping, so 12345 becomes
            // "12,345" in an English locale. A distance of 0 hides R6 and uses the first-drive
            // unit text and message instead.
            if (distance != 0) {
                view.findViewById<View>(R.id.R7).visibility = View.INVISIBLE
                val stringDistance = String.format("%,d", distance)
                txtDistance.text = stringDistance
                txtUnit.text = resources.getString(R.string.km)
                mShareMessage = resources.getString(R.string.dialog_drive_distance_share_message, distance)
            } else {
                view.findViewById<View>(R.id.R6).visibility = View.INVISIBLE
                txtUnit.text = resources.getString(R.string.km_first)
                mShareMessage = resources.getString(R.string.dialog_drive_zero_share_message)
            }

            mAnimationView = view.findViewById(R.id.get_medal_animation)
            if (arguments != null) {
                mAnimationView.setAnimation(arguments.getInt("animation"))
            }

            val textHanasites = view.findViewById<TextView>(R.id.T16)
            if (arguments != null) {
                val hanasites = resources.getString(R.string.dialog_drive_hanasites, resources.getString(arguments.getInt("stage")))
                textHanasites.text = hanasites
            }

            view.findViewById<RelativeLayout>(R.id.R5).setOnClickListener {
                // When refererText returns true, the share runs at once. The same two steps are
                // also passed as onGranted, for MainActivity to call.
                if (isStoragePermission(object : SingleGrantCallback {
                    override fun onGranted() {
                        initShareIntent()
                        onShareClick()
                    }
                })) {
                    initShareIntent()
                    onShareClick()
                }
            }

            view.findViewById<RelativeLayout>(R.id.R8).setOnClickListener {
                if (isStoragePermission(object : SingleGrantCallback {
                    override fun onGranted() {
                        initShareIntent()
                        onTweetClick()
                    }
                })) {
                    initShareIntent()
                    onTweetClick()
                }
            }

            view.findViewById<ClickableLabel>(R.id.T05).setOnClickListener {
                dismiss()
                deleteImage()
            }

            // A plain Dialog without a title bar holds the inflated view. The GradientDrawable has
            // no colour set and replaces the window's default background.
            val builder = Dialog(mMainActivity)
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
            builder.setContentView(view)
            val drawable = GradientDrawable()
            builder.window?.setBackgroundDrawable(drawable)
            dialog = builder
        }

        return dialog
    }
}
