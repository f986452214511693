/*
 * Adapter that inflates one StandardInputbox row per InputItem. getView builds and binds a row
 * only when no view is passed in. The per-position view types from getViewTypeCount and
 * getItemViewType keep a built row from being handed to another position.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * One input box per row. Each position has its own view type, so each row is built and bound
 * only once and keeps the text typed into it.
 */
public class InputboxAdapter extends ArrayAdapter {

    private Context context;
    private int layoutRes;
    private int viewTypeCount;

    public InputboxAdapter(Context context,
                        int resourceId,
                        List<InputItem> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.layoutRes = resourceId;
    }

    /**
     * Every row gets the same theme background; row type 1 selects one minimum-height dimension,
     * and any other type selects the other.
     */
    private void applyRowStyle(LinearLayout rowLayout, int rowType) {
        rowLayout.setBackgroundColor(context.getResources().getColor(ThemeUtils.resolveThemeAttr(jp.co.weltalin.android.apps.navi.R.attr.uikit_attr_04a2, context)));
        switch (rowType) {
            case 1:
                rowLayout.setMinimumHeight(context.getResources().getDimensionPixelSize(2131165780));
                break;
            default:
                rowLayout.setMinimumHeight(context.getResources().getDimensionPixelSize(2131165324));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // reuse views
        if (convertView == null) {
            // A non-null convertView is returned as it is, without rebinding, so the row keeps
            // whatever its box already holds.
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);

            InputItem inputItem = (InputItem) getItem(position);
            StandardInputbox inputbox = (StandardInputbox) ViewFinder.findViewCached(convertView, 2131297243);

            if (inputItem != null) {
                LinearLayout rowLayout = (LinearLayout) ViewFinder.findViewCached(convertView, 2131297249);
                applyRowStyle(rowLayout, inputItem.getRowType());
                inputbox.setText(inputItem.getText());
            }
            // Runs even when the item is null, on a box whose text was never set.
            inputbox.resetIcons();
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Also caches the count for getItemViewType, so this must run before view types are asked
        // for. An empty list still reports 1, since an adapter must report at least one view type.
        viewTypeCount = Math.max(1, super.getCount());
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0 to 2 get types 0 to 2. A position at or past the cached count,
        // for example after items are added, gets IGNORE_ITEM_VIEW_TYPE. Before getViewTypeCount
        // has run, the cached value is 0, so every position gets it.
        return position < viewTypeCount ? position : IGNORE_ITEM_VIEW_TYPE;
    }
}
