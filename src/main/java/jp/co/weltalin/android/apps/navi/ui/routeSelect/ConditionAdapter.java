/*
 * Feeds ConditionItem rows to a list view by inflating custom_list for each position and filling
 * its image and text from that item. The constructor keeps the caller's list by reference, so
 * changes to that list change what getCount and getItem report.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

import java.util.ArrayList;

public class ConditionAdapter extends BaseAdapter {
    ArrayList<ConditionItem> items;

    public ConditionAdapter(ArrayList<ConditionItem> items){
        this.items = items;
    }

    @Override
    public ConditionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A row view is inflated with attachToRoot false because the list attaches the returned view
     * itself.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // アイテムの表示を行うViewを作成
        View itemView = LayoutInflater.from(parent.getContext()).inflate(jp.co.weltalin.android.apps.navi.R.layout.custom_list, parent, false);

        // アイテムID
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
        TextView listTextView = (TextView) itemView.findViewById(R.id.text);

        // Both values come from getItem(position), which throws for a position outside 0 to
        // size-1.
        imageView.setImageResource(getItem(position).getIconResId());
        listTextView.setText(getItem(position).getLabel());

        return itemView;
    }
}
