/*
 * Adapter that turns each LabelItem into a section row with a theme background, the item's text,
 * an optional text appearance and a theme text color. getView fills a row only at the moment it
 * inflates it, and returns any passed-in view unchanged.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Section label rows. Rows are not recycled, so each row is built and bound from its own item.
 */
public class LabelAdapter extends ArrayAdapter {

    private Context context;
    private int layoutRes;

    public LabelAdapter(Context context,
                        int resourceId,
                        List<LabelItem> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.layoutRes = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // reuse views
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);

            LabelItem labelItem = (LabelItem) getItem(position);
            TextView sectionText = (TextView) ViewFinder.findViewCached(convertView, 2131296657);
            LinearLayout sectionLayout = (LinearLayout) ViewFinder.findViewCached(convertView, 2131296658);
            int colorId;
            // The background is applied whether or not the item is null.
            colorId = ThemeUtils.resolveThemeAttr(jp.co.weltalin.android.apps.navi.R.attr.uikit_attr_04a2, context);
            sectionLayout.setBackgroundColor(context.getResources().getColor(colorId));
            if (labelItem != null) {
                // A null text leaves the text from the inflated layout in place.
                if (labelItem.getText() != null) {
                    sectionText.setText(labelItem.getText());
                }

                // DEFAULT_STYLE (-1) keeps the layout's appearance; any other value is applied as
                // a style resource.
                if (labelItem.getStyle() != LabelItem.DEFAULT_STYLE) {
                    sectionText.setTextAppearance(context, labelItem.getStyle());
                }
            }

            // Set after the text appearance, because setTextAppearance can also set a text color
            // and would otherwise replace this one.
            colorId = ThemeUtils.resolveThemeAttr(jp.co.weltalin.android.apps.navi.R.attr.uikit_attr_03d0, context);
            sectionText.setTextColor(context.getResources().getColor(colorId));
        }
        return convertView;
    }

    /**
     * A single view type; getItemViewType below keeps rows out of recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

}
