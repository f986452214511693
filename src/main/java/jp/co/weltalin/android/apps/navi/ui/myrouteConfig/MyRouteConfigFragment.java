/*
 * Lets the user edit a route made of a departure, up to three via points and a goal, shown as
 * fixed rows on one screen. When the view is created it reads the departure and destination list
 * from the main activity; the last list element is the goal and any earlier ones are via points.
 * Tapping a row or an add button sets a change mode, a selected index and a search condition on
 * the activity, then opens the keyword search screen. Swaps and deletions change the local fields,
 * redraw through setViaText and, for swaps, push the new order back to the activity. Leaving the
 * screen through back, OK, cancel or a negative network-dialog result stores the route through
 * NaviController and opens the route detail screen.
 */
package jp.co.weltalin.android.apps.navi.ui.myrouteConfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.weltalin.android.apps.navi.R;

import app.navi.history.NaviController;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.connection.specific.APIReverseGeocoder;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.map.GuidePoint;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.model.NaviParameterModel;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog;
import jp.co.weltalin.android.apps.navi.ui.dialog.DialogResultListener;
import jp.co.weltalin.android.apps.navi.ui.dialog.NetworkErrorDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;

import analytics.PageViewLogger;

/**
 * Acts as the listener for four sources: plain clicks on point rows and clear buttons,
 * animation-end clicks on add, swap, OK and cancel buttons, reverse-geocoding JSON replies, and
 * results from the network error dialog.
 */
