/*
 * Feeds a list view with SpotItemBuilder rows, each inflated from the layout id the item carries
 * as its view type. getView fills the title, one or two SkewerInfoSwitchableLayout panels, the
 * selection and category icons, a restriction icon chosen from the item's RegulationInfo codes,
 * and, for the two tall layouts, a row of route icons that spills into a second row when there are
 * too many. Because list views recycle rows, the visibilities and child views it changes are reset
 * before being set again. Two label methods map the same RegulationInfo codes to display strings.
 */
package app.navi.icons;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.DestinationInfoType;
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode;
import jp.co.weltalin.android.apps.navi.ui.naviTollRoadOnSkewer.SkewerInfoSwitchableLayout;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;
import app.navi.history.NaviController;

public class SpotListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<SpotItemBuilder> items;
    /**
     * Layout ids this adapter may inflate; an item's view type must be one of them, since
     * getItemViewType returns its index here and getViewTypeCount returns the list size.
     */
    private final List<Integer> viewTypes;
    private final Context context;
    /**
     * May be null; when set, the same listener is attached to each newly inflated row.
     */
    private final View.OnClickListener onClickListener;

    /**
     * Builds an adapter whose rows get no click listener.
     */
    public SpotListAdapter(Context context, List<SpotItemBuilder> items) {
        this(context,items,null);
    }
    public SpotListAdapter(Context context, List<SpotItemBuilder> items,  View.OnClickListener onClickListener) {
        this.context = context;
        this.items = items;
        this.onClickListener = onClickListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewTypes = new ArrayList<>();
        // The add order fixes each layout's view type index, 0 to 5, and recycled rows are matched
        // by that index.
        viewTypes.add(R.layout.skewer_spot_list_arrow_hiway);
        viewTypes.add(R.layout.skewer_spot_list_arrow_hiway_bighight);
        viewTypes.add(R.layout.skewer_spot_list_only_amount);
        viewTypes.add(R.layout.skewer_spot_list_only_amount_highht);
        viewTypes.add(R.layout.skewer_spot_list_alternative);
        viewTypes.add(R.layout.skewer_spot_list_alternative_bighight);
    }

    /**
     * Maps RouteParams.passIndex 0 to 7 to a drawable id; any other index yields 0, which getView
     * passes to setBackgroundResource and so clears the icon's background. routeParams must not be
     * null.
     */
    private int getCategoryIcon( RouteParams routeParams){
        int type = routeParams.passIndex;
        switch (type) {
            case 0:
                return 2131232108;
            case 1:
                return 2131232124;
            case 2:
                return 2131232120;
            case 3:
                return 2131232132;
            case 4:
                return 2131232122;
            case 5:
                return 2131232126;
            case 6:
                return 2131232110;
            case 7:
                return 2131232136;
            default:
                break;
        }
        return 0;
    }


    /**
     * Picks the restriction drawable by regCode, then regDetailCode. Returns -1 when no icon
     * applies: regCode 0, a regCode outside 1 to 7, or a detail code not listed under its regCode.
     * For example regCode 1 with detail 8 gets its own icon, while detail 9 matches no case and
     * leaves -1.
     */
    private int getRestrictionIcon(YNNaviWrapper.RegulationInfo restrictionInfo){
        int iconResId = -1;
        int regCode = restrictionInfo.regCode;
        int regDetailCode = restrictionInfo.regDetailCode;


        switch(regCode) {
            case 0:
                //情報なし

                break;
            case 1:
                //通行止
                switch(regDetailCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 255:
                        iconResId = 2131232188;
                        break;
                    case 8:
                        iconResId = 2131232189;
                        break;
                }
                break;
            case 2:
                //車種通行止
                switch(regDetailCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 255:
                        iconResId = 2131232190;
                        break;
                }
                break;
            case 3:
                //ランプ規制
                switch(regDetailCode) {
                    case 2:
                    case 5:
                    case 255:
                        iconResId = 2131232192;
                        break;
                    case 1:
                        iconResId = 2131232185;
                        break;
                    case 3:
                    case 4:
                        iconResId = 2131232186;
                        break;
                }
                break;
            // Both case groups below give the same icon; unlisted detail codes such as 9 leave -1.
            case 4:
                //車線規制
                switch(regDetailCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 41:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 42:
                    case 43:
                    case 16:
                        iconResId = 2131232195;
                        break;
                    case 31:
                    case 32:
                    case 255://不明
                        iconResId = 2131232195;
                        break;


                }
                break;
            // Detail codes 1 to 14 and 21 each get their own icon; any other, such as 0, leaves
            // -1.
            case 5:
                //片側規制
                switch(regDetailCode) {
                    case 1:
                        iconResId = 2131232197;
                        break;
                    case 2:
                        iconResId = 2131232203;
                        break;
                    case 3:
                        iconResId = 2131232204;
                        break;
                    case 4:
                        iconResId = 2131232205;
                        break;
                    case 5:
                        iconResId = 2131232206;
                        break;
                    case 6:
                        iconResId = 2131232207;
                        break;
                    case 7:
                        iconResId = 2131232208;
                        break;
                    case 8:
                        iconResId = 2131232209;
                        break;
                    case 9:
                        iconResId = 2131232210;
                        break;
                    case 10:
                        iconResId = 2131232198;
                        break;
                    case 11:
                        iconResId = 2131232199;
                        break;
                    case 12:
                        iconResId = 2131232200;
                        break;
                    case 13:
                        iconResId = 2131232201;
                        break;
                    case 14:
                        iconResId = 2131232202;
                        break;
                    case 21:
                        iconResId = 2131232211;
                        break;
                }
                break;
            case 6:
                //チェーン規制
                switch(regDetailCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        iconResId = 2131232193;
                        break;
                }
                break;
            case 7:
                //その他通行規制
                switch(regDetailCode) {
                    case 1:
                        iconResId = 2131232194;
                        break;
                    case 2:
                        iconResId = 2131232196;
                        break;
                }
                break;
            default:
                break;
        }
        return iconResId;
    }

    /**
     * Turns causeCode into a cause label: 0 to 8 and 15 have their own text, and 14 or any other
     * code gets the default label, so the result is never null. restrictionInfo must not be null.
     */
    public String getAccidentTypeLabel (YNNaviWrapper.RegulationInfo restrictionInfo) {
        //情報タイプ (事故など原因)
        int causeCode = restrictionInfo.causeCode;
        String accidentType = "その他";
        switch (causeCode) {
            case 0:
                accidentType = "気象・災害";
                break;
            case 1:
                accidentType = "災害の恐れ";
                break;
            case 2:
                accidentType = "火災";
                break;
            case 3:
                accidentType = "事故";
                break;
            case 4:
                accidentType = "故障車";
                break;
            case 5:
                accidentType = "障害物";
                break;
            case 6:
                accidentType = "作業";
                break;
            case 7:
                accidentType = "工事";
                break;
            case 8:
                accidentType = "行事・催事等";
                break;

            case 15:
                //不明
                accidentType = "不明";
                break;
            case 14:
            default:
                accidentType = "その他";
                break;
        }

        return accidentType;
    }

    /**
     * Turns regCode into a regulation label: 0 gives an empty string, and any code outside 0 to 8
     * and 15 gets the default label.
     */
    public String getRegulationLabel(YNNaviWrapper.RegulationInfo restrictionInfo) {
        int regCode = restrictionInfo.regCode;
        String typeString = "その他";

        switch(regCode) {
            case 0:
                //情報なし
                typeString = "";
                break;
            case 1:
                //通行止
                typeString = "通行止";
                break;
            case 2:
                //車種通行止
                typeString = "車種通行止";
                break;
            case 3:
                //ランプ規制
                typeString =  "ランプ規制";
                break;
            case 4:
                //車線規制
                typeString = "車線規制";
                break;
            case 5:
                //片側規制
                typeString = "片側規制";
                break;
            case 6:
                //チェーン規制
                typeString = "チェーン規制";
                break;
            case 7:
                //その他通行規制
                typeString = "その他通行規制";
                break;
            case 8:
                //注意喚起
                typeString = "注意喚起";
                break;
            case 15:
                //不明
                typeString = "不明";
                break;
            default:
                typeString = "その他";
                break;
        }
        return typeString;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override

    public int getViewTypeCount() {
        return viewTypes.size();
    }

    @Override

    public int getItemViewType(int position) {
        SpotItemBuilder item = items.get(position);
        return viewTypes.indexOf(item.getViewType());
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * リストの描画
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A non-null convertView comes from a row of the same view type, so it already has this
        // item's layout. Only a fresh inflate attaches the click listener, and a recycled row
        // keeps the listener it got then.
        SpotItemBuilder item = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(item.getViewType(), parent, false);
            if (onClickListener != null) {
                convertView.setOnClickListener(onClickListener);
            }
        }

        // findViewById returns null when the layout lacks an id. skewer_info_2 and spot_info_icon
        // are null-checked, and the route icon rows are read only for the tall layouts; the title,
        // skewer_info_1, both selection icons, route_info_layout and route_info_icon are used
        // unchecked, so every layout in viewTypes must contain them.
        TextView titleTextView = (TextView)convertView.findViewById(R.id.list_item_title);
        SkewerInfoSwitchableLayout skewerInfo1 = (SkewerInfoSwitchableLayout) convertView.findViewById(R.id.skewer_info_1);
        SkewerInfoSwitchableLayout skewerInfo2 = (SkewerInfoSwitchableLayout) convertView.findViewById(R.id.skewer_info_2);
        ImageView selectedIcon = (ImageView)convertView.findViewById(R.id.selected_icon);
        ImageView selectedIconForRouteList = (ImageView)convertView.findViewById(R.id.selected_icon_for_route);
        LinearLayout routeInfoLayout = (LinearLayout)convertView.findViewById(R.id.route_info_layout);
        ImageView routeInfoIcon = (ImageView)convertView.findViewById(R.id.route_info_icon);
        ImageView spotInfoIcon = (ImageView)convertView.findViewById(R.id.spot_info_icon);


        // In landscape on a non-smartphone display mode, a title of 7 or more characters is cut to
        // its first 5 plus an ellipsis; for example an 8-character name shows as 5 characters and
        // "...". Otherwise the full name set below stays.
        String title = item.getName();
        titleTextView.setText(item.getName());

        //横向きかつSMARTPHONE以外では、7文字以上のタイトルを先頭5文字と"..."に省略する
        if( (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)  &&
                (MapFacade.getDisplayMode() != DisplayMode.SMARTPHONE))
        {
            if(title !=null && (title.length() > 6) ){
                title = title.substring(0,5) + "...";
                titleTextView.setText(title);
            }
        }

        // A layout with a second panel shows arrival time and remaining distance side by side;
        // otherwise its single panel follows the destination info type held by NaviController.
        if(skewerInfo2 != null)
        {
            //到着予定時刻と残距離を同時に表示
            skewerInfo1.setInfo(item, DestinationInfoType.TIME_OF_ARRIVAL);
            skewerInfo2.setInfo(item, DestinationInfoType.DISTANCE_TO_DESTINATION);
        }
        else
        {
            //一ヶ所で、設定に応じた表示方法
            skewerInfo1.setInfo(item, NaviController.instance.getDestinationInfoType());
        }

        // Only layouts with spot_info_icon show a category icon, and for them getCategory must not
        // be null.
        if (spotInfoIcon != null) {
            spotInfoIcon.setBackgroundResource(getCategoryIcon(item.getCategory()));
        }

        // Both selection icons take the same drawable for each state, so they stay in step
        // whichever one is visible.
        if (item.isSelected()) {
            selectedIcon.setBackgroundResource(R.drawable.spot_btn_list_transit);
            selectedIconForRouteList.setBackgroundResource(R.drawable.spot_btn_list_transit);
        } else {
            selectedIcon.setBackgroundResource(R.drawable.spot_btn_list_transit_h);
            selectedIconForRouteList.setBackgroundResource(R.drawable.spot_btn_list_transit_h);
        }

        // Both route views are hidden first so that a recycled row which showed a restriction does
        // not keep it. They are shown again only when the item asks for route display, has a
        // RegulationInfo and getRestrictionIcon finds an icon other than -1.
        selectedIconForRouteList.setVisibility(View.GONE) ;
        routeInfoLayout.setVisibility(View.GONE);
        if (item.isShowRoute() && item.getRestriction() != null) {
            int resId = getRestrictionIcon(item.getRestriction());
            if (resId != -1) {
                routeInfoLayout.setVisibility(View.VISIBLE);
                selectedIconForRouteList.setVisibility(View.VISIBLE) ;
                routeInfoIcon.setBackgroundResource(resId);
            }
        }

        // Only the two tall layouts carry the inline and overflow route icon rows read below.
        if( item.getViewType() == R.layout.skewer_spot_list_arrow_hiway_bighight ||  item.getViewType() == R.layout.skewer_spot_list_alternative_bighight  ) {
            final ArrayList<Integer> routeIconResIds = new ArrayList<>();
            final LinearLayout inlineRouteIcons = convertView.findViewById(R.id.route_icons_inline_layout);
            final LinearLayout overflowRouteIcons = convertView.findViewById(R.id.route_icons_overflow_layout);

            final int MAXINLINE;
            final boolean hideIcon;
            // MAXINLINE is how many route icons fit in the first row: 7 in landscape smartphone
            // mode, 5 otherwise. hideIcon is true only in landscape non-smartphone mode and caps
            // each icon at 32 dp.
            if( this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                if( MapFacade.getDisplayMode() != DisplayMode.SMARTPHONE ) {
                    MAXINLINE = 5;
                    hideIcon = true;
                }
                else {
                    MAXINLINE = 7;
                    hideIcon = false;
                }
            }else {
                hideIcon = false;
                MAXINLINE = 5;
            }
            //アイコンリストのクリア
            routeIconResIds.clear();

            // Both rows are emptied because a recycled row still holds the previous item's icons;
            // the overflow row stays hidden unless the split below needs it.
            if(overflowRouteIcons.getChildCount() >0){
                overflowRouteIcons.removeAllViews();
            }
            overflowRouteIcons.setVisibility(View.GONE);
            if(inlineRouteIcons.getChildCount() >0){
                inlineRouteIcons.removeAllViews();
            }
            // spot_btn_sap always comes first, and it is the only icon when the category or its
            // option is null.
            routeIconResIds.add(R.drawable.spot_btn_sap);
            SpotItemBuilder iconSrc = item;
            RouteParams iconSrcRouteParams = iconSrc.getCategory();
            if( iconSrcRouteParams!=null && iconSrcRouteParams.option!=null) {
                if(iconSrcRouteParams.option.items != null){
                    // Logs the start point and option item count for debugging only.
                    DebugLog.writeDebug("dev_user", "SAPA_"+iconSrcRouteParams.from + "_" + iconSrcRouteParams.option.items.length);
                }
                routeIconResIds.addAll(RouteIconCollector.collectIconResIds(iconSrcRouteParams.option));
                //重複するアイコンを除く
                for(int i = 0;i < routeIconResIds.size()-1; i++){
                    int j = i + 1;
                    while(j < routeIconResIds.size()){
                        if(routeIconResIds.get(i).equals(routeIconResIds.get(j))){
                            routeIconResIds.remove(j);
                            continue;
                        }
                        j++;
                    }
                }

            }

            //アイコンレイアウトの調整
            //1. MAXINLINE以下
            if( routeIconResIds.size() <= MAXINLINE){
                for(int resId : routeIconResIds){
                    ImageView m =  new ImageView(this.context);
                    // Caps the icon at 32 dp on each side and scales it down to fit, keeping its
                    // aspect ratio.
                    if(hideIcon){
                        m.setMaxWidth(UiUtils.dpToPx(32f,this.context));
                        m.setMaxHeight(UiUtils.dpToPx(32f,this.context));
                        m.setAdjustViewBounds(true);
                        m.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    m.setImageResource(resId);
                    inlineRouteIcons.addView(m);
                }
            }
            //2. 2行
            else {
                // Otherwise, indexes below MAXINLINE fill the first row and the rest fill the
                // overflow row, which is then shown; for example 7 icons with MAXINLINE 5 put 5
                // inline and 2 below.
                DebugLog.writeDebug("dev_user", iconSrc.getName() + "MAXINLINEより多い");
                for (int i = 0; i < routeIconResIds.size(); i++) {
                    ImageView m = new ImageView(this.context);
                    if(hideIcon){
                        m.setMaxWidth(UiUtils.dpToPx(32f,this.context));
                        m.setMaxHeight(UiUtils.dpToPx(32f,this.context));
                        m.setAdjustViewBounds(true);
                        m.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    m.setImageResource(routeIconResIds.get(i));
                    if (i >= MAXINLINE) {
                        overflowRouteIcons.addView(m);
                    } else {
                        inlineRouteIcons.addView(m);
                    }
                }
                overflowRouteIcons.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }
}
