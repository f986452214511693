package jp.co.weltalin.android.haas.util

import jp.co.weltalin.android.haas.storevisit.common.util.SvServiceType

/** The services of the check-in flow (SVJobScheduler); value is the log name, equal to the constant's name. */
enum class CheckinServiceType(override val value: String) : SvServiceType {
    CheckInJobService("CheckInJobService"),
}
