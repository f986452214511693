package jp.co.weltalin.android.apps.navi.ui.keywordSelect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.database.KeywordHistoryItem;

import jp.co.weltalin.android.apps.navi.R;
import tellano.EvnoNixState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import jp.co.weltalin.android.apps.navi.Taps;

/** The keyword search's suggestion rows: the icon of each kind, the row highlighted for the car unit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuggestItemAdapterTest {

    @After
    public void disconnect() {
        EvnoNixState.connected = false;
    }

    @Test
    public void eachKindGetsItsIconAndTheFirstRowIsHighlightedWhileTheCarUnitIsConnected() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SuggestItem station = new SuggestItem();
        station.type = SuggestType.Station;
        station.name = "東京駅";
        station.address = "千代田区";
        SuggestItem transit = new SuggestItem();
        transit.type = SuggestType.Qac;
        transit.name = "東京タワー";
        transit.address = "港区";
        transit.note = "芝公園";
        ArrayList<SuggestItem> items = new ArrayList<>();
        items.add(station);
        items.add(transit);

        EvnoNixState.connected = true;
        SuggestItemAdapter adapter = new SuggestItemAdapter(activity, 0, items);
        FrameLayout parent = new FrameLayout(activity);
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);

        assertEquals(R.drawable.selectdestination_icon_list_station, iconOf(first));
        assertEquals(R.drawable.selectdestination_icon_list_gotunettransit, iconOf(second));
        assertEquals(activity.getColor(R.color.selectdestination_bg_highlighted),
                ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(activity.getColor(R.color.selectdestination_list_bg),
                ((ColorDrawable) second.getBackground()).getColor());
    }

    @Test
    public void historyRowShowsThePickedSuggestionAndItsDeleteButtonNamesTheRow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<KeywordHistoryItem> history = new ArrayList<>();
        history.add(new KeywordHistoryItem("とうき", "東京駅", "東京駅", SuggestType.Station, "g1", "千代田区", 1L));
        history.add(new KeywordHistoryItem("ふじ", "富士山", "富士山", SuggestType.None, "", "", 2L));
        SuggestAdapter adapter = new SuggestAdapter(activity, 0, history);
        List<Integer> deleted = new ArrayList<>();
        adapter.setOnItemClickListener((view, position) -> deleted.add(position));

        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(1);
        Taps.tap(row.findViewById(R.id.deleteHistoryButton));

        assertEquals("富士山", ((TextView) row.findViewById(R.id.historyText)).getText().toString());
        assertEquals(List.of(1), deleted);
    }

    private static int iconOf(View row) {
        ImageView icon = row.findViewById(R.id.candidateImageButton);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
