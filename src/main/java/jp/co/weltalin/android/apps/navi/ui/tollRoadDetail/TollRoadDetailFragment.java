/*
 * Shows the toll price of the selected route and a list of its route points. onCreateView finds
 * the route whose name matches the current selection and passes it to setupRoutePointList, which
 * clones each point in order and hands it to makeRoutePointList. That method picks a row kind by
 * the point's limit code, or folds the point into the previous row. m_preRouteParam,
 * m_isOnHighWay, m_cnt and m_viaCnt carry state between these calls, so they are reset before each
 * pass and points must arrive in route order. The ETC dialog's listener callback, sendEtcConfig,
 * refreshes the price text.
 */
package jp.co.weltalin.android.apps.navi.ui.tollRoadDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analytics.PageViewLogger;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import routelist.RoutePointAdapter;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.EtcConfigDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

import org.json.JSONObject;

public class TollRoadDetailFragment extends AbstractUIFragment implements PressAnimationButton.OnClickAnimationEndListener, EtcConfigDialogFragment.EtcConfigListener, View.OnClickListener {
    private TextView m_toll = null;
    /**
     * Both prices are read by setPriceText, which picks one of them depending on the activity and
     * the route-line setting.
     */
    private int mEtcPrice = 0;
    private int mPrice = 0;
    private ActionLogger m_beaconer = null;
    /**
     * Via points of type 8 take their names from here in order through m_viaCnt, and the end point
     * takes the last entry.
     */
    private ArrayList<LocationModel> m_dest = null;
    private LocationModel m_startPoint;
    private boolean m_isOnHighWay = false;
    private PressAnimationButton m_etcConfigButton = null;
    /**
     * Last params that became a row or absorbed a point; later points compare their road name with
     * it and merge into it.
     */
    private RouteParams m_preRouteParam = null;
    /**
     * Index of the point being processed in routeData.points; it starts at -1 so the first
     * increment in the loop makes it 0.
     */
    private int m_cnt = -1;
    private int m_viaCnt = 0;

    /**
     * For type 11 it walks back from index m_cnt to the nearest point with a non-null from and
     * copies that name; index 0 is never checked, and if nothing is found from is left as it was.
     * Example: at m_cnt 5, with points 5 and 4 unnamed and point 3 named, point 3's name is used.
     * For type 100 it uses the departure name, or the start_point string when the departure is
     * missing or its name is empty.
     */
    private void changeCrossName(YNNaviWrapper.RouteData routeData, RouteParams routeParam, int n) {
        if (n == 11) {
            int i = this.m_cnt;
            while (i > 0) {
                List<RouteParams> list = routeData.points;
                if (list == null || list.size() <= i || routeData.points.get(i).from == null) {
                    i += -1;
                } else {
                    routeParam.from = routeData.points.get(i).from;
                    return;
                }
            }
            return;
        }
        if (n == 100 && routeParam != null) {
            LocationModel locationModel = this.m_startPoint;
            if (!(locationModel == null || locationModel.getName().isEmpty())) {
                routeParam.from = this.m_startPoint.getName();
                return;
            }
            routeParam.from = getString(R.string.start_point);
        }
    }

    private void changeHighWayFlag(RouteParams routeParams) {
        // The highway state is cleared only for limit codes 2 to 6; any other code keeps it.
        if (this.m_isOnHighWay && Arrays.asList(2, 3, 4, 5, 6).contains(routeParams.limit)) {
            this.m_isOnHighWay = false;
        }
    }

    private RoutePointItem makeEndPoint(String name, RouteParams routeParams) {
        return new RoutePointItem(name, routeParams, false, false, false);
    }

    private RoutePointItem makeExitFerry(RouteParams routeParams) {
        return new RoutePointItem(routeParams, true, false, false);
    }

    private RoutePointItem makeExitHighway(RouteParams routeParams) {
        return new RoutePointItem(routeParams, true, false, false);
    }

    private RoutePointItem makeInner(RouteParams routeParams) {
        return new RoutePointItem(routeParams, true, false, false);
    }

    private RoutePointItem makeInnerFerry(RouteParams routeParams) {
        return new RoutePointItem(routeParams, true, false, true);
    }

