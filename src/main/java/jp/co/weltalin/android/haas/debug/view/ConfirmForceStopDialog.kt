/*
 * A debug dialog that shows a fixed SDK version label, the app's package name and a force-stop
 * check result for each FeatureType. onCreate builds the check use case, and onCreateDialog
 * returns the dialog with only the header text. It then runs the checks one by one on an IO
 * coroutine, and their callbacks append to the shared StringBuilder. Once all checks have joined,
 * the full text is pushed to the dialog on the main thread. Cancelling the SupervisorJob in
 * onDestroy stops any checks still in progress.
 */
package jp.co.weltalin.android.haas.debug.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConfirmForceStopDialog : DialogFragment() {

    /**
     * Parent of every coroutine in ioScope. As a SupervisorJob, a failing child does not cancel
     * its siblings.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireContext is only valid once the fragment is attached, so the use case is built
        // here, before onCreateDialog needs it.
        checkForceStopUseCase = CheckForceStopUseCase(
            requireContext(),
            HaasSdkState(ServiceType.Unknown, null)
        )
    }

    /**
     * The dialog is returned at once; the message is updated on the main thread after every
     * check has joined.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only the header is written now; result lines are appended under "[ Is Stopped ]" as each
        // check reports.
        val docs = StringBuilder().apply {
            append("[ SDK Version ]")
            append("\n")
            append("1.10.0")
            append("\n")
            append("\n")

            append("[ Package Name ]")
            append("\n")
            append(requireContext().packageName)
            append("\n")
            append("\n")

            append("[ Is Stopped ]")
            append("\n")
        }

        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(R.string.force_stop_state)
            .setMessage(docs.toString())
            .create()

        ioScope.launch {
            // Checks run in the order values() returns, one at a time, because each job is joined
            // before the next starts.
            FeatureType.values().forEach { feature ->
                val job = checkForceStopUseCase.invoke(
                    ioScope,
                    feature
                ) { isForceStopped ->
                    docs.append("${feature.value} : $isForceStopped")
                    docs.append("\n")
                }

                // Wait for each check so the message is complete before it is shown
                job.join()
            }
            // The dialog's views may only be touched on the main thread. Calling setMessage on the
            // created dialog replaces the header-only text.
            withContext(Dispatchers.Main) {
                dialog.setMessage(docs.toString())
            }
        }

        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the IO loop and any check job started in ioScope, so no callback writes after
        // the fragment is gone.
        job.cancel()
    }
}
