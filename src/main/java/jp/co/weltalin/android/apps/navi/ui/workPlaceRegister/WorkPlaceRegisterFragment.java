/*
 * Lets the user pick a workplace on the map and save it. onCreateView reads the activity's search
 * condition, and when it has an address, sends an address-directory request whose single match is
 * shown as a marker. Pressing the pin button reverse-geocodes the map center. The fragment is the
 * callback for both requests, and isSelectedSearch decides in onCallbackAjax which path a response
 * takes. A named reverse-geocode result opens a confirmation dialog, where one button saves the
 * map center through NaviController and switches to the normal map.
 */
package jp.co.weltalin.android.apps.navi.ui.workPlaceRegister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import analytics.PageViewLogger;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import app.navi.history.NaviController;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.connection.specific.APIAddressDirectory;
import jp.co.weltalin.android.apps.navi.connection.specific.APIReverseGeocoder;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.figures.SelectedLocationFigures;
import jp.co.weltalin.android.apps.navi.model.GuideLocationModel;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuView;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;

/**
 * 地点登録画面
 */
public class WorkPlaceRegisterFragment extends AbstractUIFragment implements View.OnClickListener, JsonCallback {
    /**
     * Button that moves the map to the present location. It is handled in onClick by comparing
     * view ids.
     */
    private ImageButton mTrackingEnableButton = null;
    private Button mBalloonButton = null;
    /**
     * Taken from the activity in onCreateView. Whether it has an address decides if an address
     * search runs and if its results are shown.
     */
    private SearchCondition mSearchCondition = null;
    /**
     * Results of the latest address-directory response. updateSearchResult needs exactly one entry
     * to place a marker.
     */
    private ArrayList<SearchedData> mSearchResult = null;
    private ActionLogger mBeaconer = null;
    /**
     * Set when the pin button sends a reverse-geocode request, so onCallbackAjax treats the
     * response as a point selection rather than an address search.
     */
    private boolean isSelectedSearch = false;
    /**
     * Name from the first reverse-geocode result. It is stored with mPrefectureCode before the
     * dialog opens, and saveWorkPlace uses both after confirmation.
     */
    private String savedPlaceName = "";
    private String mPrefectureCode = null;


    /**
     * Builds the address-directory request from the condition's address and place name, with mode
     * 2 and JSON output. It returns null when there is no condition or no address. search calls it
     * only after onCreateView has made the same check.
     */
    private AjaxConfig createRequestSetting() {
        AjaxConfig ajaxConfig = null;
        if(mSearchCondition != null && mSearchCondition.hasAddress()) {
            ajaxConfig = APIAddressDirectory.API.createDefaultSetting();
            ajaxConfig.addQueryParam("", mSearchCondition.getAddress());
            ajaxConfig.addQueryParam("", mSearchCondition.getPlaceName());
            ajaxConfig.addQueryParam("mode", "2");
            ajaxConfig.addQueryParam(
                    "output",
                    "json");
        }
        return ajaxConfig;
    }

    /**
     * Back pops this fragment off the activity's stack instead of switching to a named screen.
     */
    private void back() {
        if(getMainActivity() != null) {
            getMainActivity().popFragment();
        }
    }

    private void onWorkPlaceAlertDialog(){
        final FragmentActivity activity = super.getActivity();

        // A detached fragment has no activity, so no dialog is shown.
        if(activity == null) return;

        SimpleDialog simpleDialog = new SimpleDialog(activity);
        // The first listener only logs label "0". The second logs "1", saves the workplace,
        // selects the work place menu item and switches to the normal map.
        simpleDialog.setDialogBase(1, R.string.workmark_save_title,
                R.string.workmark_save_message, R.string.workmark_save_ok,
                view -> { if(mBeaconer != null) {mBeaconer.sendClickWithLabel("", "workplace","workplace_store_btn","0");}},
                view -> {
                    if(mBeaconer != null) {mBeaconer.sendClickWithLabel("", "workplace","workplace_store_btn","1");}
                    saveWorkPlace();
                    // The cast relies on the hosting activity being MainActivity.
                    MainActivity mainActivity = (MainActivity)activity;
                    mainActivity.selectMenuItem(MenuView.MenuItem.WORK_PLACE);
                    mainActivity.switchFragment(UIFragmentManager.UIFragmentType.NORMAL_READ_MAP);
                });
        simpleDialog.show(activity.getSupportFragmentManager(),null);
    }

