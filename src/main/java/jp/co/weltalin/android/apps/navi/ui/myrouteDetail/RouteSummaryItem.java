/*
 * A list row that shows a saved route's departure and destinations. When tapped, it loads that
 * route into MainActivity and opens the route configuration screen. The constructor builds an HTML
 * summary once and stores it as the item's value. createView renders that summary with
 * Html.fromHtml, next to separate rows for the departure, the final destination and up to three
 * earlier destinations. execute does its own navigation and returns null, so the caller does not
 * switch screens a second time.
 */
package jp.co.weltalin.android.apps.navi.ui.myrouteDetail;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.config.FragmentSpec;
import jp.co.weltalin.android.apps.navi.ui.config.ConfigItemAdapter;
import jp.co.weltalin.android.apps.navi.ui.config.ValueConfigItem;

/**
 * 保存済みルートの概要を表示するリストアイテム
 */
public class RouteSummaryItem extends ValueConfigItem<String> {

    /**
     * Shown in the top text row of the view.
     */
    private final String title;
    private final MyRouteDataModel route;

    /**
     * Cast to MainActivity in execute, so it has to be that activity.
     */
    private final Context context;

    public RouteSummaryItem(String title, MyRouteDataModel route, Context context) {

        this.title = title;
        this.route = route;

        // Builds the summary before context is assigned; that is fine because only the route is
        // used. The route must have a departure and a destination list, since both are read
        // without null checks.
        setValue(buildSummaryHtml(route));

        this.context = context;

    }

    /**
     * 出発地・経由地・目的地を並べたHTMLを作成します
     */
    private String buildSummaryHtml(MyRouteDataModel model) {

        String description = "";

        // Starts with the departure name. An empty destination list leaves the departure name as
        // the whole summary.
        description +=  model.getDeparture().getName();

        for (int idx = 0; idx < model.getDestinations().size(); idx++) {
            // The last destination gets the destination label and every earlier one gets the
            // waypoint label. For example, departure A with destinations [B, C] gives A, then B as
            // a waypoint, then C as the destination, each on a new line.
            if (idx == model.getDestinations().size() - 1) {
                description += "<br><small>目的地</small>　" + model.getDestinations().get(idx).getName();
            } else {
                description += "<br><small>経由地</small>　" + model.getDestinations().get(idx).getName();
            }
        }

        return description;

    }

    /**
     * リストアイテムクリック時
     * @return Fragment指定
     */
    @Override
    public FragmentSpec execute(ConfigItemAdapter adapter) {

        // 経路の設定
        MainActivity activity = (MainActivity) context;
        // The null check covers only a null context. A context that is not a MainActivity would
        // already have failed at the cast.
        if (activity != null) {

            // Clears the previous route state and navigation parameters before the departure and
            // destinations below are set.
            activity.clearRouteState();
            activity.resetNaviParameters();

            // 出発地を保持
            activity.setDeparture(route.getDeparture(), true);

            // 全目的地を保持
            activity.setDestinations(route.getDestinations(), true, true);

            // Opens the configuration screen directly; returning null stops the fragment's
            // onItemClick from navigating again.
            activity.showFragment(UIFragmentType.MYROUTE_CONFIG);

        }

        return null;

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {

        View view = inflater.inflate(R.layout.simple_sub_child_two_row_textview, parent, false);

        // ルート名
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(title);

        TextView departureTextView = (TextView) view.findViewById(R.id.childtext_detail);

        if (route != null) {
            departureTextView.setText(route.getDeparture().getName());
        }

        TextView destinationTextView1 = (TextView) view.findViewById(R.id.two_text_bottom_post);

        TextView destinationTextView2 = (TextView) view.findViewById(R.id.myroute_dest_0);

        TextView destinationTextView3 = (TextView) view.findViewById(R.id.myroute_dest_1);

        TextView destinationTextView4 = (TextView) view.findViewById(R.id.myroute_dest_2);

        RelativeLayout destinationLayout2 = (RelativeLayout) view.findViewById(R.id.myroute_dest_layout_0);

        RelativeLayout destinationLayout3 = (RelativeLayout) view.findViewById(R.id.myroute_dest_layout_1);

        RelativeLayout destinationLayout4 = (RelativeLayout) view.findViewById(R.id.myroute_dest_layout_2);

        // All three extra rows start hidden, and each is shown only when the list is long enough
        // to fill it.
        destinationLayout2.setVisibility(View.GONE);

        destinationLayout3.setVisibility(View.GONE);

        destinationLayout4.setVisibility(View.GONE);

        if (route != null) {

            ArrayList<LocationModel> locationModels = route.getDestinations();

            // Needs at least one destination, because the last one always fills the bottom row.
            // With [X, Y, Z], the bottom row shows Z, row 0 shows X, row 1 shows Y, and row 2
            // stays hidden.
            destinationTextView1.setText(locationModels.get(locationModels.size() - 1).getName());

            if (locationModels.size() >= 2) {
                destinationTextView2.setText(locationModels.get(0).getName());
                destinationLayout2.setVisibility(View.VISIBLE);
            }

            if (locationModels.size() >= 3) {
                destinationTextView3.setText(locationModels.get(1).getName());
                destinationLayout3.setVisibility(View.VISIBLE);
            }

            // Only indexes 0 to 2 get rows of their own. With five or more destinations, the ones
            // between index 2 and the last are not shown as separate rows.
            if (locationModels.size() >= 4) {
                destinationTextView4.setText(locationModels.get(2).getName());
                destinationLayout4.setVisibility(View.VISIBLE);
            }
        }

        TextView acrivityTypeTextView = (TextView) view.findViewById(R.id.two_row_sub_text_current);
        // This row is optional in the layout. When it exists, it shows the HTML summary, or an
        // empty string if no value was set.
        if (acrivityTypeTextView != null) {
            String str = this.getValue();
            if (str != null) {
                acrivityTypeTextView.setText(Html.fromHtml(str));
            } else {
                acrivityTypeTextView.setText("");
            }
        }

        return view;

    }

}
