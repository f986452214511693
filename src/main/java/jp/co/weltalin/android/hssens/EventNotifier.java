/*
 * Broadcasts a JSON object to registered Observers. setChanged must come first, or notifyObservers
 * sends nothing.
 */
package jp.co.weltalin.android.hssens;

import java.util.Observable;

import org.json.JSONObject;

/**
 * EventNotifier
 */
class EventNotifier extends Observable {

	/**
	 * コンストラクタ
	 */
	public EventNotifier() {
		// empty
	}
	
	/**
	 * 通知する
	 */
	public void notifyEvent(JSONObject jsonObject) {
		this.setChanged();
		this.notifyObservers(jsonObject);
	}

}
