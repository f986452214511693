package jp.co.weltalin.android.haas.storevisit.logging.domain

/** The host app's send options (the job's "option" extra, with the SDK version added). */
data class SendPointUseCaseParameter(val option: Map<String, String>)
