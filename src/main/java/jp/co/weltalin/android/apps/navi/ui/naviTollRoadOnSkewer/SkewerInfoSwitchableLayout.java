/*
 * Shows either estimated-arrival text or distance-to-destination text in up to three TextViews
 * inflated into this layout, and colours that text to match the day or night map scheme. setInfo
 * stores two string arrays taken from a SpotItemBuilder, then calls updateForType. updateForType
 * hides all three texts and refills them from whichever array matches the DestinationInfoType.
 * Text colour follows the attach, observe and detach cycle of a ColorSchemeController observer,
 * with changes posted through the handler.
 */
package jp.co.weltalin.android.apps.navi.ui.naviTollRoadOnSkewer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import app.navi.icons.SpotItemBuilder;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.DestinationInfoType;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.map.ColorSchemeController;
import jp.co.weltalin.android.apps.navi.ui.view.viewGroup.ActivityAwareLinearLayout;
import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;

public class SkewerInfoSwitchableLayout extends ActivityAwareLinearLayout implements Observer {

    /**
     * Bound to the Looper of the constructing thread. update posts its text-colour changes through
     * it so they run there.
     */
    Handler handler = new Handler();

    /* 到着予定時刻	*/
    private String[] timeOfArrivalTexts = new String[3];
    /* 目的地までの距離 */
    private String[] distanceTexts = new String[2];

    /* 表示するテキスト */
    private TextView firstText = null;
    /**
     * All three fields stay null unless the constructor inflates the child layout.
     */
    private TextView secondText = null;
    private TextView thirdText = null;

    public SkewerInfoSwitchableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With no activity, or in the layout editor, nothing is inflated. Attach then skips
        // colouring because firstText is null.
        if(this.isInEditMode() || this.getMainActivity() == null){
            return;
        }
        // Inflated with a null parent and then added below, so it becomes this layout's child.
        View view = this.getMainActivity().getLayoutInflater().inflate(R.layout.base_mappage_skewer_info_layout, null);
        firstText = (TextView) view.findViewById(R.id.base_mappage_skewer_info_left_text);
        secondText = (TextView) view.findViewById(R.id.base_mappage_skewer_info_middle_text);
        thirdText = (TextView) view.findViewById(R.id.base_mappage_skewer_info_right_text);

        this.addView(view);
    }

    /**
     * Uses only entries 0 and 1 of the distance array. thirdText stays GONE from updateForType.
     */
    private void showDistance() {
        String[] tmp = distanceTexts;
        // If either string is missing, the whole layout becomes INVISIBLE, keeping its space,
        // instead of showing half a value.
        if (RouteListUtils.isNullOrEmpty(tmp[0]) || RouteListUtils.isNullOrEmpty(tmp[1])) {
            this.setVisibility(View.INVISIBLE);
            return;
        }

        firstText.setText(tmp[0]);
        firstText.setVisibility(View.VISIBLE);
        secondText.setText(tmp[1]);
        secondText.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Entries 0 and 1 are required and entry 2 is optional, so the array from getCodes must have
     * at least three entries. For example, {"x","y",""} shows two texts and leaves the third GONE.
     */
    private void showTimeOfArrival() {
        String[] tmp = timeOfArrivalTexts;
        if (RouteListUtils.isNullOrEmpty(tmp[0]) || RouteListUtils.isNullOrEmpty(tmp[1])) {
            this.setVisibility(View.INVISIBLE);
            return;
        }
        firstText.setText(tmp[0]);
        firstText.setVisibility(View.VISIBLE);
        secondText.setText(tmp[1]);
        secondText.setVisibility(View.VISIBLE);
        if(!RouteListUtils.isNullOrEmpty(tmp[2])){
            thirdText.setText(tmp[2]);
            thirdText.setVisibility(View.VISIBLE);
        }
        this.setVisibility(View.VISIBLE);
    }

    /**
     * A null rgItem keeps the previously stored arrays, so only the display type changes.
     */
    public void setInfo(SpotItemBuilder rgItem, DestinationInfoType type) {
        if(rgItem != null){
            timeOfArrivalTexts = rgItem.getCodes();
            distanceTexts = rgItem.getLines();
        }
        updateForType(type);
    }

    /**
     * Needs the TextViews from the constructor.
     */
    public void updateForType(DestinationInfoType type) {
        // Hiding all three first clears text left over from the other mode.
        firstText.setVisibility(View.GONE);
        secondText.setVisibility(View.GONE);
        thirdText.setVisibility(View.GONE);
        // A type other than these two leaves all texts hidden and the layout's own visibility
        // unchanged.
        if(type == DestinationInfoType.TIME_OF_ARRIVAL){
            showTimeOfArrival();
        }else if(type == DestinationInfoType.DISTANCE_TO_DESTINATION){
            showDistance();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        // The firstText check covers construction without an activity. In that case no observer is
        // registered either.
        if(!this.isInEditMode() && firstText != null){
            if(MapFacade.isNightMap()){
                firstText.setTextColor(getResources().getColor(R.color.base_color_mappage_navi_distance_txt_night));
                secondText.setTextColor(getResources().getColor(R.color.base_color_mappage_navi_distance_txt_night));
                thirdText.setTextColor(getResources().getColor(R.color.base_color_mappage_navi_distance_txt_night));
            }else{
                firstText.setTextColor(getResources().getColor(R.color.base_color_mappage_navi_distance_txt));
                secondText.setTextColor(getResources().getColor(R.color.base_color_mappage_navi_distance_txt));
                thirdText.setTextColor(getResources().getColor(R.color.base_color_mappage_navi_distance_txt));
            }
            // Subscribes only after the first colours are set, so later scheme changes arrive
            // through update.
            MapFacade.addColorSchemeObservable(this);
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters even when attach skipped registration.
        MapFacade.deleteColorSchemeObservable(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof ColorSchemeController){
            ColorSchemeController observer = (ColorSchemeController) observable;
            // NIGHT selects the night text colour for all three texts. Any other scheme selects
            // the day colour.
            if(observer.getScheme() == ColorScheme.NIGHT){
                handler.post(new Runnable() {
                    public void run() {
                        firstText.setTextColor(getResources().getColor(R.color.base_color_mappage_navi_distance_txt_night));
                        secondText.setTextColor(getResources().getColor(R.color.base_color_mappage_navi_distance_txt_night));
                        thirdText.setTextColor(getResources().getColor(R.color.base_color_mappage_navi_distance_txt_night));
                    }
                });
            }else {
                handler.post(new Runnable() {
                    public void run() {
                        firstText.setTextColor(getResources().getColor(R.color.base_color_mappage_navi_distance_txt));
                        secondText.setTextColor(getResources().getColor(R.color.base_color_mappage_navi_distance_txt));
                        thirdText.setTextColor(getResources().getColor(R.color.base_color_mappage_navi_distance_txt));
                    }
                });
            }
        }
    }
}
