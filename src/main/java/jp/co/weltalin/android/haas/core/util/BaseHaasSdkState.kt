package jp.co.weltalin.android.haas.core.util

/** The state record of one run of a service: its id and the service that runs. */
interface BaseHaasSdkState {
    val stateId: Int
    val service: BaseServiceType
}
