/*
 * Renders ListItem rows, reusing row views through a ViewHolder. It keeps its own items list,
 * which getItem and getCount read. add appends to both that list and the ArrayAdapter's storage,
 * while setData replaces only the adapter's own list. Enabled rows call activity.resizeBitmap, so
 * setData must supply the activity before they are drawn. Disabled rows hide the title, icon and
 * badge and show disabledView.
 */
package transit.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import app.navi.history.NaviController;

public class ListItemAdapter extends ArrayAdapter<ListItem> {
    /**
     * Null until setData. getView dereferences it for every enabled row.
     */
    MainActivity activity;
    private List<ListItem> items;
    /**
     * Target size passed to resizeBitmap for icons, and for badges when type is nonzero.
     */
    private int iconSize;

    /**
     * Caches a row's child views, stored as that row view's tag.
     */
    static class ViewHolder {
        ImageView badgeView;
        LinearLayout disabledView;
        ImageView iconView;
        TextView infoText;
        TextView selectedMark;
        TextView stdMark;
        TextView title;

        ViewHolder() {
        }
    }

    public ListItemAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.iconSize = 480;
        this.items = new ArrayList<>();
        this.activity = null;
    }

    @Override
    public void add(ListItem object) {
        // Keeps the local list in step with ArrayAdapter's storage; only add does this.
        this.items.add(object);
        super.add(object);
    }

    @Override
    public ListItem getItem(int index) {
        return this.items.get(index);
    }

    public void setData(List<ListItem> items2, MainActivity acti) {
        // Stores the given list reference itself; nothing is copied here.
        this.items = items2;
        this.activity = acti;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflates and wires a new row only when no recycled view is offered.
            convertView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(2131493216, parent, false);
            ViewHolder viewHolder2 = new ViewHolder();
            viewHolder2.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder2.iconView = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder2.badgeView = (ImageView) convertView.findViewById(R.id.badge);
            viewHolder2.infoText = (TextView) convertView.findViewById(R.id.infoText);
            viewHolder2.disabledView = (LinearLayout) convertView.findViewById(R.id.disabledView);
            if (this.activity != null) {
                // infoText is set only when a row is first inflated, so rows inflated before an
                // activity was set keep no info text.
                viewHolder2.infoText.setText(this.activity.getInfoText());
            }
            viewHolder2.selectedMark = (TextView) convertView.findViewById(R.id.selected);
            viewHolder2.stdMark = (TextView) convertView.findViewById(R.id.std);
            convertView.setTag(viewHolder2);
            viewHolder = viewHolder2;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ListItem item = getItem(position);
        if (item.isEnabled()) {
            // Type 0 badges are shown at their own size with a 16px right margin; other types are
            // resized to iconSize.
            if (item.getType() == 0) {
                viewHolder.badgeView.setImageBitmap(item.getBadge());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewHolder.badgeView.getLayoutParams();
                mlp.rightMargin = 16;
                viewHolder.badgeView.setLayoutParams(mlp);
            } else {
                viewHolder.badgeView.setImageBitmap(this.activity.resizeBitmap(item.getBadge(), this.iconSize));
            }
            viewHolder.title.setText(item.getTitle());
            viewHolder.iconView.setImageBitmap(this.activity.resizeBitmap(item.getIcon(), this.iconSize));
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.badgeView.setVisibility(View.VISIBLE);
            viewHolder.disabledView.setVisibility(View.GONE);
            // stdMark is shown only for the item whose code equals this literal.
            if (item.getCode().equals("stdcclbl")) {
                viewHolder.stdMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.stdMark.setVisibility(View.GONE);
            }
            // selectedMark is shown when the row's code matches the code of NaviController's
            // current car icon.
            if (item.getCode().equals(NaviController.instance.getCarIcon().getCode())) {
                viewHolder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedMark.setVisibility(View.GONE);
            }
        } else {
            // A disabled row hides its content and shows only disabledView.
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.badgeView.setVisibility(View.GONE);
            viewHolder.disabledView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
