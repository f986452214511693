/*
 * Drives a route guide list in which each RouteParams row is drawn with one of three layouts. The
 * last row uses the header layout, rows whose limit code is in the special set use the special
 * layout, and all other rows use the normal layout. getItemViewType and getView apply the same
 * choice, so a recycled view always matches its row type. getIconResource picks each row's left
 * icon from the limit code, from the waypoint's order in the locations list, or from passIndex.
 * getLabelHtml builds a distance label with an optional small caption. The car icon view from the
 * latest bind is kept so updateDisplayMode can repaint it later with new dark-mode and
 * high-contrast flags.
 */
package jp.co.weltalin.android.apps.navi.ui.naviGeneralRoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.navi.history.NaviController;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

/**
 * ルートリスト表示 - ルートガイド ListViewに指定するAdapter
 */
public class RouteGuideAdapter extends ArrayAdapter<RouteParams> {
    private LayoutInflater inflater = null ;
    /**
     * Waypoint list that getIconResource searches by name to number waypoint rows; setLocations
     * replaces it.
     */
    private ArrayList<LocationModel> locations = null ;
    /**
     * Layout ids whose index in this list is the view type number: header 0, normal 1, special 2.
     * getViewTypeCount reports the list's size.
     */
    private ArrayList<Integer> viewTypes = null ;
    /**
     * Both flags are passed to updateCarIcon on every bind, so rows bound later get the latest
     * display mode.
     */
    private boolean darkMode = false;
    private boolean highContrast = false;
    /**
     * Car icon view from the most recently bound row that has one. It stays null until such a row
     * is bound, and updateDisplayMode does nothing while it is null.
     */
    private ImageView iconView = null;

