package jp.co.weltalin.android.apps.navi.ui.locationSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MainActivityHolder;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.specific.APILocalSuggest;
import jp.co.weltalin.android.apps.navi.connection.specific.APISearch;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.components.InputAppbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import evnonix.EvnoNixManager;
import tellano.EvnoNixState;
import webapi.LocalSearchStub;
import webapi.LocalSearchStub.Place;

/** A keyword typed in the search bar is searched at the search server; a picked result shows its detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeywordSearchTest {

    private LocalSearchStub server;
    private AppInfoServerStub appInfo;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalSearchStub()
                .add(new Place("Ramen Taro", "らーめんたろう", "東京都千代田区丸の内1-1", "13101", "0101", 35.6812, 139.7671))
                .add(new Place("Ramen Jiro", "らーめんじろう", "東京都港区三田2-16", "13103", "0101", 35.6480, 139.7410))
                .add(new Place("Sushi Kan", "すしかん", "東京都中央区銀座4-1", "13102", "0102", 35.6717, 139.7650));
        appInfo = new AppInfoServerStub(new JSONObject().put("Result", new JSONArray().put(new JSONObject()
                .put("Category", "app_url").put("Urls", new JSONArray()
                        .put(new JSONObject().put("Type", "search").put("Url", server.searchUrl()))
                        .put(new JSONObject().put("Type", "localsuggest").put("Url", server.suggestUrl()))
                        .put(new JSONObject().put("Type", "addressdirectory").put("Url", server.directoryUrl())))))
                .toString());
        System.setProperty("appinfo.url", appInfo.url());
        // the search's and the suggest's addresses are kept for the process once read: this test's server, not an earlier test's
        ReflectionHelpers.setField(APISearch.API, "mUrl", null);
        ReflectionHelpers.setField(APILocalSuggest.API, "mUrl", null);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idleUntil(() -> server.searchUrl().equals(AppInfo.API.getUrl("search"))); // not an earlier test's
    }

    @After
    public void tearDown() {
        System.clearProperty("appinfo.url");
        appInfo.close();
        server.close();
    }

    private EditText openKeywordSelect() {
        Taps.tap(activity.findViewById(R.id.input_text_area));
        assertEquals(UIFragmentType.KEYWORD_SELECT, activity.getCurrentFragmentType());
        InputAppbar bar = activity.getShownFragment().requireView().findViewById(R.id.keywordSelectHeader);
        return Taps.assertOnScreen(bar.getInputBox().getEditView());
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The keyword screen, opened the first time, shows the parking charge notice with its image; its close button closes it. */
    @Test
    public void theParkingChargeNoticeClosesByItsButton() throws Exception {
        openKeywordSelect();
        androidx.fragment.app.DialogFragment notice = (androidx.fragment.app.DialogFragment) activity.getShownFragment()
                .getParentFragmentManager().findFragmentByTag("parking_charge_dialog_fragment");
        TextView close = notice.requireView().findViewById(R.id.btn_close);
        assertEquals(activity.getString(R.string.parking_charge_dialog_close), close.getText().toString());
        ImageView image = Taps.assertOnScreen(notice.requireView().findViewById(R.id.iv_parking_charge));
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        Taps.screenshot(close, "parking_charge_dialog");
        Taps.tap(close);
        assertTrue(notice.getDialog() == null || !notice.getDialog().isShowing());
    }

    @Test
    public void typedKeywordListsTheServersMatchesAndOpensTheDetail() throws Exception {
        EditText box = openKeywordSelect();
        box.setText("ramen");
        ShadowLooper.idleMainLooper();
        Taps.screenshot(box, "keyword_select");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.LOCATION_SEARCH, activity.getCurrentFragmentType());
        View screen = activity.getShownFragment().requireView();
        ListView list = screen.findViewById(R.id.location_search_result_list).findViewById(R.id.list_item);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        Taps.screenshot(list, "location_search");

        Taps.tapItem(list, 1);
        Taps.screenshot(list, "location_search_card");
        View card = Taps.assertOnScreen(screen.findViewById(R.id.ysnMiniView));
        slideUp(card);
        assertEquals(UIFragmentType.POI_DETAIL, activity.getCurrentFragmentType());
        TextView name = activity.getShownFragment().requireView().findViewById(R.id.detail_textview_name);
        assertEquals("Ramen Jiro", Taps.assertOnScreen(name).getText().toString());
        Taps.screenshot(name, "poi_detail");
    }

    @Test
    public void theKeywordHistoryListsTheSearchedKeywordsAndSearchesOneAgain() throws Exception {
        server.add(new Place("Soba An", "そばあん", "東京都中央区日本橋1-1", "13102", "0102", 35.6840, 139.7740));
        for (String keyword : new String[] {"Curry", "soba"}) {
            EditText box = openKeywordSelect();
            box.setText(keyword);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idleUntil(() -> activity.getSearchCondition().getResults() != null);
            Taps.tap(activity.findViewById(R.id.location_search_app_bar).findViewById(R.id.simple_alternative_back));
        }
        openKeywordSelect();
        ListView history = Taps.assertOnScreen(activity.findViewById(R.id.historyList));
        assertEquals(2, history.getCount());
        assertEquals("soba", ((TextView) history.getChildAt(0).findViewById(R.id.historyText)).getText().toString());
        assertEquals("Curry", ((TextView) history.getChildAt(1).findViewById(R.id.historyText)).getText().toString());
        Taps.tapItem(history, 0);
        assertEquals(UIFragmentType.LOCATION_SEARCH, activity.getCurrentFragmentType());
        // searched again for "soba" (the app keeps a search's answer for five minutes, so the server saw it once)
        assertEquals("soba", activity.getSearchCondition().getLabel());
        ListView list = activity.findViewById(R.id.location_search_result_list).findViewById(R.id.list_item);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("Soba An", activity.getSearchCondition().getResults().get(0).getName());
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("/search") && r.contains("query=soba&")).count());
        // the row's button puts its keyword into the search box
        Taps.tap(activity.findViewById(R.id.location_search_app_bar).findViewById(R.id.simple_alternative_back));
        EditText box = openKeywordSelect();
        history = activity.findViewById(R.id.historyList);
        assertEquals(2, history.getCount());
        Taps.tap(history.getChildAt(0).findViewById(R.id.deleteHistoryButton));
        assertEquals("soba ", box.getText().toString());
    }

    /** While the car kit is connected, in night colours, its down key moves the highlight to the next suggestion. */
    @Test
    public void theCarKitsDownKeyHighlightsTheNextSuggestion() throws Exception {
        Handler[] keys = new Handler[1];
        EvnoNixManager.getInstance().setController(new EvnoNixManager.EvnoNixController() {
            @Override public void setMainHandler(Handler handler) { }
            @Override public void setSettingHandler(Handler handler) { keys[0] = handler; }
            @Override public void startLeDiscovery() { }
            @Override public void stopLeDiscovery() { }
            @Override public void removeDevice(String address) { }
            @Override public void connectDevice(String address) { }
            @Override public void cancelConnect() { }
        });
        EvnoNixState.connected = true;
        // the activity shown in night colours: it is made again
        activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        ShadowLooper.idleMainLooper();
        activity = MainActivityHolder.getMainActivity();
        try {
            openKeywordSelect().setText("ramen");
            ListView list = activity.findViewById(R.id.suggestList);
            idleUntil(() -> list.getCount() == 3); // two suggestions and the list's footer
            Message down = Message.obtain(keys[0], 535);
            Bundle key = new Bundle();
            key.putInt("action", 66);
            down.setData(key);
            down.sendToTarget();
            ShadowLooper.idleMainLooper();
            assertEquals(activity.getColor(R.color.selectdestination_bg_highlighted),
                    ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        } finally {
            EvnoNixState.connected = false;
            EvnoNixManager.getInstance().setController(null);
        }
    }

    /** In night colours, the car kit's down key stops at the last suggestion, above the list's footer, and its select key searches it. */
    @Test
    public void theCarKitsDownKeyStopsAtTheLastSuggestionWhichItsSelectKeySearches() throws Exception {
        Handler[] keys = new Handler[1];
        EvnoNixManager.getInstance().setController(new EvnoNixManager.EvnoNixController() {
            @Override public void setMainHandler(Handler handler) { }
            @Override public void setSettingHandler(Handler handler) { keys[0] = handler; }
            @Override public void startLeDiscovery() { }
            @Override public void stopLeDiscovery() { }
            @Override public void removeDevice(String address) { }
            @Override public void connectDevice(String address) { }
            @Override public void cancelConnect() { }
        });
        EvnoNixState.connected = true;
        activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        ShadowLooper.idleMainLooper();
        activity = MainActivityHolder.getMainActivity();
        try {
            openKeywordSelect().setText("ramen");
            ListView list = activity.findViewById(R.id.suggestList);
            idleUntil(() -> list.getCount() == 3); // two suggestions and the list's footer
            for (int action : new int[] {66, 66, 66, 69}) {
                Message press = Message.obtain(keys[0], 535);
                Bundle key = new Bundle();
                key.putInt("action", action);
                press.setData(key);
                press.sendToTarget();
                ShadowLooper.idleMainLooper();
            }
            assertEquals(UIFragmentType.LOCATION_SEARCH, activity.getCurrentFragmentType());
            assertEquals("Ramen Jiro", activity.getSearchCondition().getLabel());
        } finally {
            EvnoNixState.connected = false;
            EvnoNixManager.getInstance().setController(null);
        }
    }

    /** The user's finger slides the card up from its button. */
    public static void slideUp(View card) {
        View button = null;
        for (View v : card.getTouchables()) {
            if (v.isShown() && v instanceof android.widget.Button) {
                button = Taps.assertOnScreen(v);
            }
        }
        int[] at = new int[2];
        button.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        View window = card.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, x, y - 151, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 60, android.view.MotionEvent.ACTION_UP, x, y - 151, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emptyKeywordSearchesNothing() throws Exception {
        EditText box = openKeywordSelect();
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.KEYWORD_SELECT, activity.getCurrentFragmentType());
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("/search")));
    }
}
