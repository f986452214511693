/*
 * Lets the user register a home location from the map centre, and can also locate an address
 * handed over by the activity. On creation it logs a page view, sets up and registers an action
 * logger when the activity has log parameters, and takes over the activity's search condition. If
 * that condition carries an address, it sends an address-directory request, and onCallbackAjax
 * pins the match only when exactly one feature parses. The balloon button reverse-geocodes the map
 * centre on Rx streams and opens a confirm dialog. Confirming saves a HOME location and then
 * updates the map, menu flag and screen mode. mBeaconer is shared between view creation and the
 * dialog's click logging.
 */
package jp.co.weltalin.android.apps.navi.ui.domicileRegister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import analytics.PageViewLogger;
import app.navi.history.NaviController;
import app.domain.DomainRegistry;
import beacon2.ActionLogger;
import beacon2.LogHelper;
import mycar.MyCarManager;
import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.RxSources;
import jp.co.weltalin.android.apps.navi.connection.specific.APIAddressDirectory;
import jp.co.weltalin.android.apps.navi.connection.specific.APIReverseGeocoder;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.MyCarEncouragementDialogFragment;
import jp.co.weltalin.android.apps.navi.domain.repository.mapper.exception.AddressUnsuitableException;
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
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomicileRegisterFragment extends AbstractUIFragment implements View.OnClickListener, JsonCallback {

    /**
     * トラッキングボタン
     */
    private ImageButton mTrackingEnableButton = null;
    
    /**
     * 吹き出しボタン
     */
    private Button mBalloonButton = null;

    /**
     * 検索文字列（引き継ぎ用）
     */
    private SearchCondition mSearchCondition = null;

    /**
     * アクションビーコナー
     */
    private ActionLogger mBeaconer = null;

    /* ================================================================
     * オーバーライド
     * ================================================================ */
    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        back();
    }

    /* ================================================================
     * インタフェース定義
     * ================================================================ */
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The page view is logged even when the activity is absent, before any of the null checks
        // below.
        PageViewLogger.logPageView(getMainActivity(), "");
        
        // ログ送出
        MainActivity activity = getMainActivity();
        // The activity can be null while the fragment is detached, so logging, the
        // search-condition handover and the option button all depend on it.
        if (activity != null) {
            JSONObject logInfo = activity.getLogParams();
            if (logInfo != null) {
                // A logger is created only when the activity supplies log parameters; otherwise
                // mBeaconer stays null and later click logging is skipped.
                mBeaconer = LogHelper.newLogger(activity, "", logInfo);
                if (mBeaconer != null) {
                    // The logger is registered with the activity before the view event is sent.
                    activity.registerActionLogger(mBeaconer);

                    mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", logInfo),
                            LogHelper.buildPageParams("", activity.getPageLogData()));
                }
            }
        }

        View v = inflater.inflate(R.layout.fragment_domicile_register, container, false);

        // Without an activity, mSearchCondition stays null, so no automatic search runs below.
        if (activity != null) {
            // 引き継ぎ
            mSearchCondition = activity.getSearchCondition();

            // If the activity does not already report this screen type, it is switched to
            // NORMAL_DRIVE.
            if (getMainActivity().getCurrentFragmentType() != UIFragmentManager.UIFragmentType.DOMICILE_REGISTER) {
                getMainActivity().changeFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
            }
        }
        
        // アプリバーとボタン取得
        mTrackingEnableButton = (ImageButton)v.findViewById(R.id.domicile_register_tracking_enable);
        mBalloonButton = (Button)v.findViewById(R.id.domicile_register_balloon);

        SimpleAppBar appBar = (SimpleAppBar) v.findViewById(R.id.domicile_register_app_bar);

        // ボタンにリスナー設定
        mTrackingEnableButton.setOnClickListener(this);
        mBalloonButton.setOnClickListener(this);
        // The app-bar back arrow goes through onBackPressed, so both back paths pop this fragment
        // the same way.
        appBar.setBackClickListener(view -> onBackPressed());
        // This lambda captures the activity read at creation time, which may be null, so it checks
        // before forwarding the option tap.
        appBar.setOption1ClickListener(view -> {
            if (activity != null) {
                activity.onOption1Clicked();
            }
        });

        // 住所が指定されている場合は、即検索を掛ける
        if (mSearchCondition != null && mSearchCondition.hasAddress()) {
            // Runs every time the view is created while the handed-over condition has an address;
            // the reply arrives in onCallbackAjax.
            search();
        }

        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {

        // Clicks are ignored once the fragment has no MainActivity.
        if (getMainActivity() == null) {
            return;
        }
        
        // Buttons are matched by view id against the fields set in onCreateView.
        if ((mTrackingEnableButton != null) && (v.getId() == mTrackingEnableButton.getId())) {
            MapFacade.showPresentLocation();
        }
        else if ((mBalloonButton != null) && (v.getId() == mBalloonButton.getId())) {
            // The map centre is read once at tap time; this is the point whose name and label go
            // into the confirm dialog.
            final LatLng geo = MapFacade.getCenterLatLng();
            // Geocoding is subscribed on the secondary stream and its result or error is delivered
            // on the tertiary stream.
            DomainRegistry.getInstance().getPlaceApi()
                    .reverseGeocode(AppInfo.API.getUrl(APIReverseGeocoder.getReverseGeocoderKey()),
                                    Double.toString(geo.latitude),
                                    Double.toString(geo.longitude))
                    .subscribeOn(RxSources.getSecondaryStream())
                    .observeOn(RxSources.getTertiaryStream())
                    .subscribe(info -> {
                                // The geocoded label becomes the address argument, and the name
                                // becomes the display name of the saved home.
                                onDomicileAlertDialog(info.getName(), info.getLabel());
                            },
                            e -> {
                                // By the time an error arrives the fragment may have been
                                // detached, so no toast is shown then.
                                if (getActivity() == null) {
                                    return;
                                }
                                // An address that the mapper rejects gets its own "does not exist"
                                // message; every other failure shows the generic cannot-search
                                // message.
                                if (e instanceof AddressUnsuitableException) {
                                    Toast.makeText(getActivity()
                                                    .getApplicationContext(),
                                            R.string.not_exist_address,
                                            Toast.LENGTH_SHORT)
                                         .show();
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            R.string.cannot_auto_search,
                                            Toast.LENGTH_SHORT)
                                         .show();
                                }
                            });
        }
    }

    /* ================================================================
     * コールバック定義
     * ================================================================ */
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCallbackAjax(JSONObject result, Exception e, AjaxConfig request) {
        // A reply that arrives after the fragment has detached is dropped, since every branch
        // below needs the activity context.
        if (getActivity() == null) {
            return;
        }

        // A null result, for example when the request failed, shows the cannot-search message.
        if (result != null) {
            // JSONArrayを取得
            final JSONArray searchCond = result.optJSONArray("Feature");
            if (searchCond != null) {

                final List<SearchedData> searchResult = new ArrayList<>();
                // Entries that fail to parse are logged and skipped. For example, a reply with two
                // features where one is malformed still yields one result and is accepted below.
                for (int i = 0; i < searchCond.length(); i++) {
                    try {
                        JSONObject tmpData = searchCond.getJSONObject(i);
                        searchResult.add(new SearchedData(tmpData));
                    } catch (JSONException exception) {
                        AppLogger.logException(exception);
                    }
                }

                // Parsed results are only used when the handed-over condition has an address.
                if (mSearchCondition != null && mSearchCondition.hasAddress()) {
                    // 住所で複数件の検索結果が取れた場合も検索失敗とする（1:1で結果を出す）
                    if (searchResult.size() == 1) {
                        updateSearchResult(searchResult.get(0).getLocation().latitude,
                                           searchResult.get(0).getLocation().longitude);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.cannot_auto_search, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // 取得できなかった場合
                Toast.makeText(getActivity().getApplicationContext(), R.string.cannot_retrive_result, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.cannot_auto_search, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancelledAjax(AjaxConfig request) {
        // do nothing
    }

    /* ================================================================
     * アプリ内プライベートメソッド
     * ================================================================ */
    /**
     * 住所検索のリクエスト設定を作成する
     * @return リクエスト設定
     */
    private AjaxConfig createRequestSetting() {
        // Returns null when there is no address; search is only started from onCreateView when an
        // address exists.
        AjaxConfig config = null;
        if (mSearchCondition != null && mSearchCondition.hasAddress()) {
            config = APIAddressDirectory.API.createDefaultSetting();
            config.addQueryParam("", mSearchCondition.getAddress());
            config.addQueryParam("", mSearchCondition.getPlaceName());
            // Fixed mode and JSON output parameters are added after the address and place-name
            // query values.
            config.addQueryParam("mode", "2");
            config.addQueryParam("output", "json");
        }
        return config;
    }
    
    /**
     * 戻る
     */
    private void back() {
        // Pops this fragment from the activity's stack; does nothing when detached.
        if (getMainActivity() != null) {
            getMainActivity().popFragment();
        }
    }
    
    /**
     * バルーンボタン選択時の処理（吹き出し内容確認ダイアログ表示）
     */
    private void onDomicileAlertDialog(final String name, final String address) 
    {
        // The activity is captured once here, and the confirm handler later casts that same
        // instance to MainActivity.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // ダイアログ処理
        SimpleDialog dialog = new SimpleDialog(activity);
        // The "no" handler only logs a click with label "0"; the confirm handler logs label "1"
        // and then saves.
        dialog.setDialogBase(1, R.string.notice, R.string.domicile_register_confirm,
                             R.string.no, v -> {
                                    if (mBeaconer != null) {
                                        mBeaconer.sendClickWithLabel("", "home", "home_store_btn", "0");
                                    }
                                }, v -> {
                                    if (mBeaconer != null) {
                                        mBeaconer.sendClickWithLabel("", "home", "home_store_btn", "1");
                                    }

                                    // The save and its follow-up dialog run before the menu flag
                                    // and screen change below, whether or not the save succeeded.
                                    saveDomicile(name, address);
                                    MainActivity ma = (MainActivity) activity;
                                    // メニュー表示用のフラグ変更
                                    ma.updateMenuFlag(MenuView.MenuItem.DOMICILE);
                                    // After confirmation, the screen switches to NORMAL_READ_MAP.
                                    ma.changeFragment(UIFragmentManager.UIFragmentType.NORMAL_READ_MAP);
                                });
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * 自宅地点を保存
     */
    private void saveDomicile(final String name, final String address) {

        MainActivity activity = getMainActivity();
        if (activity != null) {
            // The coordinates are read from the map centre at confirmation time, not reused from
            // the point that was reverse-geocoded at tap time.
            GuideLocationModel home = new GuideLocationModel(MapFacade.getCenterLatLng(), name,
                    null, null, null, address, LocationType.HOME);

            // Map updates, the follow-up dialog and the flag change happen only when the
            // controller reports a successful save.
            if (NaviController.instance.saveDomicile(home)) {

                // 自宅を地図上に割り当てる
                boolean isNaviMode = activity.isDriveMode() || activity.isNaviRunning();
                MapFacade.showRegisteredLocation(isNaviMode);
                // マイカー登録を促すダイアログ表示
                showMyCarEncourageDialog();
                activity.updateMapMode(false);
                // 自宅登録フラグ変更
                NaviFragments.setRegisterHomeFlag(NaviController.instance.isDomicileRegistered());
            } else {
                // On failure only this short toast is shown.
                String msg = "登録できませんでした";
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 自宅登録して地図にマークを表示したことを伝えるメッセージを表示する
     */
    private void showDoneMessage() {
        // The toast uses the MainActivity as its context and is skipped when detached.
        if (getMainActivity() != null) {
            Toast.makeText(getMainActivity(), R.string.domicile_entry_completed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * マイカー登録を促すダイアログを表示する
     */
    private void showMyCarEncourageDialog() {
        // Users who already have a car see the completion toast instead of the encouragement
        // dialog.
        if (MyCarManager.INSTANCE.hasMyCar()) {
            showDoneMessage();
        } else {
            // The commit can throw IllegalStateException when the fragment state cannot accept a
            // transaction; that case is only logged and no dialog appears.
            try {
                Fragment dialog = new MyCarEncouragementDialogFragment();
                Bundle bundle = new Bundle();
                // The dialog type argument tells the encouragement dialog it was opened after a
                // home registration.
                bundle.putString("dialog_type", MyCarEncouragementDialogFragment.DialogType.REGISTER_HOME.getType());
                dialog.setArguments(bundle);
                FragmentManager mgr = getFragmentManager();
                if (mgr != null) {
                    mgr.beginTransaction().add(dialog, "mycar_encouragement_dialog_fragment").commit();
                }
            } catch (IllegalStateException e) {
                // Fragmentのコミットが行えない状態の場合はログ出力のみ
                AppLogger.logException(e);
            }
        }
    }
    
    /**
     * 検索結果をもとに表示を更新する
     * @param latitude 緯度
     * @param longitude 経度
     */
    private void updateSearchResult(double latitude, double longitude) {
        if (getMainActivity() == null) {
            return;
        }
        // ピン表示、移動
        LatLng latlng = new LatLng(latitude, longitude);
        // The pin uses the no-data marker type because only coordinates, not place details, come
        // from the address search.
        MapFacade.showSelectedLocationMarker(latlng, SelectedLocationFigures.SelectedLocationMarkerType.NO_DATA_PIN, true);
    }

    /**
     * 検索をかける
     */
    private void search() {
        if (getActivity() != null) {
            // This fragment is passed as the JsonCallback, so the reply is handled by
            // onCallbackAjax.
            AjaxRequests.execJson(getActivity(), createRequestSetting(), this);
        }
    }

}