    public RouteGuideAdapter(Context context, int id, ArrayList<RouteParams> routes,
                             ArrayList<LocationModel> locations,
                             LocationModel displayLocation) {
        super(context, id, routes) ;
        this.locations = locations ;

        // ViewTypeとして使うレイアウトを登録する
        viewTypes = new ArrayList<Integer>() ;
        viewTypes.add(R.layout.view_holder_header) ;
        viewTypes.add(R.layout.view_holder_route_list_normal) ;
        viewTypes.add(R.layout.view_holder_route_list_special) ;

        // The inflater is fetched once here, and getView inflates new rows only when it is
        // non-null.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    //----------------------------------------------------------
    // セッター
    //--------------------------------------------------

    public void setLocations(ArrayList<LocationModel> locations, LocationModel displayLocation) {
        // Only rows bound after this call take their waypoint numbers from the new list; rows
        // already on screen keep their icons until they are bound again.
        this.locations = locations ;
    }


    void setDarkMode(boolean isDarkMode) {
        darkMode = isDarkMode;
    }

    public void setHighContrast(boolean isHighContrast) {
        highContrast = isHighContrast;
    }

    @Override
    public int getItemViewType (int position){
        RouteParams route = getItem(position);
        // リストの最後の行はヘッダー用レイアウトを使う
        int viewId ;
        // Position count-1 is the last row. With 5 items, position 4 gets the header layout even
        // if its route is special.
        if(position == this.getCount() -1){
            viewId = R.layout.view_holder_header;
        }else if(this.isSpecialNode(route)){
            viewId = R.layout.view_holder_route_list_special;
        }else{
            viewId = R.layout.view_holder_route_list_normal;
        }

        if (this.viewTypes != null) {
            // indexOf turns the chosen layout id into its slot in viewTypes, giving 0, 1 or 2.
            return this.viewTypes.indexOf(viewId);
        }else{
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteParams route = getItem(position);
        View rowView = convertView ;

       // convertView が空の場合は、新しくViewを生成する。
        if (rowView == null) {

            if (this.inflater != null) {
                // This is the same three-way choice as getItemViewType; if the two differed, a
                // recycled convertView of one layout could be reused for a row of another type.
                if(position == this.getCount() -1){
                    rowView = this.inflater.inflate(R.layout.view_holder_header, parent, false);
                }else if(this.isSpecialNode(route)){
                    rowView = this.inflater.inflate(R.layout.view_holder_route_list_special, parent, false);
                }else{
                    rowView = this.inflater.inflate(R.layout.view_holder_route_list_normal, parent, false);
                }
            }
        }
        
        // 各行にアイコンとラベルを設定する。
        if(rowView != null) {
            // 各行のラベル
            TextView label = rowView.findViewById(R.id.route_guide_list_label);

            // 各行の左のアイコン
            ImageView leftIcon = rowView.findViewById(R.id.route_guide_list_left_icon);
            if (leftIcon != null) {
                // アイコン
                leftIcon.setBackgroundResource(this.getIconResource(route, position));

                // Scaletype
                leftIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // ラベルのセット
            if(label != null) {
                if(position == this.getCount() -1){
                    // The last (header) row gets an empty label and no distance HTML.
                    label.setText("");
                }else{
                    label.setText(Html.fromHtml(this.getLabelHtml(route)));
                }
            }

            // 各行の右のアイコン
            ImageView rightIcon = rowView.findViewById(R.id.route_guide_list_right_icon);
            View rightDivider = rowView.findViewById(R.id.route_guide_list_divider);

            if ((rightIcon != null) && (rightDivider != null)) {

                // 表示する
                rightIcon.setVisibility(View.VISIBLE);
                // Both views are first set back to VISIBLE because a recycled row may still be
                // GONE from an earlier position. Only position count-2 hides them; with 5 items,
                // that is position 3.
                rightDivider.setVisibility(View.VISIBLE);
                
                // 最後から2番目の行は、右アイコンなし
                if (this.getCount() - 2 == position) {
                    rightIcon.setVisibility(View.GONE);
                    rightDivider.setVisibility(View.GONE);
                }
            }

            // Initialize icon
            this.iconView = rowView.findViewById(R.id.carIcon);
            if (this.iconView != null) {
                this.updateCarIcon(darkMode, highContrast);
            }

        }
        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        // Reports 1 type if viewTypes is missing, so the count matches the 0 that getItemViewType
        // returns in that case.
        int count = 1 ;
        if (this.viewTypes != null) {
            count = this.viewTypes.size() ;
        }
        return count ;
    }
    
    @Override
    public boolean isEnabled(int position) {
        return true ;
    }

    public void updateDisplayMode(boolean isDarkMode, boolean isHighContrast) {
        // The flags are stored only after an icon view has been bound. Before that the call is
        // ignored, and later binds use the old flags.
        if (this.iconView != null) {
            setDarkMode(isDarkMode);
            setHighContrast(isHighContrast);
            updateCarIcon(isDarkMode, isHighContrast);
        }
    }

    //----------------------------------------------------------
    // ローカルメソッド
    //--------------------------------------------------

    /**
     * ルートリストの各行に設定する背景アイコンを取得する。
     * 
     * @param route         ルートセグメント情報
     * @param index         リストのインデックス
     * @return              アイコンリソース
     */
    private int getIconResource(RouteParams route, int index) {
        // Returns 0 (no resource) for a null route or for any code that no case matches.
        int iconId = 0 ;
        if(route != null){
            // リソースを設定する。
            switch (route.limit) {
                // Limit 100 gets the car icon and 101 gets the start icon, whatever passIndex is.
                case 100:
                    return R.drawable.icon_route_list_car ;
                case 101:
                    return R.drawable.icon_route_list_start;
                case 8://経由地
                    // The waypoint number is the 1-based index of the last entry in locations
                    // whose name equals route.from, and it defaults to 1. For example, names [A,
                    // B, C] with from "B" give 2 and the waypoint_2 icon.
                    int number = 1 ;
                    if (this.locations != null) {
                        // 経由地を順番に見て、名前が一致するものの番号を割り出す
                        for (int i = 0 ; i < this.locations.size() ; i++) {
                            if (this.locations.get(i).getName().equals(route.from)) {
                                number = i + 1 ;
                            }
                        }
                    }
                    
                    // アイコンのセット
                    if (number == 1) {
                        return R.drawable.icon_route_list_waypoint_1 ;
                    }else if (number == 2) {
                        return R.drawable.icon_route_list_waypoint_2 ;
                    }else if (number == 3) {
                        return R.drawable.icon_route_list_waypoint_3 ;
                    }
                // A waypoint number above 3 does not return in case 8, so it falls through here,
                // and the passIndex switch below picks the icon.
                default:
                    break ;
            }
            
            // passIndex 0–6 selects a direction icon: special nodes use the advice bar set and
            // other rows the road set. passIndex 7 uses the destination icon in both cases.
            switch(route.passIndex){
                case 0:
                    return this.isSpecialNode(route) ? R.drawable.icon_advice_bar_left_backward : R.drawable.icon_route_list_road_1 ;
                case 1:
                    return this.isSpecialNode(route) ? R.drawable.icon_advice_bar_left_forward : R.drawable.icon_route_list_road_2 ;
                case 2:
                    return this.isSpecialNode(route) ? R.drawable.icon_advice_bar_left : R.drawable.icon_route_list_road_3 ;
                case 3:
                    return this.isSpecialNode(route) ? R.drawable.icon_advice_bar_left_back : R.drawable.icon_route_list_road_4 ;
                case 4:
                    return this.isSpecialNode(route) ? R.drawable.icon_advice_bar_right_backward : R.drawable.icon_route_list_road_5 ;
                case 5:
                    return this.isSpecialNode(route) ? R.drawable.icon_advice_bar_right_forward : R.drawable.icon_route_list_road_6 ;
                case 6:
                    return this.isSpecialNode(route) ? R.drawable.icon_advice_bar_right : R.drawable.icon_route_list_road_7 ;
                case 7:
                    return R.drawable.icon_route_list_destination ;
                default:
                    break;
            }
        }
        return iconId ;
    }

    /**
     * 距離を表示するためのHTML文を取得する。
     * @param route         ルートセグメント
     * @return              表示用HTML
     */
    private String getLabelHtml(RouteParams route){
        // The label starts with the distance formatted from route.mode; only special nodes get a
        // small second line.
        String html = "" ;
        if(route != null){
            // 距離の表示
            html += UiUtils.formatDistance(route.mode) + "" ;
            
            // 特殊かどうかの判定
            if(this.isSpecialNode(route)){
                html += "<br><small>" ;
                // When from is null or empty, the caption depends on passIndex, and only values 0
                // and 6 add visible text.
                if (RouteListUtils.isNullOrEmpty(route.from)) {
                    switch (route.passIndex) {
                        case 0:
                            html += "左斜め後ろ方向" ;
                            break;
                        case 1:
                            html += "" ;
                            break;
                        case 2:
                            html += "" ;
                            break;
                        case 3:
                            html += "" ;
                            break;
                        case 4:
                            html += "" ;
                            break;
                        case 5:
                            html += "" ;
                            break;
                        case 6:
                            html += "右斜め後ろ方向" ;
                            break;
                        case 7:
                        default:
                            html += "" ;
                            break;
                    }
                } else {
                    // 長い名前は省略して表示する
                    if (route.from != null && route.from.length() > 6) {
                        // Names longer than 6 characters keep their first 5 plus an ellipsis, so
                        // "ABCDEFG" becomes "ABCDE...". A name of exactly 6 characters is shown
                        // whole.
                        html += route.from.substring(0, 5) + "...";
                    } else {
                        html += route.from;
                    }
                }
                html += "</small>" ;
            }
        }
        return html;
    }

    /**
     * 異形ノードか判定する。
     *
     * @param route         ルート上のセグメント情報
     * @return              異形ノードの場合true
     */
    private boolean isSpecialNode(RouteParams route) {
        // A route is special only when its limit is one of the eleven listed codes; a null route
        // is never special.
        boolean special = false ;
        if (route != null) {
            // Type をみて、特殊ノードか判定する
            switch (route.limit) {
                case 20:
                case 21:
                case 19:
                case 17:
                case 18:
                case 11:
                case 23:
                case 9:
                case 1:
                case 26:
                case 0:
                    special = true ;
                    break ;
                default :
            }
        }
        return special ;
    }

    /**
     * アイコンを更新する。
     */
    private void  updateCarIcon(boolean isDarkMode, boolean isHighContrast){
        // Update icon
        NaviController naviController = NaviController.instance;
        // Only the CAR_ICON icon type sets a bitmap, loaded with the high-contrast flag; other
        // types leave the image unchanged. iconView is used directly, so both callers check it for
        // null first.
        switch (naviController.getIconType()) {
            case CAR_ICON:
                Bitmap picture = naviController.getCarIcon().getBitmap(this.getContext(), isHighContrast);
                iconView.setImageBitmap(picture);
                break;
            default:
        }
    }


}
