/*
 * Stores deviation and reroute values and logs route-out events. update only marks the Observable
 * changed, so observers hear of new values only after a caller invokes notifyObservers. Both
 * getters divide by 1000 using integer division, so a stored 2500 reads as 2. RouteLogger keeps
 * the trip ID as shared state, so setTripId must run before logRouteOut for the event to carry the
 * right trip.
 */
package app.observable

import java.util.Observable
import jp.co.weltalin.android.apps.navi.MainActivity
import beacon2.LogHelper

class RouteDeviation : Observable() {

	private var deviation: Long = 0

	val getDeviation: Long
		get() = (deviation / 1000)

	private var reroute: Long = 0

	val getReroute: Long
		get() = (reroute / 1000)


	fun update(deviation: Long, reroute: Long) {
		this@RouteDeviation.deviation = deviation
		this@RouteDeviation.reroute = reroute
		this.setChanged()
	}


	/**
	 * Route detour logger class
	 */
	object RouteLogger {

		private var tripId: String = ""

		/**
		 * Logger for Detour
		 */
		fun logRouteOut(mainActivity: MainActivity, st: Long, ed: Long) {

			val logger = LogHelper.newLogger(mainActivity, "", mainActivity.getLogParams())
			val keyVal = HashMap<String, String>()
			keyVal["deviate"] = st.toString()
			keyVal["reroute"] = ed.toString()
			// The difference is ed minus st, so st=1000 and ed=4000 logs 3000; nothing stops it
			// from being negative.
			keyVal["timediff"] = (ed - st).toString()
			// check tripid while route out detection
			keyVal["tripid"] = this.tripId
			LogHelper.logEvent(logger, "RouteOut", keyVal)
		}

		fun setTripId(_tripId: String) {
			tripId = _tripId
		}
	}

}
