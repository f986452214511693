/*
 * Shows the user's driving record: a stage derived from total distance, the latest score and its
 * grade animation, the average and a line chart of stored past scores, a radar chart of four
 * sub-scores with an improvement hint, a badge grid, an insurance banner, and share actions that
 * render a view or a score image to PNG. onCreateView binds the views, reads the enable flag and
 * config stores, then runs a fixed chain of set* calls that fill shared fields such as mScore,
 * mStage, mScoreRank and mInsuranceCbRank, which later steps read. onStart subscribes to EventBus
 * and the guidance-status notifier, plays the animations and may open a stage-up dialog, and
 * onStop undoes both subscriptions. A CalculationEvent re-reads the scores and redraws the
 * score-dependent parts. A notifier update rebuilds the badges and the contract-dependent layout.
 */
package jp.co.weltalin.android.apps.navi.ui.driveRecord

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider

import com.airbnb.lottie.LottieAnimationView
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineDataSet
import com.squareup.picasso.Picasso

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry

import com.github.mikephil.charting.highlight.Highlight

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import ajax.AjaxConfig
import ajax.AjaxRequests
import ajax.BitmapCallback
import analytics.PageViewLogger
import beacon2.ActionLogger
import beacon2.LogHelper
import storage.ApplicationConfig
import storage.PointsStore
import app.domain.DomainRegistry
import app.login2.LoginLauncher
import mycar.MyCarEvent
import mycar.MyCarManager
import app.navi.history.NaviController
import ixranix.SecureRandomFactory
import navi.settings2.FileProviderPaths
import app.beacon4.GuidanceStatus
import app.beacon4.InsuranceServerManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Observable
import java.util.Observer

import kotlin.math.ceil
import kotlin.math.floor

import jp.co.weltalin.android.apps.navi.MapFacade
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode
import jp.co.weltalin.android.apps.navi.insurance.InsuranceFromParamManager
import jp.co.weltalin.android.apps.navi.notification.DriveResultReceiver
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.components.IconLabel
import jp.co.weltalin.android.apps.navi.ui.components.LabelItem
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar
import jp.co.weltalin.android.apps.navi.ui.components.SimpleButton
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDivider
import jp.co.weltalin.android.apps.navi.ui.components.TitleSubHeader
import jp.co.weltalin.android.apps.navi.ui.components.ThemeUtils
import jp.co.weltalin.android.apps.navi.utility.DebugLog
import jp.co.weltalin.android.apps.navi.utility.LayoutUtils

class DriveRecordFragment : AbstractUIFragment(), Observer, OnChartValueSelectedListener {

    /**
     * Created in onCreateView and handed to the activity as its action logger; every click and
     * event log in this fragment goes through it.
     */
    private lateinit var mBeaconer: ActionLogger

    private lateinit var mResultLayout: FrameLayout
    private lateinit var mNoDateResultLayout: FrameLayout
    private lateinit var mResultLayoutBg: LottieAnimationView
    private lateinit var mNoDateResultLayoutBg: LottieAnimationView
    private lateinit var mResultRoundImage: ImageView
    private lateinit var mUserStageText: TextView
    private lateinit var mDistanceText: CountUpTextView
    private lateinit var mNextStageText: TextView
    private lateinit var mStageUpProgress: RankUpProgressBarView
    private lateinit var mCarIcon: AppCompatImageView
    private lateinit var mCarAnime: LottieAnimationView
    private lateinit var mAboutStageText: TextView
    private lateinit var mBeforeDriveScoreUnContractLayout: RelativeLayout
    private lateinit var mBeforeDriveScoreContractLayout: LinearLayout
    private lateinit var mTitleHeader: TitleSubHeader
    private lateinit var mBeforeDriveScoreLayout: LinearLayout
    private lateinit var mBeforeDriveDataText: TextView
    private lateinit var mBeforeDriveDateText: TextView
    private lateinit var mBeforeDriveLocationText: TextView
    private lateinit var mBeforeDriveScoreNodataLayout: LinearLayout
    private lateinit var mBeforeDriveScoreNoticeLayout: LinearLayout
    private lateinit var mBeforeDriveScoreNoticeText: TextView
    private lateinit var mBeforeDriveOptoutLayout: LinearLayout

    private lateinit var mTipsText: TextView
    private lateinit var mTipsIcon: AppCompatImageView

    private lateinit var mDriveScoreDetailLayout: RelativeLayout
    private lateinit var mDriveScoreDetailTitle: TitleSubHeader
    private lateinit var mDriveScoreDetailGraph: DriveScoreDetailChart
    private lateinit var mDriveScoreGraphArea: LinearLayout
    private lateinit var mDriveScoreItemCornering: TextView
    private lateinit var mDriveScoreItemAcceleration: TextView
    private lateinit var mDriveScoreItemDeceleration: TextView
    private lateinit var mDriveScoreItemHandling: TextView

    private lateinit var mDriveRecorsOffText: TextView
    private lateinit var mDriveScoreUpSuggestion: LinearLayout
    private lateinit var mDriveScoreUpSuggestionBody: TextView

    private lateinit var mLeadImage: ImageView
    private lateinit var mRateAnimation: LottieAnimationView
    private lateinit var mRateText: TextView
    private lateinit var mContractLayout: LinearLayout
    private lateinit var mBootButton: SimpleButton

    private lateinit var mBadgeCaptionDisable: TextView
    private lateinit var mBadgeGrid: GridLayout
    private lateinit var mBadgeTitle: TitleSubHeader

    private lateinit var mAverageDriveOptoutText: TextView
    private lateinit var mAverageDriveLayout: RelativeLayout
    private lateinit var mAverageText: TextView
    private lateinit var mAverageBackground: LottieAnimationView
    private lateinit var mAverageShareTitle: TitleSubHeader
    private lateinit var mBadgeLayout: RelativeLayout
    private lateinit var mUnContractLayout: LinearLayout
    private lateinit var mContractSpace: Space
    private lateinit var mSuggestionSpace: Space
    private lateinit var mChart: DriveScoreGraphLineChart

    private lateinit var mMarkerView: DriveScoreMarkerView

    private lateinit var mAppBar: SimpleAppBar
    private lateinit var mOptoutLayout: LinearLayout
    /**
     * Content URI of the last PNG written by getBitmap or getImageFromAsset, attached as
     * EXTRA_STREAM in startSharePage; null until one of them has run with an attached activity.
     */
    private var mImgUrl: Uri? = null
    private lateinit var mApplicationConfig: ApplicationConfig

    private lateinit var mScrollView: DriveRecordScrollView

    private lateinit var mGuidanceConfig: PointsStore

    /**
     * Set by setStage from the total distance; it stays stageEmpty when the distance does not
     * exceed stage1's minimum, and becomes stageUnknown when the drive record is disabled.
     */
    private var mStage: DriveScoreConfig.Stage = DriveScoreConfig.stageEmpty
    /**
     * -1 means no average yet; getAverageScore only overwrites it when the stored history is
     * non-empty, so an empty history keeps the previous value.
     */
    private var mAverageScore = -1
    /**
     * Read from config in setScore: -2 shows the "calculating" notice, -4 the "no drive" notice,
     * and values of 0 or more are real scores that unlock the score share button.
     */
    private var mScore = -2
    /**
     * Grade of mScore chosen in setRank; its resources pick the rate animation, the share image,
     * the share description and the lead image's link.
     */
    private var mScoreRank: DriveScoreConfig.Grade = DriveScoreConfig.gradeUnknown
    private var mAverageRank: DriveScoreConfig.Grade = DriveScoreConfig.gradeUnknown

    private lateinit var mScrollButton: IconLabel
    /**
     * Set by the driveScoreHistory getter to true when every stored history entry is -4; an empty
     * stored array also leaves it true, and setAverageRank then reports gradeMissing.
     */
    private var mIsAllLessDistance = false

    private var mEnableDriveRecord = false

    private var mIsOnCalculation = false

    /**
     * Remaining distance in metres computed by setStageUpDistance; startAnimation copies it into
     * the progress bar only if the bar is still visible.
     */
    private var mProgress = 0f

    /**
     * One-shot flag so the view event for the insurance layout is logged at most once per fragment
     * instance.
     */
    private var mIsSendAdBeacon = true
    private var mIsSendAdBtnBeacon = true

    /**
     * Number of points on the history line chart, matching the x axis range 0 to 9 set in
     * setChart.
     */
    private val GRAPH_SCALE_NUMBER = 10
    /**
     * Delay in milliseconds before the history chart is redrawn after its viewport offsets change.
     */
    private val GRAPH_DELAY_TIME = 100L

    /**
     * Used only to post the delayed history-chart invalidate from setChart.
     */
    private val mHandler = Handler()

    /**
     * The lead image's maximum height is this many times the screen's longer side; see
     * setLayoutOfImage.
     */
    private val IMAGE_MAX_HEIGHT_RATE = 5

    /**
     * Divisor applied to the total distance in metres: each whole multiple counts as one round in
     * checkStageUp and setStageUpDistance, e.g. 90,000,000 gives 2 rounds with 10,000,000 left
     * over.
     */
    private val GLOBAL_ROUND = 40000000

    /**
     * The four sub-scores start at -1; any negative value is shown as DEFAUILT_SCORE_TEXT with a
     * neutral colour.
     */
    private var mCorneringScore = -1
    private var mHandlingScore = -1
    private var mAccelerationScore = -1
    private var mDecelerationScore = -1

    private val DEFAUILT_SCORE_TEXT = "--"

    /**
     * Grade of mInsuranceScore; it selects the banner URL in setUnContractLayout and is persisted
     * by checkRankUp.
     */
    private var mInsuranceCbRank: DriveScoreConfig.Grade = DriveScoreConfig.gradeUnknown

    private var mInsuranceScore = -2


