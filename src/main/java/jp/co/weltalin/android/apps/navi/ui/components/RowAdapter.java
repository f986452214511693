/*
 * Adapter that binds RowItem entries into rows made of two SimpleButtons, two TextViews and three
 * Space views. getView first lets applyDefaults rewrite the item from its group id. It then sets
 * visibility, minimum height, text, text appearance, colors and the click listener in that order.
 * Each later step reads the flags the earlier ones may have rewritten. Child views are looked up
 * through ViewFinder.findViewCached in every step.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.List;

/**
 * All positions share one view type, so a recycled view may come from another position. For
 * that reason getView binds the item every time, whether the view is new or reused.
 */
public class RowAdapter extends ArrayAdapter<RowItem> {

    private final Context context;
    private int layoutRes;

    public RowAdapter(Context context,
                      int resourceId,
                      List<RowItem> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.layoutRes = resourceId;
    }

    /**
     * Row type 1 uses button color 2 and one theme text color; any other type uses button color 3
     * and another. The background is the same theme color either way, and both secondary texts
     * take the integer resource as alpha on their color.
     */
    private void applyColors(View view, RowItem rowItem) {

        int colorId;
        LinearLayout shopLayout  = (LinearLayout) ViewFinder.findViewCached(view, 2131297309);
        SimpleButton firstText = (SimpleButton) ViewFinder.findViewCached(view, 2131296602);
        SimpleButton thirdText = (SimpleButton) ViewFinder.findViewCached(view, 2131296603);
        TextView secondText = (TextView) ViewFinder.findViewCached(view, 2131298108);
        TextView fourthText = (TextView) ViewFinder.findViewCached(view, 2131298111);

        if (rowItem.getType() != 1) {
            colorId = ThemeUtils.resolveThemeAttr(jp.co.weltalin.android.apps.navi.R.attr.uikit_attr_04a2, context);
            shopLayout.setBackgroundColor(context.getResources().getColor(colorId));

            // thirdText is recolored only when firstVisible is set, as in every other step that
            // touches it.
            firstText.setColor(3);
            if (rowItem.isFirstVisible()) {
                thirdText.setColor(3);
            }
            if (rowItem.isSecondVisible()) {
                colorId = ThemeUtils.resolveThemeAttr(jp.co.weltalin.android.apps.navi.R.attr.uikit_attr_03d0, context);
                secondText.setTextColor(ThemeUtils.withAlpha(context.getResources().getColor(colorId), context.getResources().getInteger(2131361806)));
            }
            if (rowItem.isThirdVisible()) {
                colorId = ThemeUtils.resolveThemeAttr(jp.co.weltalin.android.apps.navi.R.attr.uikit_attr_03d0, context);
                fourthText.setTextColor(ThemeUtils.withAlpha(context.getResources().getColor(colorId), context.getResources().getInteger(2131361806)));
            }

        } else {
            colorId = ThemeUtils.resolveThemeAttr(jp.co.weltalin.android.apps.navi.R.attr.uikit_attr_04a2, context);
            shopLayout.setBackgroundColor(context.getResources().getColor(colorId));

            firstText.setColor(2);
            if (rowItem.isFirstVisible()) {
                thirdText.setColor(2);
            }
            if (rowItem.isSecondVisible()) {
                colorId = ThemeUtils.resolveThemeAttr(jp.co.weltalin.android.apps.navi.R.attr.uikit_attr_03ce, context);
                secondText.setTextColor(ThemeUtils.withAlpha(context.getResources().getColor(colorId), context.getResources().getInteger(2131361806)));
            }
            if (rowItem.isThirdVisible()) {
                colorId = ThemeUtils.resolveThemeAttr(jp.co.weltalin.android.apps.navi.R.attr.uikit_attr_03ce, context);
                fourthText.setTextColor(ThemeUtils.withAlpha(context.getResources().getColor(colorId), context.getResources().getInteger(2131361806)));
            }
        }
    }

    /**
     * Only iconId 1 selects the second dimension. For group ids 0 and 1, applyDefaults has already
     * set iconId to 0, so those rows always take the first.
     */
    private void applyMinimumHeight(View view, RowItem rowItem) {

        LinearLayout shopLayout  = (LinearLayout) ViewFinder.findViewCached(view, 2131297309);
        if (rowItem.getIconId() != 1) {
            shopLayout.setMinimumHeight(context.getResources().getDimensionPixelSize(2131165324));
        } else {
            shopLayout.setMinimumHeight(context.getResources().getDimensionPixelSize(2131165780));
        }
    }

    /**
     * With no listener, any listener left from a previous binding is cleared. Only the first
     * button gets one.
     */
    private void bindClickListener(View view, RowItem rowItem) {
        SimpleButton firstText = (SimpleButton) ViewFinder.findViewCached(view, 2131296602);
        if (rowItem.getClickListener() == null) {
            firstText.setOnClickListener(null);
            return;
        }

        firstText.setOnClickListener(rowItem.getClickListener());

    }

