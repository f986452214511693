/*
 * Shows a consent screen for linking with an external insurance app, and drives the linking flow
 * from the agree button. Agreeing first requires background location permission on Android Q and
 * later, then login, then the activity's permission check. A grant from that check authorizes with
 * the insurance server using the stored session ID and the login access token. On success the
 * session ID is saved and the contract status is fetched; the contract JSON is then stored, the
 * activity is notified and "succeeded" is sent back to the insurance app through an explicit
 * intent. Codes 40402 and 40403, and a success with no contracts, open an ID-mismatch dialog
 * instead, while failures send "failed" and pop this fragment.
 */
package jp.co.weltalin.android.apps.navi.ui.insurance

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteConstraintException
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Space

import analytics.PageViewLogger

import app.emg.auth.YConnectListener

import beacon2.ActionLogger
import beacon2.LogHelper

import app.domain.DomainRegistry

import app.beacon4.ContractResponse
import app.beacon4.InsuranceServerManager

import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.BackgroundLocationPermissionDialogFragment
import jp.co.weltalin.android.apps.navi.domain.auth.AuthException
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment
import jp.co.weltalin.android.apps.navi.ui.components.ButtonBottomBar
import jp.co.weltalin.android.apps.navi.ui.components.LabelItem
import jp.co.weltalin.android.apps.navi.ui.components.RowAdapter
import jp.co.weltalin.android.apps.navi.ui.components.RowItem
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog
import jp.co.weltalin.android.apps.navi.ui.driveRecord.PermissionCallback
import jp.co.weltalin.android.apps.navi.utility.DebugLog

import app.navi.history.NaviController

import okhttp3.Response

import org.json.JSONObject

/**
 * 保険連携の利用同意画面です。
 */
class InsuranceConsentFragment : AbstractUIFragment(), YConnectListener, PermissionCallback {

    /**
     * Context of the inflater, captured once onCreateView has inflated the layout.
     * transitInsuranceApp launches through it, so any transit attempted before the first view
     * exists is skipped because the safe call finds null.
     */
    private var mContext: Context? = null

    /**
     * Assigned in onCreateView from the inflated layout. Because it is lateinit, touching it
     * before the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var mButtonBottomBar: ButtonBottomBar

    /**
     * Created in onCreateView before the layout is inflated, and also handed to the activity.
     * sendClickBeacon depends on it, so clicks can only be logged after onCreateView has run.
     */
    private lateinit var mBeaconer: ActionLogger