    /**
     * The response arrives in onCallbackAjax with isSelectedSearch unchanged, so it takes
     * whichever path the flag currently selects.
     */
    private void search() {
        if(getActivity() != null) {
            AjaxConfig ajaxConfig = createRequestSetting();
            AjaxRequests.execJson(getActivity(), ajaxConfig, this);
        }
    }

    private void showDoneMessage() {
        if(getMainActivity() != null) {
            Toast.makeText(getMainActivity(), R.string.show_regilocation_done, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void updateSearchResult() {
        if(mSearchResult != null) {
            // Only a single match gets a marker, placed as a NO_DATA_PIN at its location. A match
            // without a location shows nothing. Zero or several results, or no list, show the
            // failure toast.
            if(1 == mSearchResult.size()) {
                LatLng latLng = mSearchResult.get(0).getLocation();
                if(latLng != null) {
                    MapFacade.showSelectedLocationMarker(latLng,
                            SelectedLocationFigures.SelectedLocationMarkerType.NO_DATA_PIN,
                            true);
                }
            } else{
                Toast.makeText(getActivity().getApplicationContext(), "検索に失敗しました", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "検索に失敗しました", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        getMainActivity();

        // The tracking button recenters on the present location and returns early, so the pin
        // branch is not checked.
        if(mTrackingEnableButton != null && v.getId() == mTrackingEnableButton.getId()) {
            MapFacade.showPresentLocation();
            return;
        }

        if(mBalloonButton != null && v.getId() == mBalloonButton.getId()) {
            // The map center at tap time is reverse-geocoded with one result requested.
            // saveWorkPlace reads the center again, so the saved coordinates are those at save
            // time.
            LatLng latLng = MapFacade.getCenterLatLng();

            AjaxConfig ajaxConfig = APIReverseGeocoder.API.createDefaultSetting();
            ajaxConfig.addQueryParam("lat", latLng.latitude + "");
            ajaxConfig.addQueryParam("lon", latLng.longitude + "");
            ajaxConfig.addQueryParam("results", "1");
            ajaxConfig.addQueryParam("output", "json");

            isSelectedSearch = true;
            AjaxRequests.execJson(getActivity(), ajaxConfig, this);
        }
    }

    @Override
    public void onCancelledAjax(AjaxConfig ajaxConfig) {
        // 今のところ処理なし
    }

    @Override
    public void onCallbackAjax(JSONObject results, Exception exception, AjaxConfig ajaxConfig) {
        // Responses that arrive after the fragment is detached are dropped.
        if(getActivity() == null) {
            return;
        }

        if(results != null) {
            // Entries come from the "Feature" array. An entry that fails to parse is logged and
            // skipped, so the list can be shorter than the array.
            JSONArray jsonArray = results.optJSONArray("Feature");
            if (null != jsonArray) {
                ArrayList<SearchedData> searchedDatas = new ArrayList<SearchedData>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject childJSONObject = jsonArray.getJSONObject(i);
                        searchedDatas.add(new SearchedData(childJSONObject));
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                    }
                }
                // For a point selection only the first entry is used. An empty name, including
                // when no entries parsed, shows the cannot-select toast and opens no dialog.
                if (isSelectedSearch) {
                    String sName = "";
                    String sCode = "";
                    if (searchedDatas.size() > 0) {
                        SearchedData data = searchedDatas.get(0);
                        sName = data.getName();
                        sCode = data.getPrefectureCode();
                    }

                    if (!sName.isEmpty()) {
                        savedPlaceName = sName;
                        mPrefectureCode = sCode;
                        onWorkPlaceAlertDialog();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "指定された地点は選べません", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // For an address search the results are kept, but the marker is updated only
                    // while the condition still has an address.
                    mSearchResult = searchedDatas;
                    if (mSearchCondition != null && mSearchCondition.hasAddress()) {
                        updateSearchResult();
                    }
                }
            } else {
                // A response without a "Feature" array shows the search-empty toast. A null result
                // shows the server-unavailable toast.
                Toast.makeText(getActivity().getApplicationContext(), R.string.search_empty, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.search_server_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PageViewLogger.logPageView(getMainActivity(),"");
        MainActivity mainActivity = getMainActivity();
        if(mainActivity != null) {
            final JSONObject paginfo = mainActivity.getPageParams();
            if (paginfo != null) {
                // The logger is registered and the view event sent only when newLogger returns
                // one.
                mBeaconer = LogHelper.newLogger(mainActivity, "", paginfo);

                if (mBeaconer != null) {
                    mainActivity.registerBeaconer(mBeaconer);

                    mBeaconer.sendViewWithData("",
                            LogHelper.createLinkHolder("", paginfo),
                            LogHelper.buildPageParams("",
                                    mainActivity.getLogPageParam()));
                }
            }
        }

        View v = inflater.inflate(R.layout.fragment_workplace_on_register_address_searching,container,false);

        if(mainActivity != null) {
            // The condition must be read before the address check further down, which decides
            // whether search runs.
            mSearchCondition = mainActivity.getSearchCondition();
        }

        mTrackingEnableButton = v.findViewById(R.id.tracking_enabled_move_location_button);
        mBalloonButton = v.findViewById(R.id.button_go_there);
        // The pin button gets its image and a fixed width and height from dimension resources. The
        // cast relies on its parent being a RelativeLayout.
        mBalloonButton.setBackgroundResource(R.drawable.img_pin);
        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) mBalloonButton.getLayoutParams();
        buttonLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.wp_register_btn_width_size);
        buttonLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.wp_register_btn_height_size);
        mBalloonButton.setLayoutParams(buttonLayoutParams);

        SimpleAppBar appBar = (SimpleAppBar) v.findViewById(R.id.appbar);
        appBar.setText(this.getString(R.string.main_menu_destination));

        mTrackingEnableButton.setOnClickListener(this);
        mBalloonButton.setOnClickListener(this);
        appBar.setBackClickListener(buttonView -> onBackPressed());
        // Option 1 leaves registration for the main screen.
        appBar.setOption1ClickListener(buttonView -> {
            if (mainActivity != null) {
                mainActivity.showMainScreen();
            }
        });

        // The automatic search on open runs only for a condition with an address. The menu's map
        // path installs a new SearchCondition before switching here.
        if(mSearchCondition != null && mSearchCondition.hasAddress()) {
            search();
        }

        return v;
    }

    private void saveWorkPlace() {
        MainActivity mainActivity = getMainActivity();
        if(mainActivity != null) {
            // The model combines the current map center, the stored name and prefecture code, and
            // LocationType.HOME, with the other three fields null.
            GuideLocationModel locationModel = new GuideLocationModel(MapFacade.getCenterLatLng(),
                    savedPlaceName,
                    null,
                    null,
                    null,
                    mPrefectureCode,
                    LocationType.HOME);
            // On success the registered locations are redrawn, passing true while in search mode
            // or while navigation runs, and the done toast is shown. On failure a
            // could-not-register toast is shown.
            boolean result = NaviController.instance.saveWorkplace(locationModel);
            if(result) {
                MapFacade.showRegisteredLocation(mainActivity.isSearchMode() || mainActivity.isNaviRunning());
                showDoneMessage();
            } else {
                Toast.makeText(mainActivity.getApplicationContext(), "登録できませんでした", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
