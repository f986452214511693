package jp.co.weltalin.android.apps.navi.ui.menu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The side menu's rows, in MainActivity (the adapter's context must be it). */
@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {

    @Test
    public void showsAHeaderAndAnItemRow() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        List<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(activity, "Settings", MenuItem2.ItemType.HEADER));
        items.add(new MenuItem2(activity, "Notices", MenuItem2.ItemType.ITEM, 3));
        MenuAdapter adapter = new MenuAdapter(activity, items);
        ListView list = new ListView(activity);

        View header = adapter.getView(0, null, list);
        assertEquals(View.GONE, header.findViewById(R.id.menu_row_item).getVisibility());
        assertEquals("Settings", ((TextView) header.findViewById(R.id.menu_text_header)).getText().toString());
        View row = adapter.getView(1, header, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.menu_row_item).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.menu_row_header).getVisibility());
        assertEquals("Notices", ((TextView) row.findViewById(R.id.menu_text_title)).getText().toString());
        adapter.unregister();
    }
}