    private RoutePointItem makeInnerHighway(RouteParams routeParams) {
        return new RoutePointItem(routeParams, true, true, false);
    }

    // Adds the list item for one route point, chosen by the point type of the original
    private void makeRoutePointList(YNNaviWrapper.RouteData routeData, RouteParams routeParams, List<RoutePointItem> list, RouteParams copiedParams) {
        int type = routeParams.limit;
        if (type == 7) {
            copiedParams.via = getString(R.string.ferry);
            list.add(makeInnerFerry(copiedParams));
            this.m_preRouteParam = copiedParams;
        } else if (type == 8) {
            // Needs m_dest to hold at least as many entries as there are type 8 points, or get
            // throws IndexOutOfBoundsException.
            String name = this.m_dest.get(this.m_viaCnt).getName();
            this.m_viaCnt++;
            copiedParams.from = name;
            // An unnamed via point takes the previous params' road name, so m_preRouteParam has to
            // be set by an earlier point.
            setRouteNameWhenNull(copiedParams, false);
            list.add(makeViaPoint(copiedParams));
            this.m_preRouteParam = copiedParams;
        } else if (type == 10) {
            list.add(makeInnerHighway(copiedParams));
            this.m_preRouteParam = copiedParams;
            this.m_isOnHighWay = true;
        } else if (type == 11) {
            changeCrossName(routeData, copiedParams, type);
            list.add(makeExitHighway(copiedParams));
            this.m_preRouteParam = copiedParams;
            // Runs while m_isOnHighWay still holds its old value, so every existing row is marked
            // as highway only when the flag was already false.
            setRouteHighWay(list);
            this.m_isOnHighWay = false;
        } else if (type == 25) {
            copiedParams.via = getString(R.string.ferry_road);
            list.add(makeExitFerry(copiedParams));
            this.m_preRouteParam = copiedParams;
        } else if (type == 100) {
            changeCrossName(routeData, copiedParams, type);
            setRouteNameWhenNull(copiedParams, true);
            list.add(makeStartPoint(copiedParams));
            this.m_preRouteParam = copiedParams;
        } else if (type == 101) {
            // The end point takes the last destination's name and leaves m_preRouteParam
            // unchanged.
            list.add(makeEndPoint(this.m_dest.get(this.m_dest.size() - 1).getName(), copiedParams));
        } else {
            changeHighWayFlag(copiedParams);
            if (this.m_isOnHighWay && routeParams.from == null) {
                // Unnamed points on a highway are folded into the previous item
                RouteParams prevParams = this.m_preRouteParam;
                // Both the stored previous params and the last row grow. A later merge in
                // setDefaultPointInfo then carries the folded totals, e.g. previous mode 500 plus
                // 200 gives 700.
                prevParams.priority += copiedParams.priority;
                prevParams.mode += copiedParams.mode;
                list.get(list.size() - 1).addLeg(copiedParams);
            } else {
                setRouteNameWhenNull(copiedParams, true);
                setDefaultPointInfo(list, copiedParams);
            }
        }
    }

    private RoutePointItem makeStartPoint(RouteParams routeParams) {
        return new RoutePointItem(routeParams, true, false, false);
    }

    private RoutePointItem makeViaPoint(RouteParams routeParams) {
        return new RoutePointItem(routeParams, true, false, false);
    }

    /**
     * For codes 1 or 9 right after a type 11 point, the previous params take this point's road
     * name, so the check below merges the two. When the road names match, the last row is dropped.
     * A new row carries the summed time and distance with the previous point's name and type.
     * Example: previous road A with priority 60 and mode 500, and current road A with 40 and 300,
     * give one row of 100 and 800.
     */
    private void setDefaultPointInfo(List<RoutePointItem> list, RouteParams routeParams) {
        int i = routeParams.limit;
        if ((i == 1 || i == 9) && this.m_preRouteParam.limit == 11) {
            this.m_preRouteParam.via = routeParams.via;
        }
        RouteParams prevParams = this.m_preRouteParam;
        if (!(prevParams == null || prevParams.via == null || !prevParams.via.equals(routeParams.via) || list.size() <= 0)) {
            list.remove(list.size() - 1);
            routeParams.priority += prevParams.priority;
            routeParams.mode += prevParams.mode;
            routeParams.from = prevParams.from;
            routeParams.limit = prevParams.limit;
        }
        if (this.m_isOnHighWay) {
            list.add(makeInnerHighway(routeParams));
        } else {
            list.add(makeInner(routeParams));
        }
        this.m_preRouteParam = routeParams;
    }

