package app.congestion;

import android.view.View;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.poiDetail.jamInfo.Jam002GraphConnectorView;

/**
 * The views of the POI detail's congestion area (written from its caller, OfficialSiteSection):
 * the area itself and the graph of the day's congestion records.
 */
public class JamViewHolder {
    final View root;
    final Jam002GraphConnectorView graph;

    public JamViewHolder(View root) {
        this.root = root;
        this.graph = root != null ? root.findViewById(R.id.jam_002_graph) : null;
    }
}
