/*
 * Builds a debug settings screen and writes the chosen values back when the screen pauses.
 * onCreateView reads current values from the application config, the guidance config and a private
 * "VoiceOperation" preferences file. It turns them into switch and text-input items in a ListView,
 * and each input is preceded by a heading TextItem. The item fields keep references from
 * onCreateView so that onPause can read the edited values back and store them. Each row tap is
 * handed to that row's own execute method.
 */
package jp.co.weltalin.android.apps.navi.ui.config

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import storage.ApplicationConfig
import app.domain.DomainRegistry
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar

/**
 * Registers itself as the ListView's click listener, so row taps arrive in onItemClick.
 */
class DebugMenuFragment : AbstractUIFragment(), AdapterView.OnItemClickListener {

    /**
     * Assigned only once mainActivity is known to be non-null in onCreateView; onPause writes back
     * through it.
     */
    private lateinit var mSharedPreferences: SharedPreferences
    private lateinit var mAdapter: ConfigItemAdapter
    private lateinit var mAppConf: ApplicationConfig
    private lateinit var mFpsToggle: SwitchItem
    private lateinit var mVoiceOperationResultToastToggle: SwitchItem
    private lateinit var mInsuranceDebugScore: TextInputItem

    private lateinit var mAccelerationScore: TextInputItem
    private lateinit var mCorneringScore: TextInputItem
    private lateinit var mDecelerationScore: TextInputItem
    private lateinit var mHandlingScore: TextInputItem

    private lateinit var mDriveRecordScoreToggle: SwitchItem
    private lateinit var mDriveDistanceSelect: TextInputItem

    override fun onBackPressed() {
        mainActivity?.popFragment()
    }

