/*
 * A started service, with no binding, that turns intent action strings into calls on one beacon
 * SDK manager kept for the life of the service. Each SDK call that returns a code hands it to
 * BeaconCallbackDispatcher.dispatchError, so errors are reported in one place. The "initialize"
 * action gives the SDK the dispatcher and the base context. Resources read in onCreate supply the
 * notification texts used when a search starts.
 */
package jp.co.weltalin.android.apps.navi.insurance

import android.app.Service
import android.content.Intent
import android.content.res.Resources
import android.os.IBinder
import app.beacon.HexCodePair
import app.beacon4.BeaconCallbackDispatcher
import jp.co.ralbevex.iot.phydsdk.beacon.BeaconSDKManager
import jp.co.weltalin.android.apps.navi.R

/**
 * インテントのアクションに応じてビーコンSDKを操作するサービス
 */
class BeaconSDKManagerService : Service() {
    /**
     * Created once per service instance, so every action works on the same SDK manager.
     */
    private val mBeaconSDKManager: BeaconSDKManager = BeaconSDKManager()
    /**
     * Set in onCreate, which runs before any onStartCommand, so startBeacons can read it.
     */
    private lateinit var mResource: Resources

    private fun readVersionInfo(): String {
        return mBeaconSDKManager.version
    }

    private fun initializeSdk() {
        val ret = mBeaconSDKManager.initialize(BeaconCallbackDispatcher, baseContext)
        BeaconCallbackDispatcher.dispatchError(ret)
    }

    private fun scanBeacons() {
        val ret = mBeaconSDKManager.startScan(0)
        BeaconCallbackDispatcher.dispatchError(ret)
    }

    private fun startBeacons(list: List<HexCodePair>) {
        // A HashSet removes duplicate pairs by their equals and hashCode, and the order is lost.
        // For example [A, B, A] becomes two entries in an unspecified order.
        val codes = ArrayList(HashSet(list))
        val title = mResource.getString(R.string.all_jpn_ntfc_bl_nt)
        val notice = mResource.getString(R.string.all_jpn_ntfc_cont_nt)
        val message = mResource.getString(R.string.all_jpn_ntfc_plz_stp)
        // The search gets the codes, a notification title, an icon resource, and the notice and
        // message texts.
        val ret = mBeaconSDKManager.startSearch(codes, title, R.drawable.g_fdo_ar_l, notice, message)
        BeaconCallbackDispatcher.dispatchError(ret)
    }

    private fun stopBeacons() {
        val ret = mBeaconSDKManager.stopSearch()
        BeaconCallbackDispatcher.dispatchError(ret)
    }

    private fun terminateSdk() {
        // The SDK's stop returns no code here, so nothing is dispatched.
        mBeaconSDKManager.stop()
    }

    override fun onCreate() {
        super.onCreate()
        val appContext = baseContext
        mResource = appContext.resources
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val action = intent.action
            if (action != null) {
                // An unknown action is ignored, as are a null intent and a null action.
                when (action) {
                    "initialize" -> initializeSdk()
                    "versionInfo" -> readVersionInfo()
                    "scanBeacon" -> scanBeacons()
                    "start" -> {
                        // The "start" extra must be a Serializable List, because a missing extra
                        // makes this cast throw.
                        val src = intent.getSerializableExtra("start") as List<*>
                        val ret = mutableListOf<HexCodePair>()
                        // Elements that are not HexCodePair are dropped without notice.
                        for (o in src) {
                            if (o is HexCodePair) {
                                ret.add(o)
                            }
                        }
                        startBeacons(ret)
                    }
                    "stop" -> stopBeacons()
                    "terminate" -> terminateSdk()
                }
            }
        }
        // Uses Service's default start mode, so after a system restart the intent can be null,
        // which the check above skips.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
