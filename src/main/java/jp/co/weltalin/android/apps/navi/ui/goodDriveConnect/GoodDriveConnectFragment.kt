/*
 * Shows a screen that reports two connection states, Bluetooth and the beacon, and guides the user
 * toward turning each one on. onCreateView inflates the layout, builds one ConnectionStateHolder
 * per state, starts the icon animations and calls updateState. updateState redraws both holders
 * and picks the headline, tips and notice visibility from their two isEnabled flags. Those flags
 * are changed by a Bluetooth headset profile listener and by the listener set on
 * BeaconCallbackDispatcher, and each change is followed by updateState. Between onStart and onStop
 * the fragment observes GuidanceStatus changes and beacon status events, and onBackPressed clears
 * the beacon listener and closes the headset proxy before leaving.
 */
package jp.co.weltalin.android.apps.navi.ui.goodDriveConnect

import android.animation.Animator
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.airbnb.lottie.LottieAnimationView

import java.util.Observable
import java.util.Observer

import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment
import jp.co.weltalin.android.apps.navi.ui.components.ButtonBottomBar
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog
import jp.co.weltalin.android.apps.navi.ui.components.SimpleSnackBar

import app.beacon.HexCodePair

import app.beacon4.BeaconCallbackDispatcher
import app.beacon4.BeaconListener
import app.beacon4.DriveInsuranceManager
import app.beacon4.GuidanceStatus

/**
 * Implements Observer so that update receives notifications from both observables registered in
 * onStart.
 */
class GoodDriveConnectFragment : AbstractUIFragment(), Observer {
    companion object {
        /**
         * These indexes choose which view ids a ConnectionStateHolder looks up; any other value
         * makes it fall back to freshly built views that are not attached to the layout.
         */
        const val INDEX_BLUETOOTH = 1
        const val INDEX_BEACON = 2
    }

    private lateinit var mView: View
    private lateinit var mTipsHeader: TextView
    private lateinit var mNoticeTextView: TextView
    /**
     * Null means no emergency dialog is held; update checks this before showing another, and
     * onPause resets it after dismissing a visible one.
     */
    private var mEmergencyDialog: SimpleDialog? = null

    /**
     * Stays null until onServiceConnected delivers the proxy, so onBackPressed only closes it once
     * it exists.
     */
    private var mBtHeadSet: BluetoothProfile? = null
    private lateinit var mBluetoothAdapter: BluetoothAdapter
    private lateinit var mBluetoothState: ConnectionStateHolder
    private lateinit var mBeaconState: ConnectionStateHolder

    /**
     * Must run after mView is inflated, because the holder looks up its views in its constructor.
     */
    private fun initBluetoothState() {
        mBluetoothState = ConnectionStateHolder(mView, INDEX_BLUETOOTH)

        val profileListener = object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                mBtHeadSet = proxy
                mBluetoothState.isEnabled = true
                // A connected service re-runs initBeaconState, which replaces mBeaconState with a
                // new holder over the same views and sets the beacon listener again before the
                // redraw.
                initBeaconState()
                updateState()
            }