public class MyRouteConfigFragment extends AbstractUIFragment  implements View.OnClickListener,
																			PressAnimationButton.OnClickAnimationEndListener, JsonCallback, DialogResultListener {

	private TextView mGoalText = null;
	private TextView mVia1Text = null;
	private TextView mVia2Text = null;
	private TextView mVia3Text = null;
	private TextView mStartText = null;

	private RelativeLayout mVia1Point = null;
	private RelativeLayout mVia2Point = null;
	private RelativeLayout mVia3Point = null;

	private PressAnimationButton mVia1Button = null;
	private PressAnimationButton mVia2Button = null;
	private PressAnimationButton mVia3Button = null;
	
	private ImageButton mStartClearButton = null;
	private ImageButton mGoalClearButton = null;

	private PressAnimationButton mViaSwapS1Button = null;
	private PressAnimationButton mViaSwap12Button = null;
	private PressAnimationButton mViaSwap23Button = null;
	private PressAnimationButton mViaSwap3GButton = null;
	private PressAnimationButton mViaSwapAllButton = null;
	private View mVias1line_initial = null;
	private View mVias1line = null;
	private View mVia12line = null;
	private View mVia23line = null;
	private View mVia3gline = null;
	
	private LinearLayout mStartPointContent = null;
	private LinearLayout mGoalPointContent = null;

	private PressAnimationButton mViaOKButton = null;
	private PressAnimationButton mViaCancelButton = null;

	private LocationModel mDeparture = null;
	/**
	 * Ordered route points after the departure: the last element is the goal and the elements
	 * before it are via points 1 to 3 in display order. Null means no list was supplied by the
	 * activity, which setViaText draws differently from an empty list.
	 */
	private ArrayList<LocationModel> mDestinations = null;
	
	/**
	 * Stays empty until onCallbackAjax gets a non-empty place name; saveMyRoute uses it as the
	 * name of every point whose own name is empty.
	 */
	private String mCurrentAddressName = "";
	
	/**
	 * When non-null, back() updates and re-registers this model; when null, back() builds a new
	 * one through saveMyRoute if a goal exists. saveMyRoute also assigns this field, so a later
	 * back() takes the update branch.
	 */
	private MyRouteDataModel mMyRouteData = null;
	private View mTimeSetting;
	
	/**
	 * Stays null unless the activity supplies remote log configuration, which is why every
	 * click-logging call below is guarded.
	 */
	private ActionLogger mBeaconer = null;

	/**
	 * Its listener is this fragment, so a negative result leaves the screen through back(); the
	 * listener is detached in onDestroyView.
	 */
	private NetworkErrorDialogFragment mNetworkErrorDialog = null;
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity activity = getMainActivity();
		if(activity != null) {
			PageViewLogger.logPageView(activity, "");

			// Logging is set up only when remote configuration exists; the new logger is also
			// handed to the activity.
			JSONObject remoteconfig = activity.getRemoteLogData();
			if(remoteconfig != null) {
				mBeaconer = LogHelper.newLogger(activity, "", remoteconfig);
				activity.setBeaconLogger(mBeaconer);

				mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", remoteconfig),
						LogHelper.buildPageParams("", getMainActivity().isRemoteLogEnabled()));
			}
			// Taken before the views are built so back() knows whether it is editing an existing
			// saved route.
			mMyRouteData = activity.getMyRouteData();
		}

		mNetworkErrorDialog = new NetworkErrorDialogFragment();
		mNetworkErrorDialog.setDialogListener(this);

		// Views are found by numeric resource ids, and the same ids appear as cases in onClick and
		// onClickAnimationEnd, so changing an id here means changing the matching case as well.
		final View view = layoutInflater.inflate(2131493265, container, false);

		this.mGoalText = (TextView) view.findViewById(2131297019);
		this.mVia1Text = (TextView) view.findViewById(2131298197);
		this.mVia2Text = (TextView) view.findViewById(2131298205);
		this.mVia3Text = (TextView) view.findViewById(2131298212);
		this.mStartText = (TextView) view.findViewById(2131298038);
		
		RelativeLayout startPoint = (RelativeLayout) view.findViewById(2131298040);
		this.mVia1Point = (RelativeLayout) view.findViewById(2131298199);
		this.mVia2Point = (RelativeLayout) view.findViewById(2131298207);
		this.mVia3Point = (RelativeLayout) view.findViewById(2131298214);
		RelativeLayout goalPoint = (RelativeLayout) view.findViewById(2131297021);
		this.mVia1Button = (PressAnimationButton) view.findViewById(2131298195);
		this.mVia2Button = (PressAnimationButton) view.findViewById(2131298203);
		this.mVia3Button = (PressAnimationButton) view.findViewById(2131298210);
		this.mStartClearButton = (ImageButton) view.findViewById(2131298037);
		ImageButton via1ClearButton = (ImageButton) view.findViewById(2131298196);
		ImageButton via2ClearButton = (ImageButton) view.findViewById(2131298204);
		ImageButton via3ClearButton = (ImageButton) view.findViewById(2131298211);
		this.mGoalClearButton = (ImageButton) view.findViewById(2131297018);
		this.mViaSwapS1Button = (PressAnimationButton) view.findViewById(2131298224);
		this.mViaSwap12Button = (PressAnimationButton) view.findViewById(2131298220);
		this.mViaSwap23Button = (PressAnimationButton) view.findViewById(2131298221);
		this.mViaSwap3GButton = (PressAnimationButton) view.findViewById(2131298222);
		this.mViaSwapAllButton = (PressAnimationButton) view.findViewById(2131298223);
		this.mVias1line_initial = view.findViewById(2131298225);
		this.mVias1line = view.findViewById(2131298226);
		this.mVia12line = view.findViewById(2131298193);
		this.mVia23line = view.findViewById(2131298201);
		this.mVia3gline = view.findViewById(2131298216);
		this.mStartPointContent = (LinearLayout) view.findViewById(2131298041);
		this.mGoalPointContent = (LinearLayout) view.findViewById(2131297022);
		this.mViaOKButton = (PressAnimationButton) view.findViewById(2131298219);
		this.mViaCancelButton = (PressAnimationButton) view.findViewById(2131298218);

		// The time setting is part of the shared layout but is hidden on this screen.
		mTimeSetting = view.findViewById(R.id.time);
		mTimeSetting.setVisibility(View.GONE);

		// Point rows and clear buttons use plain click listeners; add, swap, OK and cancel buttons
		// report only after their press animation ends.
		startPoint.setClickable(true);
		startPoint.setOnClickListener(this);

		goalPoint.setClickable(true);
		goalPoint.setOnClickListener(this);

		mVia1Point.setClickable(true);
		mVia1Point.setOnClickListener(this);
		mVia2Point.setClickable(true);
		mVia2Point.setOnClickListener(this);
		mVia3Point.setClickable(true);
		mVia3Point.setOnClickListener(this);

		this.mStartClearButton.setOnClickListener(this);
		
		via1ClearButton.setOnClickListener(this);
		via2ClearButton.setOnClickListener(this);
		via3ClearButton.setOnClickListener(this);

		this.mGoalClearButton.setOnClickListener(this);

		this.mVia1Button.setOnClickAnimationEndListener(this);
		this.mVia2Button.setOnClickAnimationEndListener(this);
		this.mVia3Button.setOnClickAnimationEndListener(this);
		this.mViaSwapS1Button.setOnClickAnimationEndListener(this);
		this.mViaSwap12Button.setOnClickAnimationEndListener(this);
		this.mViaSwap23Button.setOnClickAnimationEndListener(this);
		this.mViaSwap3GButton.setOnClickAnimationEndListener(this);
		this.mViaSwapAllButton.setOnClickAnimationEndListener(this);
		this.mViaOKButton.setOnClickAnimationEndListener(this);
		this.mViaCancelButton.setOnClickAnimationEndListener(this);

		SimpleAppBar appBar = (SimpleAppBar)view.findViewById(2131296503);
		// The app bar's back arrow takes the same path as the system back key.
		appBar.setBackClickListener((View v) -> {onBackPressed();});

		if(activity != null) {
			this.mDeparture = activity.getDeparture();
			this.mDestinations = activity.getDestinations();

			// With no departure from the activity, a present-location point with an empty name is
			// built; saveMyRoute later fills that empty name from mCurrentAddressName.
			if(this.mDeparture == null) {
				GuidePoint guidePoint = new GuidePoint(MapFacade.getPresentLatLng(), 0);
				String name_departure = "";
				this.mDeparture = new LocationModel(guidePoint, name_departure, null, null,
									   null, LocationType.CURRENT, null);
				this.mDeparture.setIsMeanPresentLocation(true);
			}
			
			// 表示
			this.setViaText();
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		// Detaches this fragment from the dialog so a result that arrives after the view is gone
		// does not call back().
		if(mNetworkErrorDialog != null) {
			mNetworkErrorDialog.removeDialogListener();
		}
		super.onDestroyView();
	}

	@Override
	public void onBackPressed() {
		this.back();
	}
	/**
	 * Has three outcomes: re-register an existing route, save a new route, or pop the screen. For
	 * example, with no loaded route and an empty destination list, the fragment is popped and
	 * nothing is saved.
	 */
	private void back() {
		MainActivity activity = getMainActivity();
		if(activity != null) {
			// Clears the point-change mode that row and add taps set, so leaving this screen ends
			// any pending edit mode.
			activity.setRoutePointChangeMode(RoutePointChangeMode.NONE);
			if(mMyRouteData != null) {
				mMyRouteData.setDeparture(mDeparture);
				mMyRouteData.setDestinations(mDestinations);
				NaviController.instance.addMyRoute(mMyRouteData);
				activity.showFragment(UIFragmentManager.UIFragmentType.MYROUTE_DETAIL);
			}else {
				// A route needs a departure and at least one destination (the goal) before it can
				// be saved; otherwise the screen is simply popped.
				if(mDeparture == null || mDestinations == null || mDestinations.size() < 1){
					activity.popFragment();
				}
				else{
					this.saveMyRoute();
					activity.saveRoute();
					activity.showFragment(UIFragmentManager.UIFragmentType.MYROUTE_DETAIL);
				}
			}
		}
	}
	/**
	 * Builds and registers a new route model from the current points. Any departure or destination
	 * with an empty name takes mCurrentAddressName as its name before the model is created.
	 */
	private void saveMyRoute(){
		MainActivity activity = getMainActivity();
		if(activity != null && mDeparture != null && mDestinations != null){
			String name = mDeparture.getName();
			if(name.equals("")){
				name = mCurrentAddressName;
				mDeparture.setName(name);
			}
			for(LocationModel dest : mDestinations){
				if(dest.getName().equals("")){
					name += " - " + mCurrentAddressName;
					dest.setName(mCurrentAddressName);
				}else {
					name += " - " + dest.getName();
				}
			}
			// The stored route is named after the goal, the last destination; for example, with
			// destinations [B, C] it is named after C.
			name = mDestinations.get(mDestinations.size()-1).getName() + "";
			// Also stored in mMyRouteData, so the next back() updates this model instead of
			// creating another one.
			MyRouteDataModel myroutedata = mMyRouteData = new MyRouteDataModel(name, mDeparture, mDestinations);
			NaviController.instance.addMyRoute(myroutedata);
		}
	}
	/**
	 * Sends a reverse-geocoding request for the present location, asking for one JSON result; the
	 * reply arrives asynchronously in onCallbackAjax. Nothing is sent when there is no location
	 * fix.
	 */
	private void serachAddress() {
		// 通常検索
		// 逆ジオコーディング
		LatLng gp = MapFacade.getPresentLatLng();
		if(gp != null) {
			AjaxConfig config = APIReverseGeocoder.API.createDefaultSetting();
			config.addQueryParam("lat", "" + gp.latitude);
			config.addQueryParam("lon", "" + gp.longitude);
			config.addQueryParam("results", "1");
			config.addQueryParam("output", "json");
			// 非同期に実行
			AjaxRequests.execJson(getActivity(), config, this);
		}
	}
	/**
	 * Redraws every row by hiding all optional views first and then showing only those the current
	 * point count needs. Example with three destinations: the loop runs for i = 0 and 1, showing
	 * via rows 1 and 2 and the via 3 add button, the goal row shows element 2, and the goal clear
	 * button appears because the count is above 1.
	 */
	private void setViaText() {
		// Returns without drawing if the view lookups have not filled these fields.
		if(this.mVia1Point == null || this.mVia2Point == null || this.mVia3Point == null ||
				this.mVia1Button == null || this.mVia2Button == null || this.mVia3Button == null ||
				this.mVia1Text == null || this.mVia2Text == null || this.mVia3Text == null ||
				this.mGoalText == null || this.mStartText == null)
			return;
		
		// Hiding everything first makes the result depend only on the current data, not on what an
		// earlier call showed.
		this.mVia1Point.setVisibility(View.GONE);
		this.mVia2Point.setVisibility(View.GONE);
		this.mVia3Point.setVisibility(View.GONE);
		this.mVia1Button.setVisibility(View.GONE);
		this.mVia2Button.setVisibility(View.GONE);
		this.mVia3Button.setVisibility(View.GONE);
		this.mViaSwapS1Button.setVisibility(View.GONE);
		this.mViaSwap12Button.setVisibility(View.GONE);
		this.mViaSwap23Button.setVisibility(View.GONE);
		this.mViaSwap3GButton.setVisibility(View.GONE);
		this.mViaSwapAllButton.setVisibility(View.GONE);
		this.mVias1line_initial.setVisibility(View.GONE);
		this.mVias1line.setVisibility(View.GONE);
		this.mVia12line.setVisibility(View.GONE);
		this.mVia23line.setVisibility(View.GONE);
		this.mVia3gline.setVisibility(View.GONE);
		
		this.mStartClearButton.setVisibility(View.GONE);
		this.mGoalClearButton.setVisibility(View.GONE);
		
		this.mViaOKButton.setVisibility(View.GONE);
		this.mViaCancelButton.setVisibility(View.GONE);
		
		int pointNum = 0;
		// A non-null list, even an empty one, shows the first add button, the departure-to-via-1
		// swap and OK, and uses one padding size; a null list shows only cancel and uses the other
		// padding size.
		if(this.mDestinations != null) {
			pointNum = this.mDestinations.size();

			this.mVia1Button.setVisibility(View.VISIBLE);

			this.mViaSwapS1Button.setVisibility(View.VISIBLE);

			mViaOKButton.setVisibility(View.VISIBLE);		// OKボタン

			mStartPointContent.setPadding(getResources().getDimensionPixelSize(2131166946), 0, 0, 0);
			mGoalPointContent.setPadding(getResources().getDimensionPixelSize(2131166946), 0, 0, 0);
			mVias1line.setVisibility(View.VISIBLE);
			mVias1line_initial.setVisibility(View.GONE);
		}
		else{
			mViaCancelButton.setVisibility(View.VISIBLE);			// Viaキャンセルボタン
			mStartPointContent.setPadding(getResources().getDimensionPixelSize(2131166945), 0, 0, 0);
			mGoalPointContent.setPadding(getResources().getDimensionPixelSize(2131166945), 0, 0, 0);
			mVias1line.setVisibility(View.GONE);
			mVias1line_initial.setVisibility(View.VISIBLE);
		}

		// 中継地をそれぞれセット
		for(int i=0; i<pointNum-1; i++) {
			LocationModel data = this.mDestinations.get(i);
			switch(i) {
				case 0:
					this.mVia1Text.setText(data.getName());
					this.mVia1Point.setVisibility(View.VISIBLE);
					this.mVia2Button.setVisibility(View.VISIBLE);
					this.mViaSwap12Button.setVisibility(View.VISIBLE);
					this.mVia12line.setVisibility(View.VISIBLE);
					this.mVia1Button.setVisibility(View.GONE);
					break;
				case 1:
					this.mVia2Text.setText(data.getName());
					this.mVia2Point.setVisibility(View.VISIBLE);
					this.mVia3Button.setVisibility(View.VISIBLE);
					this.mViaSwap23Button.setVisibility(View.VISIBLE);
					this.mVia23line.setVisibility(View.VISIBLE);
					this.mVia1Button.setVisibility(View.GONE);
					this.mVia2Button.setVisibility(View.GONE);
					break;
				case 2:
					this.mVia3Text.setText(data.getName());
					this.mVia3Point.setVisibility(View.VISIBLE);
					this.mViaSwap3GButton.setVisibility(View.VISIBLE);
					this.mVia3gline.setVisibility(View.VISIBLE);
					this.mVia1Button.setVisibility(View.GONE);
					this.mVia2Button.setVisibility(View.GONE);
					this.mVia3Button.setVisibility(View.GONE);
					break;
			}
		}
		
		if(this.mDeparture != null) {
			// 出発地をセット
			this.mStartText.setText(Html.fromHtml(mDeparture.getName()));

			// A departure that stands for the present location cannot be cleared, so its clear
			// button stays hidden.
			if(!mDeparture.getIsMeanPresentLocation()){
				this.mStartClearButton.setVisibility(View.VISIBLE);
			}
		}
		
		// With no destinations the goal row shows a placeholder string instead of a point name.
		if(pointNum == 0) {
			// 目的地をセット
			this.mGoalText.setText(Html.fromHtml(getString(2131756316)));
		}
		else {
			this.mGoalText.setText(Html.fromHtml(this.mDestinations.get(this.mDestinations.size()-1).getName()));
		}

		// The goal can be cleared only while another destination remains to become the new goal;
		// showViaDeleteCheckDialog also refuses to delete the last remaining destination.
		if(pointNum > 1) {
			this.mGoalClearButton.setVisibility(View.VISIBLE);
		}
}
	
	/**
	 * Handles buttons that fire after their press animation. The three add buttons differ only in
	 * the index they pass (0, 1 or 2); each sets add mode and an empty search, then opens the
	 * keyword search screen.
	 */
	@Override
	public void onClickAnimationEnd(View v) {
		
		MainActivity activity = getMainActivity();
		if(activity == null)
			return;
		
		switch(v.getId()) {
			case 2131298195:		// 経由地1追加ボタン
				if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > via1_button " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "plus_btn", "");}
				activity.setSelectedPointIndex(0);		// 選択中ポイントを設定

				activity.setRouteUpdated(true);

				// ポイント追加に遷移
				activity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_ADD);
				
				activity.setSearchCondition(new SearchCondition(""));

				// 場所検索画面に遷移
				activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
				break;
			case 2131298203:		// 経由地2追加ボタン
				if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > via2_button " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "plus_btn", "");}
				activity.setSelectedPointIndex(1);		// 選択中ポイントを設定

				activity.setRouteUpdated(true);

				// ポイント追加に遷移
				activity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_ADD);

				activity.setSearchCondition(new SearchCondition(""));

				// 場所検索画面に遷移
				activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
				break;
			case 2131298210:		// 経由地3追加ボタン
				if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > via3_button " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "plus_btn", "");}
				activity.setSelectedPointIndex(2);		// 選択中ポイントを設定

				activity.setRouteUpdated(true);

				// ポイント追加に遷移
				activity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_ADD);

				activity.setSearchCondition(new SearchCondition(""));

				// 場所検索画面に遷移
				activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
				break;
			// Exchanges the departure with the first destination. Example: departure A with
			// destinations [B, C] becomes departure B with [A, C]. With a single destination, that
			// element is the goal, so the departure and goal trade places.
			case 2131298224:
				// スワップ処理 出発地＜−＞中継地1
				if (mDestinations != null && mDestinations.size() > 0) {
					if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > swap_s1 " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "replace_btn", "");}
					LocationModel temp = mDeparture;
					mDeparture = mDestinations.get(0);
					mDestinations.set(0, temp);

					// 表示更新
					setViaText();
					
					// 設定更新
					activity.setDeparture(mDeparture, true);
					activity.setDestinations(mDestinations, true);

					activity.setRouteUpdated(true);
				}
				activity.setRouteUpdated(true);
				break;
			case 2131298220:		// 中継地1＜−＞中継地2
				if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > swap_12 " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "replace_btn", "");}
				// Needs at least two destinations. With exactly two, index 1 is the goal, so via 1
				// and the goal trade places.
				if (mDestinations != null && mDestinations.size() > 1) {
					Collections.swap(mDestinations,0, 1);
					
					// 表示更新
					setViaText();
					
					// 設定更新
					activity.setDestinations(mDestinations, true);

					activity.setRouteUpdated(true);
				}
				break;
			case 2131298221:		// 中継地2＜−＞中継地3
				if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > swap_23 " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "replace_btn", "");}
				// Needs at least three destinations; with exactly three, index 2 is the goal.
				if (mDestinations != null && mDestinations.size() > 2) {
					Collections.swap(mDestinations,1, 2);
					
					// 表示更新
					setViaText();
					
					// 設定更新
					activity.setDestinations(mDestinations, true);

					activity.setRouteUpdated(true);
				}
				break;
			case 2131298222:		// 中継地3＜−＞目的地
				if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > swap_3g " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "replace_btn", "");}
				// Needs four destinations, the case in which index 3 is the goal and index 2 is
				// via 3.
				if (mDestinations != null && mDestinations.size() > 3) {
					Collections.swap(mDestinations,2, 3);
					
					// 表示更新
					setViaText();
					
					// 設定更新
					activity.setDestinations(mDestinations, true);

					activity.setRouteUpdated(true);
				}
				break;
			case 2131298223:
				// ポイント全てスワップ
				if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > swap_all " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "replace_btn", "");}
				// Reverses the whole route. Size 4: A,[B,C,D,E] becomes E,[B,C,D,A], and swapping
				// 0 and 2 gives E,[D,C,B,A]. Size 3: A,[B,C,D] becomes D,[B,C,A], then swapping 0
				// and 1 gives D,[C,B,A]. Sizes 1 and 2 are already reversed by the first exchange.
				if (mDestinations != null && mDestinations.size() > 0) {
					LocationModel temp = mDeparture;
					mDeparture = mDestinations.get(mDestinations.size() - 1);
					mDestinations.set(mDestinations.size() - 1, temp);

					if(mDestinations.size() == 3){
						Collections.swap(mDestinations,0,1);
					}else if(mDestinations.size() == 4){
						Collections.swap(mDestinations,0,2);
					}

					// 表示更新
					setViaText();
					
					// 設定更新
					activity.setDeparture(mDeparture, true);
					activity.setDestinations(mDestinations, true);

					activity.setRouteUpdated(true);
				}
				break;
			// OK and cancel both leave through back(), which saves or re-registers the current
			// points; no path here discards the edits.
			case 2131298219:		// OK
				this.back();
				break;
			case 2131298218:		// キャンセル
				this.back();
				break;
				
		}
	}
	/**
	 * Handles plain clicks on point rows and clear buttons. Row taps set an override mode and the
	 * selected index, and pre-fill the search with the point's current name; clear buttons only
	 * open confirmation dialogs.
	 */
	@Override
	public void onClick(View view) {
		MainActivity activity = getMainActivity();
		if(activity == null)
			return;
		
		switch(view.getId()) {
			case 2131298037:		// スタートポイントリセットボタン
				if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > start_clear_btn " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "delete_btn", "");}
				// A present-location departure has nothing to reset to, so the dialog opens only
				// for a chosen place.
				if(this.mDeparture != null && !this.mDeparture.getIsMeanPresentLocation()){
					showViaResetStartPointCheckDialog();
				}
				break;
			case 2131298196:	// via1リセットボタン
				if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > via1_clear_btn " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "delete_btn", "");}
				if (mDestinations != null) {
					showViaDeleteCheckDialog(0);
				}
				break;
			case 2131298204:	// via2リセットボタン
				if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > via2_clear_btn " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "delete_btn", "");}
				if (mDestinations != null) {
					showViaDeleteCheckDialog(1);
				}
				break;
			case 2131298211:	// via3リセットボタン
				if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > via3_clear_btn " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "delete_btn", "");}
				if (mDestinations != null) {
					showViaDeleteCheckDialog(2);
				}
				break;
			case 2131297018:	// 目的地リセットボタン
				if(mBeaconer != null) {AppLogger.writeDebug("navidev", "viaConfig > goal_clear_btn " + mBeaconer); mBeaconer.sendClickWithLabel("", "route_plan", "delete_btn", "");}
				if (mDestinations != null) {
					// Passes the last index so the goal is the element deleted; with one
					// destination the dialog removes nothing.
					showViaDeleteCheckDialog(mDestinations.size() - 1);
				}
				break;
			case 2131298199:	// 中継地1
				activity.setSelectedPointIndex(0);
				activity.setRouteUpdated(true);
				activity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_OVERRIDE);
				// Pre-fills the search only when index 0 is a via point, not the goal, and the
				// point is not the present location; in every other case the previous search
				// condition is left unchanged.
				if(this.mDestinations != null && mDestinations.size() > 1) {
					if(this.mDestinations.get(0).getIsMeanPresentLocation()) {
						activity.setSearchCondition(new SearchCondition(""));
					}else {
						activity.setSearchCondition(new SearchCondition(this.mDestinations.get(0).getName()));
					}
				}
				activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
				break;
			case 2131298207:	// 中継地2
				activity.setSelectedPointIndex(1);
				activity.setRouteUpdated(true);
				activity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_OVERRIDE);
				// Same rule as via 1, but index 1 is a via point only when there are more than two
				// destinations.
				if(this.mDestinations != null && mDestinations.size() > 2) {
					if(this.mDestinations.get(1).getIsMeanPresentLocation()) {
						activity.setSearchCondition(new SearchCondition(""));
					}else {
						activity.setSearchCondition(new SearchCondition(this.mDestinations.get(1).getName()));
					}
				}
				activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
				break;
			case 2131298214:	// 中継地3
				activity.setSelectedPointIndex(2);
				activity.setRouteUpdated(true);
				activity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_OVERRIDE);
				// Index 2 is a via point only when there are four destinations.
				if(this.mDestinations != null && mDestinations.size() > 3) {
					if(this.mDestinations.get(2).getIsMeanPresentLocation()) {
						activity.setSearchCondition(new SearchCondition(""));
					}else {
						activity.setSearchCondition(new SearchCondition(this.mDestinations.get(2).getName()));
					}
				}
				activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
				break;
			case 2131298040:	// 出発地
				activity.setRouteUpdated(true);
				activity.setRoutePointChangeMode(RoutePointChangeMode.START_POINT_OVERRIDE);
				if(this.mDeparture != null) {
					if(this.mDeparture.getIsMeanPresentLocation()) {
						activity.setSearchCondition(new SearchCondition(""));
					}else {
						activity.setSearchCondition(new SearchCondition(this.mDeparture.getName()));
					}
				}
				activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
				break;
			case 2131297021:	// 目的地
				// With no goal yet, tapping the goal row adds one at index 0; otherwise it
				// overrides the last destination, pre-filling the search with its name unless it
				// stands for the present location.
				if(this.mDestinations == null || this.mDestinations.size() <= 0){
					activity.setSelectedPointIndex(0);
					activity.setRouteUpdated(true);
					// ポイント追加に遷移
					activity.setRoutePointChangeMode(RoutePointChangeMode.GOAL_POINT_ADD);
					activity.setSearchCondition(new SearchCondition(""));
					// 場所検索画面に遷移
					activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
				}
				else if(this.mDestinations != null && mDestinations.size() > 0) {
					int index = this.mDestinations.size() - 1;
					activity.setSelectedPointIndex(index);
					activity.setRouteUpdated(true);
					activity.setRoutePointChangeMode(RoutePointChangeMode.GOAL_POINT_OVERRIDE);
					if(this.mDestinations.get(index).getIsMeanPresentLocation()) {
						activity.setSearchCondition(new SearchCondition(""));
					}else {
						activity.setSearchCondition(new SearchCondition(this.mDestinations.get(index).getName()));
					}
					activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
				}
				break;
		}
	}
	
	/**
	 * On confirmation, replaces the departure with a present-location point that has an empty name
	 * and pushes it to the activity. Nothing changes if there is no location fix. getActivity() is
	 * cast to MainActivity.
	 */
	public void showViaResetStartPointCheckDialog(){
		final MainActivity activity = (MainActivity)getActivity();
		SimpleDialog dialog = new SimpleDialog(activity);
		dialog.setDialogBase(1, 2131756322,
				2131755284, 2131755286, null,
				(view) -> {
					LatLng presentLatLng = MapFacade.getPresentLatLng();
					if(presentLatLng == null){
						return;
					}
					this.mDeparture = new LocationModel(presentLatLng.latitude, presentLatLng.longitude,
														"", null, null, null, LocationType.CURRENT, null);
					this.mDeparture.setIsMeanPresentLocation(true);

					// 表示更新
					setViaText();

					// 設定更新
					activity.setDeparture(this.mDeparture, true);

					activity.setRouteUpdated(true);
				});
		dialog.show(activity.getSupportFragmentManager(), null);
	}
	/**
	 * On confirmation, removes the destination at index, but only while more than one destination
	 * exists, so the list never loses its goal. Example: [B, C] with index 1 becomes [B], and B
	 * becomes the goal.
	 */
	public void showViaDeleteCheckDialog(final int index){
		final MainActivity activity = (MainActivity)getActivity();
		SimpleDialog dialog = new SimpleDialog(activity);
		dialog.setDialogBase(2, 2131756315,
				2131755284, 2131755286, null,
				(view) -> {
					if (this.mDestinations == null) {
						return;
					}
					activity.setRouteUpdated(true);
					if (this.mDestinations.size() > 1) {
						this.mDestinations.remove(index);

						// 表示更新
						setViaText();
					}
				});
		dialog.show(activity.getSupportFragmentManager(), null);
	}

	/**
	 * Uses the first Feature entry that parses as the place name: entries that throw JSONException
	 * are logged and skipped. A non-empty name is stored and a confirmation dialog opens; an empty
	 * name, a missing Feature array and a null reply each show a different toast.
	 */
	@Override
	public void onCallbackAjax(JSONObject json, Exception error, AjaxConfig config) {
		if( getActivity() == null)
			return;
		
		if( json != null ){
			JSONArray features = json.optJSONArray("Feature");
			
			if(features != null) {
		    	ArrayList<SearchedData> local_datas = new ArrayList<>();
				for(int i=0; i<features.length(); i++)
				{
					try {
						JSONObject feature = features.getJSONObject(i);
						SearchedData data = new SearchedData(feature);
		
						// リストに追加
						local_datas.add(data);
					}catch(JSONException e){
						AppLogger.logException(e);
					}
				}
		    	
				String address = "";
				if(local_datas.size() > 0) {
					address = local_datas.get(0).getName();
				}
				if(!address.isEmpty()) {
					// 設定
					mCurrentAddressName = address;
					new RegisterConfirmDialog(this.getActivity(), mCurrentAddressName).show();
				}else{
					Toast.makeText(this.getActivity().getApplicationContext(), "指定された地点は選べません", Toast.LENGTH_SHORT).show();
				}
			}
			// Feature が無い場合の処理
			else {
				Toast.makeText(this.getActivity().getApplicationContext(), 2131756177, Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(this.getActivity().getApplicationContext(), 2131756175, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A cancelled geocoding request is ignored, so mCurrentAddressName keeps its earlier value.
	 */
	@Override
	public void onCancelledAjax(AjaxConfig config) {
		
	}

	/**
	 * A positive network-dialog result takes no action; only a negative result leaves the screen.
	 */
	@Override
	public void onPositiveClick(String tag) {

	}

	@Override
	public void onNegativeClick(String tag) {
		this.back();
	}

	/**
	 * Confirmation dialog for registering the route under the geocoded spot name: the title joins
	 * a resource string with the name, the negative button runs saveMyRoute, and the positive
	 * button only dismisses. Title and buttons are set only when the host activity is a
	 * MainActivity.
	 */
	private class RegisterConfirmDialog extends AlertDialog.Builder{
		public RegisterConfirmDialog(Context context, String spotName){
			super(context);
			if(MyRouteConfigFragment.this.getActivity() instanceof MainActivity){
				MainActivity activity = (MainActivity)MyRouteConfigFragment.this.getActivity();
				this.setTitle(activity.getResources().getString(2131756320) + "" + spotName + "」で登録となります。");
				this.setNegativeButton("", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveMyRoute();
					}
				});
				this.setPositiveButton("", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
		}
	}
}
