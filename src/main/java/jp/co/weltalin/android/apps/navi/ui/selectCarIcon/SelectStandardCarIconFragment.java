package jp.co.weltalin.android.apps.navi.ui.selectCarIcon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import transit.list.ListItem;
import transit.list.ListItemAdapter;

/**
 * The car icon screen (UIFragmentType.SELECT_STANDARD_CAR_ICON, opened from the settings; written
 * from its callers and the files beside it): lists the standard car icons with the one in use
 * marked; a tap makes that icon the car icon and goes back.
 */
public class SelectStandardCarIconFragment extends AbstractUIFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private final List<CarIconMode> modes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_standard_car_icon, container, false);
        SimpleAppBar appBar = view.findViewById(R.id.select_car_icon_app_bar);
        listView = view.findViewById(R.id.select_car_icon_list);
        appBar.setBackClickListener(v -> onBackPressed());

        MainActivity activity = getMainActivity();
        List<ListItem> items = new ArrayList<>();
        modes.clear();
        for (CarIconMode mode : CarIconMode.values()) {
            modes.add(mode);
            items.add(new ListItem(0, mode.ordinal(), mode.name(), mode.getCode(),
                    mode.getBitmap(inflater.getContext(), false), mode.createBitmap(inflater.getContext(), false)));
        }
        ListItemAdapter adapter = new ListItemAdapter(inflater.getContext(), 0);
        adapter.setData(items, activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NaviController.instance.setCarIcon(modes.get(position));
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.popFragment();
        }
    }
}
