/*
 * Runs the keyword entry screen: a text box whose contents drive either a suggestion list or a
 * keyword-history list, plus voice input, a contact-address picker and cursor control from a
 * connected car device. onCreateView binds the views, takes the search options and any pending
 * query from MainActivity, shows history and then starts voice input or the soft keyboard. Typing
 * goes through onKeywordChange to suggest(), whose KeywordSuggestLoader reports back via
 * onFetchSuggest into showSuggest. Picking a row, pressing search or a device action saves
 * history, stores a SearchCondition on MainActivity and opens location search. mSelectDataType and
 * mListDataCursor are shared with the nested device handler, which moves and fires a row cursor.
 */
package jp.co.weltalin.android.apps.navi.ui.keywordSelect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import analytics.PageViewLogger;
import app.log.VersionInfo;
import beacon2.ActionLogger;
import beacon2.LogHelper;
import app.navi.bridge.NaviFacade;
import storage.ApplicationConfig;
import dialog.ConfirmDialogBuilder;
import app.domain.DomainRegistry;
import app.database.KeywordHistoryItem;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ad.NaviStartFromParamManager;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.InputAppbar;
import jp.co.weltalin.android.apps.navi.ui.dialog.ParkingChargeDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.DriveRecordBadgeManager;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.KeywordSelectFromParamManager;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchType;
import jp.co.weltalin.android.apps.navi.ui.view.ImeInterceptEditText;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.voice.ui.AppCredentials;
import jp.co.weltalin.android.voice.ui.RecognizerListener;
import jp.co.weltalin.android.voice.ui.VoiceScreen;
import jp.co.weltalin.android.voice.ui.VoiceUiListener;
import jp.co.weltalin.android.yjtostts.SpeechSynthesizer;
import jp.co.weltalin.android.yjtostts.TtsEventListener;

import app.navi.history.NaviController;
import app.navi.NaviStateHub;

import org.json.JSONObject;

import navi.settings2.DebugBuildChecker;
import navi.settings2.VoiceDictionaryPaths;

import app.voice.VoiceScreenFactory;
import app.voice.VoiceWindowParams;

/*
 * キーワード入力画面
 */

