/*
 * Shows a bottom-sheet detail panel for one searched place. From it the user can route to the
 * place, keep or un-keep it as a saved spot, and open web pages, the dialer or a payment page.
 * onCreateView takes the place from the activity's SearchCondition, then either fetches full POI
 * JSON asynchronously (answered in onCallbackAjax), binds stored raw JSON, or builds an
 * address-only object; these results are bound through setDetailData, which also wires the click
 * handlers. Keep operations check, add or delete the spot through ApiRequestTask with the
 * activity's access token. When that token is empty or rejected, the pending operation is stored
 * in mKeepMethodType and replayed from the token-refresh callbacks. mIsKept drives the keep button
 * label, and mIsFavoriteUpdated makes onDetach refresh the map's favorite icon.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import analytics.PageViewLogger;
import app.emg.auth.ApiCallback;
import app.emg.auth.ApiRequestTask;
import app.emg.auth.ApiResponse;
import app.emg.auth.YConnectListener;
import beacon2.ActionLogger;
import beacon2.LogHelper;
import app.navi.bridge.NaviFacade;
import jp.co.weltalin.android.apps.navi.LocationPermissionKt;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.connection.specific.APIKeep;
import jp.co.weltalin.android.apps.navi.connection.specific.APIPoiInfo;
import jp.co.weltalin.android.apps.navi.connection.specific.APISearch;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.ButtonBottomBar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleButton;
import jp.co.weltalin.android.apps.navi.ui.dialog.ConnectionErrorDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.dialog.DataChangeErrorDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.dialog.DialogResultListener;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.PlaceResultType;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;
import jp.co.weltalin.android.apps.navi.utility.CrashReporter;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;
import jp.co.weltalin.android.customlog.CustomLogPvRequest;
import jp.co.weltalin.yconnect.core.api.ApiClientException;
import app.navi.NaviController;
import app.navi.NaviEngineManager;
import navi.settings2.DebugBuildChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, press-animation, JSON ajax, login and dialog-result listener, so
 * this instance is passed directly as the callback to views, AjaxRequests, token refresh and the
 * connection error dialog.
 */
