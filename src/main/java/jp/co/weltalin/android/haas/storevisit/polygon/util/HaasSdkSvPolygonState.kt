package jp.co.weltalin.android.haas.storevisit.polygon.util

import jp.co.weltalin.android.haas.storevisit.polygon.model.PolygonLog

/**
 * This class is responsible for managing the State of the HaasSdk SvPolygon.
 * @property listener the listener
 */
class HaasSdkSvPolygonState(private val listener: HaasSdkSvPolygonListener?) {
    /**
     * Logs [PolygonLog].
     * @param log the PolygonLog to be logged
     */
    fun log(log: PolygonLog) {
        // With a null listener the log is simply dropped; this class keeps no copy of it.
        listener?.onLog(log)
    }

    /**
     * This interface is used to receive the results of the haas sdk state managed by [HaasSdkSvPolygonState]
     */
    interface HaasSdkSvPolygonListener {
        /**
         * Called when [PolygonLog] has been logged.
         * @param log the PolygonLog to be logged.
         */
        fun onLog(log: PolygonLog)
    }
}
