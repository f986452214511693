/*
 * Feeds the fixed prefecture grouping from PrefectureGroupList into an ExpandableListView, with
 * one group row per region and one child row per prefecture. It keeps a single selected position
 * and highlights either a whole group row (child -1) or one child row. It copies expand and
 * collapse into the group objects so getGroupView can swap its open and closed indicators. Every
 * method indexes the group list directly, so positions must be in range.
 */
package jp.co.weltalin.android.apps.navi.ui.addressSelect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tellano.EvnoNixState;

import jp.co.weltalin.android.apps.navi.R;

public class PrefectureExpandableAdapter extends BaseExpandableListAdapter
{
    private PrefectureGroupList prefectures = null;
    /**
     * -1 means nothing is selected; a group with selectedChild -1 highlights the group row itself.
     */
    protected int selectedGroup = -1;
    protected int selectedChild = -1;

    public PrefectureExpandableAdapter()
    {
        // When EvnoNixState.connected is true, the first group row starts highlighted because
        // selectedChild stays -1; otherwise nothing is highlighted.
        selectedGroup = EvnoNixState.connected ? 0 : -1;
        prefectures = new PrefectureGroupList();
    }

    @Override
    public AddressPair getChild(int i, int i2)
    {
        return prefectures.getPrefectureGroups().get(i).getItem(i2);
    }

    @Override
    public long getChildId(int i, int i2)
    {
        return 0;
    }

    @Override
    public int getChildrenCount(int i)
    {
        return prefectures.getPrefectureGroups().get(i).getItemCount();
    }

    @Override
    public AddressGroup getGroup(int i) {
        return prefectures.getPrefectureGroups().get(i);
    }

    @Override
    public int getGroupCount() {
        return prefectures.getPrefectureGroups().size();
    }

    @Override
    public long getGroupId(int i) {
        return  0;
    }

    /**
     * 選択されている都道府県を入れる
     * @param group int
     * @param child int
     */
    public void setSelectedPosition(int group, int child)
    {
        // This does not refresh the list, so the highlight moves only after notifyDataSetChanged
        // or a redraw.
        selectedGroup = group;
        selectedChild = child;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup)
    {
        // Recycled rows are reused; both background branches set a colour each time, so a recycled
        // row never keeps an old highlight.
        View view2 = view;
        if(view2 == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view2 = inflater.inflate(R.layout.navi_addess_select_expandable, viewGroup, false);
        }
        AddressPair child = getChild(groupPosition, childPosition);
        TextView textView = (TextView)view2.findViewById(R.id.navi_address_prefecture_list_label);
        // The first element of the pair is shown; the second, a two-digit code, is not displayed.
        textView.setText(child.getFirst());

        // 選択中の背景色設定
        if (groupPosition == selectedGroup && childPosition == selectedChild) {
            view2.findViewById(R.id.navi_address_prefecture_list_bg).setBackgroundColor(view2.getResources().getColor(R.color.navi_ui_background));
        } else {
            view2.findViewById(R.id.navi_address_prefecture_list_bg).setBackgroundColor(view2.getResources().getColor(R.color.address_select_background_color));
        }

        return view2;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup)
    {
        View view2 = view;

        if(view2== null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view2 = inflater.inflate(R.layout.navi_addess_select_expandable_group, viewGroup, false);
        }
        AddressGroup group = getGroup(i);
        TextView textView = (TextView)view2.findViewById(R.id.navi_address_prefecture_list_label);
        textView.setText(group.getTitle());

        ImageView groupIndicator = (ImageView) view2.findViewById(R.id.navi_address_prefecture_group_indicator_closed);
        ImageView groupIndicatorExpanded = (ImageView) view2.findViewById(R.id.navi_address_prefecture_group_indicator_expanded);

        // Follows the group object's stored expanded flag, which onGroupExpanded and
        // onGroupCollapsed set, not the isExpanded parameter.
        if(prefectures.getPrefectureGroups().get(i).isExpanded()) {
            groupIndicator.setVisibility(View.GONE);
            groupIndicatorExpanded.setVisibility(View.VISIBLE);
        } else {
            groupIndicator.setVisibility(View.VISIBLE);
            groupIndicatorExpanded.setVisibility(View.GONE);
        }

        // 選択中の背景色設定
        if (i == selectedGroup && -1 == selectedChild) {
            view2.findViewById(R.id.navi_address_prefecture_list_bg).setBackgroundColor(view2.getResources().getColor(R.color.navi_ui_background));
        } else {
            view2.findViewById(R.id.navi_address_prefecture_list_bg).setBackgroundColor(view2.getResources().getColor(R.color.address_select_background_color));
        }

        return view2;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition)
    {
        // The stored flag is updated before the refresh, so the redrawn group row shows the
        // matching indicator.
        prefectures.getPrefectureGroups().get(groupPosition).collapse();
        notifyDataSetChanged();
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {
        prefectures.getPrefectureGroups().get(groupPosition).expand();
        notifyDataSetChanged();
        super.onGroupExpanded(groupPosition);
    }
}
