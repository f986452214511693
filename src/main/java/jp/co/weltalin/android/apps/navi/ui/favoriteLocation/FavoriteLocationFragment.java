/*
 * Shows the signed-in user's saved spots as a paged list, and lets the user pick one as a route
 * point, rename it or delete it. Loading, renaming and deleting each run an ApiRequestTask against
 * the APIKeep endpoints with the activity's access token. When that token is empty or reported
 * invalid, the operation is recorded in mAction, mActionTarget and mActionEditName and a refresh
 * is requested; the YConnect callbacks then replay it and reset the record to None. Further pages
 * are requested as the list scrolls to its end, with mStart as the 1-based offset and a footer
 * view marking a request in flight. In EvnoNix mode, FavoriteEvnoNixHandler moves mDataCursor over
 * the rows and highlightRowView marks and centers the current one.
 */
package jp.co.weltalin.android.apps.navi.ui.favoriteLocation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ad.NaviStartFromParamManager;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;
import jp.co.weltalin.android.apps.navi.connection.specific.APIKeep;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.map.GuidePoint;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.dialog.ConnectionErrorDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.dialog.DataChangeErrorDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.dialog.DialogResultListener;
import jp.co.weltalin.android.apps.navi.ui.dialog.NetworkErrorDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.keywordSelect.SearchOptions;
import jp.co.weltalin.android.apps.navi.utility.CrashReporter;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.yconnect.core.api.ApiClientException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.PageViewLogger;
import ajax.AjaxConfig;
import ajax.JsonCallback;
import app.emg.auth.ApiCallback;
import app.emg.auth.ApiRequestTask;
import app.emg.auth.ApiResponse;
import app.emg.auth.YConnectListener;
import beacon2.ActionLogger;
import beacon2.LogHelper;
import tellano.EvnoNixState;

/**
 * The fragment is its own listener for view clicks, row actions, YConnect results, error-dialog
 * buttons and Ajax results, so all of those callbacks read and write the same fields below.
 */
