package jp.co.weltalin.android.apps.navi.ui.components;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

/** The insurance consent's "ID not match" dialog row (history_row_item) shows its button and hides the unused texts. */
@RunWith(RobolectricTestRunner.class)
public class RowAdapterTest {

    @Test
    public void theChangeIdRowShowsItsButtonOnly() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RowItem item = new RowItem();
        item.setType(1);
        item.setText("Change ID");

        View row = new RowAdapter(activity, R.layout.history_row_item, Collections.singletonList(item))
                .getView(0, null, new ListView(activity));

        assertEquals("Change ID", ((SimpleButton) row.findViewById(R.id.uikit_id_015a)).getText());
        assertEquals(View.GONE, row.findViewById(R.id.uikit_id_073c).getVisibility());
    }
}