public class KeywordSelectFragment extends AbstractUIFragment implements RecognizerListener, VoiceUiListener,
        View.OnClickListener {
    //------------------------------------------------------------------------------------------------------------------
    // インスタンス変数・定数
    //------------------------------------------------------------------------------------------------------------------

    // 住所選択に失敗した時のヘルプのURL
    private static final String HELP_URI_ADDRESS_PICKER_FAILURE
            = "https://help.navi.example/article/address-picker";


    // レイヤ
    private RelativeLayout mMainLayout = null;
    /**
     * Wrapper around the suggestion list; showSuggest makes it visible and showHistory hides it,
     * so only one of the two areas shows at a time.
     */
    private KeywordSelectSuggestAreaView mSuggestAreaView = null;
    /**
     * Wrapper around the history list, its clear button and its empty message; toggled opposite to
     * the suggestion area.
     */
    private KeywordSelectHistoryAreaView mHistoryAreaView = null;
    /**
     * Gets a non-selectable footer in addFooterView, so ListView wraps its adapter;
     * highlightRowView and handleAction66 allow for that.
     */
    private ListView mSuggestListView = null;
    /**
     * Has no footer, so click positions index mKeywordSelectHistoryDataArrayList directly.
     */
    private ListView mHistoryListView = null;

    // UI
    private InputAppbar mAppbar = null;
    /**
     * Taken from the app bar's input box; every text change runs through onKeywordChange via the
     * watcher set in setListener.
     */
    private ImeInterceptEditText mKeywordEditText = null;
    /**
     * Tapping this area opens the clear-history confirmation through onClick.
     */
    private LinearLayout mHistoryClearButtonArea = null;
    /**
     * Made visible by showHistory when the history list is empty.
     */
    private TextView mHistoryMessageForNone = null;

    // データ
    private ArrayList<SuggestItem> mSuggestArrayList = null;
    /**
     * Backing data of the history adapter; click callbacks index it by position, so it must be the
     * same list handed to the adapter. Replaced by getHistory and by clearHistory.
     */
    private ArrayList<KeywordHistoryItem> mKeywordSelectHistoryDataArrayList = null;

    // DataLoader
    private KeywordSuggestLoader mLocalSuggest = null;

    // 音声認識
    private VoiceScreen mVoiceScreen;
    /**
     * Upper bound on the number of history entries requested from MainActivity.
     */
    private static final int HISTORY_COUNT_MAX = 20;

    // 音声合成
    private SpeechSynthesizer mYJToSpeak;
    /**
     * Built lazily by the debug long-press; once set it stays set even after mYJToSpeak is
     * released, so a later press with mYJToSpeak null builds both again.
     */
    private TtsEventListener mListener;

    /**
     * Supplies the once-only flag for the parking charge dialog.
     */
    private ApplicationConfig mApplicationConfig;

    // 音声の検索ワード
    private String mVoiceQuery = "";
    // 検索オプション
    private SearchOptions mKeywordSelectCondition = null;
    // キーワードの有無フラグ
    private boolean mIsExistsKeyword = false;
    // 一つ前のキーワード
    private String mPreviousKeyword = "";

    // Beaconer
    private ActionLogger mBeaconer = null;

    // for Car
    private EvnoNixActionHandler mEvnoNixHandler;
    /**
     * Row index of the device cursor in the list chosen by decideList; set to 0 whenever
     * showHistory or showSuggest rebuilds a list, raised by handleAction66 and lowered by
     * handleAction65.
     */
    private int mListDataCursor = 0;
    /**
     * Which list the device cursor acts on: 1 means suggestions, 2 means history, any other value
     * means none (decideList returns null).
     */
    private int mSelectDataType = 0;


    // サジェスト引数
    private String mKi = null;

    // 住所補完で住所の取得が完了した場合に、画面復帰時に検索を実行するためのフラグ
    private boolean mScheduleSearchFlag = false;


    //------------------------------------------------------------------------------------------------------------------
    // Activityライフサイクル
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // page_log送信
        PageViewLogger.logPageView(getMainActivity(), "");

        // dpa_log送信
        if(getMainActivity() != null) {
            // A logger is made and handed to the activity only when the activity supplies page
            // data; otherwise mBeaconer stays null and every beacon call below is skipped by its
            // null check.
            JSONObject reflectObject = getMainActivity().getBeaconPageData();

            if(reflectObject != null) {
                // The same logger is registered on the activity so the activity uses the one this
                // screen created.
                mBeaconer = LogHelper.newLogger(getMainActivity(), "", reflectObject);
                getMainActivity().setBeaconer(mBeaconer);

                // Sends the page view beacon once, built from the page data and the activity's
                // page view state.
                mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", reflectObject),
                        LogHelper.buildPageParams("", getMainActivity().getPageViewState()));
            }
        }

        // Created here but registered only in onResume; showHistory and showSuggest also call it
        // directly.
        mEvnoNixHandler = new KeywordSelectEvnoNixHandler(getMainActivity(), this);

        // Inflated without attaching; the fragment machinery attaches the returned view.
        View view = inflater.inflate(R.layout.navi_keyword_select, container, false);

        // A clickable root consumes touches, so taps on empty space do not reach views beneath the
        // fragment.
        view.setClickable(true);

        mMainLayout = (RelativeLayout)view.findViewById(R.id.keywordSelectMainLayout);
        mAppbar = (InputAppbar)view.findViewById(R.id.keywordSelectHeader);
        mSuggestAreaView = (KeywordSelectSuggestAreaView)view.findViewById(R.id.keywordSelectSuggestWrapper);
        mHistoryAreaView = (KeywordSelectHistoryAreaView)view.findViewById(R.id.keywordSelectHistoryWrapper);

        // Lets the app bar's input box accept typing.
        mAppbar.getInputBox().setIsEditable(true);

        // The edit view must be fetched after the box is made editable and before the listeners in
        // setListener refer to it.
        mKeywordEditText = mAppbar.getInputBox().getEditView();
        mSuggestListView = (ListView)mSuggestAreaView.findViewById(R.id.suggestList);
        mHistoryListView = (ListView)mHistoryAreaView.findViewById(R.id.historyList);
        mHistoryClearButtonArea = (LinearLayout)mHistoryAreaView.findViewById(R.id.clearButtonArea);
        mHistoryMessageForNone = (TextView)mHistoryAreaView.findViewById(R.id.historyMessageForNone);
        // Hint text shown while the box is empty.
        mAppbar.setHint(getResources().getString(R.string.location_search_search_hint));

        // アプリケーションコンフィグ取得
        mApplicationConfig = DomainRegistry.getInstance().getServiceLocator().getCacheService();

        // 音声認識画面オブジェクトの準備を行う
        initVoiceScreenInstance();

        // 検索条件を受け取る
        if(getMainActivity() != null) {
            // Takes the options the caller left on the activity, then replaces them with
            // SearchOptions(false, true), so a later opening does not reuse these ones unless the
            // caller sets new ones.
            mKeywordSelectCondition = getMainActivity().getKeywordSelectCondition();
            getMainActivity().setKeywordSelectCondition(new SearchOptions(false, true));
        }

        // Loaded before showHistory, which dereferences this list.
        mKeywordSelectHistoryDataArrayList = getHistory();

        // 履歴データを表示
        showHistory();

        // Shows the empty-keyword app bar, hides the suggestion area and adds the suggestion
        // footer before any adapter is set on that list.
        initVisibility();

        // 音声起動
        initVoice();

        // 引数の反映
        initQuery();

        // Listeners are attached after initQuery, so a keyword it writes into the box does not
        // pass through onKeywordChange.
        setListener();

        // The dialog shows only until showParkingChargeDialog sets the stored flag, so it appears
        // on the first opening alone.
        if(!mApplicationConfig.getParkingChargeDialogShown().get()) {
            showParkingChargeDialog();
        }

        // The root view built above becomes the fragment's view.
        return view;
    }

    /**
     * Handles the contact picker started by openActivity with request code 400; cancelled results
     * and results without data are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Without a live activity there is no content resolver to query.
        Activity rootActivity = getMainActivity();
        if (rootActivity == null) {
            return;
        }
        // Backing out of the picker changes nothing on this screen.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (data == null) {
            return;
        }

        // アドレス帳選択、住所補完機能・リクエストコード400
        if(400 == requestCode) {
            // Uri of the postal address row the user chose.
            Uri contact = data.getData();
            if(contact != null) {
                // Dataには使用したい属性名を指定する
                String[] cols = new String[]{ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
                        ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                        ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
                        ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                };

                // The columns are read by index below, so their order in cols fixes which value
                // each key gets.
                Cursor cursor = null;
                // A failed query and a null cursor both end in the same compatibility dialog with
                // nothing written to the box.
                try {
                    cursor = rootActivity.getContentResolver().query(contact, cols, null, null, null);
                } catch (Exception e) {
                    // compatible_address_dialog
                    new AddressNoteCompatibleDialog(getActivity()).show();

                    return;
                }
                // A null cursor means the provider returned nothing usable for this uri.
                if (cursor == null) {

                    // compatible_address_dialog
                    new AddressNoteCompatibleDialog(getActivity()).show();

                    return;
                }

                // Maps each projected column name to its value; the LinkedHashMap keeps projection
                // order, and indexes 0 to 9 line up with cols.
                Map<String, String> rowData = new LinkedHashMap<String, String>();

                // Only the first row is read.
                cursor.moveToFirst();
                rowData.put(cols[0], cursor.getString(0));
                rowData.put(cols[1], cursor.getString(1));
                rowData.put(cols[2], cursor.getString(2));
                rowData.put(cols[3], cursor.getString(3));
                rowData.put(cols[4], cursor.getString(4));
                rowData.put(cols[5], cursor.getString(5));
                rowData.put(cols[6], cursor.getString(6));
                rowData.put(cols[7], cursor.getString(7));
                rowData.put(cols[8], cursor.getString(8));
                rowData.put(cols[9], cursor.getString(9));
                // Closed once the values are copied, before the map is used.
                cursor.close();

                // 住所情報を選択・キーワード入力画面のキーワード入力欄に設定
                String address;
                // Prefers region, city and street, each trimmed and joined with no separator; for
                // example region "Tokyo", city " Chiyoda" and street "1-1 " give
                // "TokyoChiyoda1-1". When any of the three is null the formatted address is used
                // instead.
                if(rowData.get(ContactsContract.CommonDataKinds.StructuredPostal.REGION) != null && rowData.get(ContactsContract.CommonDataKinds.StructuredPostal.CITY) != null && rowData.get(ContactsContract.CommonDataKinds.StructuredPostal.STREET) != null) {
                    address = rowData.get(ContactsContract.CommonDataKinds.StructuredPostal.REGION).trim() + rowData.get(ContactsContract.CommonDataKinds.StructuredPostal.CITY).trim() + rowData.get(ContactsContract.CommonDataKinds.StructuredPostal.STREET).trim();
                }
                else {
                    // Fallback used when region, city or street is missing.
                    address = rowData.get(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
                    address = address.replaceAll("", "");
                    address = address.replaceAll("", "");
                }

                // Setting the text runs onKeywordChange and fetches suggestions; the flag makes
                // the following onResume run search() on the chosen address.
                if(null != mKeywordEditText) {
                    mKeywordEditText.setText(address);
                    mScheduleSearchFlag = true;
                }
            }
        }
    }

    /**
     * Registers this screen's device handler each time it resumes, then runs a search scheduled by
     * an address pick.
     */
    @Override
    public void onResume() {
        super.onResume();

        setEvnoNixHandler(mEvnoNixHandler);
        // The flag is cleared before searching so the search runs only once per address pick.
        if(mScheduleSearchFlag) {
            mScheduleSearchFlag = false;
            this.search();
        }


    }

    /**
     * Stops any voice recognition so it does not continue while the screen is paused.
     */
    @Override
    public void onPause() {
        if(null != mVoiceScreen){
            mVoiceScreen.stop();
        }
        super.onPause();
    }

    /**
     * Restores the device highlight after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted 200 ms later, so the highlight and scroll offset are applied after the change has
        // been handled; nothing runs unless the car device is connected.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run() {
                if(getMainActivity() != null && getMainActivity().isEvnoNixConnected()) {
                    ListView listView = decideList();
                    highlightRowView(listView, mListDataCursor, true);
                }
            }
        },200);


    }


    //------------------------------------------------------------------------------------------------------------------
    // インスタンスメソッド
    //------------------------------------------------------------------------------------------------------------------

    private void addSuggestFooter() {
        // The footer is added with isSelectable false, so it cannot be clicked, and handleAction66
        // subtracts it when bounding the cursor.
        LayoutInflater infrater = LayoutInflater.from(mSuggestListView.getContext());
        final View footerView = infrater.inflate(R.layout.navi_suggest_list_item_footer, mSuggestListView, false);
        mSuggestListView.addFooterView(footerView, null, false);
    }

    // マイクのパーミッションを確認して音声認識を起動する
    private void checkAudioPermission() {
        // Starts recognition only once RECORD_AUDIO is granted; otherwise asks for it or points to
        // app settings.
        if (getActivity() != null
                && getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // When the permission was asked for before and the platform gives no rationale, a new
            // request would show no prompt, so a dialog sends the user to the app's settings page
            // instead.
            if (NaviController.instance.isMicPermissionRequested()
                    && !getActivity().shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                // パーミッションを要求できない場合はアプリの設定画面へ誘導する
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Captured for the button callback, which builds the package uri from it.
                final Context context = getContext();
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.keyword_select_mic_permission_dialog_title);
                builder.setMessage(R.string.keyword_select_mic_permission_dialog_message);
                // Opens this app's details page in system settings, where the microphone can be
                // allowed by hand.
                builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        startActivity(intent);
                    }
                });
                // Closes the dialog and does nothing more.
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ignore
                    }
                });
                builder.show();
            }
            else {
                // Request code 501 is handled in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 501);
            }
        }
        else {
            // Keyboard is hidden first so it does not stay up behind the voice window.
            hideSoftKeyboard();
            startRecognizer();
        }
    }

    /**
     * Returns true when it has taken over the query by routing to the stored domicile, and callers
     * then skip their normal search; it needs an activity and a domicile from NaviController.
     */
    private boolean checkSpecialQuery(String query) {
        if (query.contains("") && getMainActivity() != null && NaviController.instance.getDomicile() != null) {
            hideSoftKeyboard();

            // Mode NONE goes straight to route selection with the domicile as goal;
            // START_POINT_OVERRIDE sets it as start, any other mode sets it as goal, and both open
            // via-point config.
            if (getMainActivity().getRoutePointChangeMode() == RoutePointChangeMode.NONE) {
                gotoHome();
            } else if (getMainActivity().getRoutePointChangeMode() == RoutePointChangeMode.START_POINT_OVERRIDE) {
                getMainActivity().setStartPoint(NaviController.instance.getDomicile(), false);
                getMainActivity().showFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
            } else {
                getMainActivity().setGoalPoint(NaviController.instance.getDomicile(), false);
                getMainActivity().showFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
            }

            return true;
        }
        return false;
    }

    // 履歴消す
    private void clearHistory() {
        // Clears the stored history through MainActivity, then empties the local list so the next
        // showHistory shows the empty message.
        if(getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).clearKeywordHistory();
        }

        mKeywordSelectHistoryDataArrayList = new ArrayList<KeywordHistoryItem>();
    }

    /**
     * Copies only name, note, area name and type; the other SuggestItem fields keep their
     * defaults.
     */
    private SuggestItem convertToSuggestData(KeywordHistoryItem item) {
        SuggestItem data = new SuggestItem();
        data.name  = item.getName();
        data.note  = item.getNote();
        data.areaName = item.getAreaName();
        data.type = item.getType();

        return data;
    }

    // カーソル操作の対象となるリスト
    private ListView decideList() {
        // Returns null for any value other than 1 or 2, which makes the device handlers do
        // nothing.
        switch (mSelectDataType) {
            case 1:
                return mSuggestListView;
            case 2:
                return mHistoryListView;
            default:
                return null;
        }
    }

    /**
     * Common exit for every recognition end other than onRecognizeFinish: cancels the voice
     * screen, restores guidance voice, resumes wake-up and hides the keyboard.
     */
    private void finishRecognizing() {
        if (mVoiceScreen != null) {
            mVoiceScreen.cancel();
        }
        // Undoes setVoiceEnabled(false) from startRecognizer.
        enableInfoVoice();

        final Activity activity = getMainActivity();
        if (null == activity) return;

        // 音声ウェイクアップを再開する
        NaviFragments.startVoiceWakeUpIfEnabled();

        // Posted to the main looper so the keyboard is hidden on the UI thread after the current
        // callback returns.
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(() -> hideSoftKeyboard());
    }

    // 履歴データ取得
    private ArrayList<KeywordHistoryItem> getHistory() {
        // Returns an empty list when the activity is not a MainActivity or returns null, so
        // callers can always call size().
        ArrayList<KeywordHistoryItem> result = new ArrayList<>();

        if(getActivity() instanceof MainActivity) {
            final List<KeywordHistoryItem> history = ((MainActivity) getActivity()).getKeywordHistory(HISTORY_COUNT_MAX);
            if(history != null) {
                // The cast relies on MainActivity returning an ArrayList.
                result = (ArrayList<KeywordHistoryItem>) history;
            }
            else {
                result = new ArrayList<KeywordHistoryItem>();
            }
        }

        return result;
    }


    /**
     * Callers such as checkSpecialQuery check the activity and the domicile before calling.
     */
    private void gotoHome() {
        // 自宅ホーム画面に遷移
        hideSoftKeyboard();
        // Goal is set before the route select screen opens, which reads it.
        getMainActivity().setGoalPoint(NaviController.instance.getDomicile(), false);
        getMainActivity().showFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);
    }

    /**
     * Updates the drive record badge before showing location search.
     */
    private void gotoLocationSearch() {
        hideSoftKeyboard();
        if(getMainActivity() != null){
            DriveRecordBadgeManager.instance.updateBadge(getMainActivity());
            getMainActivity().showFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
        }
    }

    private void hideHistoryArea() {
        mHistoryAreaView.setVisibility(View.GONE);
    }

    private void hideHistoryClearArea() {
        mHistoryClearButtonArea.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard for whatever view has focus and then moves focus to the main layout, so
     * the edit text loses focus too.
     */
    private void hideSoftKeyboard() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        InputMethodManager imManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View windowToken = activity.getCurrentFocus();
        // Focus moves only when a focused view existed and the keyboard was hidden.
        if (imManager != null && windowToken != null) {
            imManager.hideSoftInputFromWindow(windowToken.getWindowToken(), 0);
            if (mMainLayout != null) {
                mMainLayout.requestFocus();
            }
        }
    }

    /**
     * Sends the hide as a message to a Handler on the current thread's looper, so it runs after
     * the current callback.
     */
    private void hideSoftKeyboardHandler() {
        Handler handler = new Handler();
        handler.sendMessage(Message.obtain(handler, new Runnable()
        {
            @Override
            public void run() {
                hideSoftKeyboard();
            }
        }));
    }

    private void hideSuggestArea() {
        mSuggestAreaView.setVisibility(View.GONE);
    }

    /**
     * n 番目の行をハイライト表示にする
     */
    private void highlightRowView(ListView listView, int n, boolean adjust) {
        // Highlighting happens only when the activity enables it for the car device.
        MainActivity mainActivity = this.getMainActivity();
        if (null == mainActivity || !mainActivity.isEvnoNixHighlightEnabled()) {
            return;
        }

        if (listView == null) {
            return;
        }

        // addFooterView wraps the adapter, so the wrapped adapter is the one holding the
        // selection.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter instanceof WrapperListAdapter) {
            listAdapter = ((WrapperListAdapter) listAdapter).getWrappedAdapter();
        }
        BaseAdapter adapter = (BaseAdapter) listAdapter;
        if (adapter == null) {
            return;
        }

        // Refresh the rows so the adapter redraws with the new selection.
        adapter.notifyDataSetChanged();

        // if adjust lv's Y offset value
        if (adjust) {
            // height / 2
            int h2 = listView.getChildCount() / 2;

            // get N - h2
            int top = n - h2;

            // limit N
            if (top < 0) {
                // Scrolls so row n sits near the middle of the visible rows: with 7 visible
                // children and n = 5, h2 = 3 and top = 2; with n = 1, top is -2 and is clamped to
                // 0.
                top = 0;
            }

            // set row Y offset
            listView.setSelectionFromTop(top, 0);
        }

        // 対象の行にデータが無い場合は何もしない
        if (n != -2 && adapter.getCount() > n && adapter.getItem(n) == null) {
            // Stops when the target row exists but holds null; for n == -2, and for n at or past
            // the item count, the check is skipped and the value goes to setSelectedPosition as
            // is.
            return;
        }

        ((SelectionHandler) adapter).setSelectedPosition(n);
    }

    /**
     * Runs when no options were passed or suggestions are enabled; copies the label of the
     * activity's pending SearchCondition into the box.
     */
    private void initQuery() {
        if(mKeywordSelectCondition == null || mKeywordSelectCondition.isSuggestEnabled()) {
            if (null == getActivity()) return;

            if(getMainActivity() == null) {
                return;
            }

            // The pending condition is read and then replaced with an empty one, so it is used
            // only once.
            SearchCondition searchCondition = getMainActivity().getSearchCondition();

            // クリアしておく
            getMainActivity().setSearchCondition(new SearchCondition());

            if (null != searchCondition) {
                String keyword = searchCondition.getLabel();

                if (null != keyword) {
                    setKeywordEditText(keyword);
                }
            }
        }
    }

    /**
     * Initial state: empty-keyword app bar, hidden suggestion area and footer added to the
     * suggestion list.
     */
    private void initVisibility() {
        setAppbarPatternEmptyKeyword();

        hideSuggestArea();

        addSuggestFooter();
    }

    /**
     * When options exist and isHistoryEnabled returns true the screen opens straight into voice
     * input; otherwise the keyboard is shown once the current callback ends.
     */
    private void initVoice() {
        if(mKeywordSelectCondition != null && mKeywordSelectCondition.isHistoryEnabled()) {
            checkAudioPermission();
        }
        else {
            showSoftKeyboardHandler();
        }
    }

    //  音声画面初期化
    private void initVoiceScreenInstance() {
        // Creates the voice screen once, and only when an activity is present; later calls keep
        // the existing instance.
        final MainActivity activity = getMainActivity();

        if (mVoiceScreen == null && activity != null) {
            VersionInfo versionInfo = VersionInfo.INSTANCE;
            // Credentials pair the app id from resources with the installed version name.
            final String appVersion = versionInfo.getVersionName( getActivity().getApplicationContext() );

            // アプリケーションIDの設定
            String appId = this.getString(R.string.voice_app_id);
            AppCredentials credentials = new AppCredentials(appId, appVersion);

            // This fragment is both the close listener and the recognition listener, so results
            // come back to onClose and onRecognize.
            mVoiceScreen = VoiceScreenFactory.createVoiceScreen(activity, credentials, false);

            // 終了リスナの設定
            mVoiceScreen.setOnCloseListener(this);

            // 認識リスナの設定
            mVoiceScreen.setRecognizeListener(this);

        }
    }

    //  音声認識中か否か
    private boolean isVoiceRecognizing() {
        // False when no voice screen exists yet.
        return null != mVoiceScreen && mVoiceScreen.isRecognizing();
    }   //  isVoiceRecognizing()

    /**
     * Moves a recognized phrase into the box, removing spaces, for example "Tokyo Station" becomes
     * "TokyoStation"; skipped when the special-query check has already routed.
     */
    private void searchVoiceQuery() {
        if(TextUtils.isEmpty( mVoiceQuery)) {
            return;
        }

        if(!checkSpecialQuery(mVoiceQuery)){
            setKeywordEditText(mVoiceQuery.replaceAll(" ",""));
        }

        // Cleared so the same phrase is not used again.
        mVoiceQuery = "";

    }

    /**
     * Opens the uri in whatever app handles ACTION_VIEW; nothing happens when the activity is
     * gone.
     */
    private void openUri(String uriString) {
        Activity activity = getMainActivity();

        if(activity == null) {
            return;
        }

        // ブラウザでヘルプのURL開く
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        activity.startActivity(intent);
    }

    /**
     * Placeholder row for a query with no matches: reading, name and note all hold the loader's
     * query, type is Nodata and address holds the message text.
     */
    private SuggestItem packDataWhenZeroMatch() {
        SuggestItem data = new SuggestItem();

        data.reading = "";
        data.name = "";
        data.note = "";

        if(null != mLocalSuggest) {
            data.reading = data.name = data.note = mLocalSuggest.getQuery();
        }

        data.type = SuggestType.Nodata;
        data.address = getString(R.string.function_address_note_dialog_message);

        return data;
    }

    /**
     * Opens the contact postal-address picker; when it cannot be started a dialog explains it, and
     * the beacon is sent in both cases.
     */
    private void pickAddress() {

        hideSoftKeyboard();

        // アドレス帳画面遷移
        if(! this.openActivity()) {
            // アドレス帳起動に失敗した場合アラートダイアログ
            new AddressNotFoundDialog(this.getActivity()).show();
        }

        // ビーコン送信
        if(null != mBeaconer) {
            DebugLog.writeDebug("navidev", "keyword:address_note " + mBeaconer );
            mBeaconer.sendClickWithLabel("", "searchdestination_keyword", "address_note", "");
        }
    }

    /**
     * Returns false when there is no activity, no app handles the pick intent or launching throws;
     * the result arrives in onActivityResult under code 400.
     */
    private boolean openActivity() {
        Intent pickContact = new Intent(Intent.ACTION_PICK);
        pickContact.setType(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_TYPE);
        try {
            Activity activity = getMainActivity();

            if(activity == null) {
                return false;
            }

            if(pickContact.resolveActivity(activity.getPackageManager()) == null) {
                return false;
            }

            startActivityForResult(pickContact, 400);
        }
        catch (ActivityNotFoundException e) {
            return false;
        }

        return true;
    }

    // 履歴保存
    private void saveHistory(SuggestItem item) {
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).saveKeywordHistory(item);
        }
    }

    /**
     * Logs a tap on a suggestion's fill button with the reading, row index and name.
     */
    private void sendAssistEventLog(String query, int pos, String name) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("query", query);
        map.put("pos", String.valueOf(pos));
        map.put("name", name);

        if (null != mBeaconer){
            LogHelper.logEvent(mBeaconer, "assist", map);
        }
    }

    /**
     * Beacon index is 1-based: operation 0 is sent as 1.
     */
    private void sendBeaconForAdd(ActionLogger logger, int operation) {
        if(null != logger) {
            logger.sendClickWithIndex("", "searchdestination_keyword", "keyword_add", operation + 1);
        }
    }

    /**
     * Same 1-based conversion as sendBeaconForAdd, under a different label.
     */
    private void sendBeaconForSuggest(ActionLogger logger, int operation) {
        if(null != logger) {
            logger.sendClickWithIndex("", "searchdestination_keyword", "keyword_suggest", operation + 1);
        }
    }

    /**
     * Reads mSuggestArrayList.get(0), which showSuggest keeps non-empty by adding the zero-match
     * row.
     */
    private void sendQueryinpEventLog(String query, int pos, String name) {
        if (mSuggestListView == null) {
            return;
        }

        final HashMap<String, String> map = new HashMap<>();
        map.put("query", query);
        map.put("", String.valueOf(pos));

        // assistid is the first item's label, or the typed keyword when the label is missing.
        if (mSuggestArrayList.get(0)!= null && mSuggestArrayList.get(0).label != null) {
            map.put("assistid", mSuggestArrayList.get(0).label);
        } else {
            map.put("assistid", name);
        }

        if (null != mBeaconer){
            LogHelper.logEvent(mBeaconer, "queryinp", map);
        }
    }

    /**
     * Logs a chosen suggestion with its type, reading, position and name; nothing is built when no
     * logger exists.
     */
    private void sendSuggestEventLog(final SuggestItem item, final int pos) {
        if(null != mBeaconer){

            // Anonymous HashMap subclass filled in its instance initializer.
            final HashMap<String, String> map = new HashMap<String, String>(){
                {
                    put("poitype", item.type.convertToString());
                    put("", item.label);
                    put("query", item.reading);
                    put("pos", String.valueOf(pos));
                    put("name", item.name);
                    put("", item.areaName);
                }
            };

            LogHelper.logEvent(mBeaconer, "suggest", map);
        }
    }

    /**
     * Pattern 0 with the mic icon; mIsExistsKeyword false makes the right icon start voice input.
     */
    private void setAppbarPatternEmptyKeyword() {
        mIsExistsKeyword = false;
        mAppbar.setPattern(0);
        mAppbar.getInputBox().setRightIcon(R.drawable.ic_mic_24);
        mAppbar.getInputBox().setRightIconColor(98);
        mAppbar.setLeftButton(R.drawable.ic_cancel_24);
        mAppbar.setOption(R.drawable.next);
    }

    /**
     * Pattern 1; mIsExistsKeyword true makes the right icon clear the box.
     */
    private void setAppbarPatternExistsKeyword() {
        mIsExistsKeyword = true;
        mAppbar.setPattern(1);
        mAppbar.getInputBox().setRightIconColor(98);
    }

    /**
     * Caret is placed after the last character so typing continues at the end.
     */
    private void setKeywordEditText(String text) {
        mKeywordEditText.setText(text);
        mKeywordEditText.setSelection(text.length());
    }

    /**
     * Wires every listener of the screen; called once from onCreateView after the views and data
     * exist.
     */
    private void setListener() {
        mHistoryClearButtonArea.setOnClickListener(this);

        // Left button behaves like the back key.
        mAppbar.setLeftClickListener(c -> onBackPressed());
        mAppbar.setOption1ClickListener(c -> pickAddress());
        // The right icon does two things: with text it clears the box and reopens the keyboard,
        // without text it sends a beacon and starts voice input.
        mAppbar.getInputBox().setOnIconClickListener(c -> {
            if(mIsExistsKeyword) {
                setKeywordEditText("");
                showSoftKeyboard();
            }
            else {
                // 音声認識ボタンタップ

                // ビーコン送信
                if(null != mBeaconer) {
                    mBeaconer.sendClickWithLabel("", "searchdestination_keyword", "search_voice", "");
                }

                checkAudioPermission();

            }
        });

        // The long-press tool exists only on debug-signed builds; a stored VoiceOperationMode flag
        // picks between the two actions below.
        if (DebugBuildChecker.isDebugSigned(getMainActivity())) {
            mAppbar.getInputBox().setOnIconLongClickListener(view -> {
                Activity activity = getMainActivity();
                if(activity == null) {
                    return false;
                }

                SharedPreferences pref = activity.getSharedPreferences("VoiceOperation", Context.MODE_PRIVATE);
                boolean voiceOperationMode = pref.getBoolean("VoiceOperationMode", false);

                if(voiceOperationMode == false){
                    // With the mode off, the trimmed box text is passed to NaviFacade.hasResult.
                    NaviFacade.hasResult(mKeywordEditText.getText().toString().trim());
                }
                else{
                    // With a ready synthesizer the text is spoken to file at once; otherwise the
                    // listener and synthesizer are built and speaking happens once initialization
                    // finishes.
                    if(mListener != null && mYJToSpeak != null) {
                        mYJToSpeak.speakToFile(mKeywordEditText.getText().toString().trim(), 10000);
                    }
                    else {
                        mListener = new TtsEventListener() {
                            @Override
                            public void onInitializeFinish(Exception e) {
                                // エンジンの詳細設定
                                mYJToSpeak.setFocusHint(3, 1);
                                mYJToSpeak.setEmphasis(100);

                                // 音声ファイルの生成
                                mYJToSpeak.speakToFile(mKeywordEditText.getText().toString().trim(), 10000);
                            }

                            @Override
                            public void onUtteranceFinish(long hash) {
                                // 音声合成エンジンを解放する
                                if (mYJToSpeak != null) {
                                    mYJToSpeak.stopAllTracks();

                                    if (mYJToSpeak.isInitialized() == true) {
                                        mYJToSpeak.shutdown();
                                    }

                                    // Released after each utterance, so the next long press
                                    // rebuilds the engine.
                                    mYJToSpeak = null;

                                    DebugLog.logVerbose("");
                                }
                            }

                            @Override
                            public void onUtteranceStart(long request, int messageIndex) {

                            }
                        };

                        // A new engine is made on each rebuild; initialization is asynchronous and
                        // ends in onInitializeFinish.
                        mYJToSpeak = new SpeechSynthesizer();

                        // 音声合成エンジンの初期化
                        try {
                            mYJToSpeak.initFromFilesAsync(activity,
                                    mListener,
                                    "",
                                    "",
                                    "",
                                    VoiceDictionaryPaths.voiceDictionaryFiles
                            );
                        } catch (Exception e) {
                            // An initialization failure is only logged; mYJToSpeak stays set and
                            // uninitialized.
                            DebugLog.logError("音声合成エンジン初期化失敗" + e);
                        }
                    }
                }

                // Consumes the long press so no click follows.
                return true;
            });
        }

        // onTextChanged reads the whole box rather than the changed part, and onKeywordChange
        // ignores text that trims to the previous keyword.
        mKeywordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String keyword = mKeywordEditText.getText().toString();

                onKeywordChange(keyword);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Losing focus calls onFocusOut, which does nothing here.
        mKeywordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    onFocusOut();
                }
            }
        });

        // Back key while the keyboard is up: hides it and consumes the key only on ACTION_UP, so
        // ACTION_DOWN still goes on to the IME.
        mKeywordEditText.setOnBackKeyPreImeListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean processed = false;

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // ソフトキーボードを隠す
                    hideSoftKeyboard();
                    processed = true;
                }

                return processed;
            }
        });

        mKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Key events other than ACTION_DOWN are ignored so a single Enter press searches
                // once.
                if(event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                // 検索実行
                if(actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // A null event, the search action or the Enter key all run search(); the
                    // from-params then record the search box as the source.
                    search();
                    KeywordSelectFromParamManager.INSTANCE.setParam(KeywordSelectFromParamManager.KeywordSelectFromParam.SEARCH_BOX);
                    NaviStartFromParamManager.setCurrentFrom(NaviStartFromParamManager.NaviStartFromParam.SEARCH_BOX);
                }

                // Returns false even after searching, leaving the event to default handling.
                return false;
            }
        });

        mSuggestListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView listView, int state){
                // A drag on the suggestion list hides the keyboard so it does not cover the rows.
                if(state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    hideSoftKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView listView,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount){
            }

        });

        mHistoryListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView listView, int state){
                // Same keyboard hiding for drags on the history list.
                if(state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    hideSoftKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView listView,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount){
            }

        });
    }

    /**
     * The negative button is the confirm action, so it clears history, redraws the list and
     * reopens the keyboard; the positive button only closes the dialog.
     */
    private void showClearHistoryDialog() {
        final ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(getMainActivity());

        dialog.setMessage(getString(R.string.keyword_select_clear_history_dialog_message));
        dialog.setNegativeButton(R.string.keyword_select_clear_history_dialog_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 履歴データ消す
                clearHistory();

                // 履歴データ表示
                showHistory();

                showSoftKeyboard();
            }
        });
        dialog.setPositiveButton(R.string.keyword_select_clear_history_dialog_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // ignore
            }
        });
        dialog.show();
    }

    private void showHistory() {
        // Runs before the activity check, so the empty message shows even when the rest of the
        // method stops early.
        if(mKeywordSelectHistoryDataArrayList.size() == 0) {
            hideHistoryClearArea();
            showHistoryMessageForNone();
        }

        if(null == getActivity()) {
            return;
        }
        // Resets the device cursor to the first row and makes history its target list.
        mListDataCursor = 0;
        mSelectDataType = 2;


        showHistoryArea();

        hideSuggestArea();

        // A new adapter is built on each call over the current list.
        final SuggestAdapter adapter = new SuggestAdapter(getActivity(), R.layout.navi_keyword_select_history_list_item, mKeywordSelectHistoryDataArrayList);
        adapter.setOnItemClickListener(new SuggestAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int operation){
                sendBeaconForAdd(mBeaconer, operation);
                // operation is the row index in the history list.
                final KeywordHistoryItem item = mKeywordSelectHistoryDataArrayList.get(operation);
                final SuggestItem historyItem = convertToSuggestData(item);
                final String note = historyItem.note;
                // The trailing space lets the user type more; onKeywordChange trims it, so note
                // "Shibuya" becomes keyword "Shibuya", and if that equals the previous keyword no
                // new fetch happens.
                setKeywordEditText(note + " ");
                showSoftKeyboard();
            }
        });

        mHistoryListView.setAdapter(adapter);
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                if (null != mBeaconer){
                    mBeaconer.sendClickWithLabel("", "searchdestination_keyword", "keyword_search_history", "");
                }

                // The history list has no header or footer, so position maps directly into the
                // list.
                final KeywordHistoryItem item = mKeywordSelectHistoryDataArrayList.get(position);
                final SuggestItem historyItem = convertToSuggestData(item);
                final String note = historyItem.note;
                final String areaName = historyItem.areaName;
                final SuggestType type = historyItem.type;

                // 履歴保存
                saveHistory(historyItem);

                // Searches by area and type when the entry has them, else by keyword; the
                // from-params then record history as the source.
                transitLocationSearch(areaName, note, type);
                KeywordSelectFromParamManager.INSTANCE.setParam(KeywordSelectFromParamManager.KeywordSelectFromParam.SEARCH_HISTORY);
                NaviStartFromParamManager.setCurrentFrom(NaviStartFromParamManager.NaviStartFromParam.SEARCH_HISTORY);
            }
        });

        // With the cursor just reset to 0, handleAction65 leaves it at 0 and highlights nothing.
        if(getMainActivity() != null && getMainActivity().isEvnoNixConnected()) {
            mEvnoNixHandler.handleAction65();
        }
    }

    private void showHistoryArea() {
        mHistoryAreaView.setVisibility(View.VISIBLE);
    }

    private void showHistoryMessageForNone() {
        mHistoryMessageForNone.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the parking charge dialog and sets the stored flag so onCreateView skips it next time.
     */
    private void showParkingChargeDialog() {
        if(getMainActivity() == null) {
            return;
        }

        ParkingChargeDialogFragment dialogFragment = new ParkingChargeDialogFragment();
        dialogFragment.setImage(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.img_functioncommon_fix));
        // commitAllowingStateLoss lets the transaction go through even if the activity state is
        // already saved.
        getFragmentManager().beginTransaction()
                .add(dialogFragment, "parking_charge_dialog_fragment")
                .commitAllowingStateLoss();
        mApplicationConfig.getParkingChargeDialogShown().set(Boolean.TRUE);
    }

    /**
     * Focus is requested first so showSoftInput has a focused target.
     */
    private void showSoftKeyboard() {
        mKeywordEditText.requestFocus();

        if(getActivity() == null || mKeywordEditText == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if(inputMethodManager != null) {
            inputMethodManager.showSoftInput(mKeywordEditText, 0);
        }
    }

    /**
     * Shows the keyboard from a message on the current thread's looper, after onCreateView has
     * returned.
     */
    private void showSoftKeyboardHandler() {
        Handler handler = new Handler();
        handler.sendMessage(Message.obtain(handler, new Runnable()
        {
            @Override
            public void run() {
                showSoftKeyboard();
            }
        }));
    }

    /**
     * Shows the fetched suggestions; it stops when the fragment is detached or no data arrived
     * yet.
     */
    private void showSuggest(String keyword) {
        if(null == getActivity()) return;

        if(!this.isAdded()) return;

        if (null == mSuggestArrayList) return;

        // The count is taken before the placeholder is added, so a zero-match result logs a
        // position count of 0 even though one row is displayed.
        int posCount = mSuggestArrayList.size();

        if(posCount == 0) {
            mSuggestArrayList.add(packDataWhenZeroMatch());
        }


        // Resets the device cursor to the first row and makes suggestions its target list.
        mListDataCursor = 0;
        mSelectDataType = 1;

        showSuggestArea();

        hideHistoryArea();

        final SuggestItemAdapter adapter = new SuggestItemAdapter(getActivity(),
                R.layout.navi_suggest_list_item,
                mSuggestArrayList);
        // The row's fill button puts the note plus a space into the box and logs an assist event
        // when the item has a reading.
        adapter.setListener(new SuggestItemAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int operation) {
                sendBeaconForAdd(mBeaconer, operation);
                final SuggestItem item = mSuggestArrayList.get(operation);
                final String note = item.note;
                setKeywordEditText(note + " ");
                showSoftKeyboard();
                if(getMainActivity() != null && !TextUtils.isEmpty(item.reading)) {
                    sendAssistEventLog(item.reading, operation, item.name);
                }
            }
        });
        mSuggestListView.setAdapter(adapter);
        // Footer rows are not selectable, so position always indexes mSuggestArrayList.
        mSuggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                sendBeaconForSuggest(mBeaconer, position);
                final SuggestItem item = mSuggestArrayList.get(position);
                String note = item.note;
                final String areaName = item.areaName;
                final SuggestType type = item.type;

                saveHistory(item);

                transitLocationSearch(areaName, note, type);

                if(getMainActivity() != null) {
                    sendSuggestEventLog(item, position);
                }

                // The from-params tell a zero-match placeholder apart from a real suggestion.
                if (item.type == SuggestType.Nodata) {
                    KeywordSelectFromParamManager.INSTANCE.setParam(KeywordSelectFromParamManager.KeywordSelectFromParam.SUGGEST_ZEROMATCH);
                } else {
                    KeywordSelectFromParamManager.INSTANCE.setParam(KeywordSelectFromParamManager.KeywordSelectFromParam.SUGGEST);
                }
                NaviStartFromParamManager.setCurrentFrom(NaviStartFromParamManager.NaviStartFromParam.SUGGEST);

                // Clears mKi so the next fetch takes its label from the first result again.
                mKi = null;
            }
        });

        if(getMainActivity() != null && getMainActivity().isEvnoNixConnected()) {
            mEvnoNixHandler.handleAction65();
        }

        // mLocalSuggest is the loader that produced this data, so it is set here.
        if(getMainActivity() != null && null != mLocalSuggest.getQuery()) {
            sendQueryinpEventLog(mLocalSuggest.getQuery(), posCount, keyword);
        }
    }

    private void showSuggestArea() {
        mSuggestAreaView.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the screen: any route point change mode pops back; otherwise the map's azimuth mode
     * picks the read-map screen for FREE or the drive screen for the rest, and a null mode shows
     * nothing.
     */
    private void back() {
        hideSoftKeyboard();

        MainActivity mainActivity = getMainActivity();

        if (mainActivity != null) {
            RoutePointChangeMode changeMode = mainActivity.getRoutePointChangeMode();
            if (changeMode != RoutePointChangeMode.NONE) {
                mainActivity.popFragment();
                return;
            }

            MapAzimuthMode azimuthMode = MapFacade.getMapAzimuthMode();
            if (azimuthMode != null) {
                switch (azimuthMode) {
                    case FREE:
                        mainActivity.showFragment(UIFragmentManager.UIFragmentType.NORMAL_READ_MAP);
                        break;
                    default:
                        mainActivity.showFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
                }
            }
        }
    }

    // サジェストリクエスト
    private void suggest(String keyword) {
        // Any earlier loader is cancelled before a new one is made for this keyword.
        if(mLocalSuggest != null) {
            mLocalSuggest.cancel();
        }

        if(getMainActivity() == null) {
            return;
        }

        // The application context is used and the fragment is passed in so results come back
        // through onFetchSuggest.
        mLocalSuggest = new KeywordSuggestLoader(getMainActivity().getApplicationContext(), keyword);
        mLocalSuggest.setFragment(this);

        // Sends the current position, the map centre and mKi with the request.
        mLocalSuggest.fetchSuggestions(MapFacade.getPresentLatLng(), MapFacade.getCenterLatLng(), mKi);
    }

    /**
     * Entries without an area name, and Address entries, are searched by keyword alone; the rest
     * search by area name and the converted search type.
     */
    private void transitLocationSearch(String areaName, String keyword, SuggestType type) {
        if (areaName == null || areaName.equals("") || type == SuggestType.Address) {
            transitLocationSearch(keyword);
            return;
        }

        if (type.equals("") && !areaName.isEmpty()) {
            keyword = "";
        }

        transitLocationSearch(keyword, areaName, type.convertToSearchType());
    }

    //------------------------------------------------------------------------------------------------------------------
    // 公開処理
    //------------------------------------------------------------------------------------------------------------------

    /**
     * 音声認識終了後にナビの音声案内の状態を戻す。
     */
    public void enableInfoVoice() {
        // Sets guidance voice from NaviController's paused flag; nothing happens without an
        // activity or wrapper.
        MainActivity activity = getMainActivity();
        if(activity != null) {
            YNNaviWrapper naviWrapper = YNNaviWrapper.getInstance(activity,
                    NaviStateHub.getInstance());

            if (naviWrapper != null) {
                naviWrapper.setVoiceEnabled(NaviController.instance.isNaviPaused());
            }
        }
    }

    /**
     * Public entry to the same back handling as the back key.
     */
    public void onBack() {
        back();
    }

    //------------------------------------------------------------------------------------------------------------------
    // イベントハンドラ
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        // Only the history clear area is routed here; the other views have their own listeners.
        switch (v.getId()) {
            case R.id.clearButtonArea:
                if(mBeaconer != null) {
                    mBeaconer.sendClickWithLabel("", "searchdestination_keyword", "delete_btn", "");
                }

                showClearHistoryDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onClose(VoiceScreen voiceScreen) {
        // Closing the voice window cancels recognition; returning true reports the close as
        // handled.
        voiceScreen.cancel();
        return true;
    }

    /**
     * Callback from KeywordSuggestLoader; mKi keeps the first result's label from the first fetch
     * with results until a suggestion row is clicked, e.g. labels "a", then "b" on the next fetch
     * keep mKi "a".
     */
    public void onFetchSuggest(ArrayList<SuggestItem> data, String keyword) {
        mSuggestArrayList = data;

        if(mSuggestArrayList.size() > 0 && mKi == null) {
            mKi = mSuggestArrayList.get(0).label;
        }

        showSuggest(keyword);
    }

    public void onFocusOut() {

    }

    /**
     * Trims the text and ignores it when unchanged, so only real keyword changes refetch;
     * mPreviousKeyword starts empty, so an empty first change is ignored.
     */
    public void onKeywordChange(String enteredText) {
        final String keyword = enteredText.trim();
        if(keyword.equals(mPreviousKeyword)) {
            return;
        }

        mPreviousKeyword = keyword;

        // An empty keyword cancels any pending fetch and goes back to the history list.
        if(keyword.equals("")) {
            // キーワードが入力されていない時

            // Appbar初期化
            setAppbarPatternEmptyKeyword();

            // Suggest取得キャンセル
            if(mLocalSuggest != null ) {
                mLocalSuggest.cancel();
            }

            showHistory();

        }
        else {
            // キーワード入力されている
            setAppbarPatternExistsKeyword();
            // A non-empty keyword switches the app bar and fetches suggestions for it.
            suggest(keyword);
        }
    }

    @Override
    public void onNotRecognized() {
        // Nothing was recognized; the screen resets like a cancel.
        DebugLog.writeInfo("#onNotRecognized", "");
        finishRecognizing();
    }

    @Override
    public boolean onHintSelect(VoiceScreen voiceScreen, String s) {
        // Returning false leaves hint selection to the voice screen.
        return false;
    }

    @Override
    public boolean onRecognize(VoiceScreen voiceScreen, String s) {
        // The beacon is sent only when a logger exists; the result is used either way.
        if (null != mBeaconer) {
            // ビーコンハッシュ作成
            HashMap<String, String> hash = new HashMap<>(3);
            hash.put("act_id", "exec");
            hash.put("act_type", "voice");
            hash.put("query", s);

            // ビーコン送信（音声認識実施）
            mBeaconer.sendEvent("vsearch", hash);
        }

        // 認識結果を保存して認識画面を閉じる
        mVoiceQuery = s;

        // Fills the box, which fetches suggestions, before finishRecognizing restores voice and
        // keyboard state.
        searchVoiceQuery();

        finishRecognizing();
        return true;
    }

    @Override
    public boolean onRequestTextInput(VoiceScreen voiceScreen) {
        // Returning false leaves text input requests to the voice screen.
        return false;
    }

    @Override
    public void onRecognizeCancel() {
        DebugLog.writeInfo("#onRecognizeCancel", "認識処理キャンセル");

        // Cancel and error both end through finishRecognizing.
        finishRecognizing();
    }

    @Override
    public void onRecognizeError() {
        DebugLog.writeInfo("#onRecognizeError", "認識処理エラー");

        finishRecognizing();
    }

    @Override
    public void onRecognizeFinish() {
        // Logs only; cleanup runs in the result, cancel and error callbacks.
        DebugLog.writeInfo("#onRecognizeFinish", "認識処理終了");
    }

    @Override
    public void onRecognizeStart() {
        DebugLog.writeInfo("#onRecognizeStart", "認識処理開始");
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                // マイクパーミッション
                case 501:
                    // An empty result array, as when the request is interrupted, changes nothing.
                    if (grantResults.length > 0) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // 音声認識起動
                            hideSoftKeyboardHandler();
                            startRecognizer();

                        }

                        // Any answer is recorded as having asked, which lets checkAudioPermission
                        // choose the settings dialog later.
                        if (getMainActivity() != null && getMainActivity().getApplicationContext() != null) {
                            // マイクパーミッションを要求済みとして記録する
                            if (!NaviController.instance.isMicPermissionRequested()) {
                                NaviController.instance.setMicPermissionRequested(true);
                            }

                        }
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
        catch (Exception e) {
            // Any exception in this handling is logged and not rethrown.
            DebugLog.logException(e);
        }
    }   //  onRequestPermissionsResult()

    //------------------------------------------------------------------------------------------------------------------
    // 検索呼び出し
    //------------------------------------------------------------------------------------------------------------------
    public void search() {
        // キーワード取得
        final String keyword = mKeywordEditText.getText().toString().trim();
        // A blank keyword does nothing.
        if(keyword.equals("")) {
            return;
        }

        // History is saved before leaving, with name and note both set to the keyword.
        saveHistory(keyword);
        transitLocationSearch(keyword);

    }

    /**
     * Saves a typed keyword as an item with name and note both holding the keyword.
     */
    private void saveHistory(String keyword) {
        SuggestItem item = new SuggestItem();
        item.name = keyword;
        item.note = keyword;

        if(getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).saveKeywordHistory(item);
        }
    }

    /**
     * Runs the special-query check first, then stores a keyword-only condition and opens location
     * search.
     */
    private void transitLocationSearch(String keyword) {
        // 特殊キーワードのチェック
        if(checkSpecialQuery(keyword)){
            return;
        }

        // 地点検索画面に遷移
        if (getMainActivity() != null) {
            getMainActivity().setSearchCondition(new SearchCondition(keyword));
        }

        gotoLocationSearch();
    }

    /**
     * Stores an area-and-type condition and opens location search.
     */
    private void transitLocationSearch(String keyword, String areaName, SearchType type) {
        // 地点検索画面に遷移
        if (getMainActivity() != null) {
            getMainActivity().setSearchCondition(new SearchCondition(
                    areaName, "", "", "", keyword, type));
        }

        gotoLocationSearch();
    }
    //------------------------------------------------------------------------------------------------------------------
    // 音声認識呼び出し
    //------------------------------------------------------------------------------------------------------------------

    //  音声認識起動
    public void startRecognizer() {
        // Lazily creates the voice screen, then starts recognition unless one is already running;
        // the caller checks the microphone permission first.
        if(mVoiceScreen == null) {
            initVoiceScreenInstance();
        }

        if (!isVoiceRecognizing()) {
            //  音声認識中ではない

            MainActivity activity = getMainActivity();

            if(activity == null) {
                return;
            }

            YNNaviWrapper naviWrapper = YNNaviWrapper.getInstance(activity,
                    NaviStateHub.getInstance());

            if (null != naviWrapper) {
                // Guidance voice is turned off for recognition; finishRecognizing turns it back
                // on.
                naviWrapper.setVoiceEnabled(false);
            }

            // ナビゲーションでウェイクアップを停止する
            NaviFragments.stopVoiceWakeUp();

            // 音声認識呼び出し時のオプション設定
            {
                // 音声認識画面に表示するヒントメッセージを設定
                mVoiceScreen.getConfig()
                        .setLayoutParams( VoiceWindowParams.createVoiceWindowParams( activity ) )
                        .setHintTitle( R.string.keyword_select_voice_window_hint_title )
                ;
            }

            // ビーコン送信（音声認識開始時）
            if (null != mBeaconer) {
                // ビーコンハッシュ作成
                HashMap<String, String> hash = new HashMap<>(1);
                // Marks recognition start; onRecognize later sends exec under the same event name.
                hash.put("act_id", "start");

                // ビーコン送信
                mBeaconer.sendEvent("vsearch", hash);
            }

            // 認識処理開始
            mVoiceScreen.startRecognitionWithoutCheck();
        }
    }   //  startRecognizer()

    //------------------------------------------------------------------------------------------------------------------
    // 内部クラス
    //------------------------------------------------------------------------------------------------------------------
    private class AddressNotFoundDialog extends AlertDialog.Builder {
        /**
         * Builds the dialog shown when the contact picker cannot be started; it is configured only
         * when the activity is a MainActivity, and its view beacon is sent on construction, before
         * show().
         */
        public AddressNotFoundDialog(Context context) {
            super(context);

            if(getActivity() instanceof MainActivity) {
                AppCompatActivity activity = (MainActivity)getActivity();
                this.setTitle(activity.getResources().getString(R.string.function_address_note_dialog_dslh_title));
                this.setMessage(activity.getResources().getString(R.string.function_address_note_dialog_dslh_message));
                this.setNegativeButton("",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ignore
                    }
                });
                // Help opens the address-picker help page in a browser.
                this.setPositiveButton("ヘルプを見る",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ブラウザを起動
                        openUri(HELP_URI_ADDRESS_PICKER_FAILURE);
                    }
                });

                // ダイアログ表示ログ送信
                ActionLogger logger = LogHelper.newLoggerWithPageData(activity, "", "alert=addressnote_notfound");
                // The view is logged only when a logger could be made.
                if(null != logger) {
                    DebugLog.writeDebug("navidev", "alert=addressnote_notfound " + logger );
                    logger.sendView("");
                }
            }
        }
    }

    /**
     * Builds the dialog shown when the picked contact's address cannot be read; setup and logging
     * mirror AddressNotFoundDialog.
     */
    private class AddressNoteCompatibleDialog extends AlertDialog.Builder {
        public AddressNoteCompatibleDialog(Context context) {
            super(context);

            if(getActivity() instanceof MainActivity) {
                AppCompatActivity activity = (MainActivity)getActivity();
                this.setTitle(activity.getResources().getString(R.string.function_address_note_dialog_sehl_title));
                this.setMessage(activity.getResources().getString(R.string.function_address_note_dialog_sehl_message));
                this.setNegativeButton("",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ignore
                    }
                });
                this.setPositiveButton("ヘルプを見る",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ブラウザを起動
                        openUri(HELP_URI_ADDRESS_PICKER_FAILURE);
                    }
                });

                // ダイアログ表示ログ送信
                ActionLogger logger = LogHelper.newLoggerWithPageData(activity, "", "alert=addressnote_compatible");
                if(null != logger) {
                    DebugLog.writeDebug("navidev", "alert=addressnote_compatible " + logger );
                    logger.sendView("");
                }
            }
        }
    }

    /**
     * Maps car device actions to this screen; it reaches the fragment through getFragment and
     * reads its private fields directly.
     */
    static private class KeywordSelectEvnoNixHandler extends EvnoNixActionHandler {

        KeywordSelectEvnoNixHandler(MainActivity act, AbstractUIFragment fragment) {
            super(act, fragment);
        }

        /**
         * hide the keyboard
         */
        private void hideKeyboard() {
            // Hides the keyboard for whichever view has focus, if any.
            Activity activity = getMainActivity();
            if (activity == null || activity.getCurrentFocus() == null) {
                return;
            }

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

        /**
         * Passes -2 with no scrolling to both lists, which highlightRowView hands to
         * setSelectedPosition unchecked.
         */
        @Override
        public void handleAction107() {
            if(getKeywordSelectFragment() == null) {
                return;
            }

            if(getKeywordSelectFragment().mSuggestListView != null) {
                getKeywordSelectFragment().highlightRowView(getKeywordSelectFragment().mSuggestListView, -2, false);
            }


            if(getKeywordSelectFragment().mHistoryListView != null) {
                getKeywordSelectFragment().highlightRowView(getKeywordSelectFragment().mHistoryListView,-2,false);
            }

        }

        @Override
        public void handleAction106() {
            // Reopens this screen with SearchOptions(false, false) unless voice recognition is
            // running.
            final MainActivity activity = getMainActivity();

            if (getKeywordSelectFragment().isVoiceRecognizing()) {
                return;
            }

            if(activity != null) {
                activity.setKeywordSelectCondition(new SearchOptions(false, false));
                activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
            }
        }

        @Override
        public void handleAction66() {
            if(getKeywordSelectFragment() == null) {
                return;
            }
            if (getKeywordSelectFragment().isVoiceRecognizing()) {
                return;
            }
            hideKeyboard();

            // Moves the cursor down in the list chosen by decideList and scrolls to it.
            ListView lv = getKeywordSelectFragment().decideList();
            if (lv == null) {
                return;
            }

            // Upper bound leaves out the footer: 5 suggestions plus footer give count 6, bound 6 -
            // 1 - 1 = 4, the last item; 3 history rows with no footer give bound 2.
            if (getKeywordSelectFragment().mListDataCursor < lv.getAdapter().getCount()-lv.getFooterViewsCount()-1) {
                getKeywordSelectFragment().mListDataCursor++;
                getKeywordSelectFragment().highlightRowView(lv, getKeywordSelectFragment().mListDataCursor, true);
            }
        }

        @Override
        public void handleAction68() {
            // Opens destination history unless recognition is running.
            if(getKeywordSelectFragment() == null) {
                return;
            }
            if (getKeywordSelectFragment().isVoiceRecognizing()) {
                return;
            }

            final MainActivity activity = getMainActivity();

            if(activity != null) {
                activity.showFragment(UIFragmentManager.UIFragmentType.DESTINATION_HISTORY);
                hideKeyboard();
            }

        }

        @Override
        public void handleAction65() {
            if(getKeywordSelectFragment() == null) {
                return;
            }

            if (getKeywordSelectFragment().isVoiceRecognizing()) {
                return;
            }

            // Moves the cursor up; a cursor of -1 is first reset to 0, and at 0 nothing happens.
            ListView lv = getKeywordSelectFragment().decideList();
            if (lv == null) {
                return;
            }

            if (getKeywordSelectFragment().mListDataCursor == -1) {
                getKeywordSelectFragment().mListDataCursor = 0;
            }

            if (getKeywordSelectFragment().mListDataCursor > 0) {
                getKeywordSelectFragment().mListDataCursor--;
                getKeywordSelectFragment().highlightRowView(lv, getKeywordSelectFragment().mListDataCursor, true);
            }
        }

        @Override
        public void handleAction72() {
            if(getKeywordSelectFragment() == null) {
                return;
            }

            // Cancels a running recognition first; only when none runs does it go to the drive
            // screen.
            if(getKeywordSelectFragment().mVoiceScreen != null && getKeywordSelectFragment().isVoiceRecognizing()) {
                getKeywordSelectFragment().mVoiceScreen.cancel();
            }
            else {
                MainActivity activity = getMainActivity();

                if(activity != null) {
                    hideKeyboard();
                    activity.showFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
                }

            }
        }

        @Override
        public void handleAction69() {
            // Fires the highlighted row like a click: saves it to history and searches.
            if(getKeywordSelectFragment() == null) {
                return;
            }

            if (getKeywordSelectFragment().isVoiceRecognizing()) {
                return;
            }

            SuggestItem item = null;
            switch(getKeywordSelectFragment().mSelectDataType) {
                case 1:
                    // On the suggestion list getItemAtPosition reads through the footer wrapper,
                    // so cursor values below the item count return items.
                    item = (SuggestItem)getKeywordSelectFragment().mSuggestListView.getItemAtPosition(getKeywordSelectFragment().mListDataCursor);
                    break;
                case 2:
                    KeywordHistoryItem historyItem = (KeywordHistoryItem) getKeywordSelectFragment().mHistoryListView.getItemAtPosition(getKeywordSelectFragment().mListDataCursor);
                    // History rows are converted so both lists share the save and search path
                    // below.
                    item = getKeywordSelectFragment().convertToSuggestData(historyItem);
                    break;
                default:
                    break;
            }

            String note = item.note;
            final String areaName = item.areaName;
            final SuggestType type = item.type;

            getKeywordSelectFragment().saveHistory(item);

            getKeywordSelectFragment().transitLocationSearch(areaName, note, type);
        }

        @Override
        public void handleAction74() {
            // Reopens this screen with SearchOptions(true, false) unless recognition is running.
            if(getKeywordSelectFragment() == null) {
                return;
            }
            if (getKeywordSelectFragment().isVoiceRecognizing()) {
                return;
            }
            final MainActivity activity = getMainActivity();

            if(activity != null) {
                activity.setKeywordSelectCondition(new SearchOptions(true, false));
                activity.showFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
            }
        }

        /**
         * Cast is valid because this handler is only ever built with a KeywordSelectFragment in
         * onCreateView.
         */
        KeywordSelectFragment getKeywordSelectFragment() {
            return (KeywordSelectFragment)getFragment();
        }
    }

}