    /**
     * Leaves this screen: from MY_GARAGE it just pops the back stack; otherwise it resets the
     * activity state, shows the map or drive fragment, and removes itself.
     */
    private fun back() {
        val mainActivity = this.mainActivity
        if (mainActivity?.getCurrentFragmentType() == UIFragmentManager.UIFragmentType.MY_GARAGE) {
            // The check above already passed, so this only guards the smart cast.
            val navi = mainActivity ?: return
            navi.popFragment()
        } else {
            mainActivity?.resetState()

            // The azimuth mode decides which main screen to return to: FREE goes to the
            // map-reading fragment, any other mode to the driving fragment.
            val mode = MapFacade.mapAzimuthMode
            when (mode) {
                MapAzimuthMode.FREE ->
                    // マップモード
                    mainActivity?.showFragment(UIFragmentManager.UIFragmentType.NORMAL_READ_MAP)
                else ->
                    // ナビモード
                    mainActivity?.showFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE)
            }

            // Fragment を終了
            val fragmentManager = fragmentManager ?: return
            // Each step returns quietly when unavailable, so a detached fragment is not removed
            // and no exception is raised.
            var transaction = fragmentManager.beginTransaction() ?: return
            transaction = transaction.remove(this) ?: return
            transaction.commit()
        }
    }

    /**
     * Removes the pending drive-result alarm, since the user is now looking at the result.
     */
    private fun cancelDriveResultAlarm() {
        val intent = Intent(mainActivity?.applicationContext, DriveResultReceiver::class.java)
        // AlarmManager.cancel matches on the PendingIntent's identity, so the request code 10007,
        // receiver class and flags must match the ones the alarm was scheduled with or nothing is
        // cancelled.
        val pendingIntent = PendingIntent.getBroadcast(
                mainActivity?.applicationContext, 10007, intent, PendingIntent.FLAG_IMMUTABLE
        )
        // The cast throws if mainActivity is null, so this must only run while attached;
        // onCreateView is its only caller.
        val alarmManager = mainActivity?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    /**
     * For uncontracted users only the insurance ad layout is made visible; for contracted users
     * the contract layout is shown and the before-drive, average, badge and opt-out sections are
     * hidden. Nothing is set back to VISIBLE, so the hidden sections stay hidden after a later
     * switch.
     */
    private fun changeContractLayoutVisible() {
        // 保険未契約ユーザの画面構成に切り替える
        if (isUnContract) {
            mUnContractLayout.visibility = View.VISIBLE
        } else {
            //保険契約ユーザの画面構成に切り替える。
            mContractSpace.visibility = View.VISIBLE
            mContractLayout.visibility = View.VISIBLE
            mBeforeDriveScoreUnContractLayout.visibility = View.GONE
            mAverageDriveLayout.visibility = View.GONE
            mBadgeLayout.visibility = View.GONE
            mOptoutLayout.visibility = View.GONE
        }
    }

    /**
     * When the guidance status reports the contractant feature as enabled the insurance ad layout
     * is hidden outright; otherwise the normal contract-based layout is reapplied. It runs after
     * onCreateView's setup chain and on each notifier update.
     */
    private fun changeEmergencyLayout() {
        if (GuidanceStatus.INSTANCE.isContractantEnabled) {
            mUnContractLayout.visibility = View.GONE
        } else {
            changeContractLayoutVisible()
        }
    }

    /**
     * Chooses between the driven and not-driven result headers; setStage must already have run,
     * since both branches read mStage.
     */
    private fun checkDriveRecord() {
        if (mStage != DriveScoreConfig.stageEmpty && mEnableDriveRecord) {
            // 走破済み
            mResultLayoutBg.visibility = View.VISIBLE
            mNoDateResultLayout.visibility = View.GONE

            // The result background is tinted with the stage colour and its Lottie animation set
            // from the stage; playback itself starts in startAnimation.
            mResultLayout.background.setTint(getResources().getColor(mStage.colorRes))
            mResultLayoutBg.setAnimation(mStage.iconRes)

            showBeforeDriveDate(false)
            setStageUpDistance()
            setStageText()
        } else {
            //未走破

            // 走破アニメ表示
            mResultLayout.visibility = View.GONE
            mNoDateResultLayoutBg.visibility = View.VISIBLE
            mNoDateResultLayoutBg.setAnimation(mStage.iconRes)

            // A -4 score means no drive, yet it passes false here so the last stored drive data is
            // still shown if present; any other score without a stage shows the no-data layout.
            if (mScore == -4) {
                showBeforeDriveDate(false)
            } else {
                showBeforeDriveDate(true)
            }
        }
    }

    /**
     * Persists the insurance grade's rangeSize only when it is at least grade0's, so sentinel
     * grades with smaller values never overwrite the stored value.
     */
    private fun checkRankUp() {
        if (DriveScoreConfig.grade0.rangeSize <= mInsuranceCbRank.rangeSize) {
            mApplicationConfig.insuranceCbRankConfig().set(mInsuranceCbRank.rangeSize)
        }
    }

    /**
     * Called on every scroll; it logs the ad view event once, when the bottom edge of the visible
     * area passes the insurance layout's top. Example: scrollY 300 with a 1200 px tall scroll view
     * gives 1500, which logs if the layout's y is 1400.
     */
    private fun checkShowUnContractLayout(scrollY: Int) {
        if (!mIsSendAdBeacon) {
            return
        }
        if (mUnContractLayout.visibility == View.GONE) {
            return
        }

        val scrollBottomY = scrollY + mScrollView.height
        // y is relative to the layout's parent, so the comparison assumes that parent is the
        // scroll view's content.
        val unContractLayoutY = mUnContractLayout.y.toInt()
        if (scrollBottomY > unContractLayoutY) {
            val data = HashMap<String, String>()
            data.put("", "view")
            LogHelper.logEvent(mBeaconer, "drlog_ad", data)
            mIsSendAdBeacon = false
        }
    }

    /**
     * Opens the medal dialog when the stored user stage is behind the current stage plus completed
     * rounds, then stores the new value so the dialog shows once per step.
     */
    private fun checkStageUp() {
        if (!mEnableDriveRecord) return
        // A null fragmentManager means the fragment is not attached, and the dialog below could
        // not be shown.
        if (fragmentManager == null) {
            return
        }

        val totalDriveDistance = this.totalDriveDistance
        val userStageConfig = mApplicationConfig.userStage().get() as Int
        // Whole rounds driven; above 5 no stage-up dialog is offered. Example: 130,000,000 m gives
        // 3, so a stored stage below sortOrder + 3 triggers the dialog.
        val rate = totalDriveDistance / GLOBAL_ROUND
        if (5 < rate) {
            return
        }
        if (userStageConfig < mStage.sortOrder + rate) {
            val fragment = GetMedalDialog()
            val bundle = Bundle()
            bundle.putInt("stage", mStage.titleRes)
            bundle.putInt("animation", mStage.summaryRes)
            // Distance in km shown in the dialog: under one round it is the stage's minimum
            // distance, otherwise the distance floored to whole rounds, e.g. 130,000,000 m gives
            // 120,000,000 / 1000 = 120000.
            bundle.putInt("drive_distance", if (totalDriveDistance < GLOBAL_ROUND) mStage.minDistance / 1000 else (totalDriveDistance / GLOBAL_ROUND * GLOBAL_ROUND) / 1000)
            // Rounds 1 to 5 use their own share images; 0 rounds falls back to the stage's rank
            // image.
            val imageResource = when (totalDriveDistance / GLOBAL_ROUND) {
                1 -> R.drawable.ic_share_gold_rank_a_1_and_black
                2 -> R.drawable.ic_share_gold_rank_a_2_and_black
                3 -> R.drawable.ic_share_silver_rank_a_3_and_black
                4 -> R.drawable.ic_share_silver_rank_a_4_and_black
                5 -> R.drawable.ic_share_bronze_rank_a_5_and_black
                else -> mStage.rank
            }
            bundle.putInt("share_image", imageResource)
            fragment.arguments = bundle
            fragment.show(parentFragmentManager, "")
            // Stored before the event log, so a stage without a tag still records the new stage
            // but skips the log.
            mApplicationConfig.userStage().set(mStage.sortOrder + rate)
            val data = HashMap<String, String>()
            val tag = mStage.tag ?: return
            data.put("stgup", tag)
            LogHelper.logEvent(mBeaconer, "drlog_stgup", data)
        }
    }

    /**
     * Each call returns a new view bound to the badge's current state, which is why callers clear
     * the grid before rebuilding it.
     */
    private fun createBadge(badge: DriveScoreConfig.Badge): DriveRecordBadgeView {
        val badgeView = DriveRecordBadgeView(mainActivity as Context)
        DriveRecordBadgeManager.bind(badge, badgeView)
        return badgeView
    }

    /**
     * Removes the shared PNG first and then its folder; File.delete removes a directory only when
     * it is empty, so the order matters.
     */
    private fun deleteImage() {
        val file = File(FileProviderPaths.shareImagePath)
        file.delete()
        val file2 = File(FileProviderPaths.fileProviderAuthority)
        file2.delete()
    }

    /**
     * Highlights every real score point so the marker view is drawn at each one; it reads
     * mEntryArrayList and mChart.lineData, so setChart must have run first.
     */
    private fun displayMarker() {
        mHighLightEntryArrayList = ArrayList()

        for (i in 0 until mEntryArrayList.size) {
            mHighLightEntryArrayList.add(mEntryArrayList[i])
        }

        val highLightDataSet = setHighLightDataSet()
        // The highlight set goes in at data set index 1, which the Highlight objects below refer
        // to.
        mChart.lineData.addDataSet(highLightDataSet)

        var markerCount = 0
        for (i in mHighLightEntryArrayList.indices) {
            // Placeholder points sit at -100, so only entries of 0 or more get a marker.
            if (mHighLightEntryArrayList[i].y >= 0f) markerCount++
        }

        // The placeholders are all leading entries, so subtracting their count packs the real
        // points into slots 0 to markerCount - 1. Example: 7 scores give 3 placeholders, and
        // entries 3 to 9 land in slots 0 to 6.
        val addNumber = mHighLightEntryArrayList.size - markerCount

        val listForMarker = arrayOfNulls<Highlight>(markerCount)

        for (i in mHighLightEntryArrayList.indices) {
            if (mHighLightEntryArrayList[i].y >= 0f) {
                listForMarker[i - addNumber] = Highlight(mHighLightEntryArrayList[i].x, mHighLightEntryArrayList[i].y, 1)
            }
        }

        mChart.highlightValues(listForMarker)
    }

    /**
     * Mean of the stored history using integer division, e.g. 80, 75 and 90 give 245 / 3 = 81; a
     * single entry is used as is.
     */
    private fun getAverageScore() {
        val driveScoreHistory = this.driveScoreHistory
        if (driveScoreHistory.size == 0) return

        if (driveScoreHistory.size - 1 == 0) {
            mAverageScore = driveScoreHistory[0]
        } else {
            var accumulation = 0
            for (history in driveScoreHistory) {
                accumulation += history
            }

            mAverageScore = accumulation / driveScoreHistory.size
        }
    }

    /**
     * Drive time in seconds from the stored drive JSON; it throws JSONException on an empty string
     * or a missing key, so showBeforeDriveDate calls it only after checking for a non-empty value.
     */
    private val beforeDriveTime: Int
        get() {
            val strValue = mGuidanceConfig.insuranceDriveData().get() as String
            val driveData = JSONObject(strValue)
            return driveData.getInt("DriveTime")
        }

    /**
     * Renders the view at its current size into a PNG at the share image path and records its
     * FileProvider URI in mImgUrl. The view must already be laid out, since createBitmap rejects a
     * zero width or height.
     */
    private fun getBitmap(view: View) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = bitmap?.let { Canvas(it) }
        view.draw(canvas)

        val fileDir = File(FileProviderPaths.fileProviderAuthority)
        // mkdir only creates the last folder; if the parent is missing it fails quietly and the
        // FileOutputStream below throws.
        fileDir.mkdir()

        // false truncates any earlier share image; PNG is lossless, so the quality argument has no
        // effect.
        FileOutputStream(FileProviderPaths.shareImagePath, false).use { fos ->
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
        }

        mImgUrl = mainActivity?.let {
            FileProvider.getUriForFile(it, FileProviderPaths.getAuthority(mainActivity), File(FileProviderPaths.shareImagePath))
        }
    }

    /**
     * Fill colour for the radar chart from a score threshold, highest threshold first; anything
     * below scoreIcon0 also gets scoreIcon0's colour. It is called with the sum of the four
     * sub-scores.
     */
    private fun getChartColor(score: Int): Int {
        val rank: Int
        rank = when {
            DriveScoreConfig.scoreIcon90.score <= score -> DriveScoreConfig.scoreIcon90.textRes
            DriveScoreConfig.scoreIcon80.score <= score -> DriveScoreConfig.scoreIcon80.textRes
            DriveScoreConfig.scoreIcon70.score <= score -> DriveScoreConfig.scoreIcon70.textRes
            DriveScoreConfig.scoreIcon60.score <= score -> DriveScoreConfig.scoreIcon60.textRes
            DriveScoreConfig.scoreIcon0.score <= score -> DriveScoreConfig.scoreIcon0.textRes
            else -> DriveScoreConfig.scoreIcon0.textRes
        }

        return resources.getColor(ThemeUtils.resolveThemeAttr(rank, mainActivity as Context))
    }

    /**
     * Reads the stored history JSON array from the end backwards, so index 0 holds the array's
     * last entry; it only reads when history exists and the drive record is enabled, and returns
     * an empty list otherwise.
     */
    private val driveScoreHistory: ArrayList<Int>
        get() {
            val listData = ArrayList<Int>()
            var jsonArray = JSONArray()

            val dataStr = mainActivity?.getSharedPreferences("drive_score_history", Context.MODE_PRIVATE)?.getString("drive_score_history", null)

            // The flag pass below covers the whole array, while the collecting pass that follows
            // may stop early.
            if (dataStr != null && mEnableDriveRecord) {
                try {
                    jsonArray = JSONArray(dataStr)
                    var isAllLessDistance = true
                    for (i in jsonArray.length() - 1 downTo 0) {
                        if (jsonArray.get(i).toString().toInt() != -4) {
                            isAllLessDistance = false
                        }
                    }
                    mIsAllLessDistance = isAllLessDistance

                    var n = 0 // 取得済みの行数
                    for (i in jsonArray.length() - 1 downTo 0) {
                        val o = jsonArray.get(i)
                        // The count is checked before each entry is added, and the list is
                        // returned once it exceeds GRAPH_SCALE_NUMBER.
                        if (n > GRAPH_SCALE_NUMBER) {
                            return listData
                        }

                        // -4 は未走破の場合の設定値
                        if (o.toString().toInt() >= 0) {
                            listData.add(o.toString().toInt())
                            n++
                        }
                    }
                } catch (e: JSONException) {
                    DebugLog.logException(e)
                } catch (e: NumberFormatException) {
                    DebugLog.logException(e)
                }
            }

            return listData
        }

    /**
     * Builds the score share image: decodes the drawable resource, makes a mutable ARGB copy,
     * draws mScore in white, writes it as the share PNG and updates mImgUrl. It returns the bitmap
     * even when writing the file fails.
     */
    private fun getImageFromAsset(resId: Int): Bitmap? {
        val bitmap: Bitmap
        try {
            val origin = BitmapFactory.decodeResource(mainActivity?.resources, resId)
            bitmap = origin.copy(Bitmap.Config.ARGB_8888, true)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        try {
            val paint = Paint()
            paint.color = Color.WHITE
            paint.textSize = 240f
            val textWidth = paint.measureText(mScore.toString())
            val canvas = Canvas(bitmap)
            // The text is centred horizontally using its measured width, with its baseline 20 px
            // above the vertical centre; at 240 px text size the digits sit roughly centred.
            canvas.drawText(mScore.toString(), bitmap.width / 2f - textWidth / 2f, bitmap.height / 2f - 20f, paint)

            val fileDir = File(FileProviderPaths.fileProviderAuthority)
            fileDir.mkdir()

            FileOutputStream(FileProviderPaths.shareImagePath, false).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }

            mImgUrl = mainActivity?.let {
                FileProvider.getUriForFile(it, FileProviderPaths.getAuthority(mainActivity), File(FileProviderPaths.shareImagePath))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * Text colour for one sub-score: negative scores or a disabled record get the neutral text_500
     * colour, otherwise the colour of the highest threshold reached.
     */
    private fun getPointColor(score: Int): Int {
        val rank: Int
        rank = when {
            DriveScoreConfig.scoreIcon90.score <= score -> DriveScoreConfig.scoreIcon90.textRes
            DriveScoreConfig.scoreIcon80.score <= score -> DriveScoreConfig.scoreIcon80.textRes
            DriveScoreConfig.scoreIcon70.score <= score -> DriveScoreConfig.scoreIcon70.textRes
            DriveScoreConfig.scoreIcon60.score <= score -> DriveScoreConfig.scoreIcon60.textRes
            DriveScoreConfig.scoreIcon0.score <= score -> DriveScoreConfig.scoreIcon0.textRes
            else -> DriveScoreConfig.scoreIconNone.textRes
        }

        if (score < 0 || !mEnableDriveRecord) return getResources().getColor(R.color.text_500)

        return resources.getColor(ThemeUtils.resolveThemeAttr(rank, mainActivity as Context))
    }

    /**
     * Shows DEFAUILT_SCORE_TEXT for negative scores or when the record is disabled, so placeholder
     * values such as -1 or -4 never appear as numbers.
     */
    private fun getScoreDetailValue(score: Int): String {
        return if (score < 0 || !mEnableDriveRecord) {
            DEFAUILT_SCORE_TEXT
        } else {
            score.toString()
        }
    }

    /**
     * Total guided drive distance in metres; callers divide by 1000 for km.
     */
    private val totalDriveDistance: Int
        get() {
            return mGuidanceConfig.routeGuidanceDriveDistanceTotal().get() as Int
        }

    /**
     * True only when the activity exists and reports the permission as already granted; share
     * actions then run at once, otherwise the same action is handed over in the callback.
     */
    private fun isStoragePermission(callback: SingleGrantCallback): Boolean {
        return mainActivity?.checkStoragePermission(callback) == true
    }

    /**
     * SDK status code 4 is treated as "no insurance contract" here and in sendViewBeacon.
     */
    private val isUnContract: Boolean
        get() = InsuranceServerManager.getSdkStatusCode() == 4

    override fun onBackPressed() {
        back()
    }

    /**
     * Setup order matters: the enable flag is read before every set* call that branches on it,
     * setScore runs before setRank, setRank before setUnContractLayout, setStage before
     * checkDriveRecord, and setChart before displayMarker.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBeaconer = LogHelper.newLogger(mainActivity, "", mainActivity?.logParams)
        PageViewLogger.logPageView(this.mainActivity, "")
        mainActivity?.setActionLogger(mBeaconer)
        // Sent before the layout is inflated; it needs only mBeaconer and the activity.
        sendViewBeacon()

        val view = inflater.inflate(R.layout.fragment_drive_record, container, false)
        mGuidanceConfig = DomainRegistry.ensureInstance().configRepository.guidanceConfig
        mApplicationConfig = DomainRegistry.ensureInstance().configRepository.applicationConfig

        mAppBar = view.findViewById(R.id.drive_record_appbar)
        mAppBar.setBackClickListener { back() }

        mResultLayout = view.findViewById(R.id.drive_record_result_layout)
        mResultLayoutBg = view.findViewById(R.id.drive_record_result_layout_bg)
        mResultRoundImage = view.findViewById(R.id.drive_record_round_count)
        mNoDateResultLayout = view.findViewById(R.id.drive_record_nodata_result_layout)
        mNoDateResultLayoutBg = view.findViewById(R.id.drive_record_nodata_result_layout_bg)
        mUserStageText = view.findViewById(R.id.drive_record_user_stage)
        mDistanceText = view.findViewById(R.id.drive_record_distance)
        mNextStageText = view.findViewById(R.id.drive_record_next_stage)
        mStageUpProgress = view.findViewById(R.id.drive_record_progress)
        mCarIcon = view.findViewById(R.id.drive_record_car_icon)
        mCarIcon.setOnClickListener {
            transitMyCarPage()
        }
        mCarAnime = view.findViewById(R.id.drive_record_car_icon_animation)
        mCarAnime.setOnClickListener {
            transitMyCarPage()
        }
        mAboutStageText = view.findViewById(R.id.drive_record_about_stage)
        mAboutStageText.setOnClickListener { showAboutStageDialog() }

        mBeforeDriveScoreUnContractLayout = view.findViewById(R.id.drive_record_before_drive_layout)
        mBeforeDriveScoreContractLayout = view.findViewById(R.id.drive_record_before_drive_layout_contract)
        mTitleHeader = view.findViewById(R.id.drive_record_before_drive_layout_title)
        mBeforeDriveScoreLayout = view.findViewById(R.id.drive_record_before_drive_score_layout)
        mBeforeDriveScoreNoticeLayout = view.findViewById(R.id.drive_record_before_drive_score_notice_layout)
        mBeforeDriveScoreNoticeText = view.findViewById(R.id.drive_record_before_drive_score_notice)
        mBeforeDriveScoreNodataLayout = view.findViewById(R.id.drive_record_before_drive_score_layout_nodata)
        mBeforeDriveOptoutLayout = view.findViewById(R.id.drive_record_before_drive_score_optout_layout)
        val boundary = view.findViewById<View>(R.id.drive_record_divider) as SimpleDivider

        // The before-drive texts are bound to either the uncontracted or the contracted variant
        // once, at creation; a later change of contract state does not rebind them.
        if (isUnContract) {
            mBeforeDriveDataText = view.findViewById(R.id.drive_record_before_drive_data)
            mBeforeDriveDateText = view.findViewById(R.id.drive_record_before_drive_date)
            mBeforeDriveLocationText = view.findViewById(R.id.drive_record_before_drive_location)
            boundary.visibility = View.VISIBLE
        } else {
            mBeforeDriveDataText = view.findViewById(R.id.drive_record_before_drive_data_contract)
            mBeforeDriveDateText = view.findViewById(R.id.drive_record_before_drive_date_contract)
            mBeforeDriveLocationText = view.findViewById(R.id.drive_record_before_drive_location_contract)
            boundary.visibility = View.GONE
        }

        val border = view.findViewById<View>(R.id.drive_record_before_drive_location_border)

        // The border view is tied to the location text's line overflow through LayoutUtils.
        LayoutUtils.registerLineOverflowListener(mBeforeDriveLocationText, border)

        mTipsText = view.findViewById(R.id.drive_record_tips_message)
        mTipsIcon = view.findViewById(R.id.drive_record_tips_icon)

        mDriveScoreDetailLayout = view.findViewById(R.id.drive_score_detail_area)
        mDriveScoreDetailTitle = view.findViewById(R.id.drive_record_detail_layout_title)
        mDriveScoreDetailGraph = view.findViewById(R.id.drive_score_detail_graph)
        mDriveScoreGraphArea = view.findViewById(R.id.drive_record_score_detail_graph_area)
        mDriveScoreItemCornering = view.findViewById(R.id.item_cornering_score)
        mDriveScoreItemAcceleration = view.findViewById(R.id.item_acceleration_score)
        mDriveScoreItemDeceleration = view.findViewById(R.id.item_deceleration_score)
        mDriveScoreItemHandling = view.findViewById(R.id.item_handling_score)
        mDriveRecorsOffText = view.findViewById(R.id.drive_score_optout_text)
        mDriveScoreUpSuggestion = view.findViewById(R.id.drive_record_score_up_suggestion_area)
        mDriveScoreUpSuggestionBody = view.findViewById(R.id.drive_score_up_suggestion)
        mSuggestionSpace = view.findViewById(R.id.drive_record_score_detail_suggestion_space)
        mAverageDriveLayout = view.findViewById(R.id.drive_average_score_area)
        // After the first layout pass, opening with "score_up" true scrolls straight to the
        // average section; the listener removes itself so this happens once.
        mAverageDriveLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                arguments?.let {
                    if (it.getBoolean("score_up", false)) {
                        mScrollView.scrollToY(mAverageDriveLayout.y.toInt())
                    }
                }
                mAverageDriveLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        mAverageDriveOptoutText = view.findViewById(R.id.drive_average_score_area_optout_text)
        mAverageText = view.findViewById(R.id.drive_record_average_rate_text)
        mAverageBackground = view.findViewById(R.id.drive_record_average_rate_animation)
        mAverageShareTitle = view.findViewById(R.id.drive_record_average_layout_title)
        mUnContractLayout = view.findViewById(R.id.drive_record_un_contract_layout)
        mLeadImage = view.findViewById(R.id.provide_ad_lead_image)
        mLeadImage.setOnClickListener { onLeadImageClick() }
        mRateAnimation = view.findViewById(R.id.drive_record_rate_animation)
        mRateText = view.findViewById(R.id.drive_record_rate_text)
        mContractLayout = view.findViewById(R.id.drive_record_contract_layout)
        mBootButton = view.findViewById(R.id.drive_record_boot_button)
        mBootButton.setOnClickListener { onBootButtonClick() }
        mContractSpace = view.findViewById(R.id.contract_area_space)
        mBadgeLayout = view.findViewById(R.id.drive_record_badge_layout)
        // After the first layout pass, a "badge_index" argument other than badgeNone scrolls to
        // the badge section and opens that badge's detail dialog, once.
        mBadgeLayout.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                arguments?.let {
                    val badgeIndex = it.getInt("badge_index", DriveScoreConfig.badgeNone.id)
                    if (badgeIndex != DriveScoreConfig.badgeNone.id) {
                        mScrollView.scrollToY(mBadgeLayout.y.toInt())
                        showBadgeDetailDialog(badgeIndex)
                    }
                }
                mBadgeLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        mBadgeTitle = view.findViewById(R.id.drive_record_badge_title)
        mBadgeCaptionDisable = view.findViewById(R.id.drive_record_badge_caption_disable)
        mBadgeGrid = view.findViewById(R.id.drive_record_badge_grid)

        mScrollButton = view.findViewById(R.id.drive_record_scroll_button)
        mScrollButton.setOnClickListener { onScrollButtonClick() }

        mScrollView = view.findViewById(R.id.drive_record_scroll_view)
        // Scroll positions feed the one-shot ad view log in checkShowUnContractLayout.
        mScrollView.setListener(object : DriveRecordScrollView.ScrollListener {
            override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
                checkShowUnContractLayout(y)
            }
        })

        mChart = view.findViewById(R.id.drive_score_history)
        // The !! throws if the fragment is not attached to its activity when the view is created.
        mMarkerView = DriveScoreMarkerView(mainActivity!!, R.layout.marker_view)
        mMarkerView.setChartView(mChart)
        mChart.setMarker(mMarkerView)

        mOptoutLayout = view.findViewById(R.id.drive_record_optout_layout)

        mEnableDriveRecord = mApplicationConfig.enableDriveRecord().get() as Boolean
        setOptout()
        changeContractLayoutVisible()
        setStage()
        setTips()
        setScore()
        setRank()
        setUnContractLayout()
        setBadgeCollection()
        checkDriveRecord()
        showAverageDriveData()
        cancelDriveResultAlarm()
        setChart()
        setScoreDetailGraph()
        setScoreDetailTextArea()
        displayMarker()
        setShareIcon()

        // Clears the navigation controller's new-record flag, since the record has now been shown.
        if (NaviController.instance.isNewRecordFlag) {
            NaviController.instance.setNewRecordFlag(false)
        }

        // Runs after changeContractLayoutVisible, so the guidance status can still hide the
        // insurance layout.
        changeEmergencyLayout()

        // バッジ獲得状況送信
        sendBadgeProgressEventLog()

        // The base class result is ignored; the inflated layout is returned.
        super.onCreateView(inflater, container, savedInstanceState)
        return view
    }

    /**
     * EventBus delivers this on the posting thread by default, so the UI updates are wrapped in
     * runOnUiThread. Stage and distance are not re-read here, only score-dependent parts.
     */
    @Subscribe
    fun onEvent(event: CalculationEvent) {
        if (!mEnableDriveRecord) {
            return
        }
        mIsOnCalculation = true

        mainActivity?.runOnUiThread {
            setScore()
            setRank()
            setUnContractLayout()
            setScoreDetailGraph()
            setScoreDetailTextArea()
            // The chart already has data from setChart, so this only replaces the entries of its
            // first data set.
            setDriveScroeGraph()
            displayMarker()
            showAverageDriveData()
            setShareIcon()
            startAnimation()

            // setBadgeCollection appends views, so the grid is cleared first to avoid duplicates.
            mBadgeGrid.removeAllViews()
            setBadgeCollection()
        }
    }

    /**
     * EventBus throws if the same subscriber registers twice, so registration is paired with
     * onStop rather than done in onCreateView.
     */
    override fun onStart() {
        super.onStart()
        GuidanceStatus.ChangeNotifier.INSTANCE.instance.addObserver(this)
        EventBus.getDefault().register(this)
        startAnimation()
        checkStageUp()
        // Posted after registering, so this fragment receives its own MyCarEvent and sets the car
        // icon on every start.
        EventBus.getDefault().post(MyCarEvent())
    }

    override fun onStop() {
        GuidanceStatus.ChangeNotifier.INSTANCE.instance.deleteObserver(this)
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Called by the guidance-status notifier between onStart and onStop; the badges and the
     * contract-dependent layout are rebuilt.
     */
    override fun update(o: Observable, arg: Any?) {
        mBadgeGrid.removeAllViews()
        setBadgeCollection()
        changeEmergencyLayout()
    }

    /**
     * Delivered on the main thread, so the car icon can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MyCarEvent) {
        setDriveRecordCarIcon()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onNothingSelected() {}

    override fun onValueSelected(e: Entry, h: Highlight) {}

    /**
     * Logs each of the nine badges' ranks by name and their sum as "whole", e.g. ranks 1, 0, 3 and
     * six zeros give "4". The key array and the loop bound must both match the nine badge indices.
     */
    private fun sendBadgeProgressEventLog() {
        val data = HashMap<String, String>()

        val badgeKeys = arrayOf(
            "indvd0", "indvd1", "indvd2", "indvd3", "indvd4",
            "indvd5", "indvd6", "indvd7", "indvd8"
        )

        var total = 0
        for (i in 0 until 9) {
            val rank = DriveRecordBadgeManager
                .getRank(DriveRecordBadgeManager
                    .getBadge(i)).rank
            total += rank
            data[badgeKeys[i]] = when (rank) {
                0 -> "none"
                1 -> "bronze"
                2 -> "silver"
                3 -> "gold"
                else -> "unknown"
            }
        }

        data["whole"] = total.toString()

        LogHelper.logEvent(
            mBeaconer,
            "drlog_badge",
            data)
    }

    /**
     * Logs the page view with whether the user is contracted and where the screen was opened from;
     * it returns without logging if the activity is gone.
     */
    private fun sendViewBeacon() {
        val pageParams = HashMap<String, String>()
        if (InsuranceServerManager.getSdkStatusCode() == 4) {
            pageParams.put("contrctr", "0")
        } else {
            pageParams.put("contrctr", "1")
        }
        pageParams.put("from", InsuranceFromParamManager.getStartValue(mainActivity ?: return))

        val linkHolder = LogHelper.createLinkHolder("", mainActivity?.logParams)
        // Like the other screens' view logs: only with the activity's log data (none here).
        mainActivity?.takeIf { it.logParams != null }?.let {
            val params = LogHelper.buildPageParamsWith("", it.isLoggedIn, pageParams)
            mBeaconer.sendViewWithData("", linkHolder, params)
        }
    }

    /**
     * Called with cornering, handling, acceleration and deceleration in that order. When none of
     * them is -1 or -4 and the record is enabled, an improvement hint is shown; otherwise either a
     * spacer or the off/error text is shown.
     */
    private fun setAdviceText(a: Int, b: Int, c: Int, d: Int) {
        if (!getSuggestionDisplayFlg(a) && !getSuggestionDisplayFlg(b) && !getSuggestionDisplayFlg(c) && !getSuggestionDisplayFlg(d) && mEnableDriveRecord) {
            mDriveRecorsOffText.visibility = View.GONE
            mSuggestionSpace.visibility = View.GONE
            mDriveScoreUpSuggestion.visibility = View.VISIBLE

            // Cases are checked in order: all at 22 or more, all at 12 or less, all equal, then
            // the weakest item. So four equal scores of 22 get pattern_3, not pattern_4.
            if (a >= 22 && b >= 22 && c >= 22 && d >= 22) {
                mDriveScoreUpSuggestionBody.text = getResources().getText(R.string.drive_score_up_sugget_pattern_3)
            } else if (a <= 12 && b <= 12 && c <= 12 && d <= 12) {
                mDriveScoreUpSuggestionBody.text = getResources().getText(R.string.drive_score_up_sugget_pattern_6)
            } else if (a == b && b == c && c == d) {
                mDriveScoreUpSuggestionBody.text = getResources().getText(R.string.drive_score_up_sugget_pattern_4)
            } else {
                // Every item tied at the minimum adds its hint, and one is picked at random.
                // Example: 15, 20, 15, 18 ties cornering and acceleration, giving pattern_1 or
                // pattern_0.
                val minScore = Math.min(Math.min(a, b), Math.min(c, d))

                val listForSuggest = ArrayList<Int>()
                if (minScore == a) {
                    listForSuggest.add(R.string.drive_score_up_sugget_pattern_1)
                }
                if (minScore == b) {
                    listForSuggest.add(R.string.drive_score_up_sugget_pattern_5)
                }
                if (minScore == c) {
                    listForSuggest.add(R.string.drive_score_up_sugget_pattern_0)
                }
                if (minScore == d) {
                    listForSuggest.add(R.string.drive_score_up_sugget_pattern_2)
                }

                // Seeded from the current time in seconds, so the choice among tied hints can
                // change between visits.
                val rnd = SecureRandomFactory.create(Date().time / 1000)
                val index = rnd.nextInt(listForSuggest.size)

                mDriveScoreUpSuggestionBody.text = resources.getText(listForSuggest[index])
            }
        } else {
            // Scores are missing but the record is on and not in error: only the spacer is shown.
            if (mEnableDriveRecord && mScoreRank != DriveScoreConfig.gradeError) {
                mDriveScoreUpSuggestion.visibility = View.GONE
                mDriveRecorsOffText.visibility = View.GONE
                mSuggestionSpace.visibility = View.VISIBLE
            } else {
                mDriveRecorsOffText.visibility = View.VISIBLE
                mDriveScoreUpSuggestion.visibility = View.GONE
                mSuggestionSpace.visibility = View.GONE
                if (mScoreRank == DriveScoreConfig.gradeError) {
                    mDriveRecorsOffText.text = getResources().getString(R.string.drive_record_error_text)
                } else {
                    mDriveRecorsOffText.text = getResources().getString(R.string.drive_record_off_text)
                }
            }
        }
    }

    /**
     * Grades the average like setRank grades the score, highest threshold first, with exact
     * matches for the sentinel grades; a disabled record or an all-skipped history gives
     * gradeMissing.
     */
    private fun setAverageRank() {
        if (mEnableDriveRecord && !mIsAllLessDistance) {
            mAverageRank = when {
                DriveScoreConfig.grade90.minScore <= mAverageScore -> DriveScoreConfig.grade90
                DriveScoreConfig.grade80.minScore <= mAverageScore -> DriveScoreConfig.grade80
                DriveScoreConfig.grade70.minScore <= mAverageScore -> DriveScoreConfig.grade70
                DriveScoreConfig.grade60.minScore <= mAverageScore -> DriveScoreConfig.grade60
                DriveScoreConfig.grade0.minScore <= mAverageScore -> DriveScoreConfig.grade0
                DriveScoreConfig.gradeUnknown.minScore == mAverageScore -> DriveScoreConfig.gradeUnknown
                DriveScoreConfig.gradeInvalid.minScore == mAverageScore -> DriveScoreConfig.gradeInvalid
                else -> DriveScoreConfig.gradePending
            }
            // This re-checks the insurance grade, not the average grade.
            checkRankUp()
            return
        }
        mAverageRank = DriveScoreConfig.gradeMissing
    }

    /**
     * Rebuilds the nine badge views in a three-column grid; callers must clear mBadgeGrid before
     * calling again, since views are only added here.
     */
    private fun setBadgeCollection() {
        mBadgeCaptionDisable.visibility = if (!mEnableDriveRecord) View.VISIBLE else View.GONE

        // The badge manager is given the total distance in whole km before the views are bound, so
        // distance badges reflect it.
        DriveRecordBadgeManager.updateTotalDistance(totalDriveDistance / 1000)

        val badgeList = ArrayList<DriveRecordBadgeView>()

        // add(index, element) throws IndexOutOfBoundsException if an id exceeds the list's current
        // size, so the badge ids must fit this insertion order.
        badgeList.add(DriveScoreConfig.badgeDrivingLog.id, createBadge(DriveScoreConfig.badgeDrivingLog))
        badgeList.add(DriveScoreConfig.badgeRepeat.id, createBadge(DriveScoreConfig.badgeRepeat))
        badgeList.add(DriveScoreConfig.badgeTourer.id, createBadge(DriveScoreConfig.badgeTourer))
        badgeList.add(DriveScoreConfig.badgeGoodDriver.id, createBadge(DriveScoreConfig.badgeGoodDriver))
        badgeList.add(DriveScoreConfig.badgeScoreKing.id, createBadge(DriveScoreConfig.badgeScoreKing))
        badgeList.add(DriveScoreConfig.badgeProDriver.id, createBadge(DriveScoreConfig.badgeProDriver))
        badgeList.add(DriveScoreConfig.badgeContinuous.id, createBadge(DriveScoreConfig.badgeContinuous))
        badgeList.add(DriveScoreConfig.badgeShare.id, createBadge(DriveScoreConfig.badgeShare))
        badgeList.add(DriveScoreConfig.badgeSearch.id, createBadge(DriveScoreConfig.badgeSearch))

        for (view in badgeList) {
            val index = badgeList.indexOf(view)
            // 3 列のグリッドに並べる
            val params = GridLayout.LayoutParams(GridLayout.spec(index / 3), GridLayout.spec(index % 3))
            params.setMargins(
                resources.getDimensionPixelSize(R.dimen.spacing_medium),
                if (index < 3) resources.getDimensionPixelSize(R.dimen.spacing_large) else resources.getDimensionPixelSize(R.dimen.drive_record_badge_margin_top),
                resources.getDimensionPixelSize(R.dimen.spacing_medium), 0
            )
            view.layoutParams = params
            mBadgeGrid.addView(view)
            // Clicks log the badge index and open its detail dialog, which only appears for badges
            // ranked bronze or higher.
            view.setOnClickListener {
                mBeaconer.sendClickWithLabel("", "drlog", "badge", index.toString())
                showBadgeDetailDialog(index)
            }
        }
    }

    /**
     * Configures the history chart for display only (no touch, drag, zoom or tap highlight) and
     * then fills it via setDriveScroeGraph.
     */
    private fun setChart() {
        mChart.setOnChartValueSelectedListener(this)
        mChart.description.isEnabled = false
        mChart.setTouchEnabled(false)
        mChart.setDragDecelerationFrictionCoef(0.9f)
        mChart.setHardwareAccelerationEnabled(false)
        mChart.setDragEnabled(false)
        mChart.setScaleEnabled(false)
        mChart.setDrawGridBackground(false)
        mChart.setHighlightPerDragEnabled(false)
        mChart.setHighlightPerTapEnabled(false)
        val cornerRadius = mainActivity?.resources?.getDimension(R.dimen.drive_score_detail_graph_corner_radius)

        if (cornerRadius != null) {
            // The viewport is inset by the corner radius on every side, and a redraw is posted
            // after GRAPH_DELAY_TIME so the new offsets take effect.
            mChart.setViewPortOffsets(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
            mHandler.postDelayed({ mChart.invalidate() }, GRAPH_DELAY_TIME)
        }

        mChart.setPinchZoom(false)

        val l = mChart.legend
        l.isEnabled = false

        val xAxis = mChart.xAxis
        xAxis.axisMinimum = 0f
        xAxis.axisMaximum = 9f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setGranularityEnabled(true)
        xAxis.setGranularity(1f)
        xAxis.setDrawAxisLine(false)
        xAxis.setAvoidFirstLastClipping(true)
        xAxis.setDrawLabels(false)

        val leftAxis = mChart.axisLeft
        leftAxis.isEnabled = false
        leftAxis.setDrawGridLines(false)
        leftAxis.setDrawAxisLine(false)
        // With the y range fixed at 0 to 100, the -100 placeholder points fall outside the drawn
        // area.
        leftAxis.axisMaximum = 100f
        leftAxis.axisMinimum = 0f

        val rightAxis = mChart.axisRight
        rightAxis.isEnabled = false
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawAxisLine(false)

        setDriveScroeGraph()
    }

    /**
     * Cases are checked in order: record disabled shows the no-photo placeholder; an unsupported
     * feature or a car list with zero results shows the animation; no car info shows the
     * placeholder; otherwise the first car image is loaded, falling back to the placeholder on
     * error.
     */
    private fun setDriveRecordCarIcon() {
        // The isSupported flag is stored as noData and then inverted, so an unsupported feature
        // takes the animation branch.
        val noData = DomainRegistry.ensureInstance().featureRepository.isSupported
        val isLightTone = !noData
        if (!(mApplicationConfig.enableDriveRecord().get() as Boolean)) {
            mCarIcon.setImageResource(R.drawable.ic_no_photo_circle)
        } else if (isLightTone) {
            mCarIcon.visibility = View.GONE
            mCarAnime.visibility = View.VISIBLE
        } else if (MyCarManager.myCarInfo == null) {
            mCarIcon.setImageResource(R.drawable.ic_no_photo_circle)
        } else if (MyCarManager.myCarInfo?.totalResults == 0) {
            mCarIcon.visibility = View.GONE
            mCarAnime.visibility = View.VISIBLE
        } else {
            if ("" == MyCarManager.imageScaleType) {
                mCarIcon.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                mCarIcon.scaleType = ImageView.ScaleType.CENTER_CROP
            }
            val request = Picasso.get().load(MyCarManager.myCarInfo!!.imageUrls[0]).error(R.drawable.ic_no_photo_circle)
            request.into(mCarIcon)
        }
    }

    /**
     * Maps the history to exactly GRAPH_SCALE_NUMBER points with the last stored score at x 9.
     * With fewer scores the left side is padded with -100 placeholders; e.g. 7 scores put
     * placeholders at x 0 to 2 and history[6] at x 3.
     */
    private fun setDriveScroeGraph() {
        val driveScoreHistory = this.driveScoreHistory

        mEntryArrayList = ArrayList()
        if (driveScoreHistory.size == GRAPH_SCALE_NUMBER) {
            for (i in 0 until GRAPH_SCALE_NUMBER) {
                mEntryArrayList.add(
                        Entry(
                                i.toFloat(),
                                driveScoreHistory[driveScoreHistory.size - 1 - i].toFloat()
                        )
                )
            }
        } else {
            for (i in 0 until GRAPH_SCALE_NUMBER) {
                if (i < GRAPH_SCALE_NUMBER - driveScoreHistory.size) {
                    mEntryArrayList.add(Entry(i.toFloat(), -100f))
                } else {
                    mEntryArrayList.add(
                            Entry(
                                    i.toFloat(),
                                    driveScoreHistory[GRAPH_SCALE_NUMBER - i - 1].toFloat()
                            )
                    )
                }
            }
        }

        val set: LineDataSet
        // When the chart already has a data set, only its entries are replaced and the chart
        // notified, so the styling below is applied once.
        if (mChart.data != null &&
                mChart.data.dataSetCount > 0) {

            set = mChart.data
                    .getDataSetByIndex(0) as LineDataSet
            set.entries = mEntryArrayList
            mChart.data.notifyDataChanged()
            mChart.notifyDataSetChanged()
            return
        } else {
            set = LineDataSet(mEntryArrayList, "brokenLineDataSet")
        }

        set.axisDependency = YAxis.AxisDependency.LEFT
        set.setColor(mainActivity?.resources?.getColor(R.color.brand_500)!!)
        set.setDrawCircles(false)
        set.lineWidth = 1f
        set.setDrawFilled(false)

        val dataSets1 = arrayOf<ILineDataSet>(set)

        val data = LineData(*dataSets1)
        data.setDrawValues(false)

        mChart.setData(data)
    }

    /**
     * Copy of the history points used by the highlight data set; filled in displayMarker.
     */
    private lateinit var mHighLightEntryArrayList: ArrayList<Entry>
    /**
     * Points of the visible history line; rebuilt on every setDriveScroeGraph call.
     */
    private lateinit var mEntryArrayList: ArrayList<Entry>

    /**
     * Returns the data set at index 1 with its entries refreshed, or a new invisible one
     * (transparent, zero width, no highlight lines), so highlights on it show only the marker
     * view.
     */
    private fun setHighLightDataSet(): LineDataSet {
        var highLightDataSet: LineDataSet
        if (mChart.data != null &&
                mChart.data.dataSetCount > 1) {

            highLightDataSet = mChart.data.getDataSetByIndex(1) as LineDataSet
            highLightDataSet.entries = mHighLightEntryArrayList
            mChart.data.notifyDataChanged()
            mChart.notifyDataSetChanged()
            return highLightDataSet
        } else {
            highLightDataSet = LineDataSet(mHighLightEntryArrayList, "highlightDataSet")
        }

        highLightDataSet.axisDependency = YAxis.AxisDependency.LEFT
        highLightDataSet.setDrawCircles(false)
        highLightDataSet.setDrawCircleHole(false)
        highLightDataSet.lineWidth = 0f
        highLightDataSet.setColor(Color.TRANSPARENT)
        highLightDataSet.setHighlightLineWidth(0f)
        highLightDataSet.setDrawHorizontalHighlightIndicator(false)
        highLightDataSet.setDrawVerticalHighlightIndicator(false)
        highLightDataSet.setDrawValues(false)
        return highLightDataSet
    }

    /**
     * The lead banner is sized to the screen's shorter side, with its maximum height at
     * IMAGE_MAX_HEIGHT_RATE times the longer side; e.g. a 1080 × 2340 portrait screen gives width
     * 1080 and max height 11700.
     */
    private fun setLayoutOfImage() {
        val imageLayoutParams = mLeadImage.layoutParams
        val displayWidth = mainActivity?.resources?.displayMetrics?.widthPixels
        val displayHeight = mainActivity?.resources?.displayMetrics?.heightPixels
        val orientation = mainActivity?.resources?.configuration?.orientation

        if (displayWidth != null && displayHeight != null) {
            if (orientation != null && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageLayoutParams.width = displayHeight
                imageLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                mLeadImage.maxWidth = displayHeight
                mLeadImage.maxHeight = IMAGE_MAX_HEIGHT_RATE * displayWidth
            } else {
                imageLayoutParams.width = displayWidth
                imageLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                mLeadImage.maxWidth = displayWidth
                mLeadImage.maxHeight = IMAGE_MAX_HEIGHT_RATE * displayHeight
            }
            mLeadImage.layoutParams = imageLayoutParams
        }
    }

    /**
     * With the record enabled the opt-out layout is shown only to uncontracted users and the
     * before-drive opt-out hidden; with it disabled, the before-drive and average opt-out notices
     * are shown instead.
     */
    private fun setOptout() {
        if (mEnableDriveRecord) {
            if (isUnContract) {
                mOptoutLayout.visibility = View.VISIBLE
            }
            mBeforeDriveOptoutLayout.visibility = View.GONE
        } else {
            mOptoutLayout.visibility = View.GONE
            mBeforeDriveOptoutLayout.visibility = View.VISIBLE
            mAverageDriveOptoutText.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the score grade and the insurance grade from highest threshold down, with exact matches
     * for sentinel grades; gradeError can only be chosen for the score grade. Both become
     * gradeMissing when the record is disabled.
     */
    private fun setRank() {
        if (!mEnableDriveRecord) {
            // ジャーニーログポイント判定
            mScoreRank = DriveScoreConfig.gradeMissing

            // 保険告知バナー
            mInsuranceCbRank = DriveScoreConfig.gradeMissing

            return
        }

        // ジャーニーログランク判定
        mScoreRank = when {
            DriveScoreConfig.grade90.minScore <= mScore -> DriveScoreConfig.grade90
            DriveScoreConfig.grade80.minScore <= mScore -> DriveScoreConfig.grade80
            DriveScoreConfig.grade70.minScore <= mScore -> DriveScoreConfig.grade70
            DriveScoreConfig.grade60.minScore <= mScore -> DriveScoreConfig.grade60
            DriveScoreConfig.grade0.minScore <= mScore -> DriveScoreConfig.grade0
            DriveScoreConfig.gradeUnknown.minScore == mScore -> DriveScoreConfig.gradeUnknown
            DriveScoreConfig.gradeInvalid.minScore == mScore -> DriveScoreConfig.gradeInvalid
            DriveScoreConfig.gradeError.minScore == mScore -> DriveScoreConfig.gradeError
            else -> DriveScoreConfig.gradePending
        }

        // 保険告知バナーランク判定
        mInsuranceCbRank = when {
            DriveScoreConfig.grade90.minScore <= mInsuranceScore -> DriveScoreConfig.grade90
            DriveScoreConfig.grade80.minScore <= mInsuranceScore -> DriveScoreConfig.grade80
            DriveScoreConfig.grade70.minScore <= mInsuranceScore -> DriveScoreConfig.grade70
            DriveScoreConfig.grade60.minScore <= mInsuranceScore -> DriveScoreConfig.grade60
            DriveScoreConfig.grade0.minScore <= mInsuranceScore -> DriveScoreConfig.grade0
            DriveScoreConfig.gradeUnknown.minScore == mInsuranceScore -> DriveScoreConfig.gradeUnknown
            DriveScoreConfig.gradeInvalid.minScore == mInsuranceScore -> DriveScoreConfig.gradeInvalid
            else -> DriveScoreConfig.gradePending
        }

        checkRankUp()
    }

    /**
     * Reloads all six scores from config; the notice text changes only for -2, -4 or a real score,
     * so other negative values leave it as it was.
     */
    private fun setScore() {
        mScore = mApplicationConfig.score().get() as Int
        mCorneringScore = mApplicationConfig.cornerScore().get() as Int
        mHandlingScore = mApplicationConfig.handleScore().get() as Int
        mAccelerationScore = mApplicationConfig.accelScore().get() as Int
        mDecelerationScore = mApplicationConfig.decelScore().get() as Int
        mInsuranceScore = mApplicationConfig.driveInsuranceScore().get() as Int

        if (mScore == -2) {
            mBeforeDriveScoreNoticeText.text = getResources().getText(R.string.calculating_notice_text)
        } else if (mScore == -4) {
            mBeforeDriveScoreNoticeText.text = getResources().getText(R.string.no_drive_notice_text)
        } else if (mScore > -1) {
            mRateText.text = mScore.toString()
            mBeforeDriveScoreNoticeLayout.visibility = View.GONE
        }
    }

    /**
     * Configures the radar chart (no web, no touch, no axis labels, empty no-data text) with the
     * radius fixed at 0 to 22.5, then fills it.
     */
    private fun setScoreDetailGraph() {
        mDriveScoreDetailGraph.description.isEnabled = false
        mDriveScoreDetailGraph.setDrawWeb(false)
        mDriveScoreDetailGraph.setTouchEnabled(false)
        mDriveScoreDetailGraph.setNoDataText("")

        val xAxis = mDriveScoreDetailGraph.xAxis
        xAxis.setDrawLabels(false)

        mDriveScoreDetailGraph.setHardwareAccelerationEnabled(false)

        val yAxis = mDriveScoreDetailGraph.yAxis

        yAxis.axisMinimum = 0f
        yAxis.axisMaximum = 22.5f
        yAxis.setDrawLabels(false)

        val l = mDriveScoreDetailGraph.legend
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER)
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
        l.setOrientation(Legend.LegendOrientation.VERTICAL)
        l.setForm(Legend.LegendForm.NONE)
        l.setDrawInside(false)
        l.isEnabled = true

        setScoreDetailGraphData()
    }

    /**
     * The radar points go acceleration, cornering, deceleration, handling around the web; the fill
     * colour comes from their sum, e.g. 20 + 18 + 21 + 19 = 78.
     */
    private fun setScoreDetailGraphData() {
        val chartList = ArrayList<RadarEntry>()

        chartList.add(RadarEntry(mAccelerationScore.toFloat()))
        chartList.add(RadarEntry(mCorneringScore.toFloat()))
        chartList.add(RadarEntry(mDecelerationScore.toFloat()))
        chartList.add(RadarEntry(mHandlingScore.toFloat()))

        val totalScore = mCorneringScore + mHandlingScore + mAccelerationScore + mDecelerationScore
        // With a negative sum or the record disabled no data is set, so the chart keeps whatever
        // it showed before, or nothing.
        if (totalScore >= 0 && mEnableDriveRecord) {
            val dataSet = RadarDataSet(chartList, null)
            dataSet.fillColor = getChartColor(totalScore)
            dataSet.setDrawFilled(true)
            dataSet.fillAlpha = 255

            val dataSet1 = ArrayList<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet>()
            dataSet1.add(dataSet)

            val data = RadarData(dataSet1)
            data.setDrawValues(false)

            mDriveScoreDetailGraph.setData(data)
            mDriveScoreDetailGraph.invalidate()
        }
    }

    /**
     * Fills the four sub-score texts and colours, then picks the hint text from the same values.
     */
    private fun setScoreDetailTextArea() {
        mDriveScoreItemCornering.text = getScoreDetailValue(mCorneringScore)
        mDriveScoreItemAcceleration.text = getScoreDetailValue(mAccelerationScore)
        mDriveScoreItemDeceleration.text = getScoreDetailValue(mDecelerationScore)
        mDriveScoreItemHandling.text = getScoreDetailValue(mHandlingScore)

        mDriveScoreItemCornering.setTextColor(getPointColor(mCorneringScore))
        mDriveScoreItemAcceleration.setTextColor(getPointColor(mAccelerationScore))
        mDriveScoreItemDeceleration.setTextColor(getPointColor(mDecelerationScore))
        mDriveScoreItemHandling.setTextColor(getPointColor(mHandlingScore))

        setAdviceText(mCorneringScore, mHandlingScore, mAccelerationScore, mDecelerationScore)
    }

    /**
     * The score share button appears only for a real score with the record enabled; the average,
     * badge and detail share buttons are wired every time. Repeated calls replace the listeners.
     */
    private fun setShareIcon() {
        if (mScore > -1 && mEnableDriveRecord) {
            mTitleHeader.setRightButtonVisibility(true)
            mTitleHeader.setRightButtonIcon(R.drawable.ic_share)
            mTitleHeader.setRightButtonClickListener {
                // If permission is already granted the share runs now; otherwise the callback
                // receives the same action.
                if (isStoragePermission(SingleGrantCallback { shareThisDriveRecord() })) {
                    shareThisDriveRecord()
                }
            }
        } else {
            mTitleHeader.setRightButtonVisibility(false)
        }

        mAverageShareTitle.setRightButtonVisibility(true)
        mAverageShareTitle.setRightButtonIcon(R.drawable.ic_share)
        mAverageShareTitle.setRightButtonClickListener {
            if (isStoragePermission(SingleGrantCallback {
                    shareThisDriveRecord(getString(R.string.drive_record_average_share_message), mAverageDriveLayout)
                })) {
                val title = getString(R.string.drive_record_average_share_message)
                shareThisDriveRecord(title, mAverageDriveLayout)
            }
        }

        // Only the listener is set for the badge title; its button's visibility and icon are left
        // as they are.
        mBadgeTitle.setRightButtonClickListener {
            if (isStoragePermission(SingleGrantCallback {
                    shareThisDriveRecord(getString(R.string.drive_record_badge_collection_share), mBadgeLayout)
                })) {
                val title = getString(R.string.drive_record_badge_collection_share)
                shareThisDriveRecord(title, mBadgeLayout)
            }

        }

        mDriveScoreDetailTitle.setRightButtonVisibility(true)
        mDriveScoreDetailTitle.setRightButtonIcon(R.drawable.ic_share)
        mDriveScoreDetailTitle.setRightButtonClickListener {
            if (isStoragePermission(SingleGrantCallback {
                    shareThisDriveRecord(getString(R.string.drive_score_detail_share_message), mDriveScoreDetailLayout)
                })) {
                val title = getString(R.string.drive_score_detail_share_message)
                shareThisDriveRecord(title, mDriveScoreDetailLayout)
            }
        }
    }

    /**
     * Picks the highest stage whose minimum is reached; stage1 needs strictly more than its
     * minimum, so a distance equal to it stays stageEmpty.
     */
    private fun setStage(distance: Int = totalDriveDistance) {
        if (!mEnableDriveRecord) {
            mStage = DriveScoreConfig.stageUnknown
            return
        }

        mStage = when {
            DriveScoreConfig.stage5.minDistance <= distance -> DriveScoreConfig.stage5
            DriveScoreConfig.stage4.minDistance <= distance -> DriveScoreConfig.stage4
            DriveScoreConfig.stage3.minDistance <= distance -> DriveScoreConfig.stage3
            DriveScoreConfig.stage2.minDistance <= distance -> DriveScoreConfig.stage2
            DriveScoreConfig.stage1.minDistance < distance -> DriveScoreConfig.stage1
            else -> DriveScoreConfig.stageEmpty
        }
    }

    private fun setStageText() {
        mUserStageText.text = getResources().getText(mStage.titleRes)
    }

    /**
     * Computes the remaining metres to the next stage or round, shows it rounded up to km, and
     * sets the progress bar's range and colour.
     */
    private fun setStageUpDistance() {
        val totalDriveDistance = this.totalDriveDistance
        var stageUpDistance: Int
        stageUpDistance = if (mStage == DriveScoreConfig.stageEmpty) {
            0
        } else if (mStage == DriveScoreConfig.stage5) {
            if (totalDriveDistance >= GLOBAL_ROUND) {
                if (totalDriveDistance < (GLOBAL_ROUND * 6)) {
                    try {
                        // Rounds 1 to 5 each have a progress image; the fifth round also hides the
                        // next-stage text and bar. A missing resource hides the image.
                        val drawableId = when (totalDriveDistance / GLOBAL_ROUND) {
                            1 -> R.drawable.load_progress_anime_gold_rank_a1
                            2 -> R.drawable.load_progress_anime_gold_rank_a2
                            3 -> R.drawable.load_progress_anime_silver_rank_a3
                            4 -> R.drawable.load_progress_anime_silver_rank_a4
                            5 -> {
                                mNextStageText.visibility = View.INVISIBLE
                                mStageUpProgress.visibility = View.INVISIBLE
                                R.drawable.load_progress_anime_bronze_rank_a5
                            }
                            else -> 0
                        }
                        mResultRoundImage.setImageResource(drawableId)
                    } catch (e: Resources.NotFoundException) {
                        mResultRoundImage.visibility = View.GONE
                    }
                    (GLOBAL_ROUND - (totalDriveDistance % GLOBAL_ROUND))
                } else {
                    // From six rounds on there is nothing left to count down.
                    mNextStageText.visibility = View.INVISIBLE
                    mStageUpProgress.visibility = View.INVISIBLE
                    0
                }
            } else {
                mStage.maxDistance - totalDriveDistance
            }
        } else {
            mStage.maxDistance - totalDriveDistance
        }

        // Rounded up, so 1,234,500 m remaining shows as 1235 km and any remainder above 0 shows at
        // least 1.
        val stageUp = ceil(stageUpDistance / 1000.0).toInt()
        mNextStageText.text = getString(R.string.before_drive_title, stageUp)

        // Before the first round the bar spans the stage's own distance range; after it, one full
        // round.
        mStageUpProgress.mMax = if (totalDriveDistance < GLOBAL_ROUND) {
                        (mStage.maxDistance - mStage.minDistance)
                    } else {
                        GLOBAL_ROUND
                    }

        // The progress holds the remaining distance, not the distance driven; startAnimation
        // applies it.
        mProgress = (stageUpDistance).toFloat()
        mStageUpProgress.setProgressColor(mStage.colorRes)
    }

    /**
     * Picks one of ten tips with a random source seeded by today's local midnight in seconds
     * rather than the current time; values 0 to 9 map to levels by id, and any value matching none
     * of level1 to level9 gives level10.
     */
    private fun setTips() {
        val date = Date()
        date.hours = 0
        date.minutes = 0
        date.seconds = 0

        val rnd = SecureRandomFactory.create(date.time / 1000)
        val tips = rnd.nextInt(10)

        val level = when (tips) {
            DriveScoreConfig.level1.id -> {
                DriveScoreConfig.level1
            }
            DriveScoreConfig.level2.id -> {
                DriveScoreConfig.level2
            }
            DriveScoreConfig.level3.id -> {
                DriveScoreConfig.level3
            }
            DriveScoreConfig.level4.id -> {
                DriveScoreConfig.level4
            }
            DriveScoreConfig.level5.id -> {
                DriveScoreConfig.level5
            }
            DriveScoreConfig.level6.id -> {
                DriveScoreConfig.level6
            }
            DriveScoreConfig.level7.id -> {
                DriveScoreConfig.level7
            }
            DriveScoreConfig.level8.id -> {
                DriveScoreConfig.level8
            }
            DriveScoreConfig.level9.id -> {
                DriveScoreConfig.level9
            }
            else -> {
                DriveScoreConfig.level10
            }
        }

        mTipsText.text = getString(level.titleRes)
        mTipsIcon.setImageResource(level.iconRes)
    }

    /**
     * Sets the count-up target to the total distance in whole km, truncated; e.g. 12,345,678 m
     * gives 12345.
     */
    private fun setTotalDriveTime() {
        val distance = totalDriveDistance
        mDistanceText.mMax = distance / 1000
    }

    /**
     * Loads the insurance banner image for the current insurance grade asynchronously; a failed
     * load (null bitmap) leaves the lead image unchanged.
     */
    private fun setUnContractLayout() {
        val densityDpi = resources.displayMetrics.densityDpi
        val density: String
        when {
            densityDpi > 0 && densityDpi <= 240 -> {
                density = ""
            }
            densityDpi <= 320 -> {
                density = ""
            }
            else -> {
                density = ""
            }
        }
        // The banner resource string is formatted with the density value chosen above.
        val url = resources.getString(mInsuranceCbRank.bannerRes, density)
        AjaxRequests.execBitmapUrl(activity, url, object : BitmapCallback {
            override fun onCancelledAjax(ajaxConfig: AjaxConfig?) {}

            override fun onCallbackAjax(iconImage: Bitmap?, e: Exception?, ajaxConfig: AjaxConfig?) {
                if (iconImage == null) {
                    return
                }

                // The callback can arrive after the fragment is detached, when accessing resources
                // would throw, so the image is applied only while added.
                if (isAdded) {
                    mLeadImage.setImageDrawable(BitmapDrawable(resources, iconImage))
                    setLayoutOfImage()
                }
            }
        })
    }

    /**
     * Builds a scrollable dialog with title, explanation, image, description and a single close
     * button; it does nothing if the activity is gone.
     */
    private fun showAboutDialog(title: Int, explain: Int, image: Int, description: Int) {
        val mainActivity = this.mainActivity ?: return
        val fragmentResources = resources

        val dialog = SimpleDialog(mainActivity).apply {
            setPattern(1)
            isTextScroll(true)
            setDialogHeight(fragmentResources.getDimensionPixelSize(R.dimen.score_up_dialog_height))
            setTitleText(fragmentResources.getString(title))
            addComment2MultiplyBody(
                LabelItem(
                    fragmentResources.getString(explain),
                    R.style.NaviText_Body_Medium_High_Emphasis)
            )
            addView2MultiplyBody(ImageView(mainActivity as Context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    fragmentResources.getDimensionPixelSize(
                        R.dimen.score_up_dialog_imageview_height
                    )
                )
                scaleType = ImageView.ScaleType.FIT_CENTER
                setImageResource(image)
            })
            addComment2MultiplyBody(
                LabelItem(
                    fragmentResources.getString(description),
                    R.style.NaviText_Body_Medium_High_Emphasis)
            )
            setLeftButtonText(null)
            setRightButtonText(fragmentResources.getString(R.string.close))
            setOnRightClickListener( View.OnClickListener { view : View ->
                dismiss()
            } )
        }
        dialog.show(requireActivity().supportFragmentManager, null)
    }

    // ステージについてダイアログ
    private fun showAboutStageDialog() {
        showAboutDialog(R.string.about_stage_dialog_title, R.string.about_stage_dialog_explain, R.drawable.ic_tips_stages_eng, R.string.about_stage_dialog_description)
    }

    /**
     * Recomputes the average and its grade, shows the number only when it is 0 or more, and plays
     * the grade's animation.
     */
    private fun showAverageDriveData() {
        getAverageScore()
        setAverageRank()

        if (-1 < mAverageScore) {
            mAverageText.text = mAverageScore.toString()
        }

        mAverageBackground.setAnimation(mAverageRank.titleRes)
        mAverageBackground.playAnimation()
    }

    /**
     * Opens the badge dialog only for an enabled record and a badge ranked bronze or higher, then
     * clears that badge's flag and rebuilds the grid so the view reflects the cleared flag.
     */
    private fun showBadgeDetailDialog(badgeIndex: Int) {
        val localRank = DriveRecordBadgeManager
            .getRank(DriveRecordBadgeManager
                .getBadge(badgeIndex))

        if (mEnableDriveRecord && localRank.rank >= DriveRecordBadgeManager.BadgeRank.BRONZE.rank) {
            val fragment = GetBadgeDialog()
            val bundle = Bundle()
            bundle.putInt("BadgeClickedIndex", badgeIndex)
            fragment.arguments = bundle
            fragment.show(parentFragmentManager, "")

            mGuidanceConfig.badgeFlag(DriveRecordBadgeManager
                .getBadge(badgeIndex).mKey).set(false)

            mBadgeGrid.removeAllViews()
            setBadgeCollection()
        }
    }

    /**
     * With isNoDate false and stored data present it shows last drive's time, distance, end time
     * and place; otherwise the no-data layout. A disabled record changes nothing.
     */
    private fun showBeforeDriveDate(isNoDate: Boolean) {

        if (!mEnableDriveRecord) {
            return
        }

        val strValue = mGuidanceConfig.insuranceDriveData().get() as String

        if (!isNoDate && strValue != "") {
            val driveData = JSONObject(strValue)

            // Example: a DriveTime of 754 seconds shows as 12 minutes 34 seconds.
            val minute = beforeDriveTime / 60
            val second = beforeDriveTime % 60
            val driveDistance = driveData.getInt("RunDistance").toDouble() / 1000 // m -> km に変換
            // Example: 12,345 m is 12.345 km, floor(123.45) / 10 gives 12.3.
            val beforeDriveDistance = (floor(driveDistance * 10) / 10) // 小数点第一位で切り捨て

            val dateFormat = SimpleDateFormat("yyyy/M/d HH:mm")
            // EndDateTime is in seconds and is converted to milliseconds; the format uses the
            // device's default locale and time zone.
            val dateStr = dateFormat.format(driveData.getLong("EndDateTime") * 1000)
            val location = driveData.getString("EndPoint")

            mBeforeDriveScoreLayout.visibility = View.VISIBLE

            if (!isUnContract) {
                mBeforeDriveScoreContractLayout.visibility = View.VISIBLE
            }

            mBeforeDriveDataText.text = getString(R.string.before_drive_data, minute, second, beforeDriveDistance)
            mBeforeDriveDateText.text = getString(R.string.before_drive_date, dateStr)
            mBeforeDriveLocationText.text = getString(R.string.before_drive_location, location)
        } else {
            mBeforeDriveScoreNodataLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Plays the header animation for the current stage, sets the distance count-up target, pushes
     * mProgress to the bar if visible, and plays the score grade animation. It is posted to the UI
     * thread so it also works when called from the event handler.
     */
    private fun startAnimation() {
        mainActivity?.runOnUiThread {
            if (mStage != DriveScoreConfig.stageEmpty && mEnableDriveRecord) {
                // 走破アニメ表示
                mResultLayoutBg.playAnimation()
                setTotalDriveTime()
            } else {
                //未走破

                // 走破アニメ表示
                mNoDateResultLayoutBg.playAnimation()
            }
            if (mStageUpProgress.visibility == View.VISIBLE) {
                mStageUpProgress.mProgress = mProgress
            }
            mRateAnimation.setAnimation(mScoreRank.titleRes)
            mRateAnimation.playAnimation()
        }
    }

    /**
     * Renders the target section to a PNG and opens the share chooser; if no app can receive it, a
     * toast is shown.
     */
    internal fun shareThisDriveRecord(title: String, target: View) {
        try {
            getBitmap(target)
            startSharePage(title)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(mainActivity, resources.getText(R.string.no_sharable_app), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shares the score: the message is the header plus the score plus the grade description, and
     * the image is the grade's drawable with the score drawn on it. The grid is rebuilt afterwards
     * so a share badge earned by this share shows up.
     */
    internal fun shareThisDriveRecord() {
        val scoreText = mScore.toString()
        val validationText = mainActivity?.resources?.getString(R.string.share_message_header)
        val fullMessage = validationText + scoreText
        try {
            val descriptionText = getString(mScoreRank.descRes)
            getImageFromAsset(mScoreRank.colorRes)
            startSharePage(fullMessage + descriptionText)
            mBadgeGrid.removeAllViews()
            setBadgeCollection()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(mainActivity, resources.getText(R.string.no_sharable_app), Toast.LENGTH_SHORT).show()
            // The image is removed when no app could take the share.
            deleteImage()
        }

    }

    /**
     * True for the two "no value" markers, -1 and -4.
     */
    private fun getSuggestionDisplayFlg(score: Int): Boolean {
        return score == -1 || score == -4
    }

    /**
     * Opens a fixed activity of another app by explicit class name; if that app is missing the
     * failure is only logged.
     */
    private fun onBootButtonClick() {
        // 連携アプリ起動処理
        val intent = Intent("android.intent.action.VIEW").apply {
            setClassName("jp.co.sonysonpo.sync", "jp.co.sonysonpo.sync.Activity.YConnectActivity")
        }

        try {
            startActivity(intent)
        } catch (noAppFoundException: ActivityNotFoundException) {
            DebugLog.logInfo(noAppFoundException)
        }
    }

    /**
     * Logs the click, then opens the link stored in the score grade's labelRes string in a
     * browser.
     */
    private fun onLeadImageClick() {
        mBeaconer.sendClickWithLabel("", "drlog", "", "0")

        val url = getResources().getString(mScoreRank.labelRes)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        mainActivity?.startActivity(intent)
    }

    private fun onScrollButtonClick() {
        mScrollView.scrollToY(mDriveScoreDetailLayout.y.toInt())
    }

    /**
     * Sends the text and the last written image URI; the badge manager is notified only after
     * startActivity returns without throwing.
     */
    private fun startSharePage(title: String) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, title)
            putExtra(Intent.EXTRA_STREAM, mImgUrl)
            type = "image/png"
        }
        startActivity(intent)
        // バッジシェアチェック
        mainActivity?.let {
            DriveRecordBadgeManager.onBadgeShared(it)
        }
    }

    /**
     * Logged-in users get the car page in the in-app web view, and others are sent to single
     * sign-on login; each path logs a click first.
     */
    private fun transitMyCarPage() {
        mainActivity?.let {
            if (it.isLoggedIn) {
                if ((MyCarManager.myCarInfo?.totalResults ?: 0) > 0) {
                    it.actionLogger.sendClickWithLabel("", "drlog", "", "0")
                } else {
                    it.actionLogger.sendClickWithLabel("", "drlog", "", "0")
                }
                it.openWebView(WebViewType.STANDARD, 0, null, MY_CAR_PAGE_URL)
                it.showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
            } else {
                it.actionLogger.sendClickWithLabel("", "drlog", "", "0")
                LoginLauncher().launchSsoLogin(it)
            }
        }
    }

    companion object {
        /**
         * Page opened in the in-app web view from transitMyCarPage.
         */
        private const val MY_CAR_PAGE_URL = "https://mycar.example/" +
                "?from=navi&key=branch&navi_posi=drivelog"
    }

    /**
     * Marker event with no data; posting it while this fragment is started reloads the scores and
     * redraws the score sections.
     */
    class CalculationEvent
}
