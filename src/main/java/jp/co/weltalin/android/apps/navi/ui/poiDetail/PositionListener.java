/*
 * Callback that receives the position of a selected item.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

public interface PositionListener {
	public void onPositionSelected(int position);
}
