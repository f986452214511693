/*
 * Shows a promotion screen that offers FIDO registration and reports screen and link events
 * through the login manager's notification. When the view is created, it sends one impression that
 * lists both link entries. Each tap disables the tapped view for a second and reports a click for
 * that link. Register then checks connectivity and either shows a network error dialog or starts
 * FidoRegisterActivity. Close finishes the host activity. The service URL travels from
 * newInstance's arguments into the registration intent.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.network2.NetworkUtils
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.ult.UltLinkData
import jp.co.weltalin.yconnect.core.ult.YConnectUlt
import jp.co.weltalin.yconnect.sdk.R

class FidoPromotionStartFragment : Fragment() {

    companion object {
        const val ARG_SERVICE_URL = "service_url"

        private val TAG = FidoPromotionStartFragment::class.java.simpleName

        private const val SEC_CONTENTS = "contents"
        /**
         * Built once in the companion and shared by every instance. The same objects are listed in
         * the impression and passed to notifyClickLink, so clicks refer to the links the
         * impression announced.
         */
        private val registerLinkData = UltLinkData(SEC_CONTENTS).apply { add("reg", "0") }
        private val closeLinkData = UltLinkData(SEC_CONTENTS).apply { add("close", "0") }

        private const val REQUEST_CODE_DIALOG_NETWORK_ERROR = 200

        /**
         * A null serviceUrl is stored as is and comes back as null from getString when the
         * register intent is built.
         */
        fun newInstance(serviceUrl: String?): FidoPromotionStartFragment {
            val args = Bundle().apply {
                putString(ARG_SERVICE_URL, serviceUrl)
            }
            return FidoPromotionStartFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        notifyShowPromotionView()

        requireView().findViewById<Button>(R.id.h)!!.setOnClickListener {
            checkRepeate(it)
            notifyClickLink(registerLinkData)
            // The click is reported before this check, so a tap is still recorded when there is no
            // network and registration never starts.
            if (!NetworkUtils.isNetworkConnected(requireContext())) {
                FidoErrorDialogs.showNetworkError(requireActivity().supportFragmentManager, TAG, REQUEST_CODE_DIALOG_NETWORK_ERROR)
                return@setOnClickListener
            }
            val intent = FidoRegisterActivity.createIntent(requireContext(), arguments?.getString(ARG_SERVICE_URL), true)
            // Started from the activity rather than the fragment, so the result for request code
            // 100 goes to the host activity's onActivityResult. The true flag makes
            // FidoRegisterActivity report through LoginResult instead of finishing the login
            // itself.
            requireActivity().startActivityForResult(intent, 100)
        }

        requireView().findViewById<TextView>(R.id.f)!!.setOnClickListener {
            checkRepeate(it)
            notifyClickLink(closeLinkData)
            requireActivity().finish()
        }
    }

    /**
     * ボタン連打防止のため1000ミリ秒のみ無効に
     */
    fun checkRepeate(view: View) {
        view.isEnabled = false
        // Handler() binds to the calling thread's looper, here the main thread, so re-enabling
        // runs on the UI thread after 1000 ms.
        Handler().postDelayed({ view.isEnabled = true }, 1000)
    }

    fun notifyShowPromotionView() {
        // With no notification registered, nothing is sent and the method returns quietly.
        val notification = YJLoginManager.getInstance().notification ?: return
        notification.sendUltLinks(
            YConnectUlt.createUltParameter(
                "promotion",
                YJLoginManager.hasValidToken(requireContext()),
                "fido_promo",
                "new"
            ),
            listOf(
                registerLinkData,
                closeLinkData
            )
        )
    }

    private fun notifyClickLink(linkData: UltLinkData) {
        val notification = YJLoginManager.getInstance().notification ?: return
        val linkId = linkData.linkId ?: return
        // first() throws on an empty list, so any link data passed here must carry at least one
        // slkPos entry; null key or value skips the report.
        val slkPos = linkData.slkPosList.first().key ?: return
        val slkNo = linkData.slkPosList.first().value ?: return
        notification.sendUltClick(
            linkId,
            slkPos,
            slkNo
        )
    }

}