            override fun onServiceDisconnected(profile: Int) {
                mBluetoothState.isEnabled = false
                updateState()
            }
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // getProfileProxy answers asynchronously, so the flag is seeded from the adapter right
        // away and later overwritten by the listener callbacks.
        mBluetoothAdapter.getProfileProxy(mView.context, profileListener, BluetoothProfile.HEADSET)
        mBluetoothState.isEnabled = mBluetoothAdapter.isEnabled
    }

    /**
     * Seeds the beacon flag from contractActive, then lets the dispatcher's callbacks change it.
     */
    private fun initBeaconState() {
        mBeaconState = ConnectionStateHolder(mView, INDEX_BEACON)
        val beaconCallbackDispatcher = BeaconCallbackDispatcher
        mBeaconState.isEnabled = beaconCallbackDispatcher.contractActive

        beaconCallbackDispatcher.setListener(object : BeaconListener {
            override fun onDeviceFound(infoModel: HexCodePair) {
                // The callbacks hop to the UI thread before touching views; if the fragment has no
                // activity at that moment the change is dropped.
                activity?.runOnUiThread {
                    mBeaconState.isEnabled = false
                    updateState()
                }
            }

            override fun onDeviceDisconnected(infoModel: HexCodePair) {
                activity?.runOnUiThread {
                    mBeaconState.isEnabled = true
                    updateState()
                }
            }
        })
    }

    private fun onBackButtonClick() = onBackPressed()

    private fun onBootButtonClick() {
        // 連携アプリの YConnectActivity を起動する
        val intent = Intent(Intent.ACTION_VIEW)
        val componentName = ComponentName(
                "jp.co.sonysonpo.sync",
                "jp.co.sonysonpo.sync.Activity.YConnectActivity"
        )
        intent.component = componentName

        // Targets one explicit component, so startActivity throws ActivityNotFoundException when
        // that app is absent.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // インストールされていない場合は何もしない
        }
    }

    /**
     * Does nothing when mainActivity is null; otherwise asks for confirmation before ending the
     * connection.
     */
    private fun onDisconnectButtonClick() {
        val mainActivity = mainActivity ?: return

        val dialog = SimpleDialog(mainActivity)
        dialog.setTitleText(mainActivity.resources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_disconnect_title))
        dialog.addComment(mainActivity.resources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_disconnect_message))
        dialog.setRightButtonText(mainActivity.resources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_disconnect_yes))
        dialog.setLeftButtonText(mainActivity.resources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_disconnect_no))
        dialog.setOnRightClickListener {
            // Yes stops the session when either the contractant or the guidance flag is set, and
            // otherwise uploads the contract status; in both cases the fragment is popped and the
            // dialog closed.
            if (GuidanceStatus.INSTANCE.isContractantEnabled || GuidanceStatus.INSTANCE.isGuidanceEnabled) {
                DriveInsuranceManager.stopSession()
            } else {
                DriveInsuranceManager.uploadContractStatus()
            }
            this@GoodDriveConnectFragment.mainActivity?.popFragment()
            dialog.dismiss()
        }
        dialog.setOnLeftClickListener {
            dialog.dismiss()
        }
        // The tag is read from the call stack, so it is whichever method name sits at index 2 at
        // runtime.
        dialog.show(this.requireActivity().supportFragmentManager, Thread.currentThread().stackTrace[2].methodName)
    }

    /**
     * The dialog cannot be cancelled, so its only button is the way out, and that button leaves
     * through onBackPressed, which also releases the listeners.
     */
    private fun showEmergencyDialog() {
        val mainActivity = mainActivity ?: return

        mEmergencyDialog = SimpleDialog(mainActivity)
        mEmergencyDialog?.setTitleText(resources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_emergency_call_title))
        mEmergencyDialog?.addComment(resources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_emergency_call_message))
        mEmergencyDialog?.setRightButtonText(resources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_emergency_call_button))
        mEmergencyDialog?.setOnRightClickListener {
            mEmergencyDialog?.dismiss()
            onBackPressed()
        }
        mEmergencyDialog?.setCancelable(false)
        mEmergencyDialog?.show(this.requireActivity().supportFragmentManager, "")
    }

    /**
     * Example: Bluetooth off gives the turn-on-Bluetooth headline, Bluetooth tips shown, beacon
     * tips hidden, tips header shown, notice hidden; Bluetooth on with beacon off gives the
     * pair-again headline and beacon tips; both on hide the header and all tips and show the
     * notice.
     */
    private fun updateState() {
        mBluetoothState.refreshView()
        mBeaconState.refreshView()

        mTipsHeader.visibility = if (mBluetoothState.isEnabled && mBeaconState.isEnabled) View.GONE else View.VISIBLE
        // The notice is visible exactly when the tips header is hidden, so this line must follow
        // the one above.
        mNoticeTextView.visibility = if (mTipsHeader.visibility == View.VISIBLE) View.GONE else View.VISIBLE

        mView.findViewById<TextView>(jp.co.weltalin.android.apps.navi.R.id.headline)?.run {
            // Reading resources needs the fragment to be attached; when it is not, only the
            // headline is skipped, because return@run leaves the run block and the tips below are
            // still updated.
            if (!isAdded) {
                return@run
            }

            val text = if (!mBluetoothState.isEnabled) {
                this@GoodDriveConnectFragment.resources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_title_turnon_bluetooth)
            } else if (!mBeaconState.isEnabled) {
                this@GoodDriveConnectFragment.resources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_title_pair_beacon_again)
            } else {
                this@GoodDriveConnectFragment.resources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_title_pair_beacon)
            }

            // The headline strings carry HTML markup, so they are parsed into styled text rather
            // than set as plain text.
            this.text = Html.fromHtml(text)
        }

        mBluetoothState.tipsLayout.visibility = if (mBluetoothState.isEnabled) View.GONE else View.VISIBLE
        mBeaconState.tipsLayout.visibility = if (mBluetoothState.isEnabled && !mBeaconState.isEnabled) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        // The listener is cleared first so that beacon callbacks no longer reach a fragment that
        // is being popped.
        BeaconCallbackDispatcher.setListener(null)

        if (mBtHeadSet != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBtHeadSet)
        }

        mainActivity?.popFragment()
    }

    /**
     * Views are looked up and click handlers wired before either holder is built, and both holders
     * exist before updateState, which reads both lateinit fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(jp.co.weltalin.android.apps.navi.R.layout.gooddriveconnect_main, container, false)
        mView.run {
            val appBar = findViewById<SimpleAppBar>(jp.co.weltalin.android.apps.navi.R.id.gdc_appbar)
            val footerView = findViewById<ButtonBottomBar>(jp.co.weltalin.android.apps.navi.R.id.gdc_footer)
            val tipsBluetoothSettingButton = mView.findViewById<Button>(jp.co.weltalin.android.apps.navi.R.id.tips_bluetooth_setting_button)
            mTipsHeader = mView.findViewById<TextView>(jp.co.weltalin.android.apps.navi.R.id.tips_header)
            mNoticeTextView = mView.findViewById<TextView>(jp.co.weltalin.android.apps.navi.R.id.notice_text)

            tipsBluetoothSettingButton.setOnClickListener { startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS)) }
            appBar.setBackClickListener { onBackButtonClick() }
            footerView.setOnRightClickListener { onBootButtonClick() }
            findViewById<TextView>(jp.co.weltalin.android.apps.navi.R.id.gdc_disconnect).setOnClickListener { onDisconnectButtonClick() }
        }

        initBluetoothState()
        initBeaconState()
        // Each start of the Bluetooth icon also starts the beacon icon, and each end restarts the
        // Bluetooth icon, so both loop together with the Bluetooth animation as the driver.
        mBluetoothState.enableIcon.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mBeaconState.enableIcon.playAnimation()
            }

            override fun onAnimationEnd(animation: Animator) = mBluetoothState.enableIcon.playAnimation()
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        mBeaconState.enableIcon.playAnimation()
        mBluetoothState.enableIcon.playAnimation()

        updateState()

        // A contractant state that already holds at creation shows the emergency dialog at once;
        // later changes arrive through update.
        if (GuidanceStatus.INSTANCE.isContractantEnabled) {
            showEmergencyDialog()
        }

        return mView
    }

    override fun onPause() {
        // A dialog that is not showing is kept in the field, which stops update from creating a
        // second one.
        mEmergencyDialog?.also {
            if (it.showsDialog) {
                it.dismiss()
                mEmergencyDialog = null
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The beacon service is started and synced on every resume, except while the contractant
        // flag is set.
        if (!GuidanceStatus.INSTANCE.isContractantEnabled) {
            with(BeaconCallbackDispatcher) {
                initializeService()
                syncBeacons()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so update only runs while the fragment is started
        // and mView exists.
        GuidanceStatus.ChangeNotifier.INSTANCE.getInstance().addObserver(this)
        BeaconCallbackDispatcher.BeaconStatusObservable.getInstance().addObserver(this)
    }

    override fun onStop() {
        BeaconCallbackDispatcher.BeaconStatusObservable.getInstance().deleteObserver(this)
        GuidanceStatus.ChangeNotifier.INSTANCE.getInstance().deleteObserver(this)
        super.onStop()
    }

    /**
     * The guidance branch shows the dialog on the calling thread, while the beacon branch posts
     * the snackbar to the UI thread; tapping the snackbar hides it.
     */
    override fun update(observable: Observable?, obj: Any?) {
        if (observable is GuidanceStatus.ChangeNotifier) {
            // Shown only while no emergency dialog is kept, so onPause dismisses the one that shows.
            if (GuidanceStatus.INSTANCE.isContractantEnabled && mEmergencyDialog == null) {
                showEmergencyDialog()
            }
        } else if (observable is BeaconCallbackDispatcher.BeaconStatusObservable) {
            val simpleSnackBar = mView.findViewById<SimpleSnackBar>(jp.co.weltalin.android.apps.navi.R.id.beacon_notification_toast)
            simpleSnackBar.setOnClickListener { simpleSnackBar.visibility = View.GONE }
            mainActivity?.runOnUiThread { simpleSnackBar.show(mainActivity) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Bluetooth / ビーコンそれぞれの接続状態と表示を管理する
    private class ConnectionStateHolder(private val mView: View, private val mIndex: Int) {
        /**
         * Property initializers run top to bottom, so mContext and mResources must stay declared
         * above the finders and text builders that read them.
         */
        private val mContext: Context = mView.context
        private val mResources: Resources = mContext.resources

        private var enabled = false

        /**
         * Setting the flag does not redraw; refreshView must be called afterwards, as updateState
         * does.
         */
        var isEnabled: Boolean
            get() = enabled
            set(value) { enabled = value }

        private val mEnableIcon: LottieAnimationView = findEnableIcon()
        private val mDisableIcon: AppCompatImageView = findDisableIcon()

        val enableIcon
            get() = mEnableIcon


        private val mStateText: TextView = findStateText()
        private val mEnabledText: Spanned = buildEnabledText()
        private val mDisabledText: Spanned = buildDisabledText()

        private val mTipsLayout: LinearLayout = findTipsLayout()

        init {
            findTipsText()
        }

        val tipsLayout
            get() = mTipsLayout

        private fun findStateText(): TextView =
                when (mIndex) {
                    INDEX_BLUETOOTH -> mView.findViewById(jp.co.weltalin.android.apps.navi.R.id.state_bluetooth_text)
                    INDEX_BEACON -> mView.findViewById(jp.co.weltalin.android.apps.navi.R.id.state_beacon_text)
                    else -> TextView(mContext)
                }

        /**
         * The fallback can be a LottieAnimationView because that class extends AppCompatImageView.
         */
        private fun findDisableIcon(): AppCompatImageView =
                when (mIndex) {
                    INDEX_BLUETOOTH -> mView.findViewById(jp.co.weltalin.android.apps.navi.R.id.bluetooth_disable_icon)
                    INDEX_BEACON -> mView.findViewById(jp.co.weltalin.android.apps.navi.R.id.beacon_disable_icon)
                    else -> LottieAnimationView(mContext)
                }

        private fun findEnableIcon(): LottieAnimationView =
                when (mIndex) {
                    INDEX_BLUETOOTH -> mView.findViewById(jp.co.weltalin.android.apps.navi.R.id.bluetooth_enable_icon)
                    INDEX_BEACON -> mView.findViewById(jp.co.weltalin.android.apps.navi.R.id.beacon_enable_icon)
                    else -> LottieAnimationView(mContext)
                }

        /**
         * Both texts are built once in the constructor, so string resources are read only when the
         * holder is created.
         */
        private fun buildDisabledText(): Spanned =
                Html.fromHtml(
                        when (mIndex) {
                            INDEX_BLUETOOTH -> mResources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_bluetooth_disabled)
                            INDEX_BEACON -> mResources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_beacon_disabled)
                            else -> ""
                        }
                )

        private fun buildEnabledText(): Spanned =
                Html.fromHtml(
                        when (mIndex) {
                            INDEX_BLUETOOTH -> mResources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_bluetooth_enabled)
                            INDEX_BEACON -> mResources.getString(jp.co.weltalin.android.apps.navi.R.string.gdc_beacon_enabled)
                            else -> ""
                        }
                )

        private fun findTipsText(): TextView =
                when (mIndex) {
                    INDEX_BLUETOOTH -> mView.findViewById(jp.co.weltalin.android.apps.navi.R.id.tips_bluetooth_text)
                    INDEX_BEACON -> mView.findViewById(jp.co.weltalin.android.apps.navi.R.id.tips_beacon_text)
                    else -> TextView(mContext)
                }

        private fun findTipsLayout(): LinearLayout =
                when (mIndex) {
                    INDEX_BLUETOOTH -> mView.findViewById(jp.co.weltalin.android.apps.navi.R.id.tips_bluetooth_layout)
                    INDEX_BEACON -> mView.findViewById(jp.co.weltalin.android.apps.navi.R.id.tips_beacon_layout)
                    else -> LinearLayout(mContext)
                }


        /**
         * Swaps the state text and toggles the disable icon from the flag; the enable icon is left
         * alone and keeps animating.
         */
        fun refreshView() {
            if (enabled) {
                mStateText.text = mEnabledText
                mDisableIcon.visibility = View.VISIBLE
            } else {
                mStateText.text = mDisabledText
                mDisableIcon.visibility = View.GONE
            }
        }
    }
}