    /**
     * Uses mEtcPrice only when an activity is attached and the route-line setting is on, otherwise
     * mPrice. A price of zero hides the ETC button, a non-negative price is shown formatted, and a
     * negative one clears the text.
     */
    private void setPriceText() {
        int i = mEtcPrice;
        if (getMainActivity() == null || !NaviController.instance.buildSettingsSnapshot().getShowRouteLine()) {
            i = mPrice;
        }
        if (i == 0) {
            PressAnimationButton pressAnimationButton = this.m_etcConfigButton;
            if (pressAnimationButton != null) {
                pressAnimationButton.setVisibility(View.GONE);
            }
        }
        if (i >= 0) {
            this.m_toll.setText(UiUtils.formatNumber(i) + "");
        } else if (i == -1) {
            this.m_toll.setText("");
        } else {
            this.m_toll.setText("");
        }
    }

    private void setRouteHighWay(List<RoutePointItem> list) {
        if (!this.m_isOnHighWay) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setOnHighway(true);
            }
        }
    }

    /**
     * With useDefaultName a missing road name becomes the ferry_road string; otherwise it is
     * copied from the previous params.
     */
    private void setRouteNameWhenNull(RouteParams routeParams, boolean useDefaultName) {
        if (routeParams.via == null) {
            routeParams.via = useDefaultName ? getString(R.string.ferry_road) : this.m_preRouteParam.via;
        }
    }

    private View setupRoutePointList(View view, YNNaviWrapper.RouteData routeData) {
        this.mEtcPrice = routeData.etcToll;
        this.mPrice = routeData.distance;
        setPriceText();
        List<RoutePointItem> arrayList = new ArrayList<>();
        // Resetting the walk state here lets a repeated call start from the first point with no
        // leftover merge target or via index.
        this.m_isOnHighWay = false;
        this.m_preRouteParam = null;
        this.m_cnt = -1;
        this.m_viaCnt = 0;
        int size = routeData.points.size();
        for (RouteParams routeParams : routeData.points) {
            this.m_cnt++;
            RouteParams copiedParams = (RouteParams) routeParams.clone();
            AppLogger.writeDebug("jdoe", String.format("", Integer.valueOf(routeParams.limit), routeParams.from, routeParams.via, Integer.valueOf(routeParams.priority), Double.valueOf(routeParams.distance), Double.valueOf(routeParams.time)));
            // While on a highway, a code-0 point that is not the last one takes the next point's
            // road name. This lets it merge with neighbours that share that name.
            if (this.m_isOnHighWay && routeParams.limit == 0 && this.m_cnt < size - 1) {
                copiedParams.via = routeData.points.get(this.m_cnt + 1).via;
            }
            makeRoutePointList(routeData, routeParams, arrayList, copiedParams);
        }
        int distanceSum = 0;
        int timeSum = 0;
        for (RoutePointItem routePointItem : arrayList) {
            timeSum += routePointItem.getTime();
            distanceSum += routePointItem.getDistance();
        }
        // The scales let the adapter map summed row values onto the route totals. For example,
        // rows summing to 2000 with jamDistance 2500 give 1.25, and a zero sum falls back to 1.0.
        double distanceScale = distanceSum > 0 ? ((double) routeData.jamDistance) / ((double) distanceSum) : 1.0d;
        double timeScale = timeSum > 0 ? ((double) routeData.totalTime) / ((double) timeSum) : 1.0d;
        ListView listView = (ListView) view.findViewById(R.id.route_point_list);
        MainActivity mainActivity = (MainActivity) getActivity();
        // A departure time of 0 is passed when no MainActivity is attached.
        listView.setAdapter(new RoutePointAdapter(getActivity().getApplicationContext(), 0, arrayList, distanceScale, timeScale, mainActivity != null ? mainActivity.getDepartureTime() : 0L));
        return view;
    }

    @Override
    public void onBackPressed() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.popFragment();
        }
    }

    @Override
    public void onClick(View view) {
        MainActivity mainActivity = getMainActivity();
        if (this.m_beaconer != null) {
            AppLogger.writeDebug("rroe", "toll_road_detail > etc_setting_btn " + this.m_beaconer);
            this.m_beaconer.sendClickWithLabel("", "route_detail", "etc_setting_btn", "");
        }
        if (view.getId() == R.id.toll_etc_config_button && mainActivity != null) {
            EtcConfigDialogFragment etcConfigDialogFragment = new EtcConfigDialogFragment();
            etcConfigDialogFragment.setListener(this);
            etcConfigDialogFragment.show(getFragmentManager(), "TOLL_ROAD_DETAIL_FRAGMENT");
        }
    }

    @Override
    public void onClickAnimationEnd(View view) {
        MainActivity mainActivity = getMainActivity();
        if (this.m_beaconer != null) {
            AppLogger.writeDebug("rroe", "toll_road_detail > etc_setting_btn " + this.m_beaconer);
            this.m_beaconer.sendClickWithLabel("", "route_detail", "etc_setting_btn", "");
        }
        if (view.getId() == R.id.toll_etc_config_button && mainActivity != null) {
            EtcConfigDialogFragment etcConfigDialogFragment = new EtcConfigDialogFragment();
            etcConfigDialogFragment.setListener(this);
            etcConfigDialogFragment.show(getFragmentManager(), "TOLL_ROAD_DETAIL_FRAGMENT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        PageViewLogger.logPageView(getMainActivity(), "");
        if (getMainActivity() != null) {
            // Destinations and departure are read before setupRoutePointList, which needs them for
            // via, end and start names.
            this.m_dest = getMainActivity().getDestinations();
            this.m_startPoint = getMainActivity().getDeparture();
        }
        View inflate = layoutInflater.inflate(R.layout.fragment_toll_road_detail, viewGroup, false);
        this.m_toll = (TextView) inflate.findViewById(R.id.toll_etc_price);
        this.m_etcConfigButton = (PressAnimationButton) inflate.findViewById(R.id.toll_etc_config_button);
        this.m_etcConfigButton.setClickable(true);
        this.m_etcConfigButton.setOnClickAnimationEndListener(this);
        this.m_etcConfigButton.setOnClickListener(this);
        ((SimpleAppBar) inflate.findViewById(R.id.simpleAppBar)).setBackClickListener(v -> onBackPressed());
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            JSONObject logParams = mainActivity.getBeaconParams();
            if (logParams != null) {
                this.m_beaconer = LogHelper.newLogger(mainActivity, "", logParams);
                mainActivity.setActionLogger(this.m_beaconer);
                this.m_beaconer.sendViewWithData("", LogHelper.createLinkHolder("", logParams), LogHelper.buildPageParams("", getMainActivity().getPageInfo()));
                AppLogger.writeDebug("rroe", "toll_road_detail " + this.m_beaconer);
            }
        }
        if (mainActivity != null) {
            // Looks for the route whose routeName equals the selected condition name. If the data
            // is missing or nothing matches, it switches to the route select screen and returns
            // the bare layout.
            ArrayList<YNNaviWrapper.RouteData> routes = NaviStateHub.getInstance().getRoutes();
            if (routes != null && mainActivity.getRouteSearchCondition() != null) {
                String selectedRouteId = NaviController.instance.getRouteSelection().conditionName;
                for (YNNaviWrapper.RouteData routeData : routes) {
                    if (routeData != null && routeData.routeName.equals(selectedRouteId)) {
                        return setupRoutePointList(inflate, routeData);
                    }
                }
            }
            mainActivity.changeFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);
        }
        return inflate;
    }

    /**
     * Re-runs the price choice after the ETC settings change.
     */
    @Override
    public void sendEtcConfig() {
        setPriceText();
    }
}