public class FavoriteLocationFragment extends AbstractUIFragment
        implements View.OnClickListener, FavoriteLocationAdapter.OnItemActionListener, YConnectListener, DialogResultListener, JsonCallback {
    private static final String KEEP_MESSAGE_DUPLICATE = "既に登録されている地点です";
    private static final String KEEP_MESSAGE_ERROR = "登録スポットの編集に失敗しました";
    private static final String KEEP_MESSAGE_SUCCESS = "登録スポットの編集に成功しました";
    private static final String KEEP_REQUEST_SRC = "?src=navi.android";
    /**
     * Name to resend when a rename is replayed after a token refresh; it is cleared together with
     * mActionTarget once a replay has run.
     */
    private String mActionEditName;
    /**
     * Item that a pending delete or rename applies to; it is set only on the paths that wait for a
     * token refresh.
     */
    private JSONObject mActionTarget;
    private EvnoNixActionHandler mEvnoNixHandler;
    private ListView mListView = null;
    private FavoriteLocationAdapter mListAdapter = null;
    /**
     * Page size, sent as the results parameter and added to mStart each time the list is scrolled
     * to its end.
     */
    private final int MAX_FAVORITE_RESULTS = 100;
    /**
     * 1-based offset of the next page to fetch; updateKeepInfo recomputes it from the adapter's
     * row count whenever an adapter exists.
     */
    private int mStart = 1;
    /**
     * Loading row attached while a further page is requested; while it is attached, the scroll
     * listener will not start another request.
     */
    private View mFooter = null;
    private TextView mLoginMessage = null;
    private ProgressDialog mLoadDialog = null;
    /**
     * Keeps showLoadDialog from opening a second progress dialog while one is up; each dismiss of
     * mLoadDialog resets it.
     */
    private boolean mIsShownDialog = false;
    private TextView mEditText = null;
    /**
     * True while the list is in edit mode; the EvnoNix cursor and select actions do nothing while
     * it is set.
     */
    private boolean mIsEditable = false;
    private Button mLoginBtn = null;
    private TextView mNoDataMessage = null;
    private ActionLogger mBeaconer = null;
    /**
     * Text field of the most recently built rename dialog; the dialog's confirm handler reads it
     * when the button is pressed.
     */
    private EditText mKeepEditText = null;
    private ConnectionErrorDialogFragment mConnectionErrorDialog = null;
    private NetworkErrorDialogFragment mNetworkErrorDialog = null;
    private DataChangeErrorDialogFragment mDataChangeErrorDialog = null;
    /**
     * Operation to replay after a token refresh; it starts as UpdateKeepInfo and returns to None
     * once a replay has run.
     */
    private FavoriteAction mAction = FavoriteAction.UpdateKeepInfo;
    /**
     * Set after a successful local rename or delete, so that onDetach asks MapFacade to refresh
     * the favorite icons.
     */
    private boolean isEditKeepItem = false;
    /**
     * Row the EvnoNix cursor is on, starting at the first row; the handler's move actions keep it
     * between 0 and the last row index.
     */
    private int mDataCursor = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A beacon logger is created only when the activity has a log target; otherwise mBeaconer
        // stays null, which is why every click log below checks it first.
        PageViewLogger.logPageView(getMainActivity(), "");
        JSONObject logTarget = getMainActivity().getLogTarget();
        if (logTarget != null) {
            mBeaconer = LogHelper.newLogger(getActivity(), "", logTarget);
            getMainActivity().setActionLogger(mBeaconer);
            mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", logTarget), LogHelper.buildPageParams("", getMainActivity().isLoggedIn()));
            DebugLog.writeVerbose("", "favorite " + mBeaconer);
        }
        // The EvnoNix handler is built here but is only registered with the screen in onResume.
        mEvnoNixHandler = new FavoriteEvnoNixHandler(getMainActivity(), this);
        final MainActivity activity = getMainActivity();
        final View v = inflater.inflate(R.layout.fragment_favorite_location, container, false);
        v.setClickable(true);
        mListView = (ListView) v.findViewById(R.id.listViewRegisteredSpot);
        mLoginMessage = (TextView) v.findViewById(R.id.fragmentFavoriteLocationTxtLoginMessage);
        mNoDataMessage = (TextView) v.findViewById(R.id.fragmentFavoriteLocationTxtNoDataMessage);
        mLoginBtn = (Button) v.findViewById(R.id.fragmentFavoriteLocationBtnLogin);
        mEditText = (TextView) v.findViewById(R.id.fragmentFavoriteLocationTxtEdit);
        // The error dialogs are built once per view. Only the network and connection dialogs get
        // this fragment as their listener, so only their buttons reach onPositiveClick and
        // onNegativeClick.
        mNetworkErrorDialog = new NetworkErrorDialogFragment();
        mConnectionErrorDialog = new ConnectionErrorDialogFragment();
        mDataChangeErrorDialog = new DataChangeErrorDialogFragment();
        mConnectionErrorDialog.setDialogListener(this);
        mNetworkErrorDialog.setDialogListener(this);
        mLoginBtn.setOnClickListener(this);
        mEditText.setOnClickListener(this);
        final SimpleAppBar appBar = (SimpleAppBar) v.findViewById(R.id.fragmentFavoriteLocationAppBar);
        appBar.setBackClickListener(view -> FavoriteLocationFragment.this.onBackPressed());
        // The edit link stays hidden until updateKeepList shows a non-empty list or a login
        // completes.
        mEditText.setVisibility(View.GONE);
        // A signed-in user gets the first page requested at once; otherwise the login prompt and
        // button are shown and nothing is fetched.
        if (activity != null && activity.isLoggedIn()) {
            updateKeepInfo();
            mLoginMessage.setVisibility(View.GONE);
        } else {
            mLoginMessage.setVisibility(View.VISIBLE);
            mLoginBtn.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
        }
        // Every page after the first is requested through this scroll listener.
        setAutoScrollListView();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume, so EvnoNix actions reach this screen's handler again after
        // returning to it.
        setEvnoNixHandler(mEvnoNixHandler);
    }

    @Override
    public void onYConnectPostExecute(int resultCode, String message) {
        // Only a result code of 0 replays the waiting operation and clears the pending record, so
        // it cannot run twice; any other code leaves the record for a later callback.
        if (resultCode == 0) {
            switch (mAction) {
                case UpdateKeepInfo:
                    updateKeepInfo();
                    break;
                case DeleteKeepItem:
                    deleteKeepItem(mActionTarget);
                    break;
                case EditKeepName:
                    editKeepName(mActionTarget, mActionEditName);
                    break;
                case None:
                    break;
            }
            mAction = FavoriteAction.None;
            mActionTarget = null;
            mActionEditName = null;
        }
    }

    @Override
    public void onYConnectActivityResult(int requestCode, int resultCode, Intent data) {
        MainActivity activity = getMainActivity();
        switch (requestCode) {
            // Request code 202 reports a token refresh. A non-zero result falls back to the login
            // prompt and keeps the pending action; success replays it and clears the record.
            case 202:
                if (resultCode != 0) {
                    // Code 104 only adds an extra log line; the fallback below is the same for
                    // every non-zero code.
                    if (resultCode == 104) {
                        DebugLog.writeInfo("refreshToken", "Invalid Token");
                    }
                    DebugLog.writeInfo("refreshToken", "Refresh Fail");
                    mLoginMessage.setVisibility(View.VISIBLE);
                    mLoginBtn.setVisibility(View.VISIBLE);
                    mEditText.setVisibility(View.GONE);
                } else {
                    DebugLog.writeWarning("refreshToken", "Refresh Success!");
                    // API呼び出しを元に戻す
                    switch (mAction) {
                        case UpdateKeepInfo:
                            updateKeepInfo();
                            break;
                        case DeleteKeepItem:
                            deleteKeepItem(mActionTarget);
                            break;
                        case EditKeepName:
                            editKeepName(mActionTarget, mActionEditName);
                            break;
                        case None:
                            break;
                    }
                    mAction = FavoriteAction.None;
                    mActionTarget = null;
                    mActionEditName = null;
                }
                break;

            case 200:
            // Codes 200 and 201 both end a login flow; the pending action is replayed and the list
            // controls shown only if the activity now reports a signed-in user.
            case 201: {
                if (activity != null && activity.isLoggedIn()) {
                    switch (mAction) {
                        case UpdateKeepInfo:
                            updateKeepInfo();
                            break;
                        case DeleteKeepItem:
                            deleteKeepItem(mActionTarget);
                            break;
                        case EditKeepName:
                            editKeepName(mActionTarget, mActionEditName);
                            break;
                        case None:
                            break;
                    }
                    mAction = FavoriteAction.None;
                    mActionTarget = null;
                    mActionEditName = null;
                    mLoginMessage.setVisibility(View.GONE);
                    mLoginBtn.setVisibility(View.GONE);
                    mEditText.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    public void onYConnectFinishedLogin() {
    }

    public void onYConnectFinishedLogout() {
    }

    @Override
    public void onRequestUserInfo(String userInfo) {
    }

    @Override
    public void onSelectClick(View view, int position) {
        // Turns the row into a KEEP LocationModel named by the item's name field, at a GuidePoint
        // built from the parsed coordinates, and hands it to selectLocation. EvnoNix selection
        // also comes here, with a null view.
        JSONObject feature = mListAdapter.getItem(position);
        if (feature != null) {
            if (mBeaconer != null) {
                mBeaconer.sendClickWithLabel("", "searchdestination_favorites", "line_item", "");
            }
            // getFeatureLatLng returns null when the coordinates text does not split into exactly
            // two parts.
            LatLng coords = getFeatureLatLng(feature);
            GuidePoint point = new GuidePoint(coords, 0);
            selectLocation(new LocationModel(point,
                    feature.optString("name"), feature.optString(""), null, null, LocationType.KEEP, null));
        }
    }

    @Override
    public void onEditClick(View view, final int position) {
        if (getActivity() != null) {
            // Building the dialog assigns mKeepEditText as a side effect, so the null check below
            // runs after construction. If the activity is not a MainActivity and no earlier dialog
            // built a field, nothing is shown.
            final EditKeepNameDialog dialog = new EditKeepNameDialog(getActivity(), position);
            if (mKeepEditText == null) {
                return;
            }
            // Asks for the soft keyboard to be shown as soon as the name field gains focus.
            mKeepEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onDeleteClick(View view, final int position) {
        if (getActivity() != null) {
            DeleteKeepItemDialogBuilder dialogBuilder = new DeleteKeepItemDialogBuilder(getActivity(), position);
            dialogBuilder.show();
        }
    }

    /**
     * One-button prompt shown when a rename is submitted blank; its button only closes it, and the
     * rename dialog has already closed, so the rename must be started again.
     */
    private class TitleInputDialogBuilder extends AlertDialog.Builder {
        public TitleInputDialogBuilder(Context context) {
            super(context);
            setTitle("タイトルを入力してください");
            setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
    }

    /**
     * Confirmation for deleting the row at the given position, titled with the item's name and a
     * resource message. The item is captured at construction, so later adapter changes do not
     * change which item gets deleted.
     */
    private class DeleteKeepItemDialogBuilder extends AlertDialog.Builder {
        public DeleteKeepItemDialogBuilder(Context context, int position) {
            super(context);
            if (getActivity() instanceof MainActivity) {
                final MainActivity activity = (MainActivity) getActivity();
                final JSONObject item = mListAdapter.getItem(position);
                setTitle("" + item.optString("name") + "" + activity.getResources().getString(R.string.delete_keep_item_dialog_message));
                // The negative button confirms and calls deleteKeepItem; the positive button only
                // closes the dialog.
                setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteKeepItem(item);
                    }
                });
                setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        }
    }

    /**
     * Rename dialog for one row: a single-line field capped at 50 characters by an InputFilter,
     * prefilled with the current name and with the cursor after its last character.
     */
    private class EditKeepNameDialog extends AlertDialog {
        public EditKeepNameDialog(Context context, int position) {
            super(context);
            if (getActivity() instanceof MainActivity) {
                final MainActivity activity = (MainActivity) getActivity();
                mKeepEditText = new EditText(activity);
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(50);
                mKeepEditText.setFilters(filters);
                final JSONObject item = mListAdapter.getItem(position);
                final String name = item.optString("name");
                mKeepEditText.setText(name);
                mKeepEditText.setSelection(name.length());
                mKeepEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                setIconAttribute(0);
                setTitle(activity.getResources().getString(R.string.edit_keep_dialog_title));
                setView(mKeepEditText);
                // Confirm handler: an entry that is blank after trimming opens
                // TitleInputDialogBuilder instead of saving.
                setButton2("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mKeepEditText.getText().toString().trim().equals("")) {
                            TitleInputDialogBuilder dialogBuilder = new TitleInputDialogBuilder(activity);
                            dialogBuilder.show();
                            return;
                        }

                        // The trimmed text is compared with the old name, but the untrimmed text
                        // is what gets sent: with old name "Home", input "Home " sends nothing,
                        // while " Work" sends " Work".
                        String keepEditText = mKeepEditText.getText().toString();
                        if (!keepEditText.trim().equals(name)) {
                            editKeepName(item, keepEditText);
                            // The FavoriteKeeper copy is renamed right away, before the server
                            // call finishes, and isEditKeepItem marks the map icons for refresh.
                            FavoriteKeeper.updateItemName(item.optInt("itemId"), keepEditText);
                            isEditKeepItem = true;
                        }
                    }
                });
                setButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        }
    }

    /**
     * Toggles edit mode and redraws the rows. Entering it clears the row highlight with index -1;
     * leaving it restores the highlight at mDataCursor.
     */
    private void setEditable() {
        mIsEditable = !mIsEditable;
        if (mListAdapter != null) {
            mListAdapter.setEditMode(mIsEditable);
        }
        if (mListView != null) {
            mListView.invalidateViews();
        }
        if (mIsEditable) {
            if (mEditText != null) {
                mEditText.setText("");
            }
            if (mListAdapter != null) {
                mListAdapter.setSelectedIndex(-1);
            }
        } else {
            if (mEditText != null) {
                mEditText.setText("");
            }
            highlightRowView(mDataCursor, false);
        }
    }

    @Override
    public void onBackPressed() {
        MainActivity activity = getMainActivity();
        if (mBeaconer != null) {
            mBeaconer.sendClickWithLabel("", "searchdestination_favorites", "return", "");
        }
        if (activity != null) {
            if (activity.getRoutePointChangeMode() != RoutePointChangeMode.NONE) {
                activity.showFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
            } else {
                activity.popBackFragment();
            }
        }
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = getMainActivity();
        switch (v.getId()) {
            case R.id.fragmentFavoriteLocationBtnLogin:
                if (activity != null) {
                    if (mBeaconer != null) {
                        mBeaconer.sendClickWithLabel("", "searchdestination_favorites", "login", "");
                    }
                    activity.startLogin(this);
                }
                break;

            case R.id.fragmentFavoriteLocationTxtEdit:
                if (mBeaconer != null) {
                    mBeaconer.sendClickWithLabel("", "searchdestination_favorites", "edit_btn", "");
                }
                setEditable();
                break;
        }
    }

    @Override
    public void onCallbackAjax(JSONObject json, Exception e, AjaxConfig config) {
        if (json != null) {
            JSONArray items = json.optJSONArray("items");
            if (items == null) {
                return;
            }

            List<JSONObject> featureList = new ArrayList<JSONObject>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item;

                try {
                    item = items.getJSONObject(i);
                } catch (JSONException exception) {
                    DebugLog.logException(exception);
                    continue;
                }

                featureList.add(item);
            }

            if (getActivity() != null) {
                mListAdapter = new FavoriteLocationAdapter(getActivity(), 0, featureList);
                mListAdapter.setListener(this);
                mListView.setAdapter(mListAdapter);
                highlightRowView(mDataCursor, false);
            }
        }
    }

    @Override
    public void onCancelledAjax(AjaxConfig config) {
    }

    private void updateKeepInfo() {
        final MainActivity activity = getMainActivity();
        // Without a connected network, networkCheck has already shown its error dialog, so no
        // request is made.
        if (!networkCheck()) {
            return;
        }
        showLoadDialog();
        // When rows are loaded, the offset follows the row count and overrides the increment from
        // the scroll listener: with 37 rows the next request starts at 38, and with 100 rows at
        // 101.
        if (mListAdapter != null) {
            mStart = mListAdapter.getCount() + 1;
        }
        // Query parameters: output=json, start=mStart and results=100 select one page.
        final Map<String, String> paramsMap = new HashMap<String, String>();
        String uri = APIKeep.API.getEntryPoint();
        paramsMap.put("src", "navi.android");
        paramsMap.put("type", "");
        paramsMap.put("output", "json");
        paramsMap.put("start", String.valueOf(mStart));
        paramsMap.put("results", String.valueOf(MAX_FAVORITE_RESULTS));
        String accessToken = "";
        if (activity != null) {
            accessToken = activity.getAccessToken();
            if ("".equals(accessToken)) {
                // アクセストークンがない場合は更新後に再実行する
                mAction = FavoriteAction.UpdateKeepInfo;
                CrashReporter.log("");
                activity.refreshAccessToken(this);
                return;
            }
        }

        final FavoriteLocationFragment fragment = this;
        ApiRequestTask task = new ApiRequestTask(accessToken, paramsMap);
        task.setCallback(new ApiCallback() {
            @Override
            public void onPreExecute() {}

            @Override
            public void onPostExecute(ApiResponse response) {
                if (response != null) {
                    ApiClientException e = response.getException();
                    // An invalid-token error stores UpdateKeepInfo and requests a refresh, so that
                    // the page is fetched again once a YConnect callback reports success.
                    if (e != null && e.isInvalidToken() && activity != null) {
                        mAction = FavoriteAction.UpdateKeepInfo;
                        CrashReporter.log("FavLocF token Invalid: " + e.getMessage());
                        activity.refreshAccessToken(fragment);
                    }
                }

                try {
                    if (response != null) {
                        JSONObject jsonData = new JSONObject(response.getBody());

                        JSONArray itemList = jsonData.optJSONArray("items");
                        // An empty page stops paging by removing the scroll listener; showNoData
                        // then switches to the empty message only if no rows were loaded before.
                        if (itemList.length() == 0) {
                            mListView.setOnScrollListener(null);
                            showNoData();
                        } else {
                            updateKeepList(itemList);
                        }

                        if (mLoadDialog != null) {
                            mLoadDialog.dismiss();
                            mIsShownDialog = false;
                        }
                    }
                } catch (Exception e) {
                    if (mLoadDialog != null) {
                        mLoadDialog.dismiss();
                        mIsShownDialog = false;
                        if (!getIsVisibleFragment()) {
                            return;
                        }
                        if (mConnectionErrorDialog != null) {
                            mConnectionErrorDialog.show(getFragmentManager(), "");
                        }
                    }
                } finally {
                    // The footer is removed whenever a response arrives, which lets the scroll
                    // listener request the next page again.
                    mListView.removeFooterView(mFooter);
                }
            }

            @Override
            public void onProgress(int progressValue) {}

            @Override
            public void onCancelled() {
                // A cancelled request ends like a failed parse: the spinner closes and, on a
                // visible screen, the connection error dialog appears.
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                    mIsShownDialog = false;
                    if (!getIsVisibleFragment()) {
                        return;
                    }
                    if (mConnectionErrorDialog != null) {
                        mConnectionErrorDialog.show(getFragmentManager(), "");
                    }
                }
            }
        });
        // The URI and HTTP method are passed as the task's execute arguments.
        task.execute(new String[]{uri, "GET"});
    }

    private void updateKeepList(JSONArray itemList) {
        // Shows the list and the edit link, then builds the adapter on the first page, carrying
        // the current edit mode, or appends to the existing one. Entries that are not JSON objects
        // are logged and skipped.
        if (itemList == null || itemList.length() <= 0) {
            return;
        }

        if (mEditText != null) {
            mEditText.setVisibility(View.VISIBLE);
        }
        if (mNoDataMessage != null) {
            mNoDataMessage.setVisibility(View.GONE);
        }
        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
        }

        final List<JSONObject> itemList2 = new ArrayList<JSONObject>();
        for (int i = 0; i < itemList.length(); i++) {
            try {
                itemList2.add(itemList.getJSONObject(i));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
        if (getActivity() != null) {
            if (mListAdapter == null) {
                mListAdapter = new FavoriteLocationAdapter(getActivity(), 0, itemList2);
                mListAdapter.setListener(this);
                mListAdapter.setEditMode(mIsEditable);
                mListView.setAdapter(mListAdapter);
            } else {
                mListAdapter.addAll(itemList2);
                mListAdapter.notifyDataSetChanged();
            }
            // Re-applies the EvnoNix highlight because the rows were rebound.
            highlightRowView(mDataCursor, false);
        }
    }

    private void showNoData() {
        // Switches to the empty message only when no rows are held. After 100 loaded rows, an
        // empty second page keeps the list; deleting the last remaining row shows the message.
        if (mListAdapter == null || mListAdapter.getCount() == 0) {
            if (mEditText != null) {
                mEditText.setVisibility(View.GONE);
            }
            if (mNoDataMessage != null) {
                mNoDataMessage.setVisibility(View.VISIBLE);
            }
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
        }
    }

    private void showLoadDialog() {
        // A new spinner dialog is created each time none is showing; without an activity nothing
        // is shown and the flag stays false.
        if (!mIsShownDialog) {
            if (getActivity() != null) {
                mLoadDialog = new ProgressDialog(getActivity());
                mLoadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mLoadDialog.setMessage(getResources().getString(R.string.downloadLoadingDialogMessage));
                mLoadDialog.show();
                mIsShownDialog = true;
            }
        }
    }

    private void setAutoScrollListView() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, the list is not empty and no footer is
                // attached. With 100 rows and rows 92 to 99 visible, 92 + 8 = 100. The footer is
                // attached before the request, so repeated scroll callbacks during loading do not
                // start another one.
                if (totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount && mListView.getFooterViewsCount() == 0) {
                    // The footer is inflated once and reused for every later page.
                    if (mFooter == null) {
                        mFooter = LayoutInflater.from(mListView.getContext()).inflate(R.layout.list_item_load, mListView, false);
                    }
                    mListView.addFooterView(mFooter);
                    mStart += MAX_FAVORITE_RESULTS;
                    updateKeepInfo();
                }
            }
        });
    }

    protected void selectLocation(LocationModel locationModel) {
        MainActivity activity = getMainActivity();

        if (activity != null) {
            // With no route point change in progress, the spot becomes the destination, a route
            // search is marked pending, route selection opens and FAVORITE is recorded as the
            // navigation origin. START_POINT_OVERRIDE makes it the start point; any other mode
            // sets it as the selected location. Both of those modes then open via-point setup.
            if (activity.getRoutePointChangeMode() == RoutePointChangeMode.NONE) {
                activity.setSelectedLocation(locationModel, false);
                activity.setRouteSearchPending(true);
                activity.showFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);
                NaviStartFromParamManager.setCurrentFrom(NaviStartFromParamManager.NaviStartFromParam.FAVORITE);
            } else if (activity.getRoutePointChangeMode() == RoutePointChangeMode.START_POINT_OVERRIDE) {
                activity.setStartLocation(locationModel, false);
                activity.showFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
            } else {
                activity.setSelectedLocation(locationModel, false);
                activity.showFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
            }
        }
    }

    private LatLng getFeatureLatLng(JSONObject feature) {
        // Reads geometry.coordinates as comma-separated text and passes the second value first:
        // "139.7,35.6" becomes new LatLng(35.6f, 139.7f). One value or three values return null,
        // and a non-numeric part makes Float.parseFloat throw NumberFormatException.
        JSONObject geometry = feature.optJSONObject("geometry");
        String coordinates = geometry.optString("coordinates");

        if (!coordinates.equals("")) {
            String[] latlng = coordinates.split(",");
            if (latlng.length == 2) {
                return new LatLng(Float.parseFloat(latlng[1]), Float.parseFloat(latlng[0]));
            }
        }

        return null;
    }

    private void deleteKeepItem(final JSONObject item){
        final MainActivity activity = getMainActivity();
        // Sends DELETE to the compat entry point with the item's targetId as the last path
        // segment; a null item yields an empty id segment.
        final String keepId = item != null ? item.optString("targetId") : "";
        final Map<String, String> headerMap = new HashMap<String, String>();
        final String deleteKeepUrl = APIKeep.API.getCompatEntryPoint() + "/" + keepId;
        final FavoriteLocationFragment fragment = this;
        String access_token = "";
        if (activity != null) {
            access_token = activity.getAccessToken();
            // An empty access token stores the item as the pending delete and requests a refresh
            // instead of sending.
            if ("".equals(access_token)) {
                mAction = FavoriteAction.DeleteKeepItem;
                mActionTarget = item;
                CrashReporter.log("");
                activity.refreshAccessToken(this);
                return;
            }
        }

        ApiRequestTask task = new ApiRequestTask(access_token, headerMap);
        task.setCallback(new ApiCallback() {
            @Override
            public void onPreExecute() {}

            @Override
            public void onPostExecute(ApiResponse response) {
                ApiClientException e = response.getException();
                // An invalid token stores the delete for replay. Any other error leaves the row in
                // place and shows the data change error dialog if this screen is visible.
                if (e != null && e.isInvalidToken()) {
                    mAction = FavoriteAction.DeleteKeepItem;
                    mActionTarget = item;
                    CrashReporter.log("" + e.getMessage());
                    activity.refreshAccessToken(fragment);
                } else {
                    if (e != null) {
                        if (!getIsVisibleFragment()) {
                            return;
                        }
                        if (mDataChangeErrorDialog != null) {
                            mDataChangeErrorDialog.show(getFragmentManager(), "");
                        }
                        return;
                    }
                    // On success the row leaves the adapter, the empty-state view is re-evaluated
                    // and the FavoriteKeeper entry with the same itemId is removed. isEditKeepItem
                    // then marks the map icons for refresh.
                    mListAdapter.remove(item);
                    mListAdapter.notifyDataSetChanged();
                    showNoData();
                    if (item != null) {
                        FavoriteKeeper.removeItemById(item.optInt("itemId"));
                        isEditKeepItem = true;
                    }
                }
            }

            @Override
            public void onProgress(int progressValue) {}

            @Override
            public void onCancelled() {
                // A cancelled delete shows the same data change error as a failed one.
                if (getIsVisibleFragment()) {
                    if (mDataChangeErrorDialog != null) {
                        mDataChangeErrorDialog.show(getFragmentManager(), "");
                    }
                }
            }
        });
        task.execute(new String[]{deleteKeepUrl + "?src=navi.android", "DELETE"});
    }

    private void editKeepName(final JSONObject item, final String name) {
        // Nothing is sent for a null item, an empty name, a signed-out user, or an item whose
        // targetId is missing or JSON null.
        if (item == null || TextUtils.isEmpty(name)) {
            return;
        }

        final MainActivity activity = getMainActivity();
        if (activity != null && !activity.isLoggedIn()) {
            return;
        }
        if (item.isNull("targetId")) {
            return;
        }

        final String targetId = item.optString("targetId");
        // The body carries the new name plus the item's lat and lng values. It is sent as JSON
        // with PUT to the compat entry point under targetId.
        final Map<String, String> postDataMap = new HashMap<String, String>();
        final Map<String, String> headerMap = new HashMap<String, String>();
        final String editNameUrl = APIKeep.API.getCompatEntryPoint() + "/" + targetId;
        headerMap.put("Content-Type", "application/json");
        postDataMap.put("name", name);
        postDataMap.put("lat", String.valueOf(item.optDouble("lat")));
        postDataMap.put("lng", String.valueOf(item.optDouble("lng")));
        String access_token = "";
        if (activity != null) {
            access_token = activity.getAccessToken();
            // An empty token records both the item and the new name for replay after the refresh.
            if ("".equals(access_token)) {
                mAction = FavoriteAction.EditKeepName;
                mActionTarget = item;
                mActionEditName = name;
                CrashReporter.log("");
                activity.refreshAccessToken(this);
                return;
            }
        }

        final FavoriteLocationFragment fragment = this;
        ApiRequestTask task = new ApiRequestTask(access_token, postDataMap, headerMap);
        task.setCallback(new ApiCallback() {
            @Override
            public void onPreExecute() {}

            @Override
            public void onPostExecute(ApiResponse response) {
                MainActivity activity = getMainActivity();
                if (response == null || activity == null) {
                    return;
                }
                ApiClientException e = response.getException();
                // An invalid token records the rename for replay and returns before any toast is
                // shown.
                if (e != null && e.isInvalidToken()) {
                    mAction = FavoriteAction.EditKeepName;
                    mActionTarget = item;
                    mActionEditName = name;
                    CrashReporter.log("" + e.getMessage());
                    activity.refreshAccessToken(fragment);
                    return;
                } else if (e != null) {
                    if (!getIsVisibleFragment()) {
                        return;
                    }
                    if (mDataChangeErrorDialog != null) {
                        mDataChangeErrorDialog.show(getFragmentManager(), "");
                    }
                } else {
                    try {
                        // On success the same row object is taken out, its name replaced and
                        // reinserted at its old index, so the list order does not change.
                        int index = mListAdapter.getPosition(item);
                        mListAdapter.remove(item);
                        item.remove("name");
                        item.put("name", name);
                        mListAdapter.insert(item, index);
                        mListAdapter.notifyDataSetChanged();
                    } catch (JSONException exception) {
                        DebugLog.logException(exception);
                    }
                }

                // The toast depends on the status code's first digit, even after the error-dialog
                // branch. 2xx and 3xx give the success text and 4xx the failure text. 5xx gives
                // the duplicate text when the body holds that Code element, otherwise failure; any
                // other code shows nothing.
                String responseCode = String.valueOf(response.getStatusCode());
                if (responseCode.startsWith("2")
                        || responseCode.startsWith("3")) {
                    showKeepMessage("登録スポットの編集に成功しました");
                } else if (responseCode.startsWith("4")) {
                    showKeepMessage("登録スポットの編集に失敗しました");
                } else if (responseCode.startsWith("5")) {
                    String responseBody = response.getBody();
                    if (responseBody.contains("<Code>500328</Code>")) {
                        showKeepMessage("既に登録されている地点です");
                    } else {
                        showKeepMessage("登録スポットの編集に失敗しました");
                    }
                }
            }

            @Override
            public void onProgress(int progressValue) {}

            @Override
            public void onCancelled() {}
        });
        task.execute(new String[]{editNameUrl + "?src=navi.android", "PUT"});
    }

    private void highlightRowView(int index, boolean isScroll) {
        // Acts only in EvnoNix mode and once the list and adapter exist. With isScroll, the target
        // row sits half a screen of children below the top: index 7 with 6 child views puts row 4
        // at the top, and a negative result clamps to 0.
        MainActivity activity = getMainActivity();

        if (activity == null) {
            return;
        }

        if (!activity.isEvnoNixMode()) {
            return;
        }

        if (mListView == null || mListAdapter == null) {
            return;
        }

        mListAdapter.notifyDataSetChanged();

        if (isScroll) {
            int middleLocation = index - (mListView.getChildCount() / 2);
            mListView.setSelectionFromTop(middleLocation < 0? 0 : middleLocation, 0);
        }

        // Index -2 skips the null-item check and goes straight to setSelectedIndex, as
        // handleAction107 uses it; an in-range index whose item is null leaves the selection
        // unchanged.
        if (index != -2 && mListAdapter.getCount() > index && mListAdapter.getItem(index) == null) {
            return;
        }

        mListAdapter.setSelectedIndex(index);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The re-centering runs 200 ms later through a Handler on the current thread, and only if
        // EvnoNix is connected at that moment.
        super.onConfigurationChanged(newConfig);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getMainActivity() != null && getMainActivity().isEvnoNixConnected()) {
                    highlightRowView(mDataCursor, true);
                }
            }
        }, 200);
    }

    private boolean networkCheck() {
        // True only when the active network reports connected. With no active network or a
        // disconnected one, the network error dialog is shown; with no activity, it returns false
        // without a dialog.
        Activity activity = getMainActivity();

        if (activity != null) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            } else {
                if (mNetworkErrorDialog != null) {
                    mNetworkErrorDialog.show(getFragmentManager(), "");
                }

                return false;
            }
        } else {
            return false;
        }
    }

    private void showKeepMessage(final String msg) {
        // Shows nothing when the fragment has no activity.
        Activity activity = getMainActivity();

        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPositiveClick(String tag) {
        // The tag is ignored, so the network and connection dialogs both lead to the same reload
        // of the current screen.
        MainActivity activity = getMainActivity();

        if (activity != null) {
            activity.reloadCurrentFragment();
        }
    }

    @Override
    public void onNegativeClick(String tag) {
        // Returns to the screen type the activity recorded as previous.
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.showFragment(activity.getPreviousFragmentType());
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches this fragment from the two error dialogs that were given it as their listener
        // in onCreateView.
        super.onDestroyView();

        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.removeDialogListener();
        }

        if (mConnectionErrorDialog != null) {
            mConnectionErrorDialog.removeDialogListener();
        }
    }

    @Override
    public void onDetach() {
        // Refreshes the map's favorite icons only if a rename or delete changed local data while
        // this screen was shown.
        super.onDetach();
        if (isEditKeepItem) {
            MapFacade.refreshFavoriteIcon(false);
        }
    }

    /**
     * Maps EvnoNix actions to this screen. Some open other screens; the others move or use
     * mDataCursor on the fragment from getFavoriteFragment. Cursor and select actions are ignored
     * while edit mode is on.
     */
    private static class FavoriteEvnoNixHandler extends EvnoNixActionHandler {

        FavoriteEvnoNixHandler(MainActivity activity, AbstractUIFragment fragment) {
            super(activity, fragment);
        }

        @Override
        public void handleAction67() {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.showFragment(UIFragmentManager.UIFragmentType.FAVORITE_LOCATION);
            }
        }

        @Override
        public void handleAction65() {
            if (getFavoriteFragment() == null) {
                return;
            }

            if (getFavoriteFragment().mIsEditable) {
                return;
            }

            if (getFavoriteFragment().mDataCursor == -1) {
                getFavoriteFragment().mDataCursor = 1;
            }
            if (getFavoriteFragment().mDataCursor > 0) {
                --getFavoriteFragment().mDataCursor;
                getFavoriteFragment().highlightRowView(getFavoriteFragment().mDataCursor, true);
            }
        }

        @Override
        public void handleAction66() {
            if (getFavoriteFragment() == null) {
                return;
            }

            if (getFavoriteFragment().mIsEditable) {
                return;
            }

            if (getFavoriteFragment().mDataCursor < getFavoriteFragment().mListAdapter.getCount() - 1) {
                ++getFavoriteFragment().mDataCursor;
                getFavoriteFragment().highlightRowView(getFavoriteFragment().mDataCursor, true);
            }
        }

        @Override
        public void handleAction69() {
            if (getFavoriteFragment() == null) {
                return;
            }

            if (getFavoriteFragment().mIsEditable) {
                return;
            }
            EvnoNixState.selectedByEvnoNix = true;
            getFavoriteFragment().onSelectClick(null, getFavoriteFragment().mDataCursor);
        }

        @Override
        public void handleAction72() {
            if (getFavoriteFragment() == null) {
                return;
            }

            getFavoriteFragment().onBackPressed();
        }

        @Override
        public void handleAction106() {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
            }
        }

        @Override
        public void handleAction107() {
            if (getFavoriteFragment() == null) {
                return;
            }

            getFavoriteFragment().highlightRowView(-2, false);
        }

        @Override
        public void handleAction74() {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.setSearchOptions(new SearchOptions(true, false));
                activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
            }
        }

        /**
         * Casts the fragment given to the constructor back to this class, so the handler can reach
         * its private fields and methods.
         */
        FavoriteLocationFragment getFavoriteFragment() {
            return (FavoriteLocationFragment) getFragment();
        }
    }

    /**
     * Operation waiting for an access token; None means there is nothing to replay.
     */
    enum FavoriteAction {
        UpdateKeepInfo,
        DeleteKeepItem,
        EditKeepName,
        None
    }
}
