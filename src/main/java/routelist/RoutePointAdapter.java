package routelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.tollRoadDetail.RoutePointItem;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

/**
 * The rows of the toll road detail's route point list: each point's name, the road that leads on
 * from it, the distance of the leg that leads to it (the engine's section distance) and the time of
 * day it is passed. The items' distances and times are multiplied by the scales that bring their
 * sums to the route's totals; the passing time counts the scaled times (seconds) of the legs up to
 * the point from the departure time (milliseconds).
 */
public class RoutePointAdapter extends ArrayAdapter<RoutePointItem> {
    private final LayoutInflater inflater;
    private final double distanceScale;
    private final double timeScale;
    private final long departureTime;

    public RoutePointAdapter(Context context, int resource, List<RoutePointItem> items,
                             double distanceScale, double timeScale, long departureTime) {
        super(context, resource, items);
        this.inflater = LayoutInflater.from(context);
        this.distanceScale = distanceScale;
        this.timeScale = timeScale;
        this.departureTime = departureTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.route_point_item, parent, false);
        RoutePointItem item = getItem(position);
        long seconds = 0;
        for (int i = 0; i <= position; i++) {
            seconds += Math.round(getItem(i).getTime() * timeScale);
        }
        ((TextView) view.findViewById(R.id.route_point_name)).setText(item.getPointName());
        ((TextView) view.findViewById(R.id.route_point_road)).setText(item.getRoadName());
        ((TextView) view.findViewById(R.id.route_point_distance))
                .setText(UiUtils.formatDistance((int) Math.round(item.getDistance() * distanceScale)));
        ((TextView) view.findViewById(R.id.route_point_time)).setText(
                new SimpleDateFormat("HH:mm", Locale.JAPAN).format(new Date(departureTime + seconds * 1000)));
        return view;
    }
}