    /**
     * The request code, result code and returned data are ignored; only the login state decides
     * whether to continue. A cancelled or failed login therefore leaves the consent screen
     * showing.
     */
    override fun onYConnectActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (DomainRegistry.ensureInstance().loginService.isLoggedIn) {
            mainActivity?.checkPermissions(this)
        }
    }

    /**
     * The remaining login callbacks do nothing; the consent flow reads the login result only in
     * onYConnectActivityResult.
     */
    override fun onYConnectPostExecute(urlId: Int, resultString: String?) {

    }

    fun onYConnectFinishedLogin() {

    }

    fun onYConnectFinishedLogout() {

    }

    override fun onRequestUserInfo(userInfo: String?) {

    }

    /**
     * Reached when the permission check started by the agree button or by onYConnectActivityResult
     * reports success, because this fragment is passed to that check as its callback.
     */
    override fun onGranted() {
        authorizeInsurance()
    }

    override fun onDenied() {
        TODO("Not yet implemented")
    }

    /**
     * ログイン状態を整えた上で、セッションIDとアクセストークンで保険連携を認証する
     */
    private fun authorizeInsurance() {
        // When the login service is not ready yet, the current thread blocks on its completion
        // before the access token is read below.
        DomainRegistry.ensureInstance().loginService.apply {
            if (!isReady) {
                try {
                    completion.blockingAwait()
                } catch (e: RuntimeException) {
                    // An AuthException wrapped in a RuntimeException is unwrapped and rethrown to
                    // the caller. Any other failure while waiting is swallowed, and the flow goes
                    // on to activate with whatever token the service holds.
                    if (e.cause is AuthException) {
                        throw (e.cause as AuthException)
                    }
                } catch (ignore: Exception) {
                }
            }
        }

        // InsuranceServerManager is an object, so this local is only a shorter handle to the
        // singleton that supplies the session ID.
        val insuranceServerManager: InsuranceServerManager = InsuranceServerManager

        // Activation sends the current session ID together with the login access token. The
        // listener picks the next step from a result code parsed from the body text and the HTTP
        // status.
        insuranceServerManager.activate(
            insuranceServerManager.getSessionId(),
            DomainRegistry.ensureInstance().loginService.accessToken.token,
            object : InsuranceServerManager.ResponseListener {
                override fun onResponse(response: Response) {
                    super.onResponse(response)
                    val jsonString: String? = response.body()?.string()
                    // A missing body is treated as a failure, which reports "failed" to the
                    // insurance app and leaves this screen.
                    if (jsonString == null) {
                        onError()
                        return
                    }
                    // 20001 stores the session ID and chains to getContractStatus; 40402 and 40403
                    // open the ID-mismatch dialog; 50000 fails just like a missing body. Any other
                    // code takes no action, so the screen stays as it is.
                    when (insuranceServerManager.parseResultCode(jsonString, response.code())) {
                        20001 -> {
                            // セッションIDをDB保存
                            save(NaviController.instance, insuranceServerManager.getSessionId())
                            // 契約情報を取得
                            getContractStatus()
                        }
                        40402, 40403 ->
                            showIdNotMatchDialog()
                        50000 -> onError()
                        else -> {
                        }
                    }
                }

                // Shared failure path: the insurance app is told "failed" before this fragment is
                // popped.
                override fun onError() {
                    transitInsuranceApp("failed")
                    onBackPressed()
                }
            })
    }

    /**
     * Writes the session ID to NaviController only when both the ID and the controller are
     * non-null. Otherwise nothing is stored, and the contract request that follows still runs.
     */
    private fun save(itemDao: NaviController?, data: String?) {
        if (data != null) {
            itemDao?.setSonpoToken(data)
        }
    }

    private fun getContractStatus() {
        // The activity is captured when the request is made, so the response callback notifies
        // that same activity even if the fragment's own reference changes later.
        val activity: MainActivity? = mainActivity
        val insuranceServerManager: InsuranceServerManager = InsuranceServerManager
        insuranceServerManager.requestContractStatus(
            insuranceServerManager.getSessionId(),
            DomainRegistry.ensureInstance().loginService.accessToken.token,
            object : InsuranceServerManager.ResponseListener {
                override fun onResponse(response: Response) {
                    val jsonString: String? = response.body()?.string()
                    if (jsonString == null) {
                        onError()
                        return
                    }
                    when (insuranceServerManager.parseResultCode(jsonString, response.code())) {
                        // Only 20001 counts as success here; every other code, including 40402,
                        // 40403 and 50000, goes to onError.
                        20001 -> {
                            // 契約情報が無い場合
                            if (ContractResponse(JSONObject(jsonString)).isContractsNull()) {
                                showIdNotMatchDialog()
                                return
                            }
                            val itemDao: NaviController = NaviController.instance
                            // The raw response JSON is stored as it is. The activity's update hook
                            // then runs on the UI thread and "succeeded" is sent, while this
                            // fragment stays on the stack.
                            itemDao.setInsuranceStatus(jsonString)
                            activity?.runOnUiThread {
                                activity.onInsuranceContractUpdated()
                            }
                            transitInsuranceApp("succeeded")
                        }
                        else -> onError()
                    }
                }

                // Same failure handling as activation: send "failed", then pop this fragment.
                override fun onError() {
                    transitInsuranceApp("failed")
                    onBackPressed()
                }
            })

    }

    /**
     * IDが異なるアラートを表示します
     */
    private fun showIdNotMatchDialog() {
        // Returns without showing anything when there is no MainActivity. Otherwise the dialog is
        // built and shown on the UI thread, because network response listeners call this method.
        val activity: MainActivity = mainActivity ?: return
        activity.runOnUiThread {
            val dialog: SimpleDialog = SimpleDialog(activity).apply { setPattern(1) }
            dialog.setTitleText(resources.getString(R.string.insurance_apply_not_match_id_title))
            dialog.addComment2MultiplyBody(
                LabelItem(
                    resources.getString(R.string.insurance_apply_not_match_id_comment),
                    R.style.default_body_text_size
                )
            )
            val rowItem: RowItem = RowItem()
            rowItem.setType(1)
            rowItem.setText(resources.getString(R.string.insurance_apply_not_match_change_id_button))
            // The single list row offers to change the ID. It logs "correct", reports "failed" to
            // the insurance app and closes the dialog, leaving this fragment in place.
            rowItem.setClickListener(View.OnClickListener {
                sendClickBeacon("correct")
                transitInsuranceApp("failed")
                dialog.dismiss()
            })
            val list: MutableList<RowItem> = ArrayList()
            list.add(rowItem)
            // The row is rendered through a ListView using RowAdapter and the history row layout,
            // and sits in the dialog body between the comment and the spacer.
            val listView: ListView = ListView(activity).apply {
                adapter = RowAdapter(activity, R.layout.history_row_item, list)
            }
            dialog.addView2MultiplyBody(listView)
            // A zero-width Space, whose height comes from the dialog_space_height dimension,
            // separates the list from the notice text.
            val spaceView: Space = Space(activity).apply {
                layoutParams =
                    ViewGroup.LayoutParams(0, this@InsuranceConsentFragment.resources.getDimensionPixelSize(R.dimen.dialog_space_height))
            }
            dialog.addView2MultiplyBody(spaceView)
            dialog.addComment2MultiplyBody(
                LabelItem(
                    resources.getString(R.string.insurance_apply_not_match_id_notice),
                    R.style.additional_message_text_size
                )
            )
            // The right button text is set to null and the left button gets the exit label. The
            // left button logs "cancel" and pops this fragment without sending any status to the
            // insurance app.
            dialog.setRightButtonText(null)
            dialog.setLeftButtonText(resources.getString(R.string.insurance_apply_not_match_exit_button))
            dialog.setOnLeftClickListener(View.OnClickListener {
                sendClickBeacon("cancel")
                onBackPressed()
                dialog.dismiss()
            })
            // The fragment tag is taken from the third frame of the current thread's stack trace
            // at show time, so it depends on the call path rather than being a fixed string.
            dialog.show(
                activity.supportFragmentManager,
                Thread.currentThread().stackTrace[2].methodName
            )
        }
    }

    /**
     * All click beacons share "link_app"; only the click ID varies, as agree, disagree, correct or
     * cancel.
     */
    private fun sendClickBeacon(clickId: String) {
        mBeaconer.sendClick(
            "", "link_app", clickId
        )
    }

    /**
     * 保険アプリに遷移します
     *
     * @param status 遷移先アプリに渡す連携結果
     */
    private fun transitInsuranceApp(status: String) {
        // Builds an explicit VIEW intent for a fixed activity class in the insurance app's
        // package. The status extra carries the outcome, which this screen sets to "succeeded",
        // "failed" or "notPermitted".
        val intent: Intent = Intent(Intent.ACTION_VIEW).run {
            setClassName(
                "jp.co.sonysonpo.sync",
                "jp.co.sonysonpo.sync.Activity.YConnectActivity"
            )
            putExtra("status", status)
            this
        }
        // Nothing is sent when mContext is null. ActivityNotFoundException, IllegalStateException
        // and SQLiteConstraintException are only logged, so the caller's flow, such as popping the
        // fragment, continues; other exceptions propagate.
        try {
            mContext?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            DebugLog.logInfo(e)
        } catch (e: IllegalStateException) {
            DebugLog.logInfo(e)
        } catch (e: SQLiteConstraintException) {
            DebugLog.logInfo(e)
        }
    }

    /**
     * 戻るキーを押された。
     */
    override fun onBackPressed() {
        // アプリへ戻る
        mainActivity?.popFragment()

    }

    /**
     * Sets up the beacon logger and the page view log before inflating, then wires both bottom-bar
     * buttons on the inflated view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // ビーコン設定
        mBeaconer =
            LogHelper.newLogger(mainActivity, "", mainActivity?.logParams)
        PageViewLogger.logPageView(mainActivity, "")
        mainActivity?.setBeaconer(mBeaconer)
        return inflater.inflate(R.layout.fragment_insurance_consent, container, false)?.apply {

            mButtonBottomBar = findViewById(R.id.insurance_consent_fragment_button_bottom_bar)

            // Agree flow: log the click, then on Android Q and later require background location
            // first. The login or permission step runs only when that permission is granted, when
            // the version is older, or when no activity is attached.
            mButtonBottomBar
                .setOnRightClickListener { view ->
                    // ビーコン送信: 同意ボタン
                    sendClickBeacon("agree")
                    // バックグラウンド位置情報権限の確認
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (this@InsuranceConsentFragment.activity != null) {
                            // 未許可の場合
                            if (androidx.core.content.ContextCompat.checkSelfPermission(
                                    requireActivity(),
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                                )
                                != PackageManager.PERMISSION_GRANTED
                            ) {
                                // Without a fragment manager the click ends here, with no dialog
                                // and no login.
                                val fragmentManager = fragmentManager ?: return@setOnRightClickListener
                                try {
                                    val dialogFragment = BackgroundLocationPermissionDialogFragment()
                                    // The dialog targets this fragment with request code 311, and
                                    // this click then stops without going on to login or the
                                    // permission check.
                                    dialogFragment.setTargetFragment(
                                        this@InsuranceConsentFragment,
                                        311
                                    )
                                    fragmentManager
                                        .beginTransaction()
                                        .add(
                                            dialogFragment,
                                            "background_location_permission_dialog_fragment_device_check"
                                        )
                                        .commit()
                                } catch (e: IllegalStateException) {
                                    // Committing after the state has been saved throws
                                    // IllegalStateException. It is logged, and the click still
                                    // ends without continuing the flow.
                                    DebugLog.logException(e)
                                }
                                return@setOnRightClickListener
                            }
                        }
                    }
                    // Without login, startLogin receives this fragment as listener, and
                    // onYConnectActivityResult starts the permission check if login succeeded.
                    // When the user is already logged in, the check starts right away and its
                    // grant reaches onGranted.
                    if (!DomainRegistry.ensureInstance().loginService.isLoggedIn) {
                        mainActivity?.startLogin(this@InsuranceConsentFragment)
                    } else {
                        mainActivity?.checkPermissions(this@InsuranceConsentFragment)
                    }
                }
            // Disagree flow: the fragment is popped before "notPermitted" is sent. The send still
            // works because mContext was captured at inflation and the pop does not clear it.
            mButtonBottomBar
                .setOnLeftClickListener{ view ->
                    // ビーコン送信: 拒否して戻る
                    sendClickBeacon("disagree")
                    // アプリに戻る
                    mainActivity?.popFragment()
                    // 拒否したことを通知
                    transitInsuranceApp("notPermitted")
                }

        }.also {
            // mContext is assigned only after inflation succeeds and the listeners are set, and it
            // comes from the inflater rather than from the activity.
            mContext = inflater.context
        }
    }

    /**
     * Only the superclass teardown runs; mContext, mBeaconer and the bottom bar reference keep
     * their values after the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
