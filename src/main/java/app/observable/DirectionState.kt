/*
 * Holds a direction; each assignment marks the Observable changed but does not notify observers.
 */
package app.observable

import java.util.Observable
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_DIRECTION

class DirectionState : Observable() {

	var direction: YNTYPE_DIRECTION = YNTYPE_DIRECTION.DIRECTION_UNKNOWN
		set(dir) {
			field = dir
			setChanged()
		}
}