public class PoiDetailFragment extends AbstractUIFragment implements View.OnClickListener,
        PressAnimationButton.OnClickAnimationEndListener, JsonCallback, YConnectListener,
        DialogResultListener {

    /**
     * Controls the bottom sheet. onCreateView expands it, and collapsing it (by drag or via
     * slide_down_area in onClick) closes the fragment through onBackPressed.
     */
    BottomSheetBehavior mBehavior;
    /**
     * Whether the current place is a kept spot, as last reported by the keep API; keep() uses it
     * to choose between deleteKeepItem and saveKeepItem.
     */
    private boolean mIsKept = false;
    /**
     * Set once an add or delete succeeds; onDetach reads it to decide whether the map's favorite
     * icon must be refreshed.
     */
    private boolean mIsFavoriteUpdated = false;

    // トークンエラー時にリクエストを保持
    private PoiDetailFragment.KeepMethodType mKeepMethodType = PoiDetailFragment.KeepMethodType.NONE;

    /**
     * Root of the inflated layout. Every view lookup and binding in this class goes through it, so
     * it must be set (it is, early in onCreateView) before setDetailData or setClickListener runs.
     */
    private View mView;
    /**
     * Sections bound for the place's POI type, or for FOR_GID_NULL on the address-only path; kept
     * so onDestroyView can release each one.
     */
    private List<DetailSection> mViewList;
    /**
     * JAF sections bound next to mViewList against the same JSON, released the same way in
     * onDestroyView.
     */
    private List<DetailSection> mJafViewList;
    /**
     * The place being shown, picked from the search condition in onCreateView; the keep item id,
     * route point, parking maps URL and chips all come from it.
     */
    private SearchedData mFeature;
    private String mDetailUrl = null;  // Yロコ詳細情報URLのStringデータ
    /**
     * Filled only when the POI JSON type equals the parking type string; the btn_ywallet click
     * opens it in the in-app web view.
     */
    private String mOnlineParkingUrl = null;  // パーキング支払い用のStringデータ
    /**
     * Read from the parkingReservationUrl supplement for every POI type; reserve() opens it in the
     * in-app web view.
     */
    private String mReserveUrl = null; // 駐車場予約UrlのStringデータ
    /**
     * Set in setDetailData(JSONObject); the gas station check, the official site button and the
     * price form link all read it later.
     */
    private JSONObject mPoiInfo = null;  // PoiのJSONデータ
    /**
     * Click gate for onClick: false until onCreateView sets it, so any click arriving before that
     * is ignored.
     */
    private boolean mClickable = false;
    /**
     * Action logger built from the activity's beacon config. It stays null when no config exists,
     * which is why every send in this class is null-guarded.
     */
    private ActionLogger mBeaconer = null;

    /**
     * Format string with two %s slots: first the md5String of the user id, then the form id taken
     * from the openPriceForm supplement.
     */
    private static final String ENENPI_URL = "https://e-nenpi.com/gs/open_price_form?yahoo_carnavi_id=%s&id=%s";

    /**
     * Query suffix appended to the add and delete URLs; checkKeepItem sends the same src as a
     * request parameter instead.
     */
    private static final String KEEP_REQUEST_SRC = "?src=navi.android";
    /**
     * Toast texts for keep results: added, already registered (shown for the specific 5xx error
     * code), and removed.
     */
    private static final String KEEP_MESSAGE_SUCCESS = "スポットの登録に成功しました";
    private static final String KEEP_MESSAGE_DUPLICATE = "既に登録されている地点です";
    private static final String KEEP_MESSAGE_DELETE = "登録スポットを解除しました";
    /**
     * Debounce window in milliseconds for keep(). For example, taps at 5000 and 5600 ms are 600
     * apart, not over 1000, so the second tap is dropped.
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so the debounce is shared by all instances of this fragment and is not reset when a
     * new one is created.
     */
    private static long lastClickTime;
    /**
     * Placed before a non-empty gid when the keep item id is built in all three keep methods.
     */
    private static final String GID = "";

    /**
     * Shown when the POI info request returns no JSON. Its listener is this fragment, so its
     * buttons land in onPositiveClick and onNegativeClick.
     */
    private ConnectionErrorDialogFragment mConnectionErrorDialog = null;
    /**
     * Shown for failed add or delete responses; isAdded() is checked before showing so it is not
     * added twice.
     */
    private DataChangeErrorDialogFragment mDataChangeErrorDialog = null;

    /**
     * Which keep request to replay after a token refresh. NONE matches no case in the replay
     * switches, so with NONE nothing is retried.
     */
    enum KeepMethodType {
        CHECK,
        ADD,
        DELETE,
        NONE
    }

    /**
     * Asks the keep API whether the current place is already kept, then updates mIsKept and the
     * button label. Returns early when the user is logged out or no place is set.
     */
    private void checkKeepItem() {
        MainActivity ma = getMainActivity();
        if (ma != null && !ma.isLoggedIn()) {
            return;
        }
        if (mFeature == null) {
            return;
        }
        // Item id priority: the prefixed gid if non-empty, else targetId, else "pos:" plus
        // md5String of both coordinates multiplied by 3.6E06 and truncated to int. For latitude
        // 35.5 and longitude 139.25 the hashed text is 127800000,501300000.
        final String url = APIKeep.API.getCompatEntryPoint()
                + "/"
                + (!TextUtils.isEmpty(mFeature.getGid()) ? GID + mFeature.getGid() :
                (!TextUtils.isEmpty(mFeature.getTargetId()) ? mFeature.getTargetId() :
                        ("pos:" + UiUtils.md5String((int) (mFeature.getLocation().latitude * 3.6E06) + "," + (int) (mFeature.getLocation().longitude * 3.6E06)))));

        // Query parameters for the GET lookup; output=json makes the body parseable as a
        // JSONObject below.
        Map<String, String> params = new HashMap<>();
        params.put("src", "navi.android");
        params.put("type", "");
        params.put("output", "json");
        String token = "";
        if (ma != null) {
            token = ma.getAccessToken();
            // An empty token means there is no token to send yet. The method asks for a refresh
            // with this fragment as listener, records CHECK and returns; a successful refresh
            // calls this method again.
            if ("".equals(token)) {
                CrashReporter.log("");
                ma.refreshAccessToken(this);
                mKeepMethodType = KeepMethodType.CHECK;
                return;
            }
        }
        // The task runs the HTTP request and hands the response to onPostExecute; the other
        // callback hooks are left empty.
        final ApiRequestTask task = new ApiRequestTask(token, params);
        final PoiDetailFragment fragment = this;
        task.setCallback(new ApiCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ApiResponse response) {
                // The activity is fetched again because the fragment may have been detached while
                // the request ran; with no activity the response is dropped.
                MainActivity activity = getMainActivity();
                if (response != null && activity != null) {
                    ApiClientException exception = response.getException();
                    // トークンエラーチェック（NPE対策）
                    if (null != exception) {
                        // A rejected token starts a refresh and records CHECK, so this same lookup
                        // is replayed once the token is renewed.
                        if (exception.isInvalidToken()) {
                            CrashReporter.log("" + exception.getMessage());
                            activity.refreshAccessToken(fragment);
                            mKeepMethodType = KeepMethodType.CHECK;
                            return;
                        }
                    }
                    // The status class is read from the first digit of the code's decimal text, so
                    // 200 and 304 both count as success. A code of 0 or 1xx matches no branch.
                    if (String.valueOf(response.getStatusCode()).startsWith("2") || String.valueOf(response.getStatusCode()).startsWith("3")) {
                        try {
                            JSONObject responseJson = new JSONObject(response.getBody());
                            JSONObject resultInfo = responseJson.getJSONObject("resultInfo");
                            // A count above zero means at least one saved entry exists for this
                            // id.
                            int count = resultInfo.getInt("count");
                            if (count > 0) {
                                mIsKept = true;
                                chengeKeepButtonText(mIsKept);
                            } else {
                                // Only the flag is cleared in this branch; the label is not
                                // touched.
                                mIsKept = false;
                            }
                        } catch (JSONException e) {
                            DebugLog.logException(e);
                        }
                    } else if (String.valueOf(response.getStatusCode()).startsWith("4")) {
                        // A 4xx answer to the lookup is treated as not kept, and the label is set
                        // to the keep text.
                        mIsKept = false;
                        chengeKeepButtonText(mIsKept);
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onCancelled() {
            }
        });
        task.execute(url, "GET");
    }


    // スポット確認「登録/解除」ボタンの文言設定
    private void chengeKeepButtonText(boolean kept) {
        // The inline favorite view and the bottom bar's left button always show the same label, so
        // both are updated together.
        IconButtonView favoriteView = mView.findViewById(R.id.favoriteView);
        ButtonBottomBar buttonBottomBar = mView.findViewById(R.id.buttonBottomBar);

        if (kept) {
            favoriteView.setText(getString(R.string.spot_keep_delete));
            buttonBottomBar.setLeftLabel(R.drawable.ic_favorite, getString(R.string.spot_keep_delete));
        } else {
            favoriteView.setText(getString(R.string.spot_keep));
            buttonBottomBar.setLeftLabel(R.drawable.ic_favorite, getString(R.string.spot_keep));
        }
    }


    /**
     * Removes the current place from kept spots with an HTTP DELETE on the same id checkKeepItem
     * builds, then updates the flags and label on success.
     */
    private void deleteKeepItem() {
        MainActivity ma = getMainActivity();
        if (ma != null && !ma.isLoggedIn()) {
            return;
        }

        if (mFeature == null) {
            return;
        }
        final String url = APIKeep.API.getCompatEntryPoint()
                + "/"
                + (!TextUtils.isEmpty(mFeature.getGid()) ? GID + mFeature.getGid() :
                (!TextUtils.isEmpty(mFeature.getTargetId()) ? mFeature.getTargetId() :
                        ("pos:" + UiUtils.md5String((int) (mFeature.getLocation().latitude * 3.6E06) + "," + (int) (mFeature.getLocation().longitude * 3.6E06)))));
        String token = "";
        if (ma != null) {
            token = ma.getAccessToken();
            // Same empty-token handling as checkKeepItem, except DELETE is recorded for replay.
            if ("".equals(token)) {
                CrashReporter.log("");
                ma.refreshAccessToken(this);
                mKeepMethodType = KeepMethodType.DELETE;
                return;
            }
        }
        // No parameters are sent; both the id and the src suffix travel in the URL.
        final ApiRequestTask task = new ApiRequestTask(token, null);
        final PoiDetailFragment fragment = this;
        task.setCallback(new ApiCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ApiResponse response) {
                MainActivity activity = getMainActivity();
                if (response != null && activity != null) {
                    ApiClientException exception = response.getException();
                    // トークンエラーチェック（NPE対策）
                    if (null != exception) {
                        if (exception.isInvalidToken()) {
                            CrashReporter.log("" + exception.getMessage());
                            activity.refreshAccessToken(fragment);
                            mKeepMethodType = KeepMethodType.DELETE;
                            return;
                        }
                    }
                    // On 2xx or 3xx the spot is gone: toast, clear mIsKept, mark the favorite as
                    // changed for onDetach, and switch the label back to the keep text.
                    if (String.valueOf(response.getStatusCode()).startsWith("2") || String.valueOf(response.getStatusCode()).startsWith("3")) {
                        showKeepMessage(KEEP_MESSAGE_DELETE);

                        mIsKept = false;
                        mIsFavoriteUpdated = true;

                        chengeKeepButtonText(mIsKept);

                    } else if (String.valueOf(response.getStatusCode()).startsWith("4")) {
                        // A 4xx reply starts the login flow instead of showing an error dialog.
                        activity.startLogin();

                    } else if (String.valueOf(response.getStatusCode()).startsWith("5")
                            && response.getBody().contains("<Code>500328</Code>")) {
                        // A 5xx reply whose body holds that specific error code shows the
                        // already-registered toast.
                        showKeepMessage(KEEP_MESSAGE_DUPLICATE);
                    } else if (exception != null
                            && getIsVisibleFragment()
                            && mDataChangeErrorDialog != null
                            && !mDataChangeErrorDialog.isAdded()) {
                        // Any other reply that carries an exception shows the data change dialog,
                        // but only while the fragment is visible and the dialog is not already
                        // added.
                        mDataChangeErrorDialog.show(getFragmentManager(), "");
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onCancelled() {
            }
        });
        task.execute(url + KEEP_REQUEST_SRC, "DELETE");
    }

    // Poiの情報にガソリンスタンドがあるか否か
    private boolean isPoiGasStation(JSONObject p) {
        // Reads modules[0].contents.genre. A missing key or an empty modules array throws
        // JSONException, which is logged, and the method returns false.
        try {
            JSONArray modules = p.getJSONArray("modules");
            JSONObject module = modules.getJSONObject(0);
            JSONObject contents = module.getJSONObject("contents");
            String contentGenre = contents.getString("genre");
            // ガソリンスタンドが含まれているか
            if ((contentGenre.contains("ガソリンスタンド"))) {
                return true;
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return false;
    }

    /**
     * Shared handler for the bottom bar's left button and favoriteView: debounce, log, then route
     * by login state and mIsKept.
     */
    private void keep() {
        MainActivity ma = getMainActivity();
        long currentTime = System.currentTimeMillis();
        // Taps within MIN_CLICK_DELAY_TIME of the last accepted tap are ignored entirely, the log
        // event included.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;

            if (null != mBeaconer) {
                DebugLog.writeDebug("dev_tag", "" + mBeaconer);
                mBeaconer.sendClickWithLabel("", "poi_detail", "favorites_store_btn", "");
            }

            // A logged-out user gets the login prompt; otherwise a kept place is deleted and an
            // unkept one is saved.
            if (ma != null && !ma.isLoggedIn()) {
                onKeepAlertDialog(getActivity());
            } else {
                if (mIsKept) deleteKeepItem();
                else saveKeepItem();
            }
        }

    }

    //YIDログインアラートダイアログ表示
    private void onKeepAlertDialog(final Activity activity) {
        // Two-button prompt: the positive button only closes the dialog, and the negative button
        // starts login. The activity passed in must be a MainActivity for the cast in the negative
        // handler to work.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("");

        alertDialog.setPositiveButton(
                "",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog
                .setNegativeButton(
                        "ログイン・ID取得",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ((MainActivity) activity).startLogin();
                            }
                        }).show();
    }

    //YWalletログインアラートダイアログ表示
    private void onWalletAlertDialog(final Activity activity) {
        // Same layout as the keep prompt, but each button also logs the choice: label 2 for
        // closing, label 1 for going to login.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage("");

        alertDialog.setPositiveButton(
                "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mBeaconer != null) {
                            mBeaconer.sendClickWithLabel("", "poi_detail", "dialog","2");
                        }
                    }
                });
        alertDialog
                .setNegativeButton(
                        "ログイン・ID取得",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mBeaconer != null) {
                                    mBeaconer.sendClickWithLabel("", "poi_detail", "dialog","1");
                                }
                                ((MainActivity) activity).startLogin();
                            }
                        }).show();
    }

    /**
     * Logs the parking type supplement with the reserve event, then opens mReserveUrl in the
     * in-app web view.
     */
    private void reserve() {
        // 駐車場タイプを送る
        String parkingType = PoiSupplementReader.INSTANCE.getSupplementValue(mPoiInfo, "parkingType");
        LogHelper.logEventParams(mBeaconer, "reserve", "type", parkingType);

        sendInnerBrowser(mReserveUrl);
    }

    /**
     * Adds the current place as a kept spot with a POST whose path ends in the item id. name, lat,
     * lng and, for places with a gid, uid go in the parameters with a JSON content type header.
     */
    private void saveKeepItem() {
        MainActivity ma = getMainActivity();
        if (ma != null && !ma.isLoggedIn()) {
            return;
        }
        if (mFeature == null) {
            return;
        }
        final String url = APIKeep.API.getCompatEntryPoint() + "/";
        Map<String, String> params = new HashMap<>();
        // Same id rule as checkKeepItem and deleteKeepItem, so all three requests address the same
        // stored item.
        String id = !TextUtils.isEmpty(mFeature.getGid()) ?
                GID + mFeature.getGid() :
                (!TextUtils.isEmpty(mFeature.getTargetId()) ? mFeature.getTargetId() :
                        ("pos:" + UiUtils.md5String((int) (mFeature.getLocation().latitude * 3.6E06) + "," + (int) (mFeature.getLocation().longitude * 3.6E06))));
        // uid is sent only when both gid and uid are non-empty; places identified by targetId or
        // by coordinates are sent without it.
        if (!TextUtils.isEmpty(mFeature.getGid()) && !TextUtils.isEmpty(mFeature.getUid())) {
            params.put("uid", mFeature.getUid());
        }
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        params.put("name", mFeature.getName());
        // Coordinates are sent unscaled through String.valueOf, unlike the scaled, hashed form
        // used in the coordinate id.
        params.put("lat", String.valueOf(mFeature.getLocation().latitude));
        params.put("lng", String.valueOf(mFeature.getLocation().longitude));
        String token = "";
        if (ma != null) {
            token = ma.getAccessToken();
            // Empty token: request a refresh and record ADD, so saveKeepItem runs again once the
            // refresh succeeds.
            if ("".equals(token)) {
                CrashReporter.log("");
                ma.refreshAccessToken(this);
                mKeepMethodType = KeepMethodType.ADD;
                return;
            }
        }
        final ApiRequestTask task = new ApiRequestTask(token, params, header);
        final PoiDetailFragment fragment = this;
        task.setCallback(new ApiCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ApiResponse response) {
                MainActivity activity = getMainActivity();
                if (response != null && activity != null) {
                    ApiClientException exception = response.getException();
                    // トークンエラーチェック
                    if (null != exception) {
                        if (exception.isInvalidToken()) {
                            CrashReporter.log("" + exception);
                            activity.refreshAccessToken(fragment);
                            mKeepMethodType = KeepMethodType.ADD;
                            return;
                        }
                    }
                    // On success, mark the place as kept and the favorite as changed, then switch
                    // the label to the delete text.
                    if (String.valueOf(response.getStatusCode()).startsWith("2") || String.valueOf(response.getStatusCode()).startsWith("3")) {
                        showKeepMessage(KEEP_MESSAGE_SUCCESS);

                        mIsKept = true;
                        mIsFavoriteUpdated = true;

                        chengeKeepButtonText(mIsKept);

                    } else if (String.valueOf(response.getStatusCode()).startsWith("5")
                            && response.getBody().contains("<Code>500328</Code>")) {
                        // The already-registered case is recognized by the specific error code
                        // inside the 5xx body.
                        showKeepMessage(KEEP_MESSAGE_DUPLICATE);

                    } else {
                        // Other 4xx replies, or any reply carrying an exception, show the data
                        // change dialog when the fragment is visible and the dialog is not already
                        // added. Remaining failures produce no message.
                        if ((String.valueOf(response.getStatusCode()).startsWith("4")
                                || exception != null)
                                && getIsVisibleFragment()
                                && mDataChangeErrorDialog != null
                                && !mDataChangeErrorDialog.isAdded()) {
                            mDataChangeErrorDialog.show(getFragmentManager(), "");
                        }
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onCancelled() {
            }
        });
        // The final URL is the entry point, a slash, the id, then the src suffix.
        task.execute(url + id + KEEP_REQUEST_SRC, "POST");
    }

    /**
     * Opens the URL in an external app. A null or empty URL does nothing, and when no app can
     * handle it a toast is shown instead of the exception escaping.
     */
    private void sendBrowser(String url) {
        if (null != url && !url.isEmpty()) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "ブラウザが見つかりません", Toast.LENGTH_SHORT).show();
                }
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Opens the URL inside the app by passing it to the activity's common web view fragment;
     * without an activity nothing happens.
     */
    private void sendInnerBrowser(String url) {
        MainActivity ma = getMainActivity();
        if (ma == null) {
            return;
        }
        ma.setWebViewContent(WebViewType.STANDARD,
                0,
                null,
                url);
        ma.showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW);
    }

    /**
     * Used when the place has no gid and no saved JSON: builds a JSON object holding at most the
     * address and binds the FOR_GID_NULL and JAF sections to it.
     */
    private void setAdditionalDetailData() {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        JSONObject poiInfo = new JSONObject();

        try {
            String address = mFeature.getAddress();
            if (address != null && !address.isEmpty()) {
                poiInfo.put("address", mFeature.getAddress());
            }

            // Sections come from the singleton PoiDetailItems; mViewList is replaced so that
            // onDestroyView releases the sections bound here.
            mViewList = PoiDetailItems.getInstance(this).getItems(SearchedData.PoiType.FOR_GID_NULL);
            for (DetailSection item : mViewList) {
                item.bindView(poiInfo, mFeature, mView, activity);
            }

            mJafViewList = PoiDetailItems.getInstance(this).getItems(SearchedData.PoiType.JAF);
            for (DetailSection item : mJafViewList) {
                item.bindView(poiInfo, mFeature, mView, activity);
            }

            // No POI info request is sent on this path, so the shared setup is run here directly.
            setDetailData();
        } catch (JSONException e) {
        }
    }

    /**
     * Wires every interactive view. It is called each time setDetailData() runs, and from
     * onCreateView when there is no activity.
     */
    private void setClickListener() {
        ButtonBottomBar buttonBottomBar = mView.findViewById(R.id.buttonBottomBar);
        // The right button reserves parking and the left button toggles keep.
        buttonBottomBar.setOnRightClickListener(view -> reserve());
        buttonBottomBar.setOnLeftClickListener(view -> keep());

        mView.findViewById(R.id.favoriteView).setOnClickListener(this);
        mView.findViewById(R.id.detailView).setOnClickListener(this);
        mView.findViewById(R.id.e_nenpiView).setOnClickListener(this);
        mView.findViewById(R.id.btn_ywallet).setOnClickListener(this);

        // 公式HP
        SimpleButton officialBtn = mView.findViewById(R.id.officialBtn);
        officialBtn.setOnClickListener(v -> {
            // The official site URL is read from the officialurl module of mPoiInfo at click time,
            // so it reflects the JSON bound most recently.
            String officialUrl = PoiModuleParser.INSTANCE.getModuleText(mPoiInfo, "officialurl");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(officialUrl)));
        });

        View phoneView = mView.findViewById(R.id.phoneView);
        Activity activity = getActivity();
        if (phoneView != null && activity != null) {
            PackageManager manager = activity.getPackageManager();
            // Probes for any app that can handle a dial intent. The phone row gets a click
            // listener only if such an app exists; otherwise its text is recolored and no listener
            // is set.
            Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(""));
            if (manager != null && manager.queryIntentActivities(call, 0).size() > 0) {
                phoneView.setOnClickListener(this);
            } else {
                View phoneTextView = phoneView.findViewById(R.id.phoneTextView);
                if (phoneTextView != null && phoneTextView instanceof TextView) {
                    // If the color resource cannot be found, black is used instead.
                    try {
                        ((TextView) phoneTextView).setTextColor(getResources().getColor(R.color.pickup_detail_info_text));
                    } catch (Resources.NotFoundException nfe) {
                        ((TextView) phoneTextView).setTextColor(Color.BLACK);
                    }
                }
            }
        }

        // The go button and the route-override buttons report through onClickAnimationEnd, after
        // their press animation, rather than through onClick.
        PressAnimationButton startNaviBtn = mView.findViewById(R.id.startNaviBtn);
        startNaviBtn.setOnClickAnimationEndListener(this);
        PressAnimationButton startPointOverrideBtn = mView.findViewById(R.id.btn_startPointOverrideRedirect);
        startPointOverrideBtn.setOnClickAnimationEndListener(this);
        PressAnimationButton viaPointOverrideBtn = mView.findViewById(R.id.btn_viaPointOverrideRedirect);
        viaPointOverrideBtn.setOnClickAnimationEndListener(this);
        PressAnimationButton goalPointOverrideBtn = mView.findViewById(R.id.btn_goalPointOverrideRedirect);
        goalPointOverrideBtn.setOnClickAnimationEndListener(this);
        PressAnimationButton btnEntryExit = mView.findViewById(R.id.btn_parkingmaps_entryexit_route);
        btnEntryExit.setOnClickAnimationEndListener(this);
    }

    /**
     * Shared final step of the detail paths. It shows favoriteView when the detail layout is
     * hidden, hides the progress view, relabels the detail button for gas stations, then wires
     * listeners and recomputes the pick-up area visibility.
     */
    private void setDetailData() {
        if (mView.findViewById(R.id.detailLayout).getVisibility() == View.GONE) {
            mView.findViewById(R.id.favoriteView).setVisibility(View.VISIBLE);
        }
        mView.findViewById(R.id.progress).setVisibility(View.GONE);
        // ガソリンスタンドの場合ボタンの表示を変更
        if (mPoiInfo != null) {
            // The gas station check needs mPoiInfo, so places with no POI JSON keep the default
            // detail button text.
            if (isPoiGasStation(mPoiInfo)) {
                Button detailLocalBtn = mView.findViewById(R.id.detailView);
                detailLocalBtn.setText(R.string.pick_up_detail_gas_station);
            }
        }
        mView.invalidate();

        setClickListener();
        setPickUpLayoutVisibility();
    }

    /**
     * Hides the pick-up info block when none of its counted children is visible, and toggles the
     * map chip area by child id.
     */
    private void setPickUpLayoutVisibility() {
        LinearLayout poiInfoLayout = mView.findViewById(R.id.pickUpLayout_PoiInfo);
        FrameLayout parentLayout = mView.findViewById(R.id.mapChip);
        int visibleCount = 0;
        // The loop stops one short of the last child, so that child is never counted. The chip
        // area ends up following the last visible child examined: GONE if it is the external link
        // layout, VISIBLE otherwise. For example, children [visible info, visible external link,
        // last] leave it GONE.
        for (int i = 0; i < poiInfoLayout.getChildCount() - 1; i++) {
            View childView = poiInfoLayout.getChildAt(i);
            if (childView != null && childView.getVisibility() != View.GONE) {
                visibleCount++;
                if (childView.getId() == R.id.pickUpLayout_PoiInfoExternalLinkLayout) {
                    parentLayout.setVisibility(View.GONE);
                } else {
                    parentLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // When no visible child was counted, the whole info layout is hidden.
        poiInfoLayout.setVisibility(visibleCount == 0 ? View.GONE : View.VISIBLE);

    }

    /**
     * Does nothing when the fragment has no activity.
     */
    private void showKeepMessage(String message) {
        Activity activity = getMainActivity();
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the place to the activity as a route point and moves to the next screen. When
     * isFineLocationNotNeeded returns false, only the permission dialog is shown.
     */
    private void startNavi() {
        MainActivity activity = getMainActivity();
        if (mFeature != null && activity != null) {

            if (!LocationPermissionKt.isFineLocationNotNeeded(activity)) {
                LocationPermissionKt.showFineLocationPermissionDialog(activity);
                return;
            }

            // Start override sets the start point. Any other non-NONE change mode sets the target.
            // Both of these open VIA_CONFIG, while mode NONE sets the target and opens
            // ROUTE_SELECT.
            if (activity.getRoutePointChangeMode() == RoutePointChangeMode.START_POINT_OVERRIDE) {
                activity.setStartLocation(new LocationModel(mFeature, LocationType.GID), false);
                activity.showFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);

            } else if (activity.getRoutePointChangeMode() != RoutePointChangeMode.NONE) {
                activity.setTargetLocation(new LocationModel(mFeature, LocationType.GID), false);
                activity.showFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);

            } else {
                activity.setTargetLocation(new LocationModel(mFeature, LocationType.GID), false);
                activity.showFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Logs the return event, then pops this fragment. This is also reached when the bottom
        // sheet collapses.
        MainActivity activity = getMainActivity();
        if (activity != null) {
            if (mBeaconer != null) {
                DebugLog.writeDebug("dev_tag", "poi > return " + mBeaconer);
                mBeaconer.sendClickWithLabel("", "poi_detail", "return", "");
            }
            activity.popFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Page view and view beacon logging happen before the layout is inflated; the new logger
        // is also handed to the activity.
        PageViewLogger.logPageView(getMainActivity(),"");

        if (getMainActivity() != null) {
            JSONObject beaconConfig = getMainActivity().getBeaconConfig();
            if (beaconConfig != null) {
                mBeaconer = LogHelper.newLogger(getMainActivity(), "", beaconConfig);
                getMainActivity().setBeaconer(mBeaconer);
                mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", beaconConfig),
                        LogHelper.buildPageParams("", getMainActivity().isLoggedIn()));
            }
        }


        // Both dialogs are created again each time the view is created; only the connection error
        // dialog gets this fragment as its listener.
        mConnectionErrorDialog = new ConnectionErrorDialogFragment();
        mDataChangeErrorDialog = new DataChangeErrorDialogFragment();
        mConnectionErrorDialog.setDialogListener(this);

        mView = inflater.inflate(R.layout.fragment_poi_detail, container, false);
        ImageView dragBarIcon = mView.findViewById(R.id.poiDetailHeader);
        dragBarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bottom_sheet_bar));

        // The sheet starts expanded. A collapse logs summary_area with label 2 and calls
        // onBackPressed.
        mBehavior = BottomSheetBehavior.from(mView.findViewById(R.id.poi_bottom_sheet));
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (mBeaconer != null) {
                        DebugLog.writeDebug("dev_tag", "poi > SLIDEDOWN " + mBeaconer);
                        mBeaconer.sendClickWithLabel("", "poi_detail", "summary_area", "2");
                    }
                    onBackPressed();
                }
            }
        });

        // 初回表示時フラグセット
        mClickable = true;

        MainActivity activity = getMainActivity();
        if (activity != null) {

            // ルート選択への遷移以外の場合は通常ナビの表示へ
            if (activity.getCurrentFragmentType() != UIFragmentManager.UIFragmentType.POI_DETAIL) {
                // When the current fragment type is not POI_DETAIL, the activity is switched to
                // NORMAL_DRIVE first.
                activity.showFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
            }

            // ルート地点変更モードに応じたボタンを表示
            PressAnimationButton btnStartPointOverrideRedirect;
            // Exactly one route button becomes visible, chosen by the change mode: start override,
            // goal add or override, via add or override, or startNaviBtn for any other mode.
            // btnStartPointOverrideRedirect holds whichever one was shown, so the padding step
            // below adjusts that button.
            if (activity.getRoutePointChangeMode() == RoutePointChangeMode.START_POINT_OVERRIDE) {
                mView.findViewById(R.id.btn_startPointOverrideRedirect).setVisibility(View.VISIBLE);
                btnStartPointOverrideRedirect = mView.findViewById(R.id.btn_startPointOverrideRedirect);
            } else if (activity.getRoutePointChangeMode() == RoutePointChangeMode.GOAL_POINT_ADD || activity.getRoutePointChangeMode() == RoutePointChangeMode.GOAL_POINT_OVERRIDE) {
                mView.findViewById(R.id.btn_goalPointOverrideRedirect).setVisibility(View.VISIBLE);
                btnStartPointOverrideRedirect = mView.findViewById(R.id.btn_goalPointOverrideRedirect);
            } else if (activity.getRoutePointChangeMode() == RoutePointChangeMode.VIA_POINT_ADD || activity.getRoutePointChangeMode() == RoutePointChangeMode.VIA_POINT_OVERRIDE) {
                mView.findViewById(R.id.btn_viaPointOverrideRedirect).setVisibility(View.VISIBLE);
                btnStartPointOverrideRedirect = mView.findViewById(R.id.btn_viaPointOverrideRedirect);
            } else {
                mView.findViewById(R.id.startNaviBtn).setVisibility(View.VISIBLE);
                btnStartPointOverrideRedirect = mView.findViewById(R.id.startNaviBtn);
            }

            SearchCondition searchCondition = activity.getSearchCondition();
            if (searchCondition != null) {
                ArrayList<SearchedData> list = searchCondition.getResults();
                ArrayList<SearchedData> markerList = searchCondition.getMarkerResults();
                // Marker mode takes the first marker result and merges the marker detail JSON into
                // it before the shared setup runs; no POI info request is made.
                if (searchCondition.isMarkerMode()) {
                    if (markerList != null) {
                        mFeature = markerList.get(0);
                        mFeature.updateFromJson(searchCondition.getMarkerDetail());
                        setDetailData();
                    }
                } else if (null != list) {
                    // List mode takes the result at the condition's selected position.
                    mFeature = list.get(searchCondition.getPosition());
                    CustomLogPvRequest plogger = new CustomLogPvRequest(getActivity());
                    String newGid = mFeature.getGid();
                    // With a gid, full POI info is fetched asynchronously. onCallbackAjax binds it
                    // and hides the progress view when the reply arrives.
                    if (null != newGid && !newGid.isEmpty()) {
                        long now = System.currentTimeMillis();
                        // The request carries the gid, the current date formatted by APISearch, a
                        // src value, and an equipment id header read from the custom log cookie.
                        AjaxConfig setting = APIPoiInfo.API
                                .createDefaultSetting()
                                .addQueryParam("", newGid)
                                .addQueryParam("currentdate", APISearch.API.formatDateStr(now))
                                .addQueryParam(".src", "carnavi-android")
                                .addHeader("x-z-maps-src", "carnavi")
                                .addHeader("X-Z-equipmentid", plogger.getEICookie());
                        AjaxRequests.execJson(getMainActivity(), setting, this);
                    } else {
                        // Without a gid, saved or cached results are bound from their stored raw
                        // JSON, and fresh results get the address-only view.
                        if (searchCondition.isSavedResult() || searchCondition.isCachedResult()) {
                            try {
                                setDetailData(mFeature.getRawJson());
                            } catch (RuntimeException e) {
                                // Runtime exceptions are rethrown unchanged; only checked
                                // exceptions are logged and swallowed.
                                throw e;
                            } catch (Exception e) {
                                // getPoiJson() may throw JSONException without declaring it
                                DebugLog.logException(e);
                            }
                        } else {
                            setAdditionalDetailData();
                        }
                    }

                } else {
                    // Neither marker mode nor a result list: only the shared setup runs, with no
                    // JSON bound.
                    setDetailData();
                }
                // The parking entry/exit route controls appear only when the place reports them
                // available and has a non-empty parking maps URL. The active route button then
                // gets a left padding of pt20 and pt10 on its other sides.
                if (null != mFeature && mFeature.isParkingMapsAvailable() && !TextUtils.isEmpty(mFeature.getParkingMapsUrl())) {
                    mView.findViewById(R.id.parkingMapsEntryExitFrame).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.btn_parkingmaps_entryexit_route).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.tv_parkingmaps_entryexit_route).setVisibility(View.VISIBLE);

                    int pt20 = mView.getContext().getResources().getDimensionPixelSize(R.dimen.pickup_padding_tb20);
                    int pt10 = mView.getContext().getResources().getDimensionPixelSize(R.dimen.pickup_padding_tb10);
                    if (null != btnStartPointOverrideRedirect) {
                        btnStartPointOverrideRedirect.setPadding(pt20, pt10, pt10, pt10);
                    }
                }

                // The keep state lookup runs for every place that reaches this point, alongside
                // any POI info request still pending.
                checkKeepItem();

                // デバッグ起動時のみ、出発ボタンの長押しでテスト用のスタート地点を設定・解除
                if (DebugBuildChecker.isDebugApp(getMainActivity())) {
                    // The long press calls setDestination on the controller returned by
                    // getMapMatchLogger. Its boolean result says whether a test start point was
                    // set (true) or cleared (false), and the toast reports which.
                    View startNaviBtnView = mView.findViewById(R.id.startNaviBtn);
                    startNaviBtnView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            MainActivity activity = getMainActivity();
                            NaviController controller = NaviEngineManager.getMapMatchLogger();
                            if (activity != null && controller != null) {
                                boolean isUpdated = controller.setDestination(activity, mFeature.getLocation());
                                if (isUpdated) {
                                    Toast.makeText(getActivity(), "テスト用。経路探索のスタート地点に設定しました。", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), "テスト用。経路探索のスタート地点を解除しました。", Toast.LENGTH_LONG).show();
                                }
                            }
                            return true;
                        }
                    });
                }
                // The value returned by SearchResultBinder, not mView itself, becomes the
                // fragment's view on this path.
                return SearchResultBinder.bindSearchedData(mView, mFeature, this);
            }
            // Activity present but no search condition: switch to NORMAL_DRIVE and return the bare
            // layout.
            activity.showFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
        } else {
            // Without an activity, only listeners are wired and no data is bound.
            setClickListener();
        }
        return mView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The chip refresh is posted to the handler's queue, so it runs after this configuration
        // change callback has returned.
        super.onConfigurationChanged(newConfig);
        Handler handler = new Handler();
        handler.post(() -> SearchResultBinder.refreshChips(mView, mFeature));
    }

    @Override
    public void onDestroyView() {
        // Each bound section is released when the view goes away.
        if (mViewList != null) {
            for (DetailSection item : mViewList) {
                item.release();
            }
        }
        if (mJafViewList != null) {
            for (DetailSection item : mJafViewList) {
                item.release();
            }
        }
        // Removing the listener stops a later dialog click from calling back into this fragment
        // after its view is destroyed.
        if (mConnectionErrorDialog != null) mConnectionErrorDialog.removeDialogListener();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The favorite icon on the map is refreshed only at detach, and only if an add or delete
        // succeeded while this fragment was shown.
        if (mIsFavoriteUpdated) {
            MapFacade.refreshFavoriteIcon();
        }
    }

    /**
     * The login and logout callbacks do nothing here; keep requests are replayed from
     * onYConnectPostExecute and onYConnectActivityResult.
     */
    public void onYConnectFinishedLogin() {

    }

    @Override
    public void onRequestUserInfo(String p) {

    }

    public void onYConnectFinishedLogout() {

    }

    @Override
    public void onCallbackAjax(JSONObject jsonObject, Exception e, AjaxConfig ajaxConfig) {
        // Receives the POI info request started in onCreateView. The progress view is hidden
        // first. A JSON reply has its result object bound, while a null reply shows the connection
        // error dialog when the fragment is visible and attached.
        try {
            mView.findViewById(R.id.progress).setVisibility(View.GONE);
            if (null != jsonObject) {
                setDetailData(jsonObject.getJSONObject("result"));
            } else {
                if (getMainActivity() != null && getIsVisibleFragment() && mConnectionErrorDialog != null) {
                    mConnectionErrorDialog.show(getFragmentManager(), "");
                }
            }
        } catch (JSONException je) {
        }
        // Runs even when binding threw, so the info block's visibility still matches its children.
        setPickUpLayoutVisibility();
    }

    private void setDetailData(JSONObject jsonObject) {
        // A null object skips binding but still runs the shared setDetailData() step at the end.
        if (jsonObject != null) {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                mPoiInfo = jsonObject;
                mDetailUrl = ShareUrlExtractor.INSTANCE.getShareUrl(jsonObject);
                // The online payment URL is read only for the parking type string, while the
                // reservation URL is read for every type.
                String type = jsonObject.optString("type");
                if (PlaceResultType.PARKING.getTypeString().equals(type)) {
                    mOnlineParkingUrl = PoiSupplementReader.INSTANCE.getSupplementValue(jsonObject, "onlineYWalletPaymentUrl");
                }
                mReserveUrl = PoiSupplementReader.INSTANCE.getSupplementValue(jsonObject, "parkingReservationUrl");
                // Sections are chosen by the place's POI type, then the JAF sections are bound to
                // the same JSON.
                SearchedData.PoiType poiType = mFeature.getPoiType();
                mViewList = PoiDetailItems.getInstance(this).getItems(poiType);
                for (DetailSection item : mViewList) {
                    item.bindView(jsonObject, mFeature, mView, activity);
                }

                // JAF の詳細項目
                mJafViewList = PoiDetailItems.getInstance(this).getItems(SearchedData.PoiType.JAF);
                for (DetailSection item : mJafViewList) {
                    item.bindView(jsonObject, mFeature, mView, activity);
                }

            }
        }
        setDetailData();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until onCreateView has set mClickable.
        if (!mClickable) return;
        if (v.getId() == R.id.favoriteView) {
            keep();
        } else if (v.getId() == R.id.slide_down_area) {
            if (mBeaconer != null) {
                DebugLog.writeDebug("dev_tag", "poi > exitArea " + mBeaconer);
                mBeaconer.sendClickWithLabel("", "poi_detail", "summary_area", "1");
            }
            // Collapsing the sheet fires onStateChanged, which logs again with label 2 and calls
            // onBackPressed.
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (v.getId() == R.id.detailView) {
            if (null != mBeaconer) {
                DebugLog.writeDebug("dev_tag", "poi > detail " + mBeaconer);
                mBeaconer.sendClickWithLabel("", "poi_detail", "loco_link", "");
            }
            // The detail URL is the share URL taken from the POI JSON. It stays null when no JSON
            // was bound, and sendBrowser then does nothing.
            sendBrowser(mDetailUrl);
        } else if (v.getId() == R.id.phoneView) {

            if (null != mBeaconer) {
                DebugLog.writeDebug("dev_tag", "poi > phone " + mBeaconer);
                mBeaconer.sendClickWithLabel("", "poi_detail", "", "");
            }

            TextView phoneView = v.findViewById(R.id.phoneTextView);
            if (phoneView != null) {
                String telNumber = phoneView.getText().toString();
                // Hyphens are stripped and only an all-digit number is dialed. For example,
                // 03-1234-5678 becomes 0312345678 and opens the dialer, while a number with a plus
                // sign or spaces is skipped.
                telNumber = telNumber.replaceAll("-", "");
                if (telNumber.matches("^[0-9]+$")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("" + telNumber)));
                }
            }
        } else if (v.getId() == R.id.e_nenpiView) {
            if (null != mBeaconer) {
                DebugLog.writeDebug("dev_tag", "" + mBeaconer);
                mBeaconer.sendClickWithLabel("", "poi_detail", "enenpi_pricepost_link", "");
            }
            try {
                // Builds the price form link from the openPriceForm supplement and a hash of the
                // user id. Missing supplements or a missing form simply skip the launch.
                JSONObject supple = mPoiInfo.optJSONObject("supplements");
                if (supple != null) {
                    JSONObject openPriceForm = supple.optJSONObject("openPriceForm");
                    if (openPriceForm != null) {
                        String id = openPriceForm.optString("");
                        String enenpiUrl = UiUtils.md5String(NaviFacade.getUserId());
                        Uri uri = Uri.parse(String.format(ENENPI_URL, enenpiUrl, id));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                    }
                }
            } catch (final ActivityNotFoundException e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "ブラウザが見つかりません", Toast.LENGTH_SHORT).show();
                }
                DebugLog.logException(e);
            }

        } else if (v.getId() == R.id.btn_ywallet) {
            // Logged-out users see the wallet login prompt; logged-in users get mOnlineParkingUrl
            // in the in-app web view. Each choice is logged with a different label.
            MainActivity activity = getMainActivity();
            if (activity != null) {
                if (!activity.isLoggedIn()) {
                    if (mBeaconer != null) {
                        mBeaconer.sendClickWithLabel("", "poi_detail", "ywallet_pay","2");
                    }
                    onWalletAlertDialog(activity);
                } else {
                    if (mBeaconer != null) {
                        mBeaconer.sendClickWithLabel("", "poi_detail", "ywallet_pay","1");
                    }
                    activity.setWebViewContent(WebViewType.STANDARD,
                            0,
                            null,
                            mOnlineParkingUrl);
                    activity.showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW);
                }
            }
        }
    }

    @Override
    public void onClickAnimationEnd(View v) {

        // All four route buttons share this handler; startNavi reads the change mode itself to
        // decide which point to set.
        if (v.getId() == R.id.startNaviBtn
                || v.getId() == R.id.btn_startPointOverrideRedirect
                || v.getId() == R.id.btn_viaPointOverrideRedirect
                || v.getId() == R.id.btn_goalPointOverrideRedirect) {
            if (null != mBeaconer) {
                DebugLog.writeDebug("dev_tag", "" + mBeaconer);
                mBeaconer.sendClickWithLabel("", "poi_detail", "go_btn", "");
            }
            startNavi();
        } else if (v.getId() == R.id.btn_parkingmaps_entryexit_route) {
            // Opens the place's parking maps URL in the in-app web view, logging the tap first.
            MainActivity activity = getMainActivity();
            if (activity != null) {
                if (mBeaconer != null) {
                    mBeaconer.sendClickWithLabel("", "poi_detail", "poi_reserve_btn", "0");
                }

                activity.setWebViewContent(WebViewType.STANDARD,
                        0,
                        null,
                        mFeature.getParkingMapsUrl());
                activity.showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW);
            }
        }
    }

    @Override
    public void onPositiveClick(String tag) {
        // The positive button of the connection error dialog closes this fragment.
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.popFragment();
        }
    }

    @Override
    public void onNegativeClick(String tag) {
        // The negative button re-shows the activity's current fragment type.
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.showFragment(activity.getCurrentFragmentType());
        }
    }

    @Override
    public void onYConnectActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.writeWarning("onYConnectActivityResult", "requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Only request code 202 is handled. Result 0 replays the keep request recorded in
        // mKeepMethodType. Any other result is logged, with 104 noted as an invalid token, and a
        // failure toast is shown.
        switch (requestCode) {
            case 202:
                if (resultCode == 0) {
                    DebugLog.writeWarning("refreshToken", "Refresh Success!");
                    if (mKeepMethodType != null) {
                        switch (mKeepMethodType) {
                            case CHECK:
                                checkKeepItem();
                                break;
                            case ADD:
                                saveKeepItem();
                                break;
                            case DELETE:
                                deleteKeepItem();
                                break;
                        }
                    }
                } else {
                    switch (resultCode) {
                        case 104:
                            DebugLog.writeInfo("refreshToken", "Invalid Token");
                            break;
                    }
                    DebugLog.writeInfo("refreshToken", "Refresh Fail");
                    if (getMainActivity() != null) {
                        Toast.makeText(getMainActivity(), "Sorry, Refreshing YConnect token is FAILED.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * A cancelled POI info request triggers nothing, so the progress view keeps its current state.
     */
    @Override
    public void onCancelledAjax(AjaxConfig ajaxConfig) {

    }

    @Override
    public void onYConnectPostExecute(int errorCode, String errorMesg) {
        // Token refresh finished. Error code 0 replays the pending keep request from
        // mKeepMethodType; any other code is only logged.
        if (errorCode == 0) {
            DebugLog.writeWarning("refreshToken", "Refresh Success!");
            if (mKeepMethodType != null) {
                switch (mKeepMethodType) {
                    case CHECK:
                        checkKeepItem();
                        break;
                    case ADD:
                        saveKeepItem();
                        break;
                    case DELETE:
                        deleteKeepItem();
                        break;
                }
            }
        } else {
            DebugLog.writeInfo("refreshToken", "Refresh Fail");
        }
    }
}