    /**
     * With firstVisible set, the row layout and space2 are shown, and secondVisible and
     * thirdVisible each control their own text and space. Without it, the row layout, space2,
     * space4 and fourthText are hidden even if thirdVisible is set, and only secondVisible still
     * counts. For example, firstVisible false with the other two true leaves only secondText and
     * space3 visible among these views. Both branches set every view they own explicitly, which
     * matters when a row is reused for another position.
     */
    private void applyVisibility(View view, RowItem rowItem) {

        LinearLayout rowLayout = (LinearLayout) ViewFinder.findViewCached(view, 2131297315);
        SimpleButton firstText = (SimpleButton) ViewFinder.findViewCached(view, 2131296602);
        SimpleButton thirdText = (SimpleButton) ViewFinder.findViewCached(view, 2131296603);
        TextView secondText = (TextView) ViewFinder.findViewCached(view, 2131298108);
        TextView fourthText = (TextView) ViewFinder.findViewCached(view, 2131298111);
        Space space2 = (Space) ViewFinder.findViewCached(view, 2131297991);
        Space space3 = (Space) ViewFinder.findViewCached(view, 2131298112);
        Space space4 = (Space) ViewFinder.findViewCached(view, 2131298113);

        if (rowItem.isFirstVisible()) {
            space2.setVisibility(View.VISIBLE);
            rowLayout.setVisibility(View.VISIBLE);

            if (rowItem.isSecondVisible()) {
                space3.setVisibility(View.VISIBLE);
                secondText.setVisibility(View.VISIBLE);

            } else {
                space3.setVisibility(View.GONE);
                secondText.setVisibility(View.GONE);
            }

            if (rowItem.isThirdVisible()) {
                space4.setVisibility(View.VISIBLE);
                fourthText.setVisibility(View.VISIBLE);
            } else {
                space4.setVisibility(View.GONE);
                fourthText.setVisibility(View.GONE);
            }
        } else {
            space2.setVisibility(View.GONE);
            rowLayout.setVisibility(View.GONE);

            space4.setVisibility(View.GONE);
            fourthText.setVisibility(View.GONE);

            if (rowItem.isSecondVisible()) {
                space3.setVisibility(View.VISIBLE);
                secondText.setVisibility(View.VISIBLE);

            } else {
                space3.setVisibility(View.GONE);
                secondText.setVisibility(View.GONE);
            }
        }

        firstText.setPreset(rowItem.getId(), -1);
        if (rowItem.isFirstVisible()) {
            thirdText.setPreset(rowItem.getId(), -1);
        }
    }

    /**
     * Only group ids 0 and 1 are handled, and they differ only in firstVisible (false for 0, true
     * for 1). Any other group id, including the RowItem starting value of -1, leaves the item as
     * the caller set it. The writes go into the list's own item object, so they remain after the
     * row is drawn.
     */
    private void applyDefaults(RowItem rowItem) {
        int groupId = rowItem.getGroupId();
        switch (groupId) {
            case 0:
                rowItem.setType(0);
                rowItem.setIconId(0);
                rowItem.setId(5);
                rowItem.setFirstVisible(false);
                break;
            case 1:
                rowItem.setType(0);
                rowItem.setIconId(0);
                rowItem.setId(5);
                rowItem.setFirstVisible(true);
                break;
        }
    }
    /**
     * Each optional text is written only when its flag is set; with a flag off, that view keeps
     * the text from an earlier binding.
     */
    private void bindText(View view, RowItem rowItem) {
        SimpleButton firstText = (SimpleButton) ViewFinder.findViewCached(view, 2131296602);
        SimpleButton thirdText = (SimpleButton) ViewFinder.findViewCached(view, 2131296603);
        TextView secondText = (TextView) ViewFinder.findViewCached(view, 2131298108);
        TextView fourthText = (TextView) ViewFinder.findViewCached(view, 2131298111);

        firstText.setText(rowItem.getText());
        if (rowItem.isFirstVisible()) {
            thirdText.setText(rowItem.getSubText());
        }
        if (rowItem.isSecondVisible()) {
            secondText.setText(rowItem.getDetailText());
        }

        if (rowItem.isThirdVisible()) {
            fourthText.setText(rowItem.getExtraText());
        }
    }

    /**
     * Both optional TextViews share one text appearance style resource. This step runs before
     * applyColors, so the colors set there are not replaced by the appearance's own color.
     */
    private void applyTextAppearance(View view, RowItem rowItem) {
        TextView secondText = (TextView) ViewFinder.findViewCached(view, 2131298108);
        TextView fourthText = (TextView) ViewFinder.findViewCached(view, 2131298111);

        rowItem.getTextStyle();

        if (rowItem.isSecondVisible()) {
            secondText.setTextAppearance(context, 2131821722);
        }

        if (rowItem.isThirdVisible()) {
            fourthText.setTextAppearance(context, 2131821722);
        }
    }

    /**
     * applyDefaults must run first because every later step reads type, iconId, id or
     * firstVisible, which it may rewrite. A null item returns the view, new or reused, without
     * binding it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // reuse views
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        }

        RowItem rowItem = getItem(position);
        if (rowItem != null) {

            applyDefaults(rowItem); //グループIDを除く他の項目は、自動的に上書き
            applyVisibility(convertView, rowItem);
            applyMinimumHeight(convertView, rowItem);
            bindText(convertView, rowItem);
            applyTextAppearance(convertView, rowItem);
            applyColors(convertView, rowItem);
            bindClickListener(convertView, rowItem);
        }
        return convertView;
    }

    /**
     * All items share a single view type; see the class comment.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