    /**
     * Returns null without building the list if no main activity is attached. In that case only
     * the FPS toggle has been created when it returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.debug_menu, container, false)
        rootView.findViewById<SimpleAppBar>(R.id.simpleAppBar).setBackClickListener { onBackPressed() }

        mAppConf = DomainRegistry.ensureInstance().configRepository.applicationConfig

        val items: MutableList<ConfigItem> = ArrayList()

        // FPS表示の設定
        mFpsToggle = SwitchItem(resources.getString(R.string.debug_class_camera_view_title), null, -1, null, mAppConf.showFps().get())
        items.add(mFpsToggle)

        // 音声操作結果Toastの設定
        val mainActivity = this.mainActivity ?: return null
        // The key "VoiceOperationResultToast" reads as false until onPause has first stored it.
        mSharedPreferences = mainActivity.getSharedPreferences("VoiceOperation", Context.MODE_PRIVATE)
        val voiceOperationResultToast = mSharedPreferences.getBoolean("VoiceOperationResultToast", false)
        mVoiceOperationResultToastToggle = SwitchItem(resources.getString(R.string.debug_class_toast_voice_operation_result), null, -1, null, voiceOperationResultToast)
        items.add(mVoiceOperationResultToastToggle)

        // 保険スコアの設定
        val insuranceSetScore = mAppConf.debugInsuranceScore().get()
        mInsuranceDebugScore = TextInputItem(resources.getString(R.string.debug_insurance_submenu_title), insuranceSetScore.toString(), mainActivity)
        // The heading row carries the same title with empty detail text, and the input row follows
        // it; each score below repeats this pair.
        items.add(TextItem(resources.getString(R.string.debug_insurance_submenu_title), ""))
        items.add(mInsuranceDebugScore)

        // The four driving scores and the drive distance are stored in the guidance config, while
        // the insurance score and both toggles are stored in the application config.
        val guidanceConf = DomainRegistry.ensureInstance().configRepository.guidanceConfig

        // 急加速のスコアの設定
        val accelerationSetScore = guidanceConf.debugAccelerationScore().get()
        mAccelerationScore = TextInputItem(resources.getString(R.string.debug_insurance_score_acceleration_title), accelerationSetScore.toString(), mainActivity)
        items.add(TextItem(resources.getString(R.string.debug_insurance_score_acceleration_title), ""))
        items.add(mAccelerationScore)

        // カーブのスコアの設定
        val corneringSetScore = guidanceConf.debugCorneringScore().get()
        mCorneringScore = TextInputItem(resources.getString(R.string.debug_insurance_score_cornering_title), corneringSetScore.toString(), mainActivity)
        items.add(TextItem(resources.getString(R.string.debug_insurance_score_cornering_title), ""))
        items.add(mCorneringScore)

        // 急減速のスコアの設定
        val decelerationSetScore = guidanceConf.debugDecelerationScore().get()
        mDecelerationScore = TextInputItem(resources.getString(R.string.debug_insurance_score_deceleration_title), decelerationSetScore.toString(), mainActivity)
        items.add(TextItem(resources.getString(R.string.debug_insurance_score_deceleration_title), ""))
        items.add(mDecelerationScore)

        // ハンドル操作のスコアの設定
        val handlingSetScore = guidanceConf.debugHandlingScore().get()
        mHandlingScore = TextInputItem(resources.getString(R.string.debug_insurance_score_handling_title), handlingSetScore.toString(), mainActivity)
        items.add(TextItem(resources.getString(R.string.debug_insurance_score_handling_title), ""))
        items.add(mHandlingScore)

        // Drive Recordのスコア強制実行の設定
        mDriveRecordScoreToggle = SwitchItem(resources.getString(R.string.debug_drive_record_forced_run), null, -1, null, mAppConf.enableDebugDriveRecord().get())
        items.add(mDriveRecordScoreToggle)

        // Drive Recordの距離設定
        val driveDistanceSet = guidanceConf.routeGuideDriveDistanceTotal().get()
        mDriveDistanceSelect = TextInputItem(resources.getString(R.string.drive_record_distance), driveDistanceSet.toString(), mainActivity)
        items.add(TextItem(resources.getString(R.string.drive_record_distance), ""))
        items.add(mDriveDistanceSelect)

        // Row positions follow the order in which items were added above, which onItemClick relies
        // on.
        mAdapter = ConfigItemAdapter(items)
        val itemListView = rootView.findViewById<View>(R.id.itemList) as ListView
        itemListView.adapter = mAdapter
        itemListView.onItemClickListener = this
        return rootView
    }

    /**
     * Looks up the tapped row by position and lets the item act on the adapter itself, for example
     * toggling or editing its value.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = mAdapter.getItem(position)
        item.execute(mAdapter)
    }

    /**
     * Saves all edits whenever the screen leaves the foreground, not only on back navigation.
     */
    override fun onPause() {
        val fps: View? = mainActivity?.findViewById(R.id.fpsTextView)
        if (fps != null) {
            // Applies the FPS setting to the on-screen counter at once when that view exists,
            // besides storing it below.
            fps.visibility = if (mFpsToggle.value as Boolean) View.VISIBLE else View.GONE
        }
        mAppConf.showFps().set(mFpsToggle.value)
        // apply() writes the preference asynchronously, so onPause does not wait on disk.
        mSharedPreferences.edit().putBoolean("VoiceOperationResultToast", mVoiceOperationResultToastToggle.value as Boolean).apply()

        val guidanceConf = DomainRegistry.ensureInstance().configRepository.guidanceConfig

        // Non-numeric or empty text gives null, and the previously stored distance is then kept.
        // For example "12a" is not saved, while "120" stores 120.
        val driveTimeRadioButtonValue = (mDriveDistanceSelect.value as String).toIntOrNull()
        if (driveTimeRadioButtonValue != null) {
            guidanceConf.routeGuideDriveDistanceTotal().set(driveTimeRadioButtonValue)
        }

        // Fetched again from the registry and used only for the insurance score; the other
        // settings go through mAppConf.
        val appConf = DomainRegistry.ensureInstance().configRepository.applicationConfig
        // All five input values must be non-null before any of them is parsed.
        if (mInsuranceDebugScore.value != null) {
            if (mCorneringScore.value != null) {
                if (mHandlingScore.value != null) {
                    if (mAccelerationScore.value != null) {
                        if (mDecelerationScore.value != null) {
                            // All five texts are parsed first. Empty or non-numeric text in any
                            // of them leaves all five scores unsaved.
                            val insuranceScore = (mInsuranceDebugScore.value as String).toIntOrNull()
                            val corneringScore = (mCorneringScore.value as String).toIntOrNull()
                            val handlingScore = (mHandlingScore.value as String).toIntOrNull()
                            val accelerationScore = (mAccelerationScore.value as String).toIntOrNull()
                            val decelerationScore = (mDecelerationScore.value as String).toIntOrNull()
                            if (insuranceScore != null && corneringScore != null && handlingScore != null && accelerationScore != null && decelerationScore != null) {
                                appConf.debugInsuranceScore().set(insuranceScore)
                                guidanceConf.debugCorneringScore().set(corneringScore)
                                guidanceConf.debugHandlingScore().set(handlingScore)
                                guidanceConf.debugAccelerationScore().set(accelerationScore)
                                guidanceConf.debugDecelerationScore().set(decelerationScore)
                            }
                        }
                    }
                }
            }
        }

        // Stored without parsing, as the switch's raw value.
        mAppConf.enableDebugDriveRecord().set(mDriveRecordScoreToggle.value)

        // Called after every value is stored, so the framework's pause handling runs last.
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
