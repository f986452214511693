package brand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The list of brand groups of the brand icon settings (written from its caller,
 * BrandIconConfigFragment): one row with the group's name for each group.
 */
public class BrandCategoryAdapter extends ArrayAdapter<BrandCategory> {
    public BrandCategoryAdapter(Context context, int resource, List<BrandCategory> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }
}
